/*
 * Static state shared across screens: the accepted ringtone extensions, one preview player that
 * every row's play button resets and reuses, the list adapters, the recording count and the path
 * chosen for a contact.
 */
package com.calneTo.police.utils;

import android.app.Activity;
import android.media.MediaPlayer;

/**
 * 各界面共用的静态成员
 * */
public class AppConstants {
	/** 铃声列表接受的文件类型 */
	public static final String[] mineType = {"mp3", "wav", "ogg", "amr", "mid"};
	/** 试听用的播放器，各界面的onPause中停止 */
	public static MediaPlayer mediaPlayer = new MediaPlayer();
	public static MessageAdapter messageAdapter;
	public static MyDownLoadAdapter myDownLoadAdapter;
	public static Activity activityRunning;
	/** 录音的个数 */
	public static int allNumRecords = 0;
	/** 为联系人设置的铃声文件 */
	public static String bellPath;
}
