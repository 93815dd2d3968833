/*
 * Shows upload progress and an upload-results summary as two status-bar notifications built with
 * NotificationCompat.Builder, using the standard layout instead of custom views. Progress is
 * posted under id 4445 and the summary under id 4446, and the update and cancel methods reuse
 * those ids. The success and failure file lists are static and emptied by each constructor call,
 * so the counts cover outcomes reported since the newest instance was made.
 */
package com.brividex.nuilibs;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

public class FlightUploadNotificationHandler4x
{
    private static ArrayList<String> uploadSucces;
    private static ArrayList<String> uploadFail;

    private Context context = null;

    private NotificationManager notificationManager = null;

    /**
     * Kept between calls so updateUploadNotif can change the notification that startUploadNotif
     * built; it stays null until the first start.
     */
    private NotificationCompat.Builder unBuilder = null;
    private NotificationCompat.Builder fnBuilder = null;


    public FlightUploadNotificationHandler4x(Context context)
    {
        this.context = context;

        uploadSucces = new ArrayList<String>();
        uploadFail = new ArrayList<String>();

        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void startUploadNotif(String curFile)
    {
        // A fresh builder for each file starts the bar at 0 of 100 with high priority, and
        // auto-cancel is off so a tap does not dismiss it.
        unBuilder = new NotificationCompat.Builder(context);
        unBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
        unBuilder.setContentTitle(context.getString(R.string.Uploading) + " " + context.getString(R.string.Flight).toLowerCase());
        unBuilder.setAutoCancel(false);
        unBuilder.setContentIntent(PendingIntent.getActivity(context, (int)System.currentTimeMillis(), new Intent(), 0));
        unBuilder.setContentText(curFile);
        unBuilder.setProgress(100, 0, false);
        unBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        notificationManager.notify(4445, unBuilder.build());
    }

    /**
     * Does nothing before startUploadNotif has run. The percent goes into both the bar and the
     * content info text; for example, 30 gives a bar at 30 of 100 and "30%".
     */
    public void updateUploadNotif(int percent)
    {
        if(unBuilder != null)
        {
            unBuilder.setProgress(100, percent, false);
            unBuilder.setContentInfo(percent+"%");

            notificationManager.notify(4445, unBuilder.build());
        }
    }

    public void cancelUploadNotif()
    {
        if(notificationManager != null)
            notificationManager.cancel(4445);
    }

    /**
     * Builds a new low-priority summary on each call. fileName is removed from both lists before
     * it is added to the one that matches success, so each file counts once under its latest
     * outcome.
     */
    public void startFinishNotif(boolean success, String fileName, Intent intent)
    {
        fnBuilder = new NotificationCompat.Builder(context);
        fnBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
        fnBuilder.setAutoCancel(true);
        fnBuilder.setContentIntent(PendingIntent.getActivity(context, (int)System.currentTimeMillis(), intent, 0));
        fnBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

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

        if(success)
        {
            fnBuilder.setContentTitle(context.getText(R.string.FlightUploaded));
            uploadSucces.add(fileName);
        }
        else
        {
            fnBuilder.setContentTitle(context.getText(R.string.ErrorUploading));
            uploadFail.add(fileName);
        }

        // With successes for a.igc and b.igc and a failure for c.igc, the text is 2, the
        // Successful string, 1 and the Failed string, joined by spaces.
        String secondLineMessage = uploadSucces.size() + " " + context.getString(R.string.Successful) + " " + uploadFail.size() + " " + context.getString(R.string.Failed);
        fnBuilder.setContentText(secondLineMessage);

        notificationManager.notify(4446, fnBuilder.build());
    }

    public void cancelFinishNotif()
    {
        if(notificationManager != null)
            notificationManager.cancel(4446);
    }
}
