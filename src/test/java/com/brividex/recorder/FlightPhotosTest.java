/*
 * Checks that photos taken during a recorded flight are offered with it, both in the flight list
 * and on the details screen, and that they are uploaded with it. The photos come through the media
 * store over a folder of JPEGs whose EXIF dates place them against the flight's fixes. The second
 * layer of each photo view holds an overlay, which the tests read to tell selected, deselected and
 * uploaded photos apart. A photo deselected before the upload stays off the cloud and out of the
 * IGC file. Sent photos are recorded in the IGC and copied with their EXIF dates.
 */
package com.brividex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brividex.nuilibs.images.ImageItemBase;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlightPhotosTest {

	File flight;
	File dcim;
	/**
	 * FlightFixtures.igc writes 3 + 6 + 8 = 17 fixes 10 s apart for this flight, so the last fix
	 * is 160 s after the first.
	 */
	long ffix = FlightFixtures.DAY, lfix = FlightFixtures.DAY + 160000;

	@Before
	public void setUp() throws Exception {
		FlightFixtures.reset();
		// Automatic upload is off, so the flight goes up only when the test clicks upload.
		FlightFixtures.app().getSharedPreferences("default", 0).edit().putBoolean("settings_auto_upload", false).commit();
		FlightFixtures.bindCloudService();
		dcim = FlightFixtures.registerMediaStore();
		flight = FlightFixtures.writeFlight("2024-05-01-A.IGC", FlightFixtures.DAY, 6);
		// IMG_1, IMG_2 and IMG_4 fall between the first and last fix. IMG_3 comes 60 s after the
		// last fix, and only three photos are expected.
		FlightFixtures.writePhoto(dcim, "IMG_1.jpg", ffix + 30000, 1700, 40);
		FlightFixtures.writePhoto(dcim, "IMG_2.jpg", ffix + 90000, 1700, 40);
		FlightFixtures.writePhoto(dcim, "IMG_3.jpg", lfix + 60000, 1700, 40);
		FlightFixtures.writePhoto(dcim, "IMG_4.jpg", ffix + 120000, 1600, 40); // small enough to be sent as it is
	}

	@Test
	public void flightListUploadsFlightThenSelectedPhoto() throws Exception {
		FlightsToShow fts = LogbookActivity.readFlight(flight.getPath());
		GPSLogger.flights_to_show.add(fts);
		FlightFixtures.logIn();
		ShowFlightsActivity list = Robolectric.buildActivity(ShowFlightsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View row = row(list);

		List<ImageView> photos = photos(row.findViewById(R.id.tlFlightList));
		// Every photo starts selected with the checkmark overlay. Index 1 is the one later found
		// missing from the IGC, IMG_2.
		assertEquals(3, photos.size());
		assertEquals(R.drawable.checkmark_overlay, overlay(photos.get(0)));
		assertEquals(R.drawable.checkmark_overlay, overlay(photos.get(1)));
		assertEquals(R.drawable.checkmark_overlay, overlay(photos.get(2)));

		photos.get(1).performClick();
		// The row is fetched again after each change because row builds a new view from the
		// adapter.
		photos = photos(row(list).findViewById(R.id.tlFlightList));
		assertEquals(R.drawable.img_disabled_overlay, overlay(photos.get(1)));

		row(list).findViewById(R.id.btnFListUpload).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Images uploaded", ShadowToast.getTextOfLatestToast());
		assertTrue(LogbookActivity.isFlightOnCloud(flight.getName()));
		photos = photos(row(list).findViewById(R.id.tlFlightList));
		assertEquals(R.drawable.cloud_overlay, overlay(photos.get(0)));
		assertEquals(R.drawable.img_disabled_overlay, overlay(photos.get(1)));
		assertEquals(R.drawable.cloud_overlay, overlay(photos.get(2)));
		// IMG_1 and IMG_4, which were sent, are expected in the IGC under getLcuTime of their
		// taken time. The deselected IMG_2 is not.
		assertTrue(ImageItemBase.checkIfLcuInIgc(flight.getPath(), "IMG_4.jpg", ImageItemBase.getLcuTime(new Date(ffix + 120000))));
		String lcu = ImageItemBase.getLcuTime(new Date(ffix + 30000));
		assertTrue(ImageItemBase.checkIfLcuInIgc(flight.getPath(), "IMG_1.jpg", lcu));
		assertFalse(ImageItemBase.checkIfLcuInIgc(flight.getPath(), "IMG_2.jpg", ImageItemBase.getLcuTime(new Date(ffix + 90000))));

		// The sent copy sits in a folder named after the flight without its extension. It keeps
		// the camera make and the date taken, and it gets a creation date equal to the date taken.
		File sent = new File(Environment.getExternalStorageDirectory() + "/Flights/Images/2024-05-01-A/IMG_1.jpg");
		JpegImageMetadata exif = (JpegImageMetadata) Sanselan.getMetadata(sent);
		assertEquals("TestCam", exif.findEXIFValue(TiffConstants.TIFF_TAG_MAKE).getStringValue());
		String taken = ((JpegImageMetadata) Sanselan.getMetadata(new File(dcim, "IMG_1.jpg"))).findEXIFValue(TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL).getStringValue();
		assertEquals(taken, exif.findEXIFValue(TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL).getStringValue());
		assertEquals(taken, exif.findEXIFValue(TiffConstants.EXIF_TAG_CREATE_DATE).getStringValue()); // the creation date written

		// The details screen does not keep the list's deselection: IMG_2 shows the checkmark
		// again, and the sent photos show the cloud overlay.
		Activity details = Robolectric.buildActivity(FlightInfoActivity.class, infoIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		photos = photos(details.findViewById(R.id.tlFlightInfoImages));
		assertEquals(R.drawable.cloud_overlay, overlay(photos.get(0)));
		assertEquals(R.drawable.checkmark_overlay, overlay(photos.get(1)));
		assertEquals(R.drawable.cloud_overlay, overlay(photos.get(2)));
	}

	@Test
	public void detailsPhotoUploadWithoutLoginShowsErrorCode() throws Exception {
		// Creates the empty .seeyou file that a flight upload leaves beside the flight, while
		// nobody is logged in.
		new File(GPSLogger.FLIGHT_PATH + "." + flight.getName() + ".seeyou").createNewFile();
		FlightInfoActivity details = Robolectric.buildActivity(FlightInfoActivity.class, infoIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		List<ImageView> photos = photos(details.findViewById(R.id.tlFlightInfoImages));
		assertEquals(3, photos.size());
		// Deselects the first photo, so the failed upload tries only the other two.
		photos.get(0).performClick();
		assertEquals(R.drawable.img_disabled_overlay, overlay(photos(details.findViewById(R.id.tlFlightInfoImages)).get(0)));

		details.findViewById(R.id.ibtnUploadImages).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		// The error dialog's message ends with code -2, and IMG_2, though still selected, is not
		// recorded in the IGC.
		assertTrue(message, message.endsWith("Code: -2"));
		assertFalse(ImageItemBase.checkIfLcuInIgc(flight.getPath(), "IMG_2.jpg", ImageItemBase.getLcuTime(new Date(ffix + 90000))));
	}

	/**
	 * Builds the details intent from the flight as readFlight parses it, including whether it
	 * counts as on the cloud.
	 */
	private Intent infoIntent() {
		FlightsToShow fts = LogbookActivity.readFlight(flight.getPath());
		return new Intent().putExtra("extra_filename", fts.path).putExtra("extra_start_time", fts.start)
				.putExtra("extra_end_time", fts.end).putExtra("extra_first_fix", fts.ffix).putExtra("extra_last_fix", fts.lfix)
				.putExtra("extra_is_on_cloud", LogbookActivity.isFlightOnCloud(flight.getName()));
	}

	static View row(ShowFlightsActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.lvRecordedFlights);
		return lv.getAdapter().getView(0, null, lv);
	}

	/**
	 * Flattens a table of rows into its ImageViews, row by row. Every child of a row must be an
	 * ImageView, or the cast fails.
	 */
	static List<ImageView> photos(View table) {
		List<ImageView> views = new ArrayList<ImageView>();
		ViewGroup tl = (ViewGroup) table;
		for (int i = 0; i < tl.getChildCount(); i++) {
			ViewGroup tr = (ViewGroup) tl.getChildAt(i);
			for (int j = 0; j < tr.getChildCount(); j++)
				views.add((ImageView) tr.getChildAt(j));
		}
		return views;
	}

	/**
	 * Returns the resource that the second layer of the photo's LayerDrawable, the overlay, was
	 * created from.
	 */
	static int overlay(ImageView iv) {
		return shadowOf(((LayerDrawable) iv.getDrawable()).getDrawable(1)).getCreatedFromResId();
	}
}
