/*
 * Drives the cloud upload of recorded flights through the real screens and CloudService, then
 * checks the result on CloudServerStandIn, in notifications, in toasts and in the files left
 * behind. Each test starts from FlightFixtures.reset, which runs background tasks at once on
 * Wi-Fi, with a fresh logged-out account whose id is kept in id. An upload starts in one of three
 * ways: a click on a flight's upload button, the automatic upload started by GPSActivity, or a
 * start message sent straight to the bound service.
 */
package com.brividex.recorder;

import static com.brividex.recorder.FlightFixtures.DAY;
import static com.brividex.recorder.FlightFixtures.account;
import static com.brividex.recorder.FlightFixtures.app;
import static com.brividex.recorder.FlightFixtures.igc;
import static com.brividex.recorder.FlightFixtures.notification;
import static com.brividex.recorder.FlightFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ListView;

import com.brividex.cloud.CloudServerStandIn;
import com.brividex.nuilibs.CloudHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/** A flight's upload and the automatic upload: flights uploaded to the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadTest {
	static final String MAIL = "jane.doe@example.org";

	/**
	 * Account id from FlightFixtures.account; the account is logged out again, so tests that need
	 * a session call logIn.
	 */
	long id;

	@Before
	public void setUp() {
		FlightFixtures.reset();
		id = account(MAIL, "secret", "Jane", "Doe");
	}

	/**
	 * Sets three pieces of login state that the upload reads: the session at CloudHandler, its
	 * loggedIn flag, and the user id narrowed to int.
	 */
	private void logIn() {
		CloudHandler.login(MAIL, "secret");
		CloudHandler.loggedIn = true;
		User.setUserId((int) id);
	}

	/**
	 * Adds the IGC to GPSLogger.flights_to_show, the list that ShowFlightsActivity shows, marked
	 * as having a takeoff.
	 */
	private static FlightsToShow shown(File igc) {
		FlightsToShow f = new FlightsToShow();
		f.path = igc.getPath();
		f.takeoff = true;
		GPSLogger.flights_to_show.add(f);
		return f;
	}

	/**
	 * Sends MESSAGE_START_UPLOAD_TO_CLOUD through a Messenger on the service's binder, with the
	 * flight name under the key "flight.name.for.notif". The idle afterwards lets the service
	 * handle it before the caller asserts.
	 */
	private static void askUpload(CloudService service, String name) throws Exception {
		Message msg = Message.obtain(null, CloudService.MESSAGE_START_UPLOAD_TO_CLOUD);
		Bundle data = new Bundle();
		data.putString("flight.name.for.notif", name);
		msg.setData(data);
		new Messenger(service.onBind(null)).send(msg);
		ShadowLooper.idleMainLooper();
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void uploadButtonOfOneRecordedFlightPutsItOnTheCloud() throws Exception {
		logIn();
		// Automatic upload is off, so only the button click sends a flight.
		app().getSharedPreferences("default", 0).edit().putBoolean("settings_auto_upload", false).commit();
		GPSLogger.flights_to_show.clear();
		shown(igc(GPSLogger.FLIGHT_PATH, "A.IGC", DAY, 6));
		shown(igc(GPSLogger.FLIGHT_PATH, "B.IGC", DAY, 6));
		FlightFixtures.bindCloudService();
		ShowFlightsActivity list = Robolectric.buildActivity(ShowFlightsActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView lv = (ListView) list.findViewById(R.id.lvRecordedFlights);

		// getView with no recycled view builds the row afresh, so it shows the upload state at the
		// moment of the call.
		View upload = lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnFListUpload);
		assertTrue(upload.isEnabled());
		upload.performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(app().getString(R.string.FlightUploaded), ShadowToast.getTextOfLatestToast());
		assertEquals(100, notification(4445).extras.getInt(Notification.EXTRA_PROGRESS));
		assertEquals("1 " + app().getString(R.string.Successful) + " 0 " + app().getString(R.string.Failed), text(notification(4446)));
		assertEquals(Arrays.asList("A.IGC"), CloudServerStandIn.flightsOf(MAIL));
		// A successful upload leaves ".A.IGC.seeyou" beside the flight, holding its name. Only row
		// 0 loses its upload button, because B is still unsent.
		assertTrue(read(GPSLogger.FLIGHT_PATH + ".A.IGC.seeyou").contains("\"name\":\"A.IGC\""));
		assertTrue(LogbookActivity.isFlightOnCloud("A.IGC"));
		assertFalse(lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnFListUpload).isEnabled());
		assertTrue(lv.getAdapter().getView(1, null, lv).findViewById(R.id.btnFListUpload).isEnabled());
	}

	@Test
	public void mainScreenStartUploadsEveryQueuedFlightWithTakeoffAfterLoggingIn() throws Exception {
		// Stores the credentials so the app logs in by itself. The user id is the account's only
		// while the queue files are written, and it is back at 0 so GPSActivity starts logged out.
		GPSActivity.saveOfflineData(app(), MAIL, "secret");
		FlightFixtures.network(ConnectivityManager.TYPE_MOBILE);
		User.setUserId((int) id);
		igc(User.QUEUE_PATH, "A.IGC", DAY, 6);
		// moving 0 gives no takeoff, so GROUND.IGC is expected to stay queued while A from
		// User.QUEUE_PATH and B from User.NULL_PATH are sent.
		igc(User.QUEUE_PATH, "GROUND.IGC", DAY, 0);
		igc(User.NULL_PATH, "B.IGC", DAY, 6);
		User.setUserId(0);

		FlightFixtures.bindCloudService();
		// Background tasks wait here instead of running at once, so the test can check the state
		// before the login has run.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Robolectric.buildActivity(GPSActivity.class).setup();
		ShadowLooper.idleMainLooper();
		assertFalse(CloudHandler.loggedIn); // the login waits for the background, off the main thread
		// A task may post main-thread work that starts more tasks, so both are drained in turn
		// until no task is left.
		while (background.runAll() > 0)
			ShadowLooper.idleMainLooper();

		assertTrue(CloudHandler.loggedIn);
		assertEquals(new HashSet<String>(Arrays.asList("A.IGC", "B.IGC")), new HashSet<String>(CloudServerStandIn.flightsOf(MAIL)));
		assertTrue(LogbookActivity.isFlightOnCloud("A.IGC") && LogbookActivity.isFlightOnCloud("B.IGC"));
		assertTrue(new File(User.QUEUE_PATH, "GROUND.IGC").exists());
		assertEquals("2 " + app().getString(R.string.Successful) + " 0 " + app().getString(R.string.Failed), text(notification(4446)));
		assertFalse(CloudService.getIsUploading());
	}

	@Test
	public void uploadViaWifiOnlyWaitsOnMobileAndGoesOnWifi() throws Exception {
		GPSActivity.saveOfflineData(app(), MAIL, "secret");
		// With the upload-via setting at 0, mobile data leaves the flight unsent and the app
		// logged out; a new GPSActivity on Wi-Fi then sends it.
		app().getSharedPreferences("default", 0).edit().putInt(SettingsActivity.SETTING_UPLOAD_VIA, 0).commit();
		igc(User.NULL_PATH, "A.IGC", DAY, 6);
		FlightFixtures.bindCloudService();

		FlightFixtures.network(ConnectivityManager.TYPE_MOBILE);
		Robolectric.buildActivity(GPSActivity.class).setup();
		ShadowLooper.idleMainLooper();
		assertTrue(CloudServerStandIn.flightsOf(MAIL).isEmpty());
		assertFalse(CloudHandler.loggedIn);

		FlightFixtures.network(ConnectivityManager.TYPE_WIFI);
		Robolectric.buildActivity(GPSActivity.class).setup();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("A.IGC"), CloudServerStandIn.flightsOf(MAIL));
	}

	@Test
	public void uploadTheCloudRefusesShowsTheErrorAndKeepsTheFlightQueued() throws Exception {
		// Nobody is logged in, so the upload fails. The server's message appears as a toast, the
		// summary counts one failure, and the flight stays queued with no .seeyou file.
		igc(User.QUEUE_PATH, "A.IGC", DAY, 6);
		CloudService service = FlightFixtures.bindCloudService();

		askUpload(service, "A.IGC");

		assertEquals("Not logged in", ShadowToast.getTextOfLatestToast());
		assertEquals("0 " + app().getString(R.string.Successful) + " 1 " + app().getString(R.string.Failed), text(notification(4446)));
		assertTrue(new File(User.QUEUE_PATH, "A.IGC").exists());
		assertFalse(new File(User.QUEUE_PATH, ".A.IGC.seeyou").exists());
		assertFalse(LogbookActivity.isFlightOnCloud("A.IGC"));
		assertFalse(CloudService.getIsUploading());
	}

	@Test
	public void uploadTakesTheFlightFromTheAccountQueueThenQueue0ThenTheOldQueue() throws Exception {
		logIn();
		// A.IGC sits in both the account queue and User.NULL_PATH with different contents, B only
		// in NULL_PATH, and C only in User.OLD_NULL_PATH.
		new File(User.QUEUE_PATH, "A.IGC").getParentFile().mkdirs();
		Files.write(new File(User.QUEUE_PATH, "A.IGC").toPath(), "account queue".getBytes());
		Files.write(new File(User.NULL_PATH, "A.IGC").toPath(), "queue 0".getBytes());
		Files.write(new File(User.NULL_PATH, "B.IGC").toPath(), "queue 0".getBytes());
		new File(User.OLD_NULL_PATH).mkdirs();
		Files.write(new File(User.OLD_NULL_PATH, "C.IGC").toPath(), "old queue".getBytes());
		CloudService service = FlightFixtures.bindCloudService();

		askUpload(service, "A.IGC");
		askUpload(service, "B.IGC");
		askUpload(service, "C.IGC");

		assertEquals(Arrays.asList("A.IGC", "B.IGC", "C.IGC"), CloudServerStandIn.flightsOf(MAIL));
		// The account queue's copy of A wins, and the NULL_PATH copy of A is left in place. B and
		// C reach the flights folder, and the old queue folder is removed.
		assertEquals("account queue", read(GPSLogger.FLIGHT_PATH + "A.IGC"));
		assertEquals("queue 0", read(User.NULL_PATH + "A.IGC"));
		assertEquals("queue 0", read(GPSLogger.FLIGHT_PATH + "B.IGC"));
		assertEquals("old queue", read(GPSLogger.FLIGHT_PATH + "C.IGC"));
		assertFalse(new File(User.OLD_NULL_PATH).exists());
	}
}
