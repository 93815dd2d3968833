/*
 * Checks the static helpers used for uploading images: the UTC time-of-day string, thumbnail
 * rotation, the resize-and-rotate step that rewrites a photo file in place, and that the uploader
 * ends with its toast when nothing is selected. Photos are written by a fixture into the app cache
 * directory and measured by decoding only their bounds.
 */
package com.brividex.nuilibs.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brividex.recorder.FlightFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ImageItemBaseTest {

	/** The files of a test, in Robolectric's temporary files. */
	final File tmp = RuntimeEnvironment.getApplication().getCacheDir();

	@Test
	public void lcuTimeIsUtcTimeOfDay() {
		// 425000 ms adds 7 min 5 s to the fixture day, which the expected string shows as 0705
		// after the hour.
		assertEquals("100705", ImageItemBase.getLcuTime(new Date(FlightFixtures.DAY + 425000)));
	}

	@Test
	public void thumbIsTurnedByItsOrientation() {
		Bitmap thumb = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
		Bitmap turned = ImageItemBase.corectThumb(thumb, 90);
		assertEquals(10, turned.getWidth());
		assertEquals(40, turned.getHeight());
		Bitmap upright = ImageItemBase.corectThumb(thumb, 0);
		assertEquals(40, upright.getWidth());
		// Even at 0 degrees a new bitmap comes back, not the input object.
		assertTrue(upright != thumb);
	}

	@Test
	public void resizeRotateAndSaveCodes() throws Exception {
		File small = FlightFixtures.writePhoto(tmp, "small.jpg", FlightFixtures.DAY, 800, 60);
		long length = small.length();
		assertEquals(0, ImageItemBase.resizeRotateAndSave(small.getPath(), 0));
		assertEquals(length, small.length()); // small and upright: sent as it is

		// At 90 degrees the 800 by 60 photo is rewritten as 60 by 800.
		assertEquals(0, ImageItemBase.resizeRotateAndSave(small.getPath(), 90));
		assertEquals(60, size(small).outWidth);
		assertEquals(800, size(small).outHeight);

		File large = FlightFixtures.writePhoto(tmp, "large.jpg", FlightFixtures.DAY, 3400, 100);
		// A photo 3400 px wide is scaled down so that its width is exactly UPLOAD_MAX_SIZE.
		assertEquals(0, ImageItemBase.resizeRotateAndSave(large.getPath(), 0));
		assertEquals(ImageItemBase.UPLOAD_MAX_SIZE, size(large).outWidth);
	}

	@Test
	public void uploaderRunsWithoutADelayArgument() {
		// Tasks run inline on the calling thread, so the background work is done before the main
		// looper is idled to deliver the result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new ImagesUploader(RuntimeEnvironment.getApplication(), new ArrayList<ImageItem>(), "/none/A.IGC", "A.IGC").execute();
		ShadowLooper.idleMainLooper();
		assertEquals("Images uploaded", ShadowToast.getTextOfLatestToast()); // nothing selected, nothing to send
	}

	private static BitmapFactory.Options size(File photo) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only width and height are read, and no pixels are decoded.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.getPath(), bounds);
		return bounds;
	}
}
