/*
 * Opens the flight options screen for one recorded flight, reads its list rows, and follows a
 * platform row into ShareActivity to upload to the OLC and Soaringspot server classes, reading the
 * result from the status text. The platform rows come from the cloud, so they need a login, and a
 * share config published on CloudServerStandIn decides whether a row is grey. Each test resets the
 * cloud, both contest servers and the flights folder, then writes one flight under the external
 * storage's Flights folder.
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
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brividex.cloud.CloudServerStandIn;
import com.brividex.cloud.OlcServerStandIn;
import com.brividex.cloud.SoaringspotServerStandIn;
import com.brividex.nuilibs.CloudHandler;
import com.brividex.nuilibs.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The flight options' platform rows and the upload to a contest platform, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ContestUploadTest {

	/**
	 * The Robolectric application, used to build intents and to reach the shared preferences.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private String flight;

	@Before
	public void setUp() throws Exception {
		FlightFixtures.reset();
		OlcServerStandIn.reset();
		SoaringspotServerStandIn.reset();
		FlightFixtures.account("jane@example.org", "glide123", "Jane", "Doe");
		// 2024-07-01 12:00:00 UTC
		flight = FlightFixtures.igc(new File(Environment.getExternalStorageDirectory(), "Flights").getPath(), "2024-07-01-a.igc", 1719835200000L, 6).getPath();
	}

	private void logIn() {
		// login's ValueLong is the account's user id, which User keeps as an int.
		User.setUserId((int) CloudHandler.login("jane@example.org", "glide123").ValueLong);
		CloudHandler.loggedIn = true;
	}

	private FlightOptionsActivity openOptions() {
		Intent intent = new Intent(context, FlightOptionsActivity.class).putExtra("file.to.modify.full.path", flight);
		FlightOptionsActivity options = Robolectric.buildActivity(FlightOptionsActivity.class, intent).setup().get();
		// Idles the main looper so that work posted while the screen was created has run before
		// any rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		return options;
	}

	/** The rows as the list shows them; a grey row is marked. */
	private static List<String> rows(FlightOptionsActivity options) {
		// Each row is built afresh from the adapter. An item row gives its name, with " (grey)"
		// added when it is drawn in Color.GRAY; any other row gives its separator text.
		ListView list = (ListView) options.findViewById(R.id.lvFlightOptions);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.tvFlightOptionsName);
			if (row.findViewById(R.id.llFlightOptionsItemContainer).getVisibility() == View.VISIBLE)
				rows.add(name.getText() + (name.getCurrentTextColor() == Color.GRAY ? " (grey)" : ""));
			else
				rows.add(((TextView) row.findViewById(R.id.tvFlightOptionsSeparator)).getText().toString());
		}
		return rows;
	}

	private ShareActivity openShare(String platform) {
		FlightOptionsActivity options = openOptions();
		// The platform label must be listed. The click makes the options screen start
		// ShareActivity, whose intent is taken from the shadow.
		int position = rows(options).indexOf(platform);
		((ListView) options.findViewById(R.id.lvFlightOptions)).performItemClick(null, position, position);
		return Robolectric.buildActivity(ShareActivity.class, shadowOf(options).getNextStartedActivity()).setup().get();
	}

	private static String upload(ShareActivity share, String pilot, String contest) {
		((EditText) share.findViewById(R.id.etSharePilot)).setText(pilot);
		((EditText) share.findViewById(R.id.etShareContest)).setText(contest);
		// The click and the idle that follows run the upload and any work it posts, so the status
		// is final when it is read.
		share.findViewById(R.id.buttonShareUpload).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) share.findViewById(R.id.tvShareStatus)).getText().toString();
	}

	@Test
	public void optionsListThePlatformsOfTheCloud() {
		logIn();
		List<String> rows = rows(openOptions());
		// With no share config published, both platforms are listed and no dialog is shown.
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("OLC", "Soaringspot")));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void notLoggedInTheOptionsSayThePlatformsCannotBeHad() {
		List<String> rows = rows(openOptions());
		assertTrue(rows.contains("Can't get platforms list. Are you logged in?"));
		assertFalse(rows.contains("OLC"));
	}

	@Test
	public void olcUploadGivesTheClaimLink() {
		logIn();
		String status = upload(openShare("OLC"), "Jane Pilot", "");
		// A successful OLC upload reports a claim link whose pilot parameter carries the name with
		// its space encoded as %20, and the server records the pilot once.
		assertTrue(status, status.startsWith("Uploaded to OLC\nhttps://olc.example/claim?key="));
		assertTrue(status, status.contains("pilot=Jane%20Pilot"));
		assertEquals(Arrays.asList("Jane Pilot"), OlcServerStandIn.pilots());
	}

	@Test
	public void soaringspotUploadsToAKnownContestAndFailsForAnUnknownOne() {
		SoaringspotServerStandIn.addContest(4711, "Club Cup 2024");
		logIn();
		ShareActivity share = openShare("Soaringspot");
		// The same ShareActivity is used twice. Contest 99 is unknown and the failure names it;
		// 4711 then succeeds with the contest's title, and only that upload is recorded.
		String status = upload(share, "Jane Pilot", "99");
		assertTrue(status, status.startsWith("Failed to upload to Soaringspot\n"));
		assertTrue(status, status.contains("No contest 99"));

		assertEquals("Uploaded to Club Cup 2024", upload(share, "Jane Pilot", "4711"));
		assertEquals(Arrays.asList("Jane Pilot"), SoaringspotServerStandIn.pilots(4711));
	}

	@Test
	public void aPlatformNewerThanTheAppIsGreyAndTheUpgradeIsOfferedOnce() {
		// Config version 2 for both platforms greys both rows, yet only one dialog is shown for
		// the two. Clicking a grey row starts no activity.
		CloudServerStandIn.publishShareConfig("OLC", 2);
		CloudServerStandIn.publishShareConfig("Soaringspot", 2);
		logIn();
		FlightOptionsActivity options = openOptions();
		assertTrue(rows(options).containsAll(Arrays.asList("OLC (grey)", "Soaringspot (grey)")));
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		int position = rows(options).indexOf("OLC (grey)");
		((ListView) options.findViewById(R.id.lvFlightOptions)).performItemClick(null, position, position);
		assertNull(shadowOf(options).getNextStartedActivity());
	}

	@Test
	public void aFlightAlreadyOnThePlatformIsNotSentAgain() {
		logIn();
		upload(openShare("OLC"), "Jane Pilot", "");
		// The second upload of the same flight still reports success, but the server holds only
		// the first upload's pilot.
		String again = upload(openShare("OLC"), "Jane Pilot", "");
		assertTrue(again, again.startsWith("Uploaded to OLC"));
		assertEquals(1, OlcServerStandIn.pilots().size());
	}

	@Test
	public void withoutAnAllowedConnectionTheFailureSaysWhy() {
		logIn();
		ShareActivity share = openShare("OLC");
		// -1 clears the active network. The share screen stays open while the network and the
		// settings change, and neither failure reaches the server.
		FlightFixtures.network(-1);
		assertEquals("Failed to upload to OLC\nNo internet connection", upload(share, "Jane Pilot", ""));

		// Upload-via 0 together with mobile data gives the Wi-Fi-only reason.
		context.getSharedPreferences("default", 0).edit().putInt("settings_upload_via", 0).commit();
		FlightFixtures.network(ConnectivityManager.TYPE_MOBILE);
		assertEquals("Failed to upload to OLC\nUpload is allowed over Wi-Fi only", upload(share, "Jane Pilot", ""));
		assertTrue(OlcServerStandIn.pilots().isEmpty());
	}
}
