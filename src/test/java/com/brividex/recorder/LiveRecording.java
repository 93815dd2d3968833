package com.brividex.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import com.brividex.cloud.CWebState;
import com.brividex.cloud.cloudConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part in a recording with live tracking: the recording screen opened with the
 * extras the main screen gives, the logging service it starts, the network (a sticky connectivity
 * broadcast) and one GPS fix a second through the location manager. Background tasks run when the
 * recording settles, so each step is complete before the next. robolectric.properties instruments
 * GPSLogger, so that its clock is Robolectric's, and registers the host's GpsStatus shadow.
 */
class LiveRecording {
	static final String DEVICE_ID = "5a1b2c3d4e5f6071";
	/** 2025-06-01 10:00:00 UTC, the wall clock when the recording starts. */
	static final long START_TIME = 1748772000000L;

	final Application app = RuntimeEnvironment.getApplication();
	final PausedExecutorService tasks = new PausedExecutorService();
	final ActivityController<RunningLoggerActivity> screenController;
	final RunningLoggerActivity screen;
	final ServiceController<GPSLogger> service;
	/** The LiveTrack24 states the recording screen showed, in order. */
	final List<String> lt24Shown = new ArrayList<String>();
	double lat = 46.0, lon = 14.5;

	LiveRecording(int category, boolean lt24, boolean glidernet) {
		// a new process: nothing of an earlier run's service is left
		GPSLogger.liveTrack24enabled = false;
		GPSLogger.glidernetEnabled = false;
		GPSLogger.lt24lastPush = 0;
		GPSLogger.glidernetLastPush = 0;
		GPSLogger.lt24LastRetry = 0;
		ReflectionHelpers.setStaticField(RunningLoggerActivity.class, "gpsLoger", null);
		CWebState.SetCurrentConnection(cloudConstants.CONNECTIONTYPE_NONE);

		SystemClock.setCurrentTimeMillis(START_TIME);
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		Intent start = new Intent(app, RunningLoggerActivity.class);
		start.putExtra(GPSActivity.EXTRA_PILOT_NAME, "Ann Pilot");
		start.putExtra(GPSActivity.EXTRA_CATEGORY, category);
		start.putExtra(GPSActivity.EXTRA_GLIDER_TYPE, "Discus");
		start.putExtra(GPSActivity.EXTRA_REGISTRATION, "S5-3001");
		start.putExtra(GPSActivity.EXTRA_CONTEST_NUMBER, "AP");
		start.putExtra(GPSActivity.EXTRA_LOG_INTERVAL, 0); // a fix a second
		start.putExtra(GPSActivity.EXTRA_LT24_ENABLED, lt24);
		start.putExtra(GPSActivity.EXTRA_GLIDERNET_ENABLED, glidernet);
		screenController = Robolectric.buildActivity(RunningLoggerActivity.class, start).setup();
		screen = screenController.get();
		note();
		Intent logger = shadowOf(screen).getNextStartedService();
		service = Robolectric.buildService(GPSLogger.class, logger).create().startCommand(0, 1);
		settle();
	}

	/** Runs what the main looper and the background tasks have queued, and notes the LT24 state. */
	void settle() {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			tasks.runAll();
		}
		shadowOf(Looper.getMainLooper()).idle();
		note();
	}

	private void note() {
		String shown = ((TextView) screen.findViewById(R.id.tvRecordingLiveTrack24)).getText().toString();
		if (lt24Shown.isEmpty() || !lt24Shown.get(lt24Shown.size() - 1).equals(shown))
			lt24Shown.add(shown);
	}

	/** One second later, a fix at the given ground speed (m/s), heading east. */
	void fix(double speed) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		lon += speed / (111320 * Math.cos(Math.toRadians(lat)));
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setAltitude(850);
		loc.setSpeed((float) speed);
		loc.setBearing(90);
		loc.setAccuracy(5);
		loc.setTime(ShadowSystem.currentTimeMillis());
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(loc);
		settle();
	}

	void fixes(int count, double speed) {
		for (int i = 0; i < count; i++)
			fix(speed);
	}

	/** The pilot presses Finish flight; the host then ends the service and the screen. */
	void finish() {
		screen.findViewById(R.id.buttonFinishFlight).performClick();
		service.destroy();
		settle();
		screenController.pause().stop().destroy();
	}
}
