/*
 * Drives the live-tracking and glidernet settings screens through their list rows and dialogs,
 * then checks that a freshly built screen shows the chosen values again. Each row's detail text is
 * read from a new row view made by the adapter, so it reflects current data and not a recycled
 * view. Every click on a row or a dialog button idles the main looper afterwards, so dialogs and
 * list updates posted to it take effect before the next step.
 */
package com.brividex.nuilibs.livetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brividex.nuilibs.R;
import com.brividex.recorder.FlightFixtures;
import com.brividex.recorder.GPSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Settings_LiveTrackingActivityTest {

	@Test
	public void lt24AccountIntervalAndPrivacyAreKept() {
		GPSActivity main = startMainScreen();
		CheckBox cbLT24 = (CheckBox) main.findViewById(R.id.cbMainLiveTracking);
		main.findViewById(R.id.llMainLiveTracking).performClick();
		// Without an account, the click leaves the checkbox unchecked and instead offers a dialog
		// whose positive button opens the live-tracking settings.
		assertFalse(cbLT24.isChecked());
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.NoAccountSet), shadowOf(offer).getMessage().toString());
		click(offer, DialogInterface.BUTTON_POSITIVE);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings_LiveTrackingActivity.class.getName(), next.getComponent().getClassName());

		Settings_LiveTrackingActivity screen = Robolectric.buildActivity(Settings_LiveTrackingActivity.class, next).setup().get();
		ListView lv = (ListView) screen.findViewById(R.id.lvSettingsLiveTracking);
		// Row 1 shows the not-set text until a value is entered.
		assertEquals(screen.getString(R.string.NotSet), detail(lv, 1));
		enterText(lv, 1, "pilot1");
		enterText(lv, 2, "glide123");
		clickRow(lv, 4);
		AlertDialog interval = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((SeekBar) interval.findViewById(R.id.sbCustomDialogSeekBar)).setProgress(3);
		// Seek bar position 3 maps to 30 s in the dialog label; in the glidernet test, position 5
		// maps to 2 min.
		assertEquals("30 s", ((TextView) interval.findViewById(R.id.tvCustomDialogSeekBar)).getText().toString());
		click(interval, DialogInterface.BUTTON_POSITIVE);
		clickRow(lv, 5);
		// List item 2 of the dialog opened by row 5 is expected to show as Private on the new
		// screen.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("30 s", detail(lv, 4));

		// a new screen shows what was kept
		Settings_LiveTrackingActivity again = Robolectric.buildActivity(Settings_LiveTrackingActivity.class).setup().get();
		ListView lv2 = (ListView) again.findViewById(R.id.lvSettingsLiveTracking);
		assertEquals("pilot1", detail(lv2, 1));
		// The stored password is shown masked, not in clear.
		assertEquals("********", detail(lv2, 2));
		assertEquals("30 s", detail(lv2, 4));
		assertEquals("Private", detail(lv2, 5));

		// back on the main screen the row now switches live tracking on
		main.findViewById(R.id.llMainLiveTracking).performClick();
		// Once an account is stored, the same row click turns the checkbox on instead of offering
		// the dialog.
		assertTrue(cbLT24.isChecked());
	}

	@Test
	public void glidernetIntervalIsKept() {
		Settings_GlidernetActivity screen = Robolectric.buildActivity(Settings_GlidernetActivity.class).setup().get();
		ListView lv = (ListView) screen.findViewById(R.id.lvSettingsLiveTracking);
		// 5 s is the interval shown before anything is chosen.
		assertEquals("5 s", detail(lv, 1));
		clickRow(lv, 1);
		AlertDialog interval = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((SeekBar) interval.findViewById(R.id.sbCustomDialogSeekBar)).setProgress(5);
		click(interval, DialogInterface.BUTTON_POSITIVE);
		assertEquals("2 min", detail(lv, 1));

		Settings_GlidernetActivity again = Robolectric.buildActivity(Settings_GlidernetActivity.class).setup().get();
		assertEquals("2 min", detail((ListView) again.findViewById(R.id.lvSettingsLiveTracking), 1));
		// the recording service reads it in milliseconds
		assertEquals(120000, Settings_Base.readSettingInt(again, Settings_GlidernetActivity.KEY_GLIDERNET_INTERVAL, 0));
	}

	/** Starts the main screen with the upload service it binds, as the host would run it. */
	static GPSActivity startMainScreen() {
		FlightFixtures.bindCloudService();
		return Robolectric.buildActivity(GPSActivity.class).setup().get();
	}

	static void clickRow(ListView lv, int position) {
		// The row view passed in is built fresh from the adapter, and the position also serves as
		// the item id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String detail(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(R.id.tvSettingsLivetrackDetail)).getText().toString();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void enterText(ListView lv, int position, String text) {
		clickRow(lv, position);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Fills the first EditText found in the dialog's view tree; a dialog without one makes
		// this throw a NullPointerException.
		findEditText(dialog.getWindow().getDecorView()).setText(text);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	static EditText findEditText(View view) {
		// Depth-first search that returns the first EditText in child order, or null when the tree
		// has none.
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText et = findEditText(((ViewGroup) view).getChildAt(i));
				if (et != null)
					return et;
			}
		return null;
	}
}
