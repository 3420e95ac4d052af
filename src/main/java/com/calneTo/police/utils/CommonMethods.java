/*
 * Static helpers that check the external storage state, turn a size given in KB into display text,
 * and write a ringtone URI into a contact's custom ringtone column.
 */
package com.calneTo.police.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.text.DecimalFormat;

public class CommonMethods {
	/**
	 * SD卡是否已挂载
	 * */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 文件大小，参数以KB为单位
	 * */
	public static String FormetFileSize(long size) {
		if (size < 1024) {
			return size + "KB";
		}
		// A size of 1024 KB or more becomes MB with two decimals, e.g. 1536 gives 1.50MB; below
		// 1024 the whole KB count is printed as is, e.g. 3 gives 3KB.
		return new DecimalFormat("0.00").format(size / 1024.0) + "MB";
	}

	/**
	 * 把铃声设为联系人的铃声
	 * */
	public static void handleRingtonePicked(Context context, Uri ringtone, long contactId) {
		ContentValues values = new ContentValues();
		values.put("custom_ringtone", ringtone.toString());
		// Only the contact whose _id equals contactId is changed; the returned row count is not
		// checked.
		context.getContentResolver().update(Uri.parse("content://com.android.contacts/contacts"), values,
				"_id=?", new String[]{String.valueOf(contactId)});
	}
}
