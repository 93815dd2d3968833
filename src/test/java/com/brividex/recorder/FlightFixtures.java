package com.brividex.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import host.media.ImagesProviderStandIn;

/**
 * What the cloud, logbook, flight details and photo tests share: the cloud stand-in with its accounts,
 * the network, recorded flights written as small IGC files, JPEG photos with EXIF dates, the media
 * store, the bound CloudService and its notifications, and the statics these screens keep, reset for
 * each test.
 */
public class FlightFixtures {

	/** 2024-05-01 10:00:00 UTC. */
	public static final long DAY = 1714557600000L;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A fresh cloud, no account, no login, user 0, empty flights and queue folders, Wi-Fi connected,
	 * the screens' statics cleared; background tasks run at once on execute.
	 */
	public static void reset() {
		CloudServerStandIn.reset();
		CloudImagesStandIn.reset();
		CloudHandler.loggedIn = false;
		CloudHandler.offline = false;
		User.setUserId(0);
		delete(new File(GPSLogger.FLIGHT_PATH));
		for (String dir : new String[] { GPSLogger.FLIGHT_PATH, User.QUEUE_PATH, User.NULL_PATH, User.OLD_NULL_PATH })
			new File(dir).mkdirs();
		CloudService.setIsUploading(false);
		LogbookActivity.isInForeground = false;
		LogbookActivity.updateUiOnResume = false;
		FlightInfoBaseActivity.isInForeground = false;
		ShowFlightsActivity.isInForeground = false;
		GPSLogger.flights_to_show.clear();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		network(ConnectivityManager.TYPE_WIFI);
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** The active network: a connected TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** A running CloudService that the screens bind to. */
	public static CloudService bindCloudService() {
		Application app = app();
		CloudService service = Robolectric.buildService(CloudService.class).create().get();
		IBinder binder = service.onBind(new Intent(app, CloudService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CloudService.class), binder);
		return service;
	}

	/** Creates an account on the cloud stand-in through the app's own call; nobody stays logged in. */
	public static long account(String mail, String password, String first, String last) {
		CJAccount account = new CJAccount();
		account.setEmail(mail);
		account.setPassword(password);
		account.setFirstName(first);
		account.setLastName(last);
		CloudHandler.createAccount(account);
		long id = CloudHandler.login(mail, password).ValueLong;
		CloudHandler.logout();
		return id;
	}

	/** Creates an account on the cloud and logs the app in with it. */
	public static void logIn() {
		account("pilot@example.org", "secret", "Ann", "Pilot");
		CloudHandler.loggedIn = CloudHandler.login("pilot@example.org", "secret").ValueLong > 0;
	}

	/**
	 * A recorded flight in the flights folder and, as recording leaves it, in the upload queue.
	 * Takeoff is at start + 20 s, landing at start + (2 + moving) * 10 s.
	 */
	public static File writeFlight(String name, long start, int moving) throws Exception {
		igc(User.QUEUE_PATH, name, start, moving);
		return igc(GPSLogger.FLIGHT_PATH, name, start, moving);
	}

	/**
	 * An IGC file: three fixes on the ground from start, then moving fixes at 10 m/s every 10 s,
	 * then 80 s on the ground (no takeoff if moving is 0).
	 */
	public static File igc(String folder, String name, long start, int moving) throws IOException {
		SimpleDateFormat day = new SimpleDateFormat("ddMMyy", Locale.US);
		SimpleDateFormat time = new SimpleDateFormat("HHmmss", Locale.US);
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		new File(folder).mkdirs();
		File file = new File(folder, name);
		FileWriter out = new FileWriter(file);
		out.write("AXXX001\r\nHFDTE" + day.format(new Date(start)) + "\r\nHFPLTPILOT:Ann Pilot\r\n"
				+ "HFGTYGLIDERTYPE:Discus\r\nHFGIDGLIDERID:D-1234\r\nHFCIDCOMPETITIONID:XY\r\n");
		int lat = 0;
		for (int i = 0; i < 3 + moving + 8; i++) {
			if (i >= 3 && i < 3 + moving)
				lat += 54; // thousandths of a minute: 100 m
			out.write(String.format(Locale.US, "B%s46%05dN01400000EA0050000500\r\n", time.format(new Date(start + i * 10000L)), lat));
		}
		out.close();
		return file;
	}

	/**
	 * The media store over a new folder of photos. Its thumbnails, which the host decodes from the
	 * provider's file with ImageDecoder, can't be decoded on Robolectric's legacy graphics, so
	 * Robolectric's stub thumbnail stands in for them.
	 */
	public static File registerMediaStore() {
		File folder = new File(app().getCacheDir(), "DCIM");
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

	public static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	public static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
