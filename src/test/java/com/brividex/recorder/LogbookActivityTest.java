/*
 * Exercises the logbook list, the flight details screen, the per-flight options screen and the
 * folder picker on three IGC flights written by FlightFixtures. setUp clears earlier state, turns
 * auto upload off and binds the cloud service. It then writes the flights out of date order, so
 * the newest-first order of the list is not just the order they were written in. Options rows are
 * clicked by position as the tests use them: 0 share, 1 copy, 2 delete, 4 cloud. The helpers build
 * rows through the adapter's getView, so their text can be read without laying out the list and
 * reflects the adapter's current data.
 */
package com.brividex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogbookActivityTest {

	File first, second, third;

	@Before
	public void setUp() throws Exception {
		FlightFixtures.reset();
		// With auto upload off, a flight stays "Not on the cloud" until it is uploaded explicitly.
		FlightFixtures.app().getSharedPreferences("default", 0).edit().putBoolean("settings_auto_upload", false).commit();
		FlightFixtures.bindCloudService();
		// B is written before A, and C is written two days and one hour after A's day.
		second = FlightFixtures.writeFlight("2024-05-02-B.IGC", FlightFixtures.DAY + 86400000L, 9);
		first = FlightFixtures.writeFlight("2024-05-01-A.IGC", FlightFixtures.DAY, 6);
		third = FlightFixtures.writeFlight("2024-05-03-C.IGC", FlightFixtures.DAY + 2 * 86400000L + 3600000L, 12);
	}

	@Test
	public void logbookListsFlightsNewestFirstAndDetailsUploadToCloud() {
		LogbookActivity logbook = Robolectric.buildActivity(LogbookActivity.class).setup().get();
		// The list is only filled once the main looper has run what setup queued.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("2024-05-03-C.IGC", text(row(logbook, 0), R.id.tvLogbookFileName));
		assertEquals("2024-05-02-B.IGC", text(row(logbook, 1), R.id.tvLogbookFileName));
		View oldest = row(logbook, 2);
		assertEquals("2024-05-01-A.IGC", text(oldest, R.id.tvLogbookFileName));
		// Takeoff 10:00:20 and landing 10:01:20 give the duration of 0:01:00 below.
		assertEquals("10:00:20", text(oldest, R.id.tvLogbookTakeoff));
		assertEquals("10:01:20", text(oldest, R.id.tvLogbookLanding));
		assertEquals("0:01:00", text(oldest, R.id.tvLogbookDuration));
		assertEquals("Not on the cloud", text(oldest, R.id.tvLogbookCloud));
		assertEquals("11:02:20", text(row(logbook, 0), R.id.tvLogbookLanding));

		ListView list = (ListView) logbook.findViewById(R.id.lvLogbook);
		// Position 2 is the oldest flight, A, because the list runs newest first.
		list.performItemClick(oldest, 2, 0);
		Intent next = shadowOf(logbook).getNextStartedActivity();
		assertEquals(FlightInfoActivity.class.getName(), next.getComponent().getClassName());

		// The user is logged in before the details screen is built, and the upload button is then
		// enabled.
		FlightFixtures.logIn();
		Activity details = Robolectric.buildActivity(FlightInfoActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024-05-01-A.IGC", text(details.getWindow().getDecorView(), R.id.tvFlightInfoName));
		assertEquals("10:00:20", text(details.getWindow().getDecorView(), R.id.tvFlightInfoTakeoff));
		assertEquals("10:01:20", text(details.getWindow().getDecorView(), R.id.tvFlightInfoLanding));
		assertEquals("0:01:00", text(details.getWindow().getDecorView(), R.id.tvFlightInfoDuration));
		assertEquals("Discus", text(details.getWindow().getDecorView(), R.id.tvFlightInfoGlider));
		assertEquals("XY", text(details.getWindow().getDecorView(), R.id.tvFlightInfoContestNumber));
		View cloud = details.findViewById(R.id.buttonUploadToCloud);
		assertTrue(cloud.isEnabled());

		// After the upload the button is disabled, and the still-open logbook shows A as on the
		// cloud while C is unchanged. row() builds a fresh view each time, so it shows the new
		// state.
		cloud.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(cloud.isEnabled());
		assertEquals("On the cloud", text(row(logbook, 2), R.id.tvLogbookCloud));
		assertEquals("Not on the cloud", text(row(logbook, 0), R.id.tvLogbookCloud));
	}

	@Test
	public void shareWithNoAppSaysAppNotAvailable() {
		// No app handles the share, so the options screen toasts and finishes.
		Activity options = options(first);
		click(options, 0);
		assertEquals("App not available", ShadowToast.getTextOfLatestToast());
		assertTrue(options.isFinishing());
	}

	@Test
	public void copyPastesFlightIntoFolderShown() {
		// A Backup folder is created so the picker lists it at position 0.
		File backup = new File(Environment.getExternalStorageDirectory(), "Backup");
		backup.mkdirs();
		Activity options = options(first);
		click(options, 1);
		Intent pick = shadowOf(options).getNextStartedActivity();
		FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
		ListView folders = (ListView) picker.findViewById(R.id.listViewFileChooser);
		assertEquals("Backup", ((FilePickerActivity.FilePickerListData) folders.getAdapter().getItem(0)).name);

		// Entering Backup sets the title to its path, and Level up returns to its parent. Position
		// 0 then enters Backup again before Paste.
		folders.performItemClick(null, 0, 0);
		assertEquals(backup.getPath(), picker.getTitle().toString());
		picker.findViewById(R.id.buttonLevelUp).performClick();
		assertEquals(backup.getParent(), picker.getTitle().toString());
		folders.performItemClick(null, 0, 0);
		picker.findViewById(R.id.buttonFilePickerPaste).performClick();

		// The copy is in Backup and the source file still exists, so Paste copies and doesn't
		// move.
		assertTrue(new File(backup, first.getName()).exists());
		assertTrue(first.exists());

		File copy = new File(backup, first.getName()); // pasted into its own folder, the flight stays whole
		// The extra "flight.to.copy" points the picker at the copy already in Backup, so the paste
		// targets the same file.
		picker = Robolectric.buildActivity(FilePickerActivity.class, pick.putExtra("flight.to.copy", copy.getPath())).setup().get();
		((ListView) picker.findViewById(R.id.listViewFileChooser)).performItemClick(null, 0, 0);
		picker.findViewById(R.id.buttonFilePickerPaste).performClick();
		// The length is unchanged and ErrorCopyingFlight is the latest toast.
		assertEquals(first.length(), copy.length());
		assertEquals(FlightFixtures.app().getString(R.string.ErrorCopyingFlight), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteYesRemovesFlightFromEveryFolderNoKeepsIt() throws Exception {
		// Empty files with the flight's name under NULL_PATH and OLD_NULL_PATH let the test check
		// that delete removes them too.
		File nullCopy = new File(User.NULL_PATH + first.getName());
		File oldNullCopy = new File(User.OLD_NULL_PATH + first.getName());
		nullCopy.createNewFile();
		oldNullCopy.createNewFile();
		// The controller is kept so the logbook can be paused and resumed after the delete.
		ActivityController<LogbookActivity> controller = Robolectric.buildActivity(LogbookActivity.class).setup();
		LogbookActivity logbook = controller.get();

		Activity options = options(second);
		click(options, 2);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.exists());

		options = options(first);
		click(options, 2);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(options.isFinishing());
		assertFalse(first.exists());
		assertFalse(new File(User.QUEUE_PATH + first.getName()).exists());
		assertFalse(nullCopy.exists());
		assertFalse(oldNullCopy.exists());

		// Pause and resume make the logbook reload: two flights remain, with B after the newest,
		// C.
		controller.pause().resume();
		ListView list = (ListView) logbook.findViewById(R.id.lvLogbook);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2024-05-02-B.IGC", text(row(logbook, 1), R.id.tvLogbookFileName));
	}

	@Test
	public void optionsCloudRowUploadsFlightFromLogbook() {
		// Removes any queue copy of the third flight before it is uploaded.
		new File(User.QUEUE_PATH + third.getName()).delete();
		FlightFixtures.logIn();
		LogbookActivity logbook = Robolectric.buildActivity(LogbookActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) logbook.findViewById(R.id.lvLogbook);
		// The long-click listener is called directly on row 0, the newest flight C. The logbook
		// answers by starting the options screen for a result, with C's path as an extra.
		list.getOnItemLongClickListener().onItemLongClick(list, row(logbook, 0), 0, 0);
		Intent optionsIntent = shadowOf(logbook).getNextStartedActivityForResult().intent;
		assertEquals(third.getPath(), optionsIntent.getStringExtra("file.to.modify.full.path"));

		Activity options = Robolectric.buildActivity(FlightOptionsActivity.class, optionsIntent).setup().get();
		click(options, 4);
		// The options screen's result is handed back to the logbook as the system would, and the
		// logbook then refreshes the row.
		shadowOf(logbook).receiveResult(optionsIntent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("On the cloud", text(row(logbook, 0), R.id.tvLogbookCloud));
		assertEquals("Not on the cloud", text(row(logbook, 1), R.id.tvLogbookCloud));

		Activity again = options(third);
		click(again, 4);
		// Once C is on the cloud, the cloud row no longer finishes the options screen.
		assertFalse(again.isFinishing());
	}

	/**
	 * Builds the options screen as the logbook opens it, with only the flight's full path as an
	 * extra.
	 */
	private static Activity options(File flight) {
		Intent intent = new Intent().putExtra("file.to.modify.full.path", flight.getPath());
		return Robolectric.buildActivity(FlightOptionsActivity.class, intent).setup().get();
	}

	private static void click(Activity options, int position) {
		ListView list = (ListView) options.findViewById(R.id.lvFlightOptions);
		// performItemClick calls the item click listener even with a null view.
		list.performItemClick(null, position, 0);
	}

	private static View row(LogbookActivity logbook, int position) {
		ListView list = (ListView) logbook.findViewById(R.id.lvLogbook);
		// A null convertView makes the adapter build a new row on each call.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
