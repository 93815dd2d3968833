/*
 * Runs a bound service that uploads recorded flight files to the cloud one at a time. Activities
 * send it messages: register messages store the sender's reply Messenger, and upload messages
 * either start an uploadFlightTask or append a file name to the static uploadQueue. Each task
 * marks the service busy and uploads its file. On success it moves the files to the flight folder,
 * then starts the next queued name or clears the busy flag. Automatic uploads first log in with
 * stored credentials and then scan three folders for flights to queue.
 */
package com.brividex.recorder;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.brividex.cloud.CFlightInfoWrap;
import com.brividex.nuilibs.CloudHandler;
import com.brividex.nuilibs.FlightUploadNotification;
import com.brividex.nuilibs.Functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class CloudService extends Service {

	/**
	 * Every client message goes through this Messenger to IncomingServiceHandler, and onBind hands
	 * out its binder.
	 */
	final Messenger mMessenger = new Messenger(new IncomingServiceHandler()); // Target handler for incoming service messages from client.

	public static final int MESSAGE_START_UPLOAD_TO_CLOUD = 15;
	public static final int MESSAGE_UPDATE_LOGBOOK_FLIGHT = 16;
	public static final int MESSAGE_UPDATE_INFOACT_FLIGHT = 17;
	public static final int MESSAGE_START_AUTOMATIC_UPLOAD = 18;
	public static final int MESSAGE_UPDATE_SHOWACT_FLIGHT = 20;

	public static final int REGISTER_LOGIN_ACTIVITY = 11;
	public static final int REGISTER_GPS_ACTIVITY = 12;
	public static final int REGISTER_INFO_ACTIVITY = 13;
	public static final int REGISTER_LOGBOOK_ACTIVITY = 14;
	public static final int REGISTER_SHOW_ACTIVITY = 19;

	Messenger mGPSMessenger;
	Messenger mLoginMessenger;
	Messenger mInfoMessenger;
	Messenger mLogbookMessenger;
	Messenger mShowMessenger;
	
	Aes7plus aes = new Aes7plus();

	/**
	 * The busy flag is read and written only through the synchronized static accessors. It stays
	 * true across a whole chain of queued uploads.
	 */
	private static boolean is_uploading;
	static FlightUploadNotification notification_handler;

	static ArrayList<String> uploadQueue; 	//List of Strings for the names of flights to be uploaded

	@Override
	public void onCreate() {
		super.onCreate();
		
		uploadQueue = new ArrayList<String>();
		notification_handler = new FlightUploadNotification(this);
		setIsUploading(false);
	}

	public synchronized static boolean getIsUploading()
	{
		return is_uploading;
	}

	public synchronized static void setIsUploading(boolean uploading)
	{
		is_uploading = uploading;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	/** When all clients have unbound, unbind service from system. */
	@Override
	public boolean onUnbind(Intent intent) {
		stopSelf();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		notification_handler.cancelUploadNotification();
		// Clearing loggedIn makes addAllToQueue log in again the next time the service runs.
		CloudHandler.loggedIn = false;
		super.onDestroy();
	}

	/**
	 * Appends the bare file name, not its path, of each flight in the folder whose takeoff/landing
	 * text splits on commas into two or more parts with a first part longer than one character.
	 * For example, "Airfield,Field" is queued while "A,B" is not. A missing folder adds nothing,
	 * and names already queued are appended again.
	 */
	private void listDirAndAdd(String directory)
	{
		File dir = new File(directory);
		File[] listFiles = dir.listFiles(new IGCFilter());
		if(listFiles != null && listFiles.length > 0)
		{
			for(File f : listFiles)
			{
				String sItems[] = CFlightInfoWrap.GetFlightInfo(f.getPath()).getTakeoffLanding().split("[,]");
				if(sItems.length>1 && sItems[0].length()>1)
					uploadQueue.add(f.getName());
			}
		}
	}
	
	private void addAllToQueue()
	{
		final SharedPreferences settings = getSharedPreferences("default", MODE_PRIVATE);
    	// Return if already uploading or the current connection is not allowed for uploads.
    	if(getIsUploading() || GPSActivity.internetType(this) > settings.getInt(SettingsActivity.SETTING_UPLOAD_VIA, SettingsActivity.DEFAULT_UPLOAD_VIA) || GPSActivity.internetType(this) == -1)
    		return;

    	String encryptedPassword;
		if (!CloudHandler.loggedIn) 
		{
			encryptedPassword = settings.getString("settings_password", "");
			final String email = settings.getString("settings_email", "");

			// Return if the details are empty.
			if (email.equals("") || encryptedPassword.equals(""))
				return;

			// A stored password that fails to decrypt comes back as an empty string and is sent as
			// that.
			com.brividex.nuilibs.Result rs = CloudHandler.login(email, aes.decrypt(encryptedPassword, this));
			// Only a positive ValueLong counts as a login reply. With a ValueLong of 0 or below,
			// loggedIn stays false and no folders are scanned.
			if(rs.ValueLong > 0)
			{
				if(rs.HttpCode >= 400)
				{
					Functions.showErrorDialog(this, rs.Errors);
					Functions.reportEventAndErrorToBugsense(getApplicationContext(), rs, "Login fail");
				}
				else
				{
					CloudHandler.loggedIn = true;
					saveUserId(rs.ValueLong);
				}
			}
		}

		if(CloudHandler.loggedIn)
		{
			// The three folders are scanned in this order, which is also the order in which their
			// flights are uploaded.
			listDirAndAdd(User.QUEUE_PATH);

			listDirAndAdd(User.NULL_PATH);

			listDirAndAdd(User.OLD_NULL_PATH);

			if(uploadQueue.size() > 0)
			{
				// The first name starts a task and is removed from the queue. onPostExecute then
				// drains the rest one by one.
				new uploadFlightTask().execute(uploadQueue.get(0).toString());
				uploadQueue.remove(0);
			}
		}
	}
	
	/**
	 * The id is narrowed to int for both the preference and User, so values above 2147483647 wrap.
	 */
	public void saveUserId(long userId)
	{
    	SharedPreferences settings = getSharedPreferences("default", MODE_PRIVATE);
    	SharedPreferences.Editor ed = settings.edit();
    	ed.putInt("settings_user_id", (int)userId);
		ed.commit();
		User.setUserId((int)userId);
	}
	
	/**
	 * Sends the file name to each activity whose static isInForeground flag is set, through the
	 * Messenger that activity registered. The info and show screens also get isdone. If a
	 * foreground activity never registered, its Messenger is null, and the resulting
	 * NullPointerException is caught and printed.
	 */
	private void updateActivities(String filename, boolean isdone)
	{
		if(LogbookActivity.isInForeground)
		{
			Message msg1 = Message.obtain(null, MESSAGE_UPDATE_LOGBOOK_FLIGHT);
			Bundle bundle1 = new Bundle();
			bundle1.putString("flight.to.be.updated", filename);
			msg1.setData(bundle1);
			try 
			{
				mLogbookMessenger.send(msg1);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		if(FlightInfoActivity.isInForeground)
		{
			Message msg1 = Message.obtain(null, MESSAGE_UPDATE_INFOACT_FLIGHT);
			Bundle bundle1 = new Bundle();
			bundle1.putString("flight.to.be.updated", filename);
			bundle1.putBoolean("flight.finished.uploading", isdone);
			msg1.setData(bundle1);
			try 
			{
				mInfoMessenger.send(msg1);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) { 
				e.printStackTrace();
			}
		}

		if(ShowFlightsActivity.isInForeground)
		{
			Message msg1 = Message.obtain(null, MESSAGE_UPDATE_SHOWACT_FLIGHT);
			Bundle bundle1 = new Bundle();
			bundle1.putString("flight.to.be.updated", filename);
			bundle1.putBoolean("flight.finished.uploading", isdone);
			msg1.setData(bundle1);
			try 
			{
				mShowMessenger.send(msg1);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) { 
				e.printStackTrace();
				
			}
		}
	}

	class IncomingServiceHandler extends Handler { // Handler of incoming messages from activities.
		@Override
		public void handleMessage(Message msg) {
			String filename;
			switch (msg.what) {

			case MESSAGE_START_UPLOAD_TO_CLOUD:
				filename = msg.getData().getString("flight.name.for.notif");
				// The upload runs at once when the service is idle. Otherwise the name waits in
				// the queue until the running task's onPostExecute.
				if (!getIsUploading()) {
					new uploadFlightTask().execute(filename);
				} else
					uploadQueue.add(filename);

				break;

			case MESSAGE_START_AUTOMATIC_UPLOAD:
				// addAllToQueue may log in over the network, so it runs off the main thread.
				if(!CloudHandler.offline && !getIsUploading())
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							addAllToQueue();
							return null;
						}
					}.execute();

				break;

			case REGISTER_LOGIN_ACTIVITY:
				mLoginMessenger = msg.replyTo;
				break;

			case REGISTER_GPS_ACTIVITY:
				mGPSMessenger = msg.replyTo;
				break;

			case REGISTER_INFO_ACTIVITY:
				mInfoMessenger = msg.replyTo;
				break;

			case REGISTER_LOGBOOK_ACTIVITY:
				mLogbookMessenger = msg.replyTo;
				break;

			case REGISTER_SHOW_ACTIVITY:
				mShowMessenger = msg.replyTo;
				break;

			default:
				break;
			}
		}
	}// End IncomingServiceHandler

	private class uploadFlightTask extends AsyncTask<String, Integer, com.brividex.nuilibs.Result> implements CloudHandler.ProgressCallBackObject
	{
		String filename;
		@Override
		protected void onPreExecute()
		{	
			super.onPreExecute();

			// Raising the flag here, before doInBackground, makes further start messages queue
			// instead of launching a parallel task.
			setIsUploading(true);
		}

		@Override
		protected com.brividex.nuilibs.Result doInBackground(String... params) {
			filename = params[0];
			updateActivities(filename, false);
			notification_handler.startUploadNotification(filename);

			// The flight is looked for in the queue folder, then the null folder, then the old
			// null folder. Its .seeyou companion is the hidden file beside it, so "f.igc" in the
			// queue folder pairs with QUEUE_PATH + ".f.igc.seeyou". If neither earlier file
			// exists, the old null paths are used without a check.
			String flightPath = User.QUEUE_PATH + filename;
			String seeyouPath = User.QUEUE_PATH + "." + filename + ".seeyou";

			if (!new File(flightPath).exists())
			{
				flightPath = User.NULL_PATH + filename;
				seeyouPath = User.NULL_PATH + "." + filename + ".seeyou";
			}

			if (!new File(flightPath).exists())
			{
				flightPath = User.OLD_NULL_PATH + filename;
				seeyouPath = User.OLD_NULL_PATH + "." + filename + ".seeyou";
			}

			// A ValueLong of 0 means success. This task is passed in as the progress callback.
			com.brividex.nuilibs.Result result = Functions.uploadToCUC(flightPath, seeyouPath, this);
			
			if(result.ValueLong == 0) {
				try {
					// An IOException while moving the flight skips the .seeyou move.
					moveFile(flightPath, GPSLogger.FLIGHT_PATH + filename);
					moveFile(seeyouPath, GPSLogger.FLIGHT_PATH + "." + filename + ".seeyou");
				}  catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return result;
		}

		@Override
		public boolean TransferProgress(long progress, long length) {
			// Percent is progress*100/length in long arithmetic, so 512 of 2048 gives 25. A zero
			// length leaves 0, and results above 100 are clamped.
			int percent = 0;
			if(length > 0)
				percent  = (int) (progress * 100/length);
			if(percent > 100) 
				percent = 100;

			if(CloudService.notification_handler != null)
				CloudService.notification_handler.updateUploadNotification(percent);

			return true;
		}

		@Override
		protected void onPostExecute(com.brividex.nuilibs.Result result) {
			super.onPostExecute(result);

			String text = "";
			if(result.ValueLong == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.FlightUploaded), Toast.LENGTH_SHORT).show();
				Answers.getInstance().logCustom(new CustomEvent("Upload success"));
			}
			else
			{
				text=result.Errors;
				if(text == null || text.equals(""))
					text = getString(R.string.ErrorDuringUpload) + " " + result.ValueLong;
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
				Answers.getInstance().logCustom(new CustomEvent("Upload fail"));
			}

			// The previous finish notification is removed so only the latest result shows.
			notification_handler.cancelFinishNotification();
			Intent i=new Intent();
			notification_handler.startFinishNotification((result.ValueLong == 0), filename, i);
			
			updateActivities(filename, true);

			// While names remain, the busy flag stays set and the next task starts. Only an empty
			// queue clears the flag.
			if(uploadQueue.size() > 0)
			{
				new uploadFlightTask().execute(uploadQueue.get(0).toString());
				uploadQueue.remove(0);
			}
			else
			{
				User.checkFor_Old_Queue_path();

				setIsUploading(false);
			}
		}
	}

	/**
	 * Copies the source into the target with channel transfers and then deletes the source.
	 * FileOutputStream truncates any existing target. A missing source throws
	 * FileNotFoundException after the target has been created but before anything is copied, and
	 * the source stays in place.
	 */
	public static void moveFile(String inputFile, String outputFile)
			throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		
		File source = new File(inputFile);
		File target = new File(outputFile);

		// check if file exists and if does not, create it
		if (!target.exists()) {
			target.createNewFile();
		}

		// select streams
		FileInputStream sourceStream = new FileInputStream(source);
		FileOutputStream targetStream = new FileOutputStream(target);
		
		try {
			// create file channels
			inChannel = sourceStream.getChannel();
			outChannel = targetStream.getChannel();
			long size = inChannel.size();
			long position = 0;

			while (position < size)
				position += outChannel.transferFrom(inChannel, position, size-position);

			source.delete();
		} finally {
			if (inChannel != null) inChannel.close();
			if (outChannel != null) outChannel.close();
		}
		
		sourceStream.close();
		targetStream.close();
	}
}
