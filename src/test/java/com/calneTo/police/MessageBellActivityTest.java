/*
 * Drives the ringtone list screen under Robolectric against real files: a first start that shows a
 * progress dialog while bundled tones are copied, later starts that list recordings first and drop
 * unaccepted types, the missing SD card warning, the back key, preview playback, setting a
 * contact's ringtone through the media store, and the record dialog. Each test starts the screen
 * through start, which keeps the controller so the screen can be paused and reached.
 */
package com.calneTo.police;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calneTo.police.activity.MessageBellActivity;
import com.calneTo.police.utils.AppConstants;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver.UpdateStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class MessageBellActivityTest extends ScreenTest {

	/**
	 * The digits after Record are the yyyyMMddHHmmss stamp the screen turns back into the shown
	 * record time.
	 */
	private static final String RECORD = "Record20261216023800.amr";

	private ActivityController<MessageBellActivity> controller;

	private ListView start() {
		controller = Robolectric.buildActivity(MessageBellActivity.class).setup();
		return controller.get().findViewById(R.id.lvMessageBell);
	}

	@Test
	public void firstStartCopiesTheBundledTonesThenListsThem() throws Exception {
		ListView list = start();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(controller.get().getString(R.string.first), shadowOf(progress).getMessage());
		// The copy finishes asynchronously, so the loop sleeps and drains the main looper up to
		// 100 times, about five seconds, until the adapter is set.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
		// The copied file keeps its full length; 4044 bytes divided by 1024 gives 3 in integer
		// division, hence Size: 3KB below.
		assertEquals(4044, new File(DIR, "rings/siren.wav").length());
		Set<String> names = new HashSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			names.add(text(row, R.id.tvBellName));
			assertEquals("wav", text(row, R.id.tvBellType));
			assertEquals("Size: 3KB", text(row, R.id.tvBellSize));
		}
		assertEquals(Set.of("alarm", "siren"), names);
	}

	@Test
	public void laterStartListsRecordingsFirstAndSkipsOtherTypes() throws Exception {
		write("rings/siren.wav", 2048);
		write("rings/notes.txt", 10);
		write("rings/" + RECORD, 10);
		ListView list = start();
		// The folder already holds files, so no copy runs and no progress dialog is shown.
		assertNull(ShadowDialog.getLatestDialog());
		// notes.txt is left out because txt is not an accepted type, leaving only the recording
		// and siren.
		assertEquals(2, list.getAdapter().getCount());
		View record = row(list, 0);
		assertEquals("Record", text(record, R.id.tvBellName));
		assertEquals("amr", text(record, R.id.tvBellType));
		// The time is rebuilt from the file name's digits, with the sign0 and sign1 strings as
		// separators.
		assertEquals("2026-12-16  02:38:00", text(record, R.id.tvBellRecordTime));
		assertEquals("siren", text(row(list, 1), R.id.tvBellName));
		// 2048 bytes is exactly 2KB.
		assertEquals("Size: 2KB", text(row(list, 1), R.id.tvBellSize));
	}

	@Test
	public void noSdCardWarnsAndListsNothing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ListView list = start();
		assertEquals(controller.get().getString(R.string.warnwords), ShadowToast.getTextOfLatestToast());
		assertNull(list.getAdapter());
	}

	@Test
	public void backKeyAsksToExitAndTheScreenStays() {
		start();
		// pressBack itself asserts that the exit question shows and the screen stays.
		pressBack(controller.get());
	}

	@Test
	public void playPlaysTheRowsFileUntilTheScreenPauses() throws Exception {
		write("rings/" + RECORD, 10);
		ListView list = start();
		// ShadowMediaPlayer needs media info for a source before it will play it, so the
		// recording's path is registered before the click.
		DataSource source = DataSource.toDataSource(DIR + "/rings/" + RECORD);
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo());
		row(list, 0).findViewById(R.id.btnPlay).performClick();
		assertEquals(source, shadowOf(AppConstants.mediaPlayer).getDataSource());
		assertTrue(AppConstants.mediaPlayer.isPlaying());
		// Pausing the screen must stop the shared static player.
		controller.pause();
		assertFalse(AppConstants.mediaPlayer.isPlaying());
	}

	@Test
	public void setForContactWritesTheMediaItemOrSaysItIsNotThere() throws Exception {
		write("rings/siren.wav", 10);
		ListView list = start();
		// The media store answers one row with _id 42, so picked contact 7 gets the audio media
		// URI ending in 42.
		RoboCursor cursor = pickContact(controller.get(), row(list, 0), new Object[][]{{42}});
		// The lookup argument is the file's path below the SD card root, with a leading %.
		assertArrayEquals(new String[]{"%com.messagebell.police/rings/siren.wav"}, cursor.selectionArgs);
		assertEquals("Set ringtone successfully!", ShadowToast.getTextOfLatestToast());
		UpdateStatement update = shadowOf(controller.get().getContentResolver()).getUpdateStatements().get(0);
		assertEquals("content://com.android.contacts/contacts", update.getUri().toString());
		assertEquals("_id=7", update.getWhere());
		assertEquals("content://media/external/audio/media/42", update.getContentValues().getAsString("custom_ringtone"));

		// An empty media cursor gives the not-found toast and leaves the single earlier update as
		// the only one.
		pickContact(controller.get(), row(list, 0), new Object[0][]);
		assertEquals("Ringtone file can not allocated", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(controller.get().getContentResolver()).getUpdateStatements().size());
	}

	@Test
	public void recordThenSaveAddsARowOnTopAndCancelAddsNone() throws Exception {
		write("rings/siren.wav", 10);
		ListView list = start();
		Dialog dialog = record(list);
		// The recorder lives in the Builder, reached through the start button listener's enclosing
		// instance, so its output path can be checked.
		ShadowMediaRecorder recorder = shadowOf((android.media.MediaRecorder) ReflectionHelpers.getField(
				ReflectionHelpers.getField(shadowOf((View) dialog.findViewById(R.id.btnStartRecord)).getOnClickListener(), "this$0"),
				"mediaRecorder"));
		dialog.findViewById(R.id.btnSaveRecord).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, list.getAdapter().getCount());
		View saved = row(list, 0);
		assertEquals("Record", text(saved, R.id.tvBellName));
		String time = text(saved, R.id.tvBellRecordTime);
		// Two spaces separate date and time, as in the pattern MyRecordDialog formats.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d  \\d\\d:\\d\\d:\\d\\d"));
		// Stripping the non-digits from the shown time must give the exact file name the recorder
		// was told to write.
		assertEquals(DIR + "/rings/Record" + time.replaceAll("\\D", "") + ".amr", recorder.getOutputPath());
		// The output holds under 1024 bytes here, so the size reads 0KB.
		assertEquals("Size: 0KB", text(saved, R.id.tvBellSize));

		dialog = record(list);
		// Cancel deletes the new file and adds no row, so the count stays at 2.
		dialog.findViewById(R.id.btnCancelRecord).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, list.getAdapter().getCount());
	}

	/**
	 * Opens the record dialog from the screen's button and presses start, leaving save or cancel
	 * to the caller.
	 */
	private static Dialog record(ListView list) {
		list.getRootView().findViewById(R.id.btnRecord).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnStartRecord).performClick();
		return dialog;
	}
}
