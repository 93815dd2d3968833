/*
 * The constructor picks one handler by SDK level, and the other field stays null. Each public
 * method forwards to whichever handler is set, so callers never check the platform. A finish
 * notification carries an intent for its tap.
 */
package com.brividex.nuilibs;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The upload progress and summary notifications, posted by the handler that fits the platform:
 * the NotificationCompat one from API 11, the RemoteViews one below.
 */
public class FlightUploadNotification {
	/**
	 * Exactly one of these two is non-null after construction, and every method relies on that to
	 * choose its target.
	 */
	private FlightUploadNotificationHandler4x handler4x = null;
	private FlightUploadNotificationHandler2x handler2x = null;

	public FlightUploadNotification(Context context) {
		// HONEYCOMB is API 11; older devices get the handler2x path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			handler4x = new FlightUploadNotificationHandler4x(context);
		else
			handler2x = new FlightUploadNotificationHandler2x(context);
	}

	public void startUploadNotification(String fileName) {
		// A null handler4x means the constructor chose handler2x, so the else branch never meets a
		// null.
		if (handler4x != null) handler4x.startUploadNotif(fileName);
		else handler2x.startUploadNotif(fileName);
	}

	public void updateUploadNotification(int percent) {
		if (handler4x != null) handler4x.updateUploadNotif(percent);
		else handler2x.updateUploadNotif(percent);
	}

	public void cancelUploadNotification() {
		if (handler4x != null) handler4x.cancelUploadNotif();
		else handler2x.cancelUploadNotif();
	}

	public void startFinishNotification(boolean success, String fileName, Intent intent) {
		if (handler4x != null) handler4x.startFinishNotif(success, fileName, intent);
		else handler2x.startFinishNotif(success, fileName, intent);
	}

	public void cancelFinishNotification() {
		if (handler4x != null) handler4x.cancelFinishNotif();
		else handler2x.cancelFinishNotif();
	}
}
