/*
 * Drives the upload notification handler through one upload with a progress update and three
 * finish calls, then inflates the posted notifications to read their text. The progress
 * notification, id 4445, must show the file name and the percentage, and the summary, id 4446,
 * must show one success and one failure.
 */
package com.brividex.nuilibs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlightUploadNotificationHandler2xTest {

	@Test
	public void postsProgressAndSummaryWithTheCounts() {
		Context context = RuntimeEnvironment.getApplication();
		FlightUploadNotificationHandler2x handler = new FlightUploadNotificationHandler2x(context);

		handler.startUploadNotif("flight1.igc");
		handler.updateUploadNotif(42);
		// The first file is reported failed, then succeeded, then a second file failed; the
		// summary asserts below expect one of each, not two failures and one success.
		handler.startFinishNotif(false, "flight1.igc", new Intent());
		handler.startFinishNotif(true, "flight1.igc", new Intent());
		handler.startFinishNotif(false, "flight2.igc", new Intent());

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		View progress = shown(context, shadowOf(manager).getNotification(4445));
		assertEquals("flight1.igc", text(progress, R.id.textViewUploadingFile_name));
		assertEquals("42%", text(progress, R.id.textViewUpload_percentage));
		View summary = shown(context, shadowOf(manager).getNotification(4446));
		assertEquals("1", text(summary, R.id.textViewSuccess_number));
		assertEquals("1", text(summary, R.id.textViewFail_number));
	}

	/**
	 * Inflates the notification's RemoteViews into a throwaway parent so its TextViews can be
	 * looked up like an ordinary view tree.
	 */
	private static View shown(Context context, Notification notification) {
		return notification.contentView.apply(context, new FrameLayout(context));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
