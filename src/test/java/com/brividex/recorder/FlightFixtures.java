package com.brividex.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.brividex.cloud.CJAccount;
import com.brividex.cloud.CloudImagesStandIn;
import com.brividex.cloud.CloudServerStandIn;
import com.brividex.nuilibs.CloudHandler;
import com.brividex.nuilibs.FlightInfoBaseActivity;

import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import host.media.ImagesProviderStandIn;

/**
 * What the tests of the logbook, flight details and photos share: recorded flights written as small
 * IGC files, JPEG photos with EXIF dates, the media store and the bound CloudService, and the statics
 * these screens keep, reset for each test.
 */
public class FlightFixtures {

	/** 2024-05-01 10:00:00 UTC. */
	public static final long DAY = 1714557600000L;

	/** Empty flight and queue folders, no account, no login, background tasks run at once. */
	public static void reset() {
		for (String dir : new String[] { GPSLogger.FLIGHT_PATH, User.QUEUE_PATH, User.NULL_PATH, User.OLD_NULL_PATH }) {
			File folder = new File(dir);
			folder.mkdirs();
			for (File f : folder.listFiles())
				if (f.isFile())
					f.delete();
		}
		CloudServerStandIn.reset();
		CloudImagesStandIn.reset();
		CloudHandler.loggedIn = false;
		CloudHandler.offline = false;
		CloudService.setIsUploading(false);
		LogbookActivity.isInForeground = false;
		LogbookActivity.updateUiOnResume = false;
		FlightInfoBaseActivity.isInForeground = false;
		ShowFlightsActivity.isInForeground = false;
		GPSLogger.flights_to_show.clear();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		RuntimeEnvironment.getApplication().getSharedPreferences("default", 0).edit().clear()
				.putBoolean("settings_auto_upload", false).commit();
	}

	/** A running CloudService that the screens bind to. */
	public static CloudService bindCloudService() {
		Application app = RuntimeEnvironment.getApplication();
		CloudService service = Robolectric.buildService(CloudService.class).create().get();
		IBinder binder = service.onBind(new Intent(app, CloudService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CloudService.class), binder);
		return service;
	}

	/** Creates an account on the cloud and logs the app in with it. */
	public static void logIn() {
		CJAccount account = new CJAccount();
		account.setEmail("pilot@example.org");
		account.setPassword("secret");
		account.setFirstName("Ann");
		account.setLastName("Pilot");
		CloudHandler.createAccount(account);
		CloudHandler.loggedIn = CloudHandler.login("pilot@example.org", "secret").ValueLong > 0;
	}

	/**
	 * A recorded flight in the flights folder and, as recording leaves it, in the upload queue: three
	 * fixes on the ground from start, then moving fixes at 10 m/s every 10 s, then 80 s on the ground.
	 * Takeoff is at start + 20 s, landing at start + (2 + moving) * 10 s.
	 */
	public static File writeFlight(String name, long start, int moving) throws Exception {
		File file = new File(GPSLogger.FLIGHT_PATH + name);
		SimpleDateFormat day = new SimpleDateFormat("ddMMyy", Locale.US);
		SimpleDateFormat time = new SimpleDateFormat("HHmmss", Locale.US);
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder igc = new StringBuilder("AXXX001\r\nHFDTE" + day.format(new Date(start)) + "\r\nHFPLTPILOT:Ann Pilot\r\n"
				+ "HFGTYGLIDERTYPE:Discus\r\nHFGIDGLIDERID:D-1234\r\nHFCIDCOMPETITIONID:XY\r\n");
		int lat = 0;
		for (int i = 0; i < 3 + moving + 8; i++) {
			if (i >= 3 && i < 3 + moving)
				lat += 54; // thousandths of a minute: 100 m
			igc.append(String.format(Locale.US, "B%s46%05dN01400000EA0050000500\r\n", time.format(new Date(start + i * 10000L)), lat));
		}
		FileWriter out = new FileWriter(file);
		out.write(igc.toString());
		out.close();
		new File(User.QUEUE_PATH).mkdirs();
		FileWriter queued = new FileWriter(User.QUEUE_PATH + name);
		queued.write(igc.toString());
		queued.close();
		return file;
	}

	/**
	 * The media store over a new folder of photos. Its thumbnails, which the host decodes from the
	 * provider's file with ImageDecoder, can't be decoded on Robolectric's legacy graphics, so
	 * Robolectric's stub thumbnail stands in for them.
	 */
	public static File registerMediaStore() {
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
		folder.mkdirs();
		for (File f : folder.listFiles())
			f.delete();
		ImagesProviderStandIn.folder = folder;
		Robolectric.setupContentProvider(ImagesProviderStandIn.class, "media");
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
		return folder;
	}

	/** A width x height JPEG with EXIF original date taken (as a camera writes it, local time). */
	public static File writePhoto(File folder, String name, long taken, int width, int height) throws Exception {
		File plain = new File(folder, name + ".plain");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", plain);
		String date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(taken));
		TiffOutputSet exif = new TiffOutputSet();
		TiffOutputDirectory dir = exif.getOrCreateExifDirectory();
		dir.add(ascii(TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL, exif.byteOrder, date));
		exif.getOrCreateRootDirectory().add(ascii(TiffConstants.TIFF_TAG_DATE_TIME, exif.byteOrder, date));
		exif.getOrCreateRootDirectory().add(ascii(TiffConstants.TIFF_TAG_MAKE, exif.byteOrder, "TestCam"));
		File photo = new File(folder, name);
		FileOutputStream out = new FileOutputStream(photo);
		new ExifRewriter().updateExifMetadataLossless(plain, out, exif);
		out.close();
		plain.delete();
		return photo;
	}

	private static TiffOutputField ascii(TagInfo tag, int byteOrder, String value) throws Exception {
		byte[] bytes = TiffConstants.FIELD_TYPE_ASCII.writeData(value, byteOrder);
		return new TiffOutputField(tag.tag, tag, TiffConstants.FIELD_TYPE_ASCII, bytes.length, bytes);
	}
}
