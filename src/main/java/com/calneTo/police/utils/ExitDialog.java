/*
 * Exit confirmation for a screen: the positive button finishes the wrapped Activity, while the
 * negative button has no listener and so only closes the dialog.
 */
package com.calneTo.police.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calneTo.police.R;

/**
 * 退出确认对话框：是则关闭界面，否则留下
 * */
public class ExitDialog {

	private Activity activity;

	public ExitDialog(Activity activity) {
		this.activity = activity;
	}

	public void showDialog() {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.exit)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}
}
