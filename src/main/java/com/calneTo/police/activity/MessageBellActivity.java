/*
 * Lists the ringtones kept in a rings folder on external storage, and fills that folder from the
 * app's bundled assets the first time. When the folder already exists, onCreate builds the list at
 * once. Otherwise a background thread copies every asset whose name has a dot through copyFile and
 * then posts to myHandler, which builds the list on the main thread and dismisses the progress
 * dialog. getRingsList turns the folder's files into adapter rows, and the adapter is also
 * published in AppConstants.messageAdapter. onActivityResult looks up the AppConstants.bellPath
 * file in the media store and writes it into the returned contact's custom_ringtone.
 */
package com.calneTo.police.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.calneTo.police.R;
import com.calneTo.police.ads.AdsActivityMessage;
import com.calneTo.police.utils.AppConstants;
import com.calneTo.police.utils.CommonMethods;
import com.calneTo.police.utils.ExitDialog;
import com.calneTo.police.utils.MessageAdapter;
import com.calneTo.police.utils.MyRecordDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列出铃声文件夹中的全部铃声。
 * */
public class MessageBellActivity extends AdsActivityMessage {
		
	private ListView lvMessageBell;
	
	/**
	 * Adapter rows with the keys bellMineType, bellName, bellAssetsName, bellSize and, for
	 * recordings only, bellRecordTime; init must create it before getRingsList adds to it.
	 */
	private List<Map<String,Object>> bellList = null;
	/**
	 * Names of the files in the rings folder that are not recordings, used by getRingsList to
	 * build the ringtone rows.
	 */
	private List<String> bellName = new ArrayList<String>();
	private MessageAdapter messageAdapter;
	private Button btnRecord;
	private ProgressDialog progressDialog;
	/**
	 * Created as a field, so it is bound to the main thread's looper; it receives the single
	 * message the copy thread sends once the assets are on storage.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			getRingsList();
			messageAdapter = new MessageAdapter(MessageBellActivity.this, bellList, bellName, new String[]{"bellMineType","bellName","bellSize"});
			lvMessageBell.setAdapter(messageAdapter);
			AppConstants.messageAdapter = messageAdapter;
			// Closes the dialog shown before the copy thread started.
			progressDialog.dismiss();
			super.handleMessage(msg);
		}
	};
	
	private Dialog dialogRecord;
	/**
	 * Snapshot of the rings folder from the last getRingsList call, scanned once for ringtones and
	 * once for recordings.
	 */
	private File[] ringsFiles;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagebell);
		// Views are looked up first because setLisnter and the list-building code below use them.
		findView();
		setLisnter();
		Log.v("BellDebug", "MEssage bell called! ");
		init();
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.first));
		// Cancelling only closes the dialog; the copy thread keeps running and its message still
		// builds the list.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialog.dismiss();
			}
		});
		progressDialog.setCanceledOnTouchOutside(false);
		
		
		if(CommonMethods.hasSDCard()){
			// The folder's existence is taken to mean the assets were already copied, so the list
			// is built synchronously without a progress dialog.
			if(new File("/mnt/sdcard/com.messagebell.police"+ File.separator + "rings").exists()){
				getRingsList();
				messageAdapter = new MessageAdapter(MessageBellActivity.this, bellList, bellName, new String[]{"bellMineType","bellName","bellSize"});
				lvMessageBell.setAdapter(messageAdapter);
				AppConstants.messageAdapter = messageAdapter;
			}else{
				progressDialog.show();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// Only the app folder is created here; the rings folder itself is
							// created by copyFile when it writes its first file.
							new File("/mnt/sdcard/com.messagebell.police"+ File.separator + "rings").getParentFile().mkdirs();
							String[] bellAssetsName = getAssets().list("");
							for (int i = 0; i < bellAssetsName.length; i++) {
								// Asset names without a dot are skipped. The name is split at the
								// first dot, so "a.b.ogg" becomes ("a", "b.ogg"), which copyFile
								// joins back into the same file name.
								if(bellAssetsName[i].contains(".")){
									copyFile(bellAssetsName[i].substring(0,
											bellAssetsName[i].indexOf(".")),
											bellAssetsName[i].substring(bellAssetsName[i].indexOf(".") + 1,
													bellAssetsName[i].length()));
								}
							}
							// Sent only after the asset listing succeeded; a failed copy of one
							// file is caught inside copyFile and does not stop the loop.
							myHandler.sendMessage(new Message());
						} catch (IOException e) { 
							e.printStackTrace();
						}
					}
				}).start();
			}
		}else{
			Toast.makeText(this, getString(R.string.warnwords), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onResume() {
		// Registers this screen as the running activity for code that reads
		// AppConstants.activityRunning.
		AppConstants.activityRunning = this;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Stops any ringtone preview when the screen leaves the foreground.
		AppConstants.mediaPlayer.stop();
		super.onPause();
	}
	
	/**
	 * 寻找控件
	 * */
	private void findView(){
		lvMessageBell = findViewById(R.id.lvMessageBell);
		btnRecord = findViewById(R.id.btnRecord);
	}
	/**
	 * 初始化成员变量
	 * */
	private void init() {
		bellList = new ArrayList<Map<String,Object>>();
	}
	/**
	 * 从SD卡的指定文件夹中去出全部铃声
	 * */
	private void getRingsList() {
		try {
			File ringsFile = new File("/mnt/sdcard/com.messagebell.police"+ File.separator + "rings");
			// listFiles returns null when the folder is missing; the resulting exception is caught
			// at the end and leaves the lists empty.
			ringsFiles = ringsFile.listFiles();
			for (int i = 0; i < ringsFiles.length; i++) {
				// First pass: names starting with "Record" or the checkrecord string are
				// recordings and are left to the second pass.
				if(!(ringsFiles[i].getName().startsWith("Record") || ringsFiles[i].getName().startsWith(getString(R.string.checkrecord)))){
					bellName.add(ringsFiles[i].getName());
				}
			}
			if(bellName != null){
				for (int i = 0; i < bellName.size(); i++) {
					// getFileType looks only at the extension of this path.
					String fileType  = getFileType("/mnt/sdcard/com.messagebell.policerings" + File.separator + bellName.get(i));
					if(!"error".equals(fileType)){
						Map<String, Object> bellMap = new HashMap<String, Object>();
						bellMap.put("bellMineType", fileType);
						// Display name is the text before the first dot, so "bell.mp3" shows as
						// "bell".
						bellMap.put("bellName", bellName.get(i).substring(0, bellName.get(i).indexOf(".")));
						// "true" marks a bundled ringtone; recordings get null instead.
						bellMap.put("bellAssetsName", "true");
						// Size is in whole kilobytes by integer division, so a 5000-byte file
						// gives 4 before FormetFileSize formats it.
						bellMap.put("bellSize",getString(R.string.sizes)+" " +CommonMethods.FormetFileSize(new File("/mnt/sdcard/com.messagebell.police"+ File.separator + "rings" + File.separator + bellName.get(i)).length()/1024));
						bellList.add(bellMap);
					}
				}
				if(ringsFile.exists()){
					for (int i = 0; i < ringsFiles.length; i++) {
						String preName = null;
						if(ringsFiles[i].getName().startsWith("Record")){
							preName = "Record";
						}else if(ringsFiles[i].getName().startsWith(getString(R.string.checkrecord))){
							preName = getString(R.string.checkrecord);
						}else{
							continue;
						}
						if(ringsFiles[i].getName().startsWith(preName)){
							String fileName = ringsFiles[i].getName();
							
							Map<String, Object> bellMap = new HashMap<String, Object>();
							bellMap.put("bellMineType", fileName.substring(fileName.indexOf(".")+1,fileName.length()));
							bellMap.put("bellName", preName);
							// The 14 characters after the prefix are read as year, month, day,
							// hour, minute and second. For example, "Record12345678901234.amr"
							// gives "1234", sign0, "56", sign0, "78", two spaces, "90", sign1,
							// "12", sign1, "34". replaceAll treats the prefix as a regular
							// expression. A shorter name throws here, and the outer catch then
							// ends the whole scan.
							bellMap.put("bellRecordTime", fileName.replaceAll(preName, "").substring(0, 4) +getString(R.string.sign0) + 
									fileName.replaceAll(preName, "").substring(4, 6) + getString(R.string.sign0) + 
									fileName.replaceAll(preName, "").substring(6, 8) + "  " + 
									fileName.replaceAll(preName, "").substring(8, 10) + getString(R.string.sign1) + 
									fileName.replaceAll(preName, "").substring(10, 12) + getString(R.string.sign1) + 
									fileName.replaceAll(preName, "").substring(12, 14));
							bellMap.put("bellAssetsName", null);
							bellMap.put("bellSize",getString(R.string.sizes)+" "+CommonMethods.FormetFileSize(new File("/mnt/sdcard/com.messagebell.police"+ File.separator + "rings" + File.separator + fileName).length()/1024));
							// Recordings are inserted at index 0, so they sit above all ringtones,
							// and each later one goes in front of the earlier ones.
							bellList.add(0,bellMap);
							// Counts each recording found; it is not reset here, so every call
							// adds to it.
							AppConstants.allNumRecords++;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 返回铃声文件mine，如果文件类型在铃声mine中不存在则返回error
	 * */
	private String getFileType(String path){
		// Stays "error" unless the extension equals one of AppConstants.mineType; the loop does
		// not break, so any match sets the result.
		String flag = "error";
		String fileType = MimeTypeMap.getFileExtensionFromUrl(path);
		for (int j = 0; j < AppConstants.mineType.length; j++) {
			if(AppConstants.mineType[j].equals(fileType)){
				flag = fileType;
			}
		}
		return flag;
	}
	/**
	 * 设置按钮的事件监听
	 * */
	private void setLisnter() {
		btnRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops preview playback before the recording dialog opens.
				AppConstants.mediaPlayer.stop();
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = layoutInflater.inflate(R.layout.myrecord, null);
				MyRecordDialog.Builder mBuilder = new MyRecordDialog.Builder(MessageBellActivity.this);
				// The dialog builder receives the same adapter and bellList objects that this
				// screen shows.
				mBuilder.setMessageAdapter(messageAdapter);
				mBuilder.setBellList(bellList);
				mBuilder.setView(view);
				dialogRecord = mBuilder.create();
				// Not cancelable, so the back key does not dismiss the recording dialog.
				dialogRecord.setCancelable(false);
				dialogRecord.show();
				
			}
		});
	}
	
	private String strFileLocation = "";
	private String strSuccMessage = "";
	/**
	 * 设置铃声
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only request code 1 with returned data; resultCode is not checked.
		if (requestCode == 1 && data != null) {
			Uri uri = data.getData();
			strFileLocation = AppConstants.bellPath;
			strSuccMessage = "Set ringtone successfully!";			
			Log.v("BellDebug", "strFile before = " + strFileLocation);
			// Drops the first character and keeps the text from the first "com.", so
			// "/x/com.a/rings/b.mp3" becomes "com.a/rings/b.mp3". With no "com." in the path,
			// indexOf gives -1 and substring throws.
			strFileLocation = strFileLocation.substring(1);
			int iIndex = strFileLocation.indexOf("com.");
	        strFileLocation = strFileLocation.substring(iIndex);
			// The leading "%" makes LIKE match any media-store path that ends with the trimmed
			// location.
			Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
					null,
					MediaStore.Audio.Media.DATA + " like ?", 
					new String[]{"%" + strFileLocation},
					null);
			Log.v("BellDebug", "strFile after  = " + strFileLocation); 
			Log.v("BellDebug", "strFile cursor.getCount() = " + cursor.getCount()); 
			if(cursor.getCount()>0) {
				cursor.moveToFirst();
				// Column 0 of this all-columns query is taken as the media row id used to build
				// the ringtone URI.
				int id = cursor.getInt(0);
				cursor.close();
				Uri localUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""+id);
				// The contact id is the last path segment of the returned URI, for example
				// ".../contacts/42" gives 42; a non-numeric segment throws NumberFormatException.
				// This value is only logged, and the call below parses it again.
				Long lConstant = Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/")+1, uri.toString().length()));
				assignRingtone2Contact(this, localUri, Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/")+1, uri.toString().length())));
				Log.v("BellContact", "lConstant = " + lConstant);
				Toast.makeText(this, strSuccMessage, Toast.LENGTH_LONG).show();	
			}
			else {
				cursor.close();
				String strTmp = "Ringtone file can not allocated";
				Log.v("BellDebug", strTmp);
				Toast.makeText(this, strTmp, 1000).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Writes the media URI string into custom_ringtone. On ECLAIR and later it updates the
	 * contacts table filtered by _id; on older systems it updates the row URI formed by appending
	 * the id to getContactUri.
	 */
	private void assignRingtone2Contact(Context context, Uri mRingUri, long strID){
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("custom_ringtone",  mRingUri.toString());
		if (isClairOrLater()) {
			Uri localUri = Uri.parse("content://com.android.contacts/contacts");
			getContentResolver().update(localUri,
				localContentValues,
				"_id=" + strID,
				null);
		}
		else {
			Uri localUri = Uri.withAppendedPath(getContactUri(), "" + strID);
			getContentResolver().update(localUri,
					localContentValues,
					null,
					null);
		}
	}
	
	/**
	 * assignRingtone2Contact calls this only when isClairOrLater is false, so that caller gets the
	 * people URI.
	 */
	private Uri getContactUri() {
		Uri localUri = null;
		if (isClairOrLater()) {
			localUri = Uri.parse("content://com.android.contacts/contacts");
		}
		else {
			localUri = Uri.parse("content://contacts/people");
		}
		return localUri;
	}
	
	private boolean isClairOrLater() {
		  return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}
	
	/**
	 * Passes AppConstants.bellPath directly as a URI to CommonMethods.handleRingtonePicked,
	 * without a media-store lookup, and shows the setlinkman message.
	 */
	protected void onActivityResult_old(int requestCode, int resultCode,	Intent data) {
		if (requestCode == 1 && data != null) {
			Uri uri = data.getData();
			Uri pickedUri = Uri.parse(AppConstants.bellPath);
			CommonMethods.handleRingtonePicked(this, pickedUri, Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/")+1, uri.toString().length())));
			Toast.makeText(this, getString(R.string.setlinkman),Toast.LENGTH_LONG).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 把Assets中的铃声文件拷贝到SD卡的指定文件夹中
	 * 
	 *  */
	private void copyFile(String bellAssetsName, String mineType) {
		try {
			// Target is rings/<name>.<type>, matching the asset name the caller split.
			File sdcardFile = new File("/mnt/sdcard/com.messagebell.police"+ File.separator + "rings" +File.separator+ bellAssetsName+ "."+ mineType);
			if (!sdcardFile.exists()) {
				// Creates the rings folder when the file is absent; the mkdirs result is not
				// checked.
				sdcardFile.getParentFile().mkdirs();
			}
			// 读取流
			InputStream inStream = getResources().getAssets().open(
					bellAssetsName + "." + mineType);
			// 写入流
			OutputStream fs = new BufferedOutputStream(new FileOutputStream("/mnt/sdcard/com.messagebell.police"+File.separator+"rings"+ File.separator+ bellAssetsName+"."+mineType));
			byte[] buffer = new byte[8192]; // 字节数组缓冲区
			int byteread = 0; // 读出的字节数
			// 写入到文件系统
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 监听返回键按钮事件
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens ExitDialog and returns true, so the default back handling, which finishes the
		// activity, does not run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			new ExitDialog(this).showDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
