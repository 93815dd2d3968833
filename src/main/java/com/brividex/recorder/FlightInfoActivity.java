/*
 * Adds cloud uploading to the base flight info screen by binding to CloudService and exchanging
 * messages with it. Once the service connects, the activity registers its own Messenger for
 * updates, sets the cloud button from isOnCloud and takeoff, and may ask the service to start an
 * automatic upload. A button press goes through startUploadingFlight, which first logs in with the
 * stored email and password via LoginCloud when CloudHandler.loggedIn is false, then sends the
 * start-upload message. The service reports progress to IncomingHandler, which refreshes isOnCloud
 * and starts the image upload after the flight has finished if uploadImagesAfterFlight was set.
 */
package com.brividex.recorder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.brividex.nuilibs.CloudHandler;
import com.brividex.nuilibs.FlightInfoBaseActivity;
import com.brividex.nuilibs.Functions;
import com.brividex.nuilibs.Result;

public class FlightInfoActivity extends FlightInfoBaseActivity {
	
	Intent mServiceIntent;
	
	protected Aes7plus aes = new Aes7plus();

	/**
	 * Stays null until onServiceConnected runs; upload() catches any exception from the send and
	 * shows its error dialog instead.
	 */
	Messenger mToService = null;
	/**
	 * Passed as replyTo so the service's update messages reach IncomingHandler.handleMessage.
	 */
	final Messenger mMessengerFromService = new Messenger(new IncomingHandler());
	
	private ServiceConnection mConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {
	        mToService = new Messenger(service);	        
	        
	        // register for updates from the service
	        Message msg0 = Message.obtain(null, CloudService.REGISTER_INFO_ACTIVITY);
	        msg0.replyTo = mMessengerFromService;
	        try {
				mToService.send(msg0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	        
	        // A flight already on the cloud keeps the button disabled; otherwise the button is
	        // enabled only for a flight with a takeoff, and only then is auto-upload considered.
	        if (isOnCloud) {
	        	enable_disable_cloud_button(false);
			}
			else {
				if (takeoff) enable_disable_cloud_button(true);
				else enable_disable_cloud_button(false);
				
				autoUploadCheckAndStart();
			}
	    }
	    public void onServiceDisconnected(ComponentName className) {
	    }
	};
	
	/**
	 * The "settings_auto_upload" preference defaults to true, so a user who never touched the
	 * setting gets automatic upload for every flight with a takeoff.
	 */
	private void autoUploadCheckAndStart() {
		SharedPreferences settings = getSharedPreferences("default", Context.MODE_PRIVATE);
		boolean isAutoUpload = settings.getBoolean("settings_auto_upload", true);
		if (isAutoUpload && takeoff) {
			enable_disable_cloud_button(false); //as the appropriate image is set in Service
			try {
				mToService.send(Message.obtain(null, CloudService.MESSAGE_START_AUTOMATIC_UPLOAD));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void upload() {
		// Disabled before sending so a second press can't queue a second upload; it is re-enabled
		// only if the send fails.
		enable_disable_cloud_button(false);
		Message msg = Message.obtain(null, CloudService.MESSAGE_START_UPLOAD_TO_CLOUD);
		Bundle b = new Bundle();
		// The flight name travels in the message bundle under "flight.name.for.notif".
		b.putString("flight.name.for.notif", flight_name);
		msg.setData(b);
		try {
			mToService.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
			Functions.showErrorDialog(this, getString(R.string.ErrorUploading) + "\nCommunication with service broken.\nTry restarting Recorder.");
			enable_disable_cloud_button(true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) { 
		super.onActivityResult(requestCode, resultCode, returnedIntent); 

		switch(requestCode) { 
		// Only a RESULT_OK answer to request code 1707 starts an upload; any other code or result
		// is ignored.
		case 1707:			
			if (resultCode == RESULT_OK){
				upload();
			}
			break; 
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_settings), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_feedback), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_settings:
				Intent i = new Intent(this, SettingsActivity.class);
				startActivity(i);
				break;
			case R.id.menu_feedback:
				Functions.openLinkInBrowser(this, "http://www.recorder.example/recorder-for-android-feedback/");
				break;
		}
		// The super result is returned for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the base class sets
		// itself up.
		PROJECT = 1;
		super.onCreate(savedInstanceState);
		
		mServiceIntent = new Intent(this, CloudService.class);
		// BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later, so
		// mToService is not usable yet at this point.
		bindService(mServiceIntent, mConnection, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		isInForeground = false;
		// Matches the bindService call in onCreate.
		unbindService(mConnection);
		super.onDestroy();
	}
	
	/**
	 * Runs service updates on the thread that created it; only MESSAGE_UPDATE_INFOACT_FLIGHT is
	 * handled and every other message is dropped.
	 */
	class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
        	case CloudService.MESSAGE_UPDATE_INFOACT_FLIGHT:
        		
        		String flight_to_be_updated = msg.getData().getString("flight.to.be.updated");
        		boolean uploaded_finished = msg.getData().getBoolean("flight.finished.uploading");
        		
        		// Updates for other flights are ignored; a missing flight name in the bundle
        		// compares unequal.
        		if (flight_name.equals(flight_to_be_updated)){
        			enable_disable_cloud_button(false);
        			
        			isOnCloud = LogbookActivity.isFlightOnCloud(flight_name);
        			
        			// The flag is cleared before the task starts, so a repeated "finished" message
        			// for the same flight can't start a second image upload.
        			if (uploaded_finished && uploadImagesAfterFlight) {
        				uploadImagesAfterFlight = false;
        				new UploadImages(FlightInfoActivity.this, ir.imageList, flight_full_path, flight_name).execute(100);
        			}
                }
        		
        		break;        		
        	}
        }
	}

	/**
	 * Saves the user id in the "default" preferences and in User, cast to int in both places;
	 * commit writes synchronously.
	 */
	public static void saveUserId(Context context, long userId) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("settings_user_id", (int)userId);
        editor.commit();
        User.setUserId((int)userId);
	}
	
	/**
	 * Shows a non-cancelable progress dialog, logs in on a background thread with params[0] as
	 * email and params[1] as password, and calls the listener on success.
	 */
	public static class LoginCloud extends AsyncTask<String, Void, Result> {
		Context context;
		ProgressDialog pd;

		public LoginCloud(Context context) {
			this.context = context;
		}
		
		LoginFinishedListener loginFinishedListener;

		public void setOnLoginFinishedListener(LoginFinishedListener listener) {
			loginFinishedListener = listener;
		}
		
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(context, "", context.getString(R.string.LoggingInPleaseWait), false);
			pd.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(String ... params) {
			return CloudHandler.login(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Result result) {
			
			// The dialog is dismissed only while activityRunning is true.
			if (activityRunning) {
				if (pd.isShowing())
					pd.dismiss();
			}
			
			// Outcomes: ValueLong > 0 with HttpCode below 400 marks the user logged in and starts
			// the upload; ValueLong > 0 with HttpCode 400 or more shows an error and leaves
			// loggedIn as it was; ValueLong <= 0 forces loggedIn to false. For example, ValueLong
			// 42 with HttpCode 200 saves user id 42.
			if (result.ValueLong > 0) {
				if (result.HttpCode >= 400) {
					Functions.reportEventAndErrorToBugsense(context, result, "Login fail");
					Functions.showErrorDialog(context, result.Errors);
				}
				else {
					CloudHandler.loggedIn = true;
					Toast.makeText(context, context.getString(R.string.LoginSuccessStartingUpload), Toast.LENGTH_SHORT).show();
					saveUserId(context, result.ValueLong);
					// startUploadingFlight always sets this listener before calling execute.
					loginFinishedListener.startUploadingFlight();
				}
			}
			else {
				Functions.reportEventAndErrorToBugsense(context, result, "Login fail");
				Toast.makeText(context, context.getString(R.string.LoginFailedCantUpload), Toast.LENGTH_LONG).show();
				CloudHandler.loggedIn = false;
			}
			super.onPostExecute(result);
		}
	}
	
	public interface LoginFinishedListener {
		void startUploadingFlight();
	}
	
	private void startUploadingFlight(boolean uploadImages) {
		// Recorded before login or upload so IncomingHandler later knows whether images should
		// follow the flight.
		uploadImagesAfterFlight = uploadImages;		
		if (!CloudHandler.loggedIn) {
			SharedPreferences sharedPreferences = getSharedPreferences("default", Context.MODE_PRIVATE);
			
			// Missing credentials default to empty strings and are still sent to the login.
			String email = sharedPreferences.getString("settings_email", "");
			String password = sharedPreferences.getString("settings_password", "");
			
			LoginCloud lc = new LoginCloud(this);
			lc.setOnLoginFinishedListener(new LoginFinishedListener() {
				@Override
				public void startUploadingFlight() {
					upload();
				}
			});
			// The stored password goes through aes.decrypt before being passed as the second login
			// parameter.
			lc.execute(email, aes.decrypt(password, this));
		}
		else
			upload();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		final int id = v.getId();
		
		if (id == R.id.buttonUploadToCloud) {
			// A negative internetType means no connection and only a toast is shown.
			if (GPSActivity.internetType(this) >= 0) {				
				startUploadingFlight(false);
			}
			else Functions.noInternetToast(this);
		}
		else if (id == R.id.ibtnUploadImages) {
			if (GPSActivity.internetType(this) >= 0) {
				// Image upload is refused while the service reports an upload in progress.
				if (CloudService.getIsUploading()) {			
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.UploadInProgressTryAgain)
							.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {										
											dialog.dismiss();
										}
									});
					AlertDialog alert = builder.create();               
					alert.show();
				}
				else {
					showPd();
				
					// Images can go straight up only when the flight itself is already on the
					// cloud.
					if (isOnCloud) {						
						new UploadImages(this, ir.imageList, flight_full_path, flight_name).execute(0);
					}
					else {
						// the flight is uploaded first, the images follow once it has finished
						startUploadingFlight(true);
					}
				}
			}
			else Functions.noInternetToast(this);
		}
	}
}
