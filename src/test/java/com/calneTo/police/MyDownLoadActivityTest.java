/*
 * Checks the downloaded-ringtones screen: rows built from the download folder, setting a row's
 * file for a contact, an empty list when the folder is missing, and the exit question on back with
 * only yes finishing.
 */
package com.calneTo.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calneTo.police.activity.MyDownLoadActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyDownLoadActivityTest extends ScreenTest {

	@Test
	public void listsTheDownloadFolderAndSetsARowForAContact() throws Exception {
		write("download/bell.mp3", 3072);
		write("download/horn.ogg", 10);
		MyDownLoadActivity activity = Robolectric.setupActivity(MyDownLoadActivity.class);
		ListView list = activity.findViewById(R.id.lvDownLoadBell);
		// Row order is not asserted, so each row is compared as one name, size and type string in
		// a set.
		Set<String> rows = new HashSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			rows.add(text(row, R.id.tvBellName) + " " + text(row, R.id.tvBellSize) + " " + text(row, R.id.tvBellType));
		}
		// 3072 bytes is 3KB; 10 bytes is under 1024 and shows as 0KB.
		assertEquals(Set.of("bell Size: 3KB mp3", "horn Size: 0KB ogg"), rows);

		// Whichever file lands first is the one set, so the expected path is built from that row's
		// name.
		String name = text(row(list, 0), R.id.tvBellName);
		pickContact(activity, row(list, 0), new Object[][]{{5}});
		assertEquals(DIR + "/download/" + name + (name.equals("bell") ? ".mp3" : ".ogg"),
				com.calneTo.police.utils.AppConstants.bellPath);
		assertEquals("content://media/external/audio/media/5", shadowOf(activity.getContentResolver())
				.getUpdateStatements().get(0).getContentValues().getAsString("custom_ringtone"));
	}

	@Test
	public void noDownloadFolderListsNothing() {
		MyDownLoadActivity activity = Robolectric.setupActivity(MyDownLoadActivity.class);
		assertNull(((ListView) activity.findViewById(R.id.lvDownLoadBell)).getAdapter());
	}

	@Test
	public void backKeyAsksAndOnlyYesFinishes() {
		MyDownLoadActivity activity = Robolectric.setupActivity(MyDownLoadActivity.class);
		AlertDialog dialog = pressBack(activity);
		// No only closes the dialog; the Activity must keep running.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		click(pressBack(activity), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper lets the click's queued work run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
