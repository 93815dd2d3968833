/*
 * Checks that the asynchronous sampled loader puts a bitmap of exactly the requested size into an
 * ImageView, polling the main looper until the drawable arrives.
 */
package com.brividex.nuilibs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapHelperTest {

	@Test
	public void scaledBitmapGoesIntoTheImageView() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ImageView imageView = new ImageView(context);

		// world is 360 x 180: sampled by 2, then scaled to the requested square.
		BitmapHelper.loadSampledBitmapAsync(imageView, context.getResources(), com.brividex.recorder.R.drawable.world, 64, 40);

		// Polls for up to 500 rounds of 10 ms, about 5 s, and idles the main looper each round so
		// the result posted back from the background load can be delivered.
		for (int i = 0; i < 500 && imageView.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		assertEquals(64, bitmap.getWidth());
		assertEquals(64, bitmap.getHeight());
	}
}
