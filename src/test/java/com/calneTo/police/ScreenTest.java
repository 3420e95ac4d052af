/*
 * Base for the screen tests, giving each the Robolectric runner and helpers to write files of a
 * given size, render and read list rows, answer the contact picker with a prepared media store
 * cursor, and press back. Tests write their files under DIR before starting a screen, since the
 * screens read that folder when they start.
 */
package com.calneTo.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

/** Mounts the SD card and clears the app's folder on it before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	/**
	 * The fixed folder the screens read and write, so tests can place and inspect files there
	 * directly.
	 */
	static final File DIR = new File("/mnt/sdcard/com.messagebell.police");

	@Before
	public void clearSdCard() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (DIR.exists()) {
			try (Stream<java.nio.file.Path> paths = Files.walk(DIR.toPath())) {
				// Reverse order puts children before their parents, so each directory is already
				// empty when it is deleted.
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	static void write(String name, int size) throws IOException {
		File file = new File(DIR, name);
		// The content is all zero bytes; only the length matters, since it drives the size column.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
	}

	static View row(ListView list, int position) {
		// Builds a new row with no recycled view, so its buttons get listeners for this position.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Set for contact on the row; the picker (request 1) answers contact 7, the media store holds the given rows. */
	static RoboCursor pickContact(Activity activity, View row, Object[][] mediaRows) {
		row.findViewById(R.id.btnSetContact).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(1, picker.requestCode);
		ShadowContentResolver.registerProviderInternal("media", null);
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList("_id"));
		cursor.setResults(mediaRows);
		// Every query on the external audio URI returns these rows; an empty array means the file
		// is not in the media store.
		shadowOf(activity.getContentResolver()).setCursor(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor);
		// The result carries contact 7, which is why the update's where clause reads _id=7.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		return cursor;
	}

	/** A whole back key press, down then up: the exit question shows and the screen stays. */
	static AlertDialog pressBack(Activity activity) {
		// Both down and up are sent, so the exit question shows whichever of the two the screen
		// reacts to.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.exit), shadowOf(dialog).getMessage());
		assertFalse(activity.isFinishing());
		return dialog;
	}
}
