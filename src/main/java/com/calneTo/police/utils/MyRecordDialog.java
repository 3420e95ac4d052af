/*
 * Builds the recording dialog around a view the caller supplies: start creates a MediaRecorder
 * writing AMR into the rings folder, save stops it and puts a matching row at the top of the
 * shared list, and cancel stops it and deletes the file. The Builder fields carry the recorder,
 * file and start time between these click handlers, so save and cancel rely on start having run.
 * setView, setBellList and setMessageAdapter must be called before create, since create and the
 * save handler use them directly.
 */
package com.calneTo.police.utils;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.TextView;

import com.calneTo.police.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 录音对话框：录音存为铃声文件夹中的Record<yyyyMMddHHmmss>.amr，保存后显示在列表最前面。
 * */
public class MyRecordDialog extends Dialog {

	public MyRecordDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private Context context;
		private MessageAdapter messageAdapter;
		private List<Map<String, Object>> bellList;
		private View view;
		private MediaRecorder mediaRecorder;
		private File recordFile;
		private Date recordDate;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessageAdapter(MessageAdapter messageAdapter) {
			this.messageAdapter = messageAdapter;
			return this;
		}

		public Builder setBellList(List<Map<String, Object>> bellList) {
			this.bellList = bellList;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public MyRecordDialog create() {
			final MyRecordDialog dialog = new MyRecordDialog(context);
			dialog.setContentView(view);
			final TextView tvRecordState = view.findViewById(R.id.tvRecordState);
			view.findViewById(R.id.btnStartRecord).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The same Date names the file here and later gives the shown record time, so
					// MessageAdapter.getBellPath can rebuild this path from that time's digits.
					recordDate = new Date();
					recordFile = new File("/mnt/sdcard/com.messagebell.police" + File.separator + "rings" + File.separator
							+ "Record" + new SimpleDateFormat("yyyyMMddHHmmss").format(recordDate) + ".amr");
					mediaRecorder = new MediaRecorder();
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mediaRecorder.setOutputFile(recordFile.getPath());
					try {
						mediaRecorder.prepare();
						mediaRecorder.start();
						tvRecordState.setText(R.string.recording);
					} catch (IOException e) {
						e.printStackTrace();
						mediaRecorder.release();
						mediaRecorder = null;
					}
				}
			});
			view.findViewById(R.id.btnSaveRecord).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// No row is added when nothing is recording, e.g. start failed or was never
					// pressed.
					if (stopRecord()) {
						Map<String, Object> bellMap = new HashMap<String, Object>();
						bellMap.put("bellMineType", "amr");
						bellMap.put("bellName", "Record");
						bellMap.put("bellRecordTime", new SimpleDateFormat("yyyy" + context.getString(R.string.sign0) + "MM"
								+ context.getString(R.string.sign0) + "dd  HH" + context.getString(R.string.sign1) + "mm"
								+ context.getString(R.string.sign1) + "ss").format(recordDate));
						// A null bellAssetsName marks the row as a recording, which makes
						// getBellPath append the time digits.
						bellMap.put("bellAssetsName", null);
						// length() is in bytes and is divided down to KB first, so a file under
						// 1024 bytes shows 0KB and 3072 bytes shows 3KB.
						bellMap.put("bellSize", context.getString(R.string.sizes) + " " + CommonMethods.FormetFileSize(recordFile.length() / 1024));
						bellList.add(0, bellMap);
						AppConstants.allNumRecords++;
						messageAdapter.notifyDataSetChanged();
					}
					dialog.dismiss();
				}
			});
			view.findViewById(R.id.btnCancelRecord).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (stopRecord()) {
						// A failed start leaves recordFile set but stopRecord returns false, so
						// nothing is deleted then.
						recordFile.delete();
					}
					dialog.dismiss();
				}
			});
			return dialog;
		}

		/**
		 * 停止录音，没有录音时返回false
		 * */
		private boolean stopRecord() {
			// Null means start never ran, failed, or an earlier save or cancel already stopped it;
			// clearing the field below makes a second stop return false instead of touching a
			// released recorder.
			if (mediaRecorder == null) {
				return false;
			}
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
			return true;
		}
	}
}
