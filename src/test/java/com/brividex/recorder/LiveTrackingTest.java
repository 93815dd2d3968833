/*
 * Runs whole recordings through LiveRecording, with LiveTrack24 or Glidernet turned on, and checks
 * what LiveTrack24StandIn and GlidernetStandIn received and which LT24 states the recording screen
 * showed. Each test writes its settings through Settings_Base before building the recording,
 * because the recording starts as soon as LiveRecording is constructed. Counts of sessions or
 * positions are taken beforehand and compared as differences, so entries already stored for the
 * same account or device don't change the result. The @After method presses Finish flight and
 * tears down the service and the screen.
 */
package com.brividex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.brividex.cloud.GlidernetStandIn;
import com.brividex.cloud.LiveTrack24StandIn;
import com.brividex.nuilibs.livetracking.Settings_Base;
import com.brividex.nuilibs.livetracking.Settings_GlidernetActivity;
import com.brividex.nuilibs.livetracking.Settings_LiveTrackingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Assigned by each test; it stays null if a test fails before the recording is built.
	 */
	private LiveRecording rec;

	@After
	public void finishFlight() {
		// The null check keeps a failure before construction from being hidden by a second error
		// here.
		if (rec != null)
			rec.finish();
	}

	/**
	 * Both credentials are written under the live tracking keys. The tests use
	 * "pilot2"/"thermal42" as an account that logs in and "pilot1"/"wrong" as one that doesn't.
	 */
	private void lt24Account(String username, String password) {
		Settings_Base.writeSetting(app, Settings_LiveTrackingActivity.KEY_LT24_USERNAME, username);
		Settings_Base.writeSetting(app, Settings_LiveTrackingActivity.KEY_LT24_PASSWORD, password);
	}

	@Test
	public void lt24TracksTheFlightAtTheIntervalUntilLanding() {
		lt24Account("pilot2", "thermal42");
		// The interval is in milliseconds: 5000 here gives the 5 s spacing between the session's
		// fix times checked at the end.
		Settings_Base.writeSetting(app, Settings_LiveTrackingActivity.KEY_LT24_INTERVAL, 5000);
		Settings_Base.writeSetting(app, Settings_LiveTrackingActivity.KEY_LT24_PRIVACY, 1);
		int before = LiveTrack24StandIn.sessionsOf("pilot2").size();

		rec = new LiveRecording(GPSActivity.CATEGORY_VEHICLE_GLIDER, true, false);
		// 3 standing fixes, then 30 s at 25 m/s, then 62 s standing, one fix a second. The state
		// goes to Tracking while moving and back to Ready after the long stop.
		rec.fixes(3, 0);
		rec.fixes(30, 25);
		rec.fixes(62, 0);

		assertEquals(Arrays.asList("Starting...", "Ready", "Tracking", "Ready"), rec.lt24Shown);
		List<LiveTrack24StandIn.Session> sessions = LiveTrack24StandIn.sessionsOf("pilot2");
		assertEquals(before + 1, sessions.size());
		LiveTrack24StandIn.Session session = sessions.get(before);
		assertEquals("1", session.privacy);
		assertEquals("8", session.vehicleType);
		assertEquals("Discus", session.glider);
		// The landing ends the session, so it is closed with stop reason 0.
		assertFalse(session.open);
		assertEquals(0, session.stopReason);
		// Only a lower bound is put on the count; the spacing of the fixes is checked exactly
		// below.
		assertTrue(session.fixes.size() >= 10);
		// 25 m/s becomes 25 × 3.6 = 90 km/h in the first fix sent.
		assertEquals(90, session.fixes.get(0).groundSpeedKmh);
		for (int i = 1; i < session.fixes.size(); i++)
			assertEquals(5, session.fixes.get(i).time - session.fixes.get(i - 1).time);
	}

	@Test
	public void glidernetReceivesPositionsWithDeviceIdAndAircraftType() throws InterruptedException {
		// A 10000 ms interval, so positions should be 10 s apart in their time field.
		Settings_Base.writeSetting(app, Settings_GlidernetActivity.KEY_GLIDERNET_INTERVAL, 10000);
		int before = GlidernetStandIn.positionsOf(LiveRecording.DEVICE_ID).size();

		rec = new LiveRecording(GPSActivity.CATEGORY_VEHICLE_PARAGLIDER, false, true);
		// 31 fixes at 10 m/s cover 30 s, which gives 4 positions at the 10 s interval. The ground
		// speed becomes 10 × 3.6 = 36 km/h, and the altitude is LiveRecording's 850.
		rec.fixes(31, 10);

		// each position goes out on its own thread
		List<GlidernetStandIn.Position> got = GlidernetStandIn.positionsOf(LiveRecording.DEVICE_ID);
		// Up to 50 polls of 20 ms, about one second, because settle() doesn't run the threads the
		// positions are sent on.
		for (int i = 0; i < 50 && got.size() < before + 4; i++) {
			Thread.sleep(20);
			got = GlidernetStandIn.positionsOf(LiveRecording.DEVICE_ID);
		}
		// Drops positions already stored for this device before the test.
		got = got.subList(before, got.size());
		assertEquals(4, got.size());
		for (int i = 0; i < got.size(); i++) {
			GlidernetStandIn.Position p = got.get(i);
			assertEquals(LiveRecording.DEVICE_ID, p.deviceId);
			assertEquals(7, p.aircraftType);
			assertEquals(36, p.groundSpeed);
			assertEquals(850, p.altitude);
			if (i > 0)
				assertEquals(10, p.time - got.get(i - 1).time);
		}
	}

	@Test
	public void wrongLt24PasswordShowsLoginFailedAndStartsNoSession() {
		lt24Account("pilot1", "wrong");
		int before = LiveTrack24StandIn.sessionsOf("pilot1").size();

		rec = new LiveRecording(GPSActivity.CATEGORY_VEHICLE_GLIDER, true, false);
		rec.fixes(5, 25);

		// The failed login is the last state shown, and no session is added for the account.
		assertEquals(Arrays.asList("Starting...", "Login failed"), rec.lt24Shown);
		assertEquals(before, LiveTrack24StandIn.sessionsOf("pilot1").size());
	}

	@Test
	public void withoutNetworkLt24ShowsBadConnectionAndLogsInWhenItReturns() {
		lt24Account("pilot2", "thermal42");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network before the recording is built, so the first login attempt sees no
		// connection.
		shadowOf(cm).setActiveNetworkInfo(null);

		rec = new LiveRecording(GPSActivity.CATEGORY_VEHICLE_GLIDER, true, false);
		assertEquals(Arrays.asList("Starting...", "Bad connection"), rec.lt24Shown);

		// The connected Wi-Fi network only takes effect once the connectivity broadcast is sent;
		// settle() then runs the retried login, and the state reaches Ready.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		rec.settle();

		assertEquals(Arrays.asList("Starting...", "Bad connection", "Ready"), rec.lt24Shown);
	}

	@Test
	public void liveTrackingSettingsRowIsLockedWhileTracking() {
		lt24Account("pilot2", "thermal42");
		rec = new LiveRecording(GPSActivity.CATEGORY_VEHICLE_GLIDER, true, false);
		// Settings is opened from the recording screen's menu, and the settings screen is built
		// from that exact intent.
		shadowOf(rec.screen).clickMenuItem(R.id.menu_settings);
		Intent open = shadowOf(rec.screen).getNextStartedActivity();
		SettingsActivity locked = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();

		assertEquals(Color.GRAY, ((TextView) locked.findViewById(R.id.tvSettingsLiveTracking)).getCurrentTextColor());
		locked.findViewById(R.id.rlSettingsLiveTracking).performClick();
		// A click on the locked, grey row starts no activity.
		assertNull(shadowOf(locked).getNextStartedActivity());

		// the same row opens the live tracking settings when nothing is tracking
		SettingsActivity open2 = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		open2.findViewById(R.id.rlSettingsLiveTracking).performClick();
		assertEquals(Settings_LiveTrackingActivity.class.getName(),
				shadowOf(open2).getNextStartedActivity().getComponent().getClassName());
	}
}
