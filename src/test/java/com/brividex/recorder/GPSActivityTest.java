/*
 * Drives the main setup screen through one entry of flight details and checks what it filters,
 * hides, shows, forwards and keeps. The pilot field drops an appended "$" and raises the OnlyAscii
 * toast, and the category spinner hides or shows the registration and contest number views.
 * Pressing start sends RunningLoggerActivity an intent carrying every field and the slider value.
 * A second instance of the screen, built after the first is destroyed, shows the same values, so
 * they are kept outside the activity instance.
 */
package com.brividex.recorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GPSActivityTest {

	@Test
	public void fieldsAreFilteredKeptAndPassedToRecording() {
		// The cloud service is bound first, so it is in place when setup() takes the screen
		// through create, start and resume.
		FlightFixtures.bindCloudService();
		ActivityController<GPSActivity> controller = Robolectric.buildActivity(GPSActivity.class).setup();
		GPSActivity activity = controller.get();
		EditText pilot = (EditText) activity.findViewById(R.id.ePilot);
		pilot.setText("Jane");
		// The appended character goes through the field's input handling; the text stays "Jane",
		// and the latest toast is the OnlyAscii message.
		pilot.append("$");
		assertEquals("Jane", pilot.getText().toString());
		assertEquals(activity.getString(R.string.OnlyAscii), ShadowToast.getTextOfLatestToast());

		Spinner category = (Spinner) activity.findViewById(R.id.spnCategory);
		// The spinner's selection callback runs from the main looper, so the looper is idled
		// before any visibility is read.
		category.setSelection(GPSActivity.CATEGORY_VEHICLE_PARAGLIDER);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, activity.findViewById(R.id.eRegistration).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.llContestNumberLabel).getVisibility());
		category.setSelection(GPSActivity.CATEGORY_VEHICLE_GLIDER);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.eContest).getVisibility());

		((SeekBar) activity.findViewById(R.id.sbTime)).setProgress(6);
		// The label shows the progress plus one second: progress 6 is shown as "7s", while the
		// extra checked below carries the raw 6.
		assertEquals("7s", ((TextView) activity.findViewById(R.id.lLogTime)).getText().toString());

		((EditText) activity.findViewById(R.id.eGlider)).setText("Ventus");
		((EditText) activity.findViewById(R.id.eRegistration)).setText("D-1234");
		((EditText) activity.findViewById(R.id.eContest)).setText("JD");
		// Robolectric records the started activity instead of launching it, so the intent can be
		// read back from the shadow.
		activity.findViewById(R.id.btnStartLogging).performClick();

		Intent start = shadowOf(activity).getNextStartedActivity();
		assertEquals(RunningLoggerActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("Jane", start.getStringExtra(GPSActivity.EXTRA_PILOT_NAME));
		assertEquals("Ventus", start.getStringExtra(GPSActivity.EXTRA_GLIDER_TYPE));
		assertEquals("D-1234", start.getStringExtra(GPSActivity.EXTRA_REGISTRATION));
		assertEquals("JD", start.getStringExtra(GPSActivity.EXTRA_CONTEST_NUMBER));
		assertEquals(6, start.getIntExtra(GPSActivity.EXTRA_LOG_INTERVAL, -1));
		// The first screen is taken all the way to destroy before a new one is built, so the check
		// below only passes if the values outlive the instance.
		controller.pause().stop().destroy();

		// The restored "7s" shows the slider position was kept along with the text fields.
		GPSActivity again = Robolectric.buildActivity(GPSActivity.class).setup().get();
		assertEquals("Jane", ((EditText) again.findViewById(R.id.ePilot)).getText().toString());
		assertEquals("Ventus", ((EditText) again.findViewById(R.id.eGlider)).getText().toString());
		assertEquals("D-1234", ((EditText) again.findViewById(R.id.eRegistration)).getText().toString());
		assertEquals("JD", ((EditText) again.findViewById(R.id.eContest)).getText().toString());
		assertEquals("7s", ((TextView) again.findViewById(R.id.lLogTime)).getText().toString());
	}
}
