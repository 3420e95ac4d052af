/*
 * Lists the audio files in the download folder on external storage and lets the user assign one as
 * a contact's ringtone. onResume rebuilds the list every time, so files downloaded while the
 * screen was away appear on return; the adapter is also published in
 * AppConstants.myDownLoadAdapter. getDownLoadBell produces one row per file with its name, size,
 * path and extension. onActivityResult follows the same contact path as the ringtone screen: it
 * finds the AppConstants.bellPath file in the media store and writes its URI into the chosen
 * contact's custom_ringtone.
 */
package com.calneTo.police.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Toast;

import com.calneTo.police.R;
import com.calneTo.police.ads.AdsActivityDownload;
import com.calneTo.police.utils.AppConstants;
import com.calneTo.police.utils.CommonMethods;
import com.calneTo.police.utils.ExitDialog;
import com.calneTo.police.utils.MyDownLoadAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDownLoadActivity extends AdsActivityDownload {
	
	private ListView lvDownLoadBell;
	
	/**
	 * Null when the download folder is missing or empty.
	 */
	private List<Map<String,Object>> mList;
	private MyDownLoadAdapter myDownLoadAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydownload);
		findView();
	}
	
	@Override
	protected void onResume() {
		AppConstants.activityRunning = this;
		// Runs on every resume, not once in onCreate, so the list reflects the folder's current
		// contents.
		initDate();
		super.onResume();
	}

	/**
	 * 寻找控件
	 * */
	private void findView(){
		lvDownLoadBell = findViewById(R.id.lvDownLoadBell);
	}
	
	/**
	 * 从SD卡中获取下载的铃声信息
	 * */
	private void initDate(){
		mList = getDownLoadBell();
		// On null the existing adapter is kept, so previously shown rows stay visible.
		if(mList != null){
			myDownLoadAdapter = new MyDownLoadAdapter(MyDownLoadActivity.this, mList, new String[]{"bellName","bellSize","bellPath","bellMineType"});
			lvDownLoadBell.setAdapter(myDownLoadAdapter);
			AppConstants.myDownLoadAdapter = myDownLoadAdapter;
		}
	}
	
	/**
	 * 从SD卡中的指定文件获取下载铃声信息
	 * */
	private List<Map<String,Object>> getDownLoadBell(){
		// Stays null, not an empty list, when there is nothing to show; initDate relies on this.
		List<Map<String,Object>> mmList = null;
		File file = new File("/mnt/sdcard/com.messagebell.police" + File.separator + "download");
		if(file.exists() && file.isDirectory()){
			if(file.listFiles().length > 0){
				// The folder is listed a second time here, and only this second snapshot is used.
				File[] bellFiles = file.listFiles();
				mmList = new ArrayList<Map<String,Object>>();
				for (int i = 0; i < bellFiles.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// Name before the first dot; a file name with no dot makes indexOf return -1
					// and substring throw, and nothing here catches that.
					map.put("bellName", bellFiles[i].getName().substring(0, bellFiles[i].getName().indexOf(".")));
					// Whole kilobytes by integer division before formatting.
					map.put("bellSize", getString(R.string.sizes)+" "+CommonMethods.FormetFileSize(bellFiles[i].length()/1024));
					map.put("bellPath", bellFiles[i].getPath());
					// Everything after the first dot, so "song.remix.mp3" gives "remix.mp3".
					map.put("bellMineType", bellFiles[i].getName().substring(bellFiles[i].getName().indexOf(".")+1,bellFiles[i].getName().length()));
					mmList.add(map);
				}
			}
		}
		return mmList;
	}
	/**
	 * 停止音乐播放
	 * */
	@Override
	protected void onPause() {
		// Stops any preview playback when the screen loses focus.
		AppConstants.mediaPlayer.stop();
		super.onPause();
	}
	
	private String strFileLocation = "";
	private String strSuccMessage = "";
	/**
	 * 设置铃声
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && data != null) {
			Uri uri = data.getData();
			strFileLocation = AppConstants.bellPath;
			strSuccMessage = "Set ringtone successfully!";			
			Log.v("BellDebug", "strFile before = " + strFileLocation);
			// Keeps the path from the first "com." after dropping the first character; the LIKE
			// query below matches media paths ending with it.
			strFileLocation = strFileLocation.substring(1);
			int iIndex = strFileLocation.indexOf("com.");
	        strFileLocation = strFileLocation.substring(iIndex);
			Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
					null,
					MediaStore.Audio.Media.DATA + " like ?", 
					new String[]{"%" + strFileLocation},
					null);
			Log.v("BellDebug", "strFile after  = " + strFileLocation); 
			Log.v("BellDebug", "strFile cursor.getCount() = " + cursor.getCount()); 
			if(cursor.getCount()>0) {
				cursor.moveToFirst();
				// Column 0 of the all-columns query is taken as the media row id.
				int id = cursor.getInt(0);
				cursor.close();
				Uri localUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""+id);
				// The contact id is the numeric last segment of the returned URI; this copy is
				// only logged.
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
	
	private void assignRingtone2Contact(Context context, Uri mRingUri, long strID){
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("custom_ringtone",  mRingUri.toString());
		// ECLAIR and later updates the contacts table by _id; older systems update the per-contact
		// URI.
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
	 * 监听返回键按钮事件
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the exit dialog and is consumed instead of closing the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			new ExitDialog(this).showDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
