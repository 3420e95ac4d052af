/*
 * Reuses the ringtone row buttons for downloaded files, binding name, size and type, and taking
 * each file's path straight from its map under keys[2] instead of building it.
 */
package com.calneTo.police.utils;

import android.content.Context;

import com.calneTo.police.R;

import java.util.List;
import java.util.Map;

/**
 * 下载铃声列表的适配器：每行显示名字、大小、类型，文件在bellPath中。
 * */
public class MyDownLoadAdapter extends MessageAdapter {

	private String pathKey;

	public MyDownLoadAdapter(Context context, List<Map<String, Object>> list, String[] keys) {
		super(context, list, new String[]{keys[0], keys[1], keys[3]}, new int[]{R.id.tvBellName, R.id.tvBellSize, R.id.tvBellType});
		pathKey = keys[2];
	}

	@Override
	protected String getBellPath(Map<String, Object> bell) {
		return (String) bell.get(pathKey);
	}
}
