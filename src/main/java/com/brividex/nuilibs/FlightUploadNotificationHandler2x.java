/*
 * Shows upload progress and a running upload-results summary as two status-bar notifications built
 * from custom RemoteViews layouts. The constructor resolves the text color and then builds both
 * Notification objects once. The start, update and finish methods only rewrite those views and
 * repost them, so they depend on the constructor having run. The upload notification is posted
 * under id 4445 and the summary under id 4446, and the cancel methods remove those same ids. The
 * success and failure file lists are static, shared by every instance, and emptied whenever a new
 * instance is constructed.
 */
package com.brividex.nuilibs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;

public class FlightUploadNotificationHandler2x
{
    private final String COLOR_SEARCH_RECURSE_TIP = "SOME_SAMPLE_TEXT";

    /**
     * Its size is the success count shown in the summary. startFinishNotif removes a name from
     * both lists before adding it, so a name appears here at most once and never in uploadFail at
     * the same time.
     */
    private static ArrayList<String> uploadSucces;
    private static ArrayList<String> uploadFail;

    private Context context = null;

    /**
     * Boxed so that null means not yet resolved; extractColors fills it only while it is null.
     */
    private Integer notification_text_color = null;

    private NotificationManager notificationManager = null;

    private Notification upload_notification = null, finish_notification = null;


    public FlightUploadNotificationHandler2x(Context context)
    {
        this.context = context;

        uploadSucces = new ArrayList<String>();
        uploadFail = new ArrayList<String>();

        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Must run before the two create calls, which pass this color to setTextColor; a null
        // Integer would fail when unboxed there.
        extractColors();

        createUploadNotif();
        createFinishNotif();
    }

    private void createUploadNotif()
    {
        upload_notification = new Notification(android.R.drawable.stat_sys_upload, context.getString(R.string.UploadingToSeeYouCloud), System.currentTimeMillis());
        // The ongoing flag keeps the user from swiping the progress notification away while an
        // upload runs.
        upload_notification.flags |= Notification.FLAG_ONGOING_EVENT;
        upload_notification.contentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.upload_notif);
        // An empty Intent serves as the tap action, and the request code is taken from the clock
        // so it differs from those of earlier PendingIntents.
        upload_notification.contentIntent = PendingIntent.getActivity(context,
                (int)System.currentTimeMillis(), new Intent(), 0);

        // Text colors are set once here; later calls change only text, images and progress.
        upload_notification.contentView.setTextColor(R.id.textViewUpload_percentage, notification_text_color);
        upload_notification.contentView.setTextColor(R.id.textViewUploadingFile_name, notification_text_color);
        upload_notification.contentView.setTextColor(R.id.textViewUPLF_1, notification_text_color);
    }

    /**
     * Resets the shared upload notification for a new file: 0%, the file name, and an
     * indeterminate bar until the first updateUploadNotif call switches it to determinate.
     */
    public void startUploadNotif(String curFile)
    {
        upload_notification.contentView.setImageViewResource(R.id.imageViewUpload_status, android.R.drawable.stat_sys_upload);
        upload_notification.contentView.setTextViewText(R.id.textViewUpload_percentage, "0%");
        upload_notification.contentView.setTextViewText(R.id.textViewUploadingFile_name, curFile);
        upload_notification.contentView.setProgressBar(R.id.progressBar_upload_status, 100, 0, true);
        notificationManager.notify(4445, upload_notification);
    }

    /**
     * Uses percent as given on a 0–100 scale, so callers keep it in range; for example, 42 gives a
     * bar at 42 of 100 and the text "42%".
     */
    public void updateUploadNotif(int percent)
    {
        upload_notification.contentView.setProgressBar(R.id.progressBar_upload_status, 100, percent, false);
        upload_notification.contentView.setTextViewText(R.id.textViewUpload_percentage, percent+"%");
        notificationManager.notify(4445, upload_notification);
    }

    /**
     * Removes only the upload notification; the summary under its own id stays.
     */
    public void cancelUploadNotif()
    {
        if(notificationManager != null)
            notificationManager.cancel(4445);
    }

    private void createFinishNotif()
    {
        finish_notification = new Notification(android.R.drawable.stat_sys_upload_done, context.getString(R.string.FlightUploaded), System.currentTimeMillis());
        // Auto-cancel removes the summary when the user taps it.
        finish_notification.flags |= Notification.FLAG_AUTO_CANCEL;
        finish_notification.contentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.upload_finish_notif);

        finish_notification.contentView.setTextColor(R.id.textViewFail_number, notification_text_color);
        finish_notification.contentView.setTextColor(R.id.textViewSuccess_number, notification_text_color);
        finish_notification.contentView.setTextColor(R.id.textViewUPLD_1, notification_text_color);
        finish_notification.contentView.setTextColor(R.id.textViewUPLD_2, notification_text_color);
        finish_notification.contentView.setTextColor(R.id.textViewUPLD_3, notification_text_color);
        finish_notification.contentView.setTextColor(R.id.textViewUPLD_4, notification_text_color);
    }

    /**
     * Records the outcome for fileName and reposts the counts. A file
     * reported again is first removed from both lists, so it counts once under its latest outcome:
     * a failure then a success for one file gives 1 success and 0 failed.
     */
    public void startFinishNotif(boolean success, String fileName, Intent intent)
    {
        for(int i=0; i<uploadSucces.size(); ++i)
        {
            if(uploadSucces.get(i).compareTo(fileName) == 0)
            {
                uploadSucces.remove(i);
                break;
            }
        }

        for(int i=0; i<uploadFail.size(); ++i)
        {
            if(uploadFail.get(i).compareTo(fileName) == 0)
            {
                uploadFail.remove(i);
                break;
            }
        }

        // The ticker text reflects only this call's outcome, while the counts set below cover all
        // outcomes recorded since construction.
        if(success)
        {
            finish_notification.tickerText = context.getText(R.string.FlightUploaded);
            uploadSucces.add(fileName);
        }
        else
        {
            finish_notification.tickerText = context.getText(R.string.ErrorUploading);
            uploadFail.add(fileName);
        }

        // The caller's intent becomes the tap action, wrapped in a new PendingIntent each call
        // with a clock-based request code.
        finish_notification.contentIntent = PendingIntent.getActivity(context,
                (int)System.currentTimeMillis(), intent, 0);

        finish_notification.contentView.setImageViewResource(R.id.imageViewUpload_image, android.R.drawable.stat_sys_upload_done);
        // Counts are shown as plain numbers: after a success for a.igc and b.igc and a failure for
        // c.igc, the views show 2 and 1.
        finish_notification.contentView.setTextViewText(R.id.textViewSuccess_number, uploadSucces.size()+"");
        finish_notification.contentView.setTextViewText(R.id.textViewFail_number, uploadFail.size()+"");

        notificationManager.notify(4446, finish_notification);
    }

    public void cancelFinishNotif()
    {
        if(notificationManager != null)
            notificationManager.cancel(4446);
    }

    private boolean recurseGroup(ViewGroup gp)
    {
        final int childCount = gp.getChildCount();

        for (int i = 0; i < childCount; ++i)
        {
            if (gp.getChildAt(i) instanceof TextView)
            {
                TextView text = (TextView) gp.getChildAt(i);

                if(COLOR_SEARCH_RECURSE_TIP.equals(text.getText().toString()))
                {
                    //DO COLOR SEARCH
                    notification_text_color = text.getTextColors().getDefaultColor();

                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getMetrics(metrics);

                    return true;
                }
            }
            else if(gp.getChildAt(i) instanceof ViewGroup)
            {
                return recurseGroup((ViewGroup)gp.getChildAt(i));
            }
        }

        return false;
    }

    /**
     * Falls back to the Gray color resource; the early return keeps an already resolved color from
     * being overwritten.
     */
    private void extractColors()
    {
        if(notification_text_color != null) return;

        notification_text_color = context.getResources().getColor(R.color.Gray);
    }
}
