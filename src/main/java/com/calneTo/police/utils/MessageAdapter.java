/*
 * Binds the ringtone list rows: SimpleAdapter fills the type, name, size and record-time views
 * from each map, then getView wires the row's play and set-for-contact buttons to the file path
 * that getBellPath derives. Play reuses the one static MediaPlayer, so starting a row stops
 * whatever another row was playing. Set-for-contact keeps the path in AppConstants.bellPath and
 * opens the contact picker with request code 1, leaving the result to the hosting Activity.
 */
package com.calneTo.police.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.calneTo.police.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 铃声列表的适配器：每行显示类型、名字、大小（录音还有录音时间），可试听和设为联系人铃声。
 * */
public class MessageAdapter extends SimpleAdapter {

	private Context context;
	private List<Map<String, Object>> bellList;

	public MessageAdapter(Context context, List<Map<String, Object>> bellList, List<String> bellName, String[] keys) {
		// keys must hold at least three entries; the record-time column always reads the
		// bellRecordTime entry.
		this(context, bellList, new String[]{keys[0], keys[1], keys[2], "bellRecordTime"},
				new int[]{R.id.tvBellType, R.id.tvBellName, R.id.tvBellSize, R.id.tvBellRecordTime});
	}

	protected MessageAdapter(Context context, List<Map<String, Object>> bellList, String[] keys, int[] viewIds) {
		super(context, bellList, R.layout.bellitem, keys, viewIds);
		this.context = context;
		this.bellList = bellList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The path is resolved once per getView, so each listener keeps its own row's file.
		final String path = getBellPath(bellList.get(position));
		view.findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// reset lets a player that is prepared or playing accept a new source; on an
					// IOException the stack trace is printed and nothing plays.
					AppConstants.mediaPlayer.reset();
					AppConstants.mediaPlayer.setDataSource(path);
					AppConstants.mediaPlayer.prepare();
					AppConstants.mediaPlayer.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		view.findViewById(R.id.btnSetContact).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The path goes through shared static state because the picked contact arrives
				// later in the Activity; context must be an Activity for the cast below.
				AppConstants.bellPath = path;
				((Activity) context).startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
			}
		});
		return view;
	}

	/**
	 * 铃声文件的路径：录音由前缀、录音时间的数字和类型组成，内置铃声由名字和类型组成
	 * */
	protected String getBellPath(Map<String, Object> bell) {
		String name = (String) bell.get("bellName");
		if (bell.get("bellAssetsName") == null) {
			// A missing bellAssetsName marks a recording: the digits of its shown record time are
			// appended, so the name matches the Record<digits>.amr file the record dialog wrote.
			name += ((String) bell.get("bellRecordTime")).replaceAll("\\D", "");
		}
		return "/mnt/sdcard/com.messagebell.police" + File.separator + "rings" + File.separator + name + "." + bell.get("bellMineType");
	}
}
