/*
 * Keeps the external-storage queue folder for the current user in step with CloudHandler.user_ID
 * and makes sure the folders exist.
 */
package com.brividex.recorder;

import android.os.Environment;

import com.brividex.nuilibs.CloudHandler;

import java.io.File;

public class User {
    public static String NULL_PATH = Environment.getExternalStorageDirectory() + "/Flights/Queue_0/";
    public static String OLD_NULL_PATH = Environment.getExternalStorageDirectory() + "/Flights/Queue_-1/";
    public static String QUEUE_PATH = Environment.getExternalStorageDirectory() + "/Flights/Queue_" + CloudHandler.user_ID + "/";

    public static void setUserId(int userId)
    {
        CloudHandler.user_ID = userId;
        // An ID of 17 gives .../Flights/Queue_17/, while zero or negative IDs share NULL_PATH.
        if (userId > 0)
            QUEUE_PATH = Environment.getExternalStorageDirectory() + "/Flights/Queue_" + CloudHandler.user_ID + "/";
        else
            QUEUE_PATH = NULL_PATH;

        File file = new File(QUEUE_PATH);
        if (!file.exists())
            file.mkdirs();

        file = new File(NULL_PATH);
        if (!file.exists())
            file.mkdirs();

        checkFor_Old_Queue_path();
    }

    public static void checkFor_Old_Queue_path ()
    {
        File file = new File(OLD_NULL_PATH);

        // The old Queue_-1 folder is deleted only when it exists and is empty, so any files queued
        // in it are kept.
        if (!file.exists() || file.list().length > 0)
            return ;

        file.delete();
    }
}
