package com.brividex.recorder;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontFitTextViewTest {

	/**
	 * Robolectric's legacy Paint measures a text as one pixel a character at any size (its native
	 * graphics, which measures glyphs, has no Linux Arm build), so only a text too long for the
	 * width at every size is observable: the size goes from the layout's 48 down to the search's
	 * 2 px floor.
	 */
	@Test
	public void longTextShrinksToTheWidth() {
		Context context = RuntimeEnvironment.getApplication();
		FontFitTextView view = (FontFitTextView) LayoutInflater.from(context).inflate(R.layout.running_logger, null).findViewById(R.id.TextViewDuration);
		assertEquals(48f, view.getTextSize(), 0.01);

		view.setText("Flight time 12:34:56 since takeoff");
		view.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		assertEquals(2f, view.getTextSize(), 0.01);
	}
}
