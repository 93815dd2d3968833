/*
 * Drives the recording screen and its GPSLogger service the way the host would. host() clears the
 * static logger and the GPS status listeners, grants fine location, mounts external storage and
 * binds the cloud service. startRecording builds the screen with GPSActivity's extras and, when
 * GPS is on, starts the service it asks for and takes its location listener. fixes() feeds
 * locations straight to that listener, four seconds apart on the fixes' own clock. The shared
 * counter k carries across calls, so fix times and the indices of expected takeoff and landing
 * agree within a test.
 */
package com.brividex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brividex.nuilibs.images.ImageItemBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RunningLoggerActivityTest {
	/**
	 * The origin of the fixes' clock: fix k is stamped T0 + 4000 × k.
	 */
	static final long T0 = 1690000000000L; // 2023-07-22 04:26:40 UTC

	Application app;
	ShadowLocationManager gps;
	RunningLoggerActivity activity;
	ServiceController<GPSLogger> service;
	LocationListener listener;
	/**
	 * takePhoto also reads this counter, stamping a photo with the time of the last fix fed, k −
	 * 1.
	 */
	int k; // fixes fed, one each 4 s
	double lat = 46;

	@Before
	public void host() {
		// Clearing the static gpsLoger keeps a logger from an earlier test out of this one.
		ReflectionHelpers.setStaticField(RunningLoggerActivity.class, "gpsLoger", null); // a fresh process
		// Emptied so that index 0 is this test's status listener and the emptiness check after
		// finishing means something.
		TargetSdk22LocationManager.statusListeners.clear();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		gps = shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FlightFixtures.bindCloudService();
	}

	/** The recording screen as GPSActivity starts it; the host then starts the service it asks for. */
	void startRecording(boolean gpsOn) {
		// The provider state is set before the screen is created. With GPS off, the screen shows
		// its dialog instead of starting the service.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		Intent screen = new Intent(app, RunningLoggerActivity.class)
				.putExtra(GPSActivity.EXTRA_PILOT_NAME, "Jane Doe").putExtra(GPSActivity.EXTRA_CATEGORY, 0)
				.putExtra(GPSActivity.EXTRA_GLIDER_TYPE, "Ventus").putExtra(GPSActivity.EXTRA_REGISTRATION, "D-1234")
				.putExtra(GPSActivity.EXTRA_CONTEST_NUMBER, "JD").putExtra(GPSActivity.EXTRA_LOG_INTERVAL, 3);
		activity = Robolectric.buildActivity(RunningLoggerActivity.class, screen).setup().get();
		// With GPS off no service is started, so there is no listener to take.
		if (!gpsOn)
			return;
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GPSLogger.class.getName(), started.getComponent().getClassName());
		// A log interval of 3 becomes a fixTime of 4 s, the interval plus one, as with "7s" for 6
		// on the main screen.
		assertEquals(4, started.getIntExtra("fixTime", 0));
		service = Robolectric.buildService(GPSLogger.class, started).create().startCommand(0, 1);
		// Fixes go to the service's own registered listener rather than through simulateLocation.
		listener = gps.getRequestLocationUpdateListeners().get(0);
	}

	void fixes(int count, float speed) {
		for (int i = 0; i < count; i++, k++) {
			Location loc = new Location(LocationManager.GPS_PROVIDER);
			// About 111195 m per degree of latitude, so each fix moves speed × 4 m north: at 15
			// m/s that is 60 m, about 0.00054°.
			lat += speed * 4 / 111195.0;
			loc.setLatitude(lat);
			loc.setLongitude(14.5);
			loc.setAltitude(500);
			loc.setSpeed(speed);
			loc.setTime(T0 + 4000L * k);
			listener.onLocationChanged(loc);
		}
		// One idle after the batch runs the screen updates the service posted.
		ShadowLooper.idleMainLooper();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void waitForText(int id, String pattern) throws InterruptedException {
		// Up to 80 rounds of 25 ms, about 2 s. Each round sleeps in real time and then advances
		// the looper by the same amount, so both other threads and GPSLogger's timers get a chance
		// to update the text.
		for (int i = 0; i < 80 && !text(id).matches(pattern); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.MILLISECONDS); // GPSLogger's clock is Robolectric's
		}
		assertTrue(text(id), text(id).matches(pattern));
	}

	/**
	 * Formats a time as HH:mm:ss in UTC, the form compared with the flight list's takeoff and
	 * landing.
	 */
	static String utc(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(millis);
	}

	@Test
	public void recordsFlightsIntoIgcFilesAndListsThem() throws Exception {
		startRecording(true);
		assertEquals(app.getString(R.string.WaitingFix), text(R.id.TextViewDuration));
		// The first-fix event on the status listener switches the duration text from WaitingFix to
		// GPSok.
		TargetSdk22LocationManager.statusListeners.get(0).onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.GPSok), text(R.id.TextViewDuration));

		fixes(3, 0); // standing
		double y = RunningLoggerActivity.y;
		// x is (longitude + 180) / 360: (14.5 + 180) / 360 ≈ 0.5403.
		assertEquals((14.5 + 180) / 360, RunningLoggerActivity.x, 1e-9);
		fixes(1, 4); // take-off run: the takeoff fix is k = 4
		fixes(3, 10);
		// The timer may already have ticked once, so either 0 or 1 second is accepted.
		waitForText(R.id.TextViewDuration, "00:00:0[01]");
		assertEquals(app.getString(R.string.RecordingFlight), text(R.id.tvRecordingRecorded));
		waitForText(R.id.TextViewDuration, "00:00:01"); // the timer runs while flying
		fixes(75, 15); // ten minutes of flight, the last at k = 156
		shadowOf(activity).clickMenuItem(R.id.menu_settings); // Settings while airborne, then back
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		// Settings is opened and closed during the flight, and the recording goes on through the
		// next 75 fixes.
		Robolectric.buildActivity(SettingsActivity.class, settings).setup().pause().stop().destroy();
		fixes(75, 15);
		assertTrue(RunningLoggerActivity.y < y); // northwards: the dot moved up
		fixes(16, 1); // landing: 60 s slow, the last written fix at k = 172
		fixes(3, 0);
		// The three standing fixes after the slow ones end the first flight.
		assertEquals("1", text(R.id.TextViewFlightsRecorded));
		assertEquals(app.getString(R.string.FlightsRecorded), text(R.id.tvRecordingRecorded));

		fixes(10, 10); // a second flight in the same recording
		fixes(16, 1);
		assertEquals("2", text(R.id.TextViewFlightsRecorded));

		// Finish stops the service; destroy() stands for the host ending it, and the status
		// listener must then be gone.
		activity.findViewById(R.id.buttonFinishFlight).performClick();
		assertEquals(GPSLogger.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertTrue(TargetSdk22LocationManager.statusListeners.isEmpty());
		ShadowLooper.idleMainLooper();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowFlightsActivity.class.getName(), list.getComponent().getClassName());

		assertEquals(2, GPSLogger.flights_to_show.size());
		String path = GPSLogger.flights_to_show.get(0).path;
		assertNotEquals(path, GPSLogger.flights_to_show.get(1).path);
		List<String> igc = Files.readAllLines(Paths.get(path));
		assertTrue(igc.contains("HFPLTPILOTINCHARGE:Jane Doe"));
		assertTrue(igc.contains("HFGTYGLIDERTYPE:Ventus"));
		assertTrue(igc.contains("HFGIDGLIDERID:D-1234"));
		assertTrue(igc.contains("HFCIDCOMPETITIONID:JD"));
		// B records run from the takeoff fix k = 4 to the last written fix k = 172: 169 lines.
		assertEquals(172 - 4 + 1, igc.stream().filter(l -> l.startsWith("B")).count());

		// ShowFlightsActivity's AsyncTasks are held until runAll, and the idle after it delivers
		// their results.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ShowFlightsActivity flights = Robolectric.buildActivity(ShowFlightsActivity.class, list).setup().get();
		background.runAll();
		ShadowLooper.idleMainLooper();
		ListView lv = (ListView) flights.findViewById(R.id.lvRecordedFlights);
		// The list is laid out so that getChildAt returns a built row.
		lv.layout(0, 0, 1080, 2000);
		TextView takeoff = (TextView) lv.getChildAt(0).findViewById(R.id.tvTakeoff);
		assertEquals(utc(T0 + 4 * 4000), takeoff.getText().toString());
		assertEquals(utc(T0 + 156 * 4000), ((TextView) lv.getChildAt(0).findViewById(R.id.tvLanding)).getText().toString());
		// From k = 4 to k = 156 at 4 s a fix: 152 × 4 = 608 s, shown as 0:10:08.
		assertEquals("0:10:08", ((TextView) lv.getChildAt(0).findViewById(R.id.tvDuration)).getText().toString());
	}

	@Test
	public void gpsOffAsksForLocationSettings() {
		startRecording(false);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.GPSOffDialogText), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The negative button finishes the screen, and no service was ever started.
		assertTrue(activity.isFinishing());
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void lowBatteryStopsRecording() {
		startRecording(true);
		fixes(3, 0);
		fixes(8, 10);
		// A level of 5 while discharging makes the screen stop the service.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		ShadowLooper.idleMainLooper();
		assertEquals(GPSLogger.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The dialog count is taken before the service is destroyed, so any dialog brought by the
		// closed flight's file would show up.
		int dialogs = ShadowDialog.getShownDialogs().size();
		service.destroy();
		ShadowLooper.idleMainLooper();
		assertEquals(null, shadowOf(app).getNextStartedService()); // recording stays stopped
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // the flight's file brings no second dialog

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.PhoneBatteryDialogText), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming the battery dialog opens the flight list and finishes the screen.
		assertEquals(ShowFlightsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cameraPhotosTakenInFlightAreListedAndUploadedWithIt() throws Exception {
		// Auto upload is off so the photos keep their checkmark overlay until Upload is pressed.
		// The media store and a resolvable image capture activity let the camera button start the
		// capture.
		FlightFixtures.reset();
		app.getSharedPreferences("default", 0).edit().putBoolean("settings_auto_upload", false).commit();
		FlightFixtures.registerMediaStore();
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera.app";
		camera.activityInfo.name = "camera.app.Capture";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		startRecording(true);
		fixes(3, 0);
		fixes(8, 10); // flying

		// After 11 fixes, k = 11, so this photo is stamped T0 + 4000 × 10, the time the LCU check
		// below looks for.
		File first = takePhoto(Activity.RESULT_OK);
		fixes(5, 10);
		assertFalse(takePhoto(Activity.RESULT_CANCELED).exists()); // the cancelled shot's empty file is deleted
		// Taken after 5 more fixes, at k = 16, so it is stamped T0 + 4000 × 15.
		File second = takePhoto(Activity.RESULT_OK);
		fixes(5, 10);
		fixes(16, 1);
		activity.findViewById(R.id.buttonFinishFlight).performClick();
		service.destroy();
		ShadowLooper.idleMainLooper();

		// Logged in before the list is built, so the upload button works.
		FlightFixtures.logIn();
		ShowFlightsActivity list = Robolectric.buildActivity(ShowFlightsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		List<ImageView> photos = FlightPhotosTest.photos(FlightPhotosTest.row(list).findViewById(R.id.tlFlightList));
		assertEquals(2, photos.size());
		assertEquals(R.drawable.checkmark_overlay, FlightPhotosTest.overlay(photos.get(0)));
		assertEquals(R.drawable.checkmark_overlay, FlightPhotosTest.overlay(photos.get(1)));

		// Upload puts each photo's name and time into the flight's IGC file, and both overlays
		// switch to the cloud one.
		FlightPhotosTest.row(list).findViewById(R.id.btnFListUpload).performClick();
		ShadowLooper.idleMainLooper();
		String flight = GPSLogger.flights_to_show.get(0).path;
		assertTrue(ImageItemBase.checkIfLcuInIgc(flight, first.getName(), ImageItemBase.getLcuTime(new Date(T0 + 4000L * 10))));
		assertTrue(ImageItemBase.checkIfLcuInIgc(flight, second.getName(), ImageItemBase.getLcuTime(new Date(T0 + 4000L * 15))));
		photos = FlightPhotosTest.photos(FlightPhotosTest.row(list).findViewById(R.id.tlFlightList));
		assertEquals(R.drawable.cloud_overlay, FlightPhotosTest.overlay(photos.get(0)));
		assertEquals(R.drawable.cloud_overlay, FlightPhotosTest.overlay(photos.get(1)));
	}

	/**
	 * The camera button; the host's camera writes a photo of the last fix to the content URI it is
	 * given. Returns the photo's file in the album.
	 */
	File takePhoto(int result) throws Exception {
		// The album is listed before and after the camera click; the new name is the file the
		// screen created for the shot.
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Recorder");
		album.mkdirs();
		List<String> before = Arrays.asList(album.list());
		activity.findViewById(R.id.btnCamera).performClick();
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is handed a content URI, not a file path.
		assertEquals("content", target.getScheme());
		File photo = null;
		for (String name : album.list())
			if (!before.contains(name))
				photo = new File(album, name);
		if (result == Activity.RESULT_OK) {
			// Only a successful shot writes data, a JPEG stamped with the last fix's time, through
			// the content URI; a cancelled one leaves the created file empty.
			File shot = FlightFixtures.writePhoto(app.getCacheDir(), "shot.jpg", T0 + 4000L * (k - 1), 1200, 40);
			try (OutputStream out = app.getContentResolver().openOutputStream(target)) {
				out.write(Files.readAllBytes(shot.toPath()));
			}
			shot.delete();
		}
		shadowOf(activity).receiveResult(capture, result, null);
		// The file is returned even when the shot is cancelled, so the caller can check that it
		// was deleted.
		return photo;
	}
}
