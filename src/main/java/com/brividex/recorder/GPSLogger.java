/*
 * Runs as a foreground Android service that records GPS fixes into a native flight recorder and
 * optionally forwards them to LiveTrack24 and Glidernet. onStartCommand reads pilot and aircraft
 * data from the intent, creates the recorder and requests GPS updates. Each fix goes through
 * processLocationChange into Recorder.Write, whose result bit decides flying; startOrFinish turns
 * a change in that bit into a flight start or finish and starts or stops LiveTrack24 sessions. The
 * static LiveTrack24 client, login flag and task objects are shared by the location path, the
 * connectivity receiver and the AsyncTasks. UI state goes out as local broadcasts, and onDestroy
 * builds flights_to_show from the flight files written in the session.
 */
package com.brividex.recorder;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.brividex.cloud.CFlightInfoData;
import com.brividex.cloud.CFlightInfoWrap;
import com.brividex.cloud.CGliderNetTracking;
import com.brividex.cloud.CJGlidernetFix;
import com.brividex.cloud.CLT24Consts;
import com.brividex.cloud.CLT24Fix;
import com.brividex.cloud.CLiveTrack24;
import com.brividex.cloud.CWebState;
import com.brividex.cloud.cloudConstants;
import com.brividex.nuilibs.Functions;
import com.brividex.nuilibs.livetracking.LoginLiveTrack24;
import com.brividex.nuilibs.livetracking.Settings_GlidernetActivity;
import com.brividex.nuilibs.livetracking.Settings_LiveTrackingActivity;
import com.brividex.recorder.nproxy.Recorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GPSLogger extends Service {

    /**
     * Minimum gap in milliseconds between two retries in retryLT24, measured against
     * lt24LastRetry, so 30000 allows at most one retry every 30 s.
     */
    static final int LT24_RETRY_INTERVAL = 30000;
    /**
     * One entry per takeoff, taken from the value Recorder.Start returns; onDestroy reads each
     * entry back to build the flight summaries.
     */
    ArrayList<String> loggerFileNames = new ArrayList<String>();
    /**
     * Set true on the first fix, then recomputed on every satellite status event from the age of
     * the last processed location.
     */
    boolean isGPSFix;
    /**
     * Taken from SystemClock.elapsedRealtime, a monotonic clock, so changes to the device's wall
     * clock do not affect the fix-age test in GPSListener.
     */
    long mLastLocationMillis;
    Location mLastLocation;
    /**
     * True from a detected takeoff until the matching landing, and reset in onStartCommand;
     * retryLT24 and the login task start a LiveTrack24 session only while it is true.
     */
    public static boolean _recording = false;
    private String pilot;
    private String glider;
    private String contest;
    private String registration;
    /**
     * Wall-clock start of the current flight timer; each timer tick broadcasts the elapsed time
     * relative to it.
     */
    private Long startTime;
    private Timer timer;
    /**
     * Bit 0 of the latest Recorder.Write result; startOrFinish compares it with was_flying to find
     * takeoff and landing edges.
     */
    private boolean flying;
    private boolean was_flying;
    /**
     * Handle returned by Recorder.Create and passed back into every later Recorder call for this
     * session.
     */
    private Long recorder;
    /**
     * Category from the "category" extra, default 0; it decides whether contest and registration
     * are kept and which OGN and LiveTrack24 types are sent.
     */
    private int vehicle;
    static boolean liveTrack24enabled;
    static boolean glidernetEnabled;
    /**
     * Both intervals are compared with differences of System.currentTimeMillis, so they act as
     * milliseconds between pushes.
     */
    static int LT24_FIX_INTERVAL;
    static int GLIDERNET_FIX_INTERVAL;

    // broadcast intents
    private LocalBroadcastManager mLocalBroadcastManager;

    // Flight list
    private int flights_recorded = 0;
    /**
     * Static, so it outlives the service instance; cleared at each start and filled in onDestroy
     * with the flights that passed the takeoff check.
     */
    public static ArrayList<FlightsToShow> flights_to_show = new ArrayList<FlightsToShow>();


  /**
   * Entries are upper case because isPhoneGalaxyS1 upper-cases Build.MODEL before the substring
   * test.
   */
  public static final String[] BUGED_BUILD_MODELS = {
      "GT-I9000",
      "GT-P1000",
      "GT-S5360",
  };
    public static final String[] BUGED_BUILD_MANUFS = {
            "SAMSUNG"
    };
/**
	 * Checks if the phone in use is on the 'faulty hardware' list
	 * @return true if it does, otherwize you got  a cool smartphone
	 */
	public static boolean isPhoneGalaxyS1(){
		// True only when the manufacturer contains a listed maker and the model contains a listed
		// model; for example "samsung" becomes "SAMSUNG" and "GT-I9000B" contains "GT-I9000", so
		// that device matches.
		for(int i=0; i<BUGED_BUILD_MANUFS.length; i++){
			if(Build.MANUFACTURER.toUpperCase().contains(BUGED_BUILD_MANUFS[i])){

				for(int j=0; j<BUGED_BUILD_MODELS.length; j++){
					if(Build.MODEL.toUpperCase().contains(BUGED_BUILD_MODELS[j])){
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Read in onStartCommand from the "settings_bugfix_s1" preference, default true;
	 * processLocationChange applies the one-day timestamp shift only when this and isPhoneGalaxyS1
	 * are both true.
	 */
	public boolean isBugfixEnabled = false;


    /**
     * Created in onStartCommand only when LiveTrack24 is enabled, which is why retryLT24 checks it
     * for null and other uses first test liveTrack24enabled.
     */
    static CLiveTrack24 lt24;
    /**
     * Written by LoginLiveTrack24ServisTask.onPostExecute; StartLiveTrack24 refuses to open a
     * session while it is false, and retryLT24 branches on it.
     */
    static boolean lt24Login;
    static LoginLiveTrack24ServisTask lt24LoginTask;
    static StartLiveTrack24 lt24StartTask;
    static StopLiveTrack24 lt24StopTask;
    static PushLiveTrack24 lt24PushTask;
    static CGliderNetTracking gliderNetTracking;
    /**
     * The three timestamps start at 0, so the first push or retry after process start is never
     * throttled.
     */
    static long lt24lastPush;
    static long glidernetLastPush;
    static long lt24LastRetry;
    private static String APP_VERSION;
    private static String DEVICE_ID;
    /**
     * Computed once when the class loads; the trailing slash lets it serve directly as the
     * directory prefix handed to Recorder.Create.
     */
    public final static String FLIGHT_PATH = Environment.getExternalStorageDirectory().toString() + "/Flights/";
    private static final int NOTIFICATION_ID = 1;


    /**
     * Yields the upper-cased manufacturer, the model as reported and the Android release, in the
     * form "MAKER Model, Android release"; the string is written into each flight by
     * Recorder.Start.
     */
    public static String getHWVersion(){

        return Build.MANUFACTURER.toUpperCase() +
		" "+ Build.MODEL +
		", Android "+Build.VERSION.RELEASE;
    }

    /**
     * Puts the service in the foreground first, then registers the connectivity and battery
     * receiver and the barometer listener that later steps depend on.
     */
    @Override
    public void onCreate() {

        APP_VERSION  = Functions.getAppVersionName(this.getApplicationContext());
		DEVICE_ID = Functions.getDeviceID(this.getApplicationContext());

		int notificationIcon;
		int current_apiVersion = android.os.Build.VERSION.SDK_INT;

		// Picks the notification icon by API level: one for Honeycomb and above, one for
		// Gingerbread up to Honeycomb, and another for older systems.
		if (current_apiVersion >= Build.VERSION_CODES.HONEYCOMB) {
			notificationIcon = R.drawable.seeyou_recorder_notification_3p;
		} else if (current_apiVersion >= Build.VERSION_CODES.GINGERBREAD) {
			notificationIcon = R.drawable.seeyou_recorder_notification_2p;
		} else {
			notificationIcon = R.drawable.seeyou_notification_2_2;
		}

		String appname = getResources().getString(R.string.app_name_recorder);
		String status = getResources().getString(R.string.app_name_recorder) + " "
				+ getString(R.string.IsRunning);

		Notification notification = Functions.generateSupportNotification(getApplicationContext(), appname,
				status, notificationIcon, RunningLoggerActivity.class,
				1,
				NotificationCompat.PRIORITY_HIGH, false, false);

        // Uses NOTIFICATION_ID so onDestroy can remove the same notification with
        // stopForeground(true).
        startForeground(NOTIFICATION_ID, notification);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Unregistered in onDestroy; because ACTION_BATTERY_CHANGED is a sticky broadcast, the
        // receiver gets the current battery state right after registration.
        registerReceiver(mBroadcastReceiver, intentFilter);



  			//barometer
				mSensorEventListener = new SensorEventListenerExtended();
				// When no pressure events ever arrive, lastAlt stays 0.0 and processLocationChange
				// records 0.0 as the barometric altitude.
				mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				if (mSensorManager != null) {
					Sensor barometer = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
					mSensorManager.registerListener(mSensorEventListener, barometer,
							SensorManager.SENSOR_DELAY_NORMAL);
				}



    }

	/**
	 * Keeps only the latest pressure altitude; processLocationChange reads it through getLastAlt
	 * for every fix.
	 */
	class SensorEventListenerExtended implements SensorEventListener {
		double lastAlt = 0.0;

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// pressure-based altitude against standard atmosphere
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				// Converts the pressure reading in hPa to metres against standard sea-level
				// pressure (1013.25 hPa), so a reading of 1013.25 gives 0 m; on older API levels
				// lastAlt keeps its previous value.
				lastAlt = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, event.values[0]);
			}
		}

		public double getLastAlt() {
			return lastAlt;
		}
	}

    private SensorEventListenerExtended mSensorEventListener;
    private SensorManager mSensorManager;


	/**
	 * Both accessors lock on the service instance; the value is set only from Functions.checkNet
	 * in the connectivity receiver and stays 0 until the first connectivity broadcast.
	 */
	private synchronized  int getCurrentInternetConnection() {
		return current_internet_connection;
	}
	private synchronized void setCurrentInternetConnection(int connectionType) {
		current_internet_connection = connectionType;
	}
	private int current_internet_connection ;

    /**
     * Resets per-session state, reads the intent, sets up live tracking, creates the recorder and
     * finally starts GPS updates; the intent is read without a null check, and START_NOT_STICKY
     * keeps the system from restarting the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        isBugfixEnabled = this.getSharedPreferences("default", Context.MODE_PRIVATE).getBoolean("settings_bugfix_s1", true);

        startTime = 0L;
        _recording = false;

        // Each absent string extra becomes "", so Recorder.Start and StartLiveTrack24 always
        // receive non-null text.
        if (intent.getStringExtra("pilot") != null) {
            pilot = intent.getStringExtra("pilot");
        } else {
            pilot = "";
        }

        vehicle = intent.getIntExtra("category", 0);

        if (intent.getStringExtra("glider") != null) {
            glider = intent.getStringExtra("glider");
        } else {
            glider = "";
        }

        if (intent.getStringExtra("contest") != null) {
            contest = intent.getStringExtra("contest");
        } else {
            contest = "";
        }

        if (intent.getStringExtra("registration") != null) {
            registration = intent.getStringExtra("registration");
        } else {
            registration = "";
        }

        // Scan period in seconds, default 4; Recorder.Create takes it in seconds and
        // requestLocationUpdates in milliseconds, so 4 becomes 4000 ms there.
        int scan_period = intent.getIntExtra("fixTime", 4); //default scan period GPS in sec

        glidernetEnabled = intent.getBooleanExtra("glidernetEnabled", false);
        // The Glidernet client and its interval are set only when enabled, matching
        // processLocationChange, which calls updateGlidernet only under the same flag.
        if (glidernetEnabled) {
            gliderNetTracking = new CGliderNetTracking();
            GLIDERNET_FIX_INTERVAL = Settings_GlidernetActivity.readSettingInt(getApplicationContext(), "key_glidernet_interval", Settings_GlidernetActivity.DEFAULT_SETTING_GLIDERNET_INTERVAL);
        }

        liveTrack24enabled = intent.getBooleanExtra("lt24Enabled", false);
        // The LiveTrack24 interval is read even when LiveTrack24 is off; it is used only by
        // updateLiveTrack24.
        LT24_FIX_INTERVAL = Settings_LiveTrackingActivity.readSettingInt(getApplicationContext(), "key_lt24_interval", Settings_LiveTrackingActivity.DEFAULT_SETTING_LT24_INTERVAL);


        Functions.LogF("LT24", "StartFrom OnStartCommand");


        if (liveTrack24enabled) {
            String lt24AppName = Functions.getLT24AppVersion(this.getApplicationContext());
            String DeviceName = Functions.getDeviceName();
            // Builds a new client on each start and logs in at once, so the session can be ready
            // before the first takeoff.
            lt24 = new CLiveTrack24(lt24AppName, DeviceName, DEVICE_ID);

        lt24Login = false;
            lt24LoginTask = new LoginLiveTrack24ServisTask(getApplicationContext(), lt24);
            // Created but not executed, so the isRunning checks elsewhere see false instead of
            // dereferencing null.
            lt24StartTask = new StartLiveTrack24();
            lt24StopTask = new StopLiveTrack24();

            lt24LoginTask.execute();

        }



        // Registration and contest number are kept only for gliders and are blanked for every
        // other category before Recorder.Start uses them.
        if (vehicle != GPSActivity.CATEGORY_VEHICLE_GLIDER) {
            registration = "";
            contest = "";
        }


		// Defaults to -1 when no user is stored; the same id goes to User and to Recorder.Create.
		int id = this.getSharedPreferences("default", Context.MODE_PRIVATE).getInt("settings_user_id", -1);

        User.setUserId(id);

        // Prepare flight directory
        new File(FLIGHT_PATH).mkdirs();

        // Create flights recorder
        recorder = Recorder.Create(FLIGHT_PATH, id, scan_period); // scan period in sec


        // Called right after Create so the new recorder starts from a clean state for this
        // session.
        Recorder.Reset();

        flying = false;
        was_flying = false;
        flights_recorded = 0;
        // Cleared because the list is static and would otherwise still hold flights from an
        // earlier session.
        flights_to_show.clear();

        // Setup GPS listener
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //indicators broadcast
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Status listener and location listener are both removed again in onDestroy.
        locationManager.addGpsStatusListener(gpsListener);

        // set recording period
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, scan_period* 1000, 0, locationListener);

        // Not restarted automatically; a new start intent is needed to begin a new session.
        return START_NOT_STICKY;
    }

    LocationManager locationManager;
    private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
                processLocationChange(location);
            }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private GPSListener gpsListener = new GPSListener();

    /**
     * Derives isGPSFix from status events and reports it with the flying flag through
     * updateStatus.
     */
    private class GPSListener implements GpsStatus.Listener {
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    isGPSFix = true;
                    updateStatus();
                    break;

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    if (mLastLocation != null) {
                        // Treats the fix as lost when the last location is 3000 ms old or older:
                        // 2500 ms gives true, 3500 ms gives false; nothing is recomputed before
                        // the first location arrives.
                        isGPSFix = (SystemClock.elapsedRealtime() - mLastLocationMillis) < 3000;

                        updateStatus();
                    }
                    break;
            }
        }
    }

    /**
     * Carries both the flying flag and the fix flag in one "com.brividex.gps.status.UPDATE"
     * broadcast.
     */
    private void updateStatus() {
        Intent intent = new Intent("com.brividex.gps.status.UPDATE");
        intent.putExtra("gps.are.we.flying", flying);
        intent.putExtra("gps.status", isGPSFix);
        mLocalBroadcastManager.sendBroadcast(intent);

    }

    /**
     * Closes any open flight before the recorder handle is destroyed, then summarises the files,
     * stops LiveTrack24 and releases every listener and receiver registered in onCreate and
     * onStartCommand.
     */
    @Override
    public void onDestroy() {

        if (Recorder.WasStarted(recorder)) {
            Recorder.Finish(recorder);

        }
        Recorder.Destroy(recorder);

        stopTimer();

        // Send list of recorded flights if any
        if (loggerFileNames.size() > 0) {
            for (int i = 0; i < loggerFileNames.size(); i++) {

                CFlightInfoData fi = CFlightInfoWrap.GetFlightInfo(loggerFileNames.get(i));
                Long time_takeoff = 0L;
                Long time_landing = 0L;

                // Takeoff is the first and landing the last of the comma-separated times; at least
                // two entries are needed, so "t1,t2,t3" gives t1 and t3, while a single entry
                // leaves both at 0.
                String takeoffLanding = fi.getTakeoffLanding(); // comma-separated takeoff/landing times
                if (takeoffLanding.length()>0) {
                    String[] takeoffLandingTimes = takeoffLanding.split(",");
                    if (takeoffLandingTimes.length>1) {
                        time_takeoff = Functions.stringToMillis(takeoffLandingTimes[0]);
                        time_landing = Functions.stringToMillis(takeoffLandingTimes[takeoffLandingTimes.length - 1]);
                    }
                }
                long ffix = Functions.stringToMillis(fi.getFirstFix());
                long lfix = Functions.stringToMillis(fi.getLastFix());

                // Prepare list for flight statistics
                FlightsToShow fts = new FlightsToShow();
                fts.path = loggerFileNames.get(i); // Full path
                fts.glider = fi.getGlider();
                fts.cNumber = fi.getCnumber();
                fts.start = time_takeoff;
                fts.end = time_landing;
                fts.ffix = ffix; // first fix
                fts.lfix = lfix; // last fix
                fts.move = true;
                fts.onCloud = false;
                // Only flights for which takeoffDetected returns true are listed, yet the
                // broadcast below goes out whenever any file was logged, even if none was added.
                fts.takeoff = FlightInfoActivity.takeoffDetected(new Date(time_takeoff), new Date(time_landing));
                if (fts.takeoff) flights_to_show.add(fts);
            }

            Intent intent = new Intent("com.brividex.gps.flight.filename");
            mLocalBroadcastManager.sendBroadcast(intent);
        }

        // lt24 is touched only when LiveTrack24 is enabled, and a new stop task is started only if
        // none is already running.
        if (liveTrack24enabled && lt24.IsStarted()) {
            if (!lt24StopTask.isRunning()) {
                lt24StopTask = new StopLiveTrack24();
                lt24StopTask.execute();
            }
        }

        stopForeground(true);

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getSystemService returns the same location service that the listeners were registered
        // with, so the removal matches that registration.
        locationManager.removeUpdates(locationListener);
        locationManager.removeGpsStatusListener(gpsListener);
        unregisterReceiver(mBroadcastReceiver);
		mSensorManager.unregisterListener(mSensorEventListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * With a started session and a connection, builds a fix and launches a push at most once per
     * LT24_FIX_INTERVAL less 500 ms; without a session it falls back to retryLT24 during a flight.
     */
    private void updateLiveTrack24(Location loc, long unixtime, int speed) {

        if (lt24.IsStarted()) {

            if (getCurrentInternetConnection() != cloudConstants.CONNECTIONTYPE_NONE) {

                int alt = (int) loc.getAltitude();
                int heading = (int) loc.getBearing();

                CLT24Fix fix = new CLT24Fix();

                fix.setTimeStampUnix(unixtime);
                fix.setLatitude(loc.getLatitude());
                fix.setLongitude(loc.getLongitude());
                fix.setAltitude(alt);
                fix.setGroundSpeedKmh(speed);
                fix.setCourse(heading);

                // With a 5000 ms interval and fixes every 4000 ms, 4000 is below 4500 and is
                // skipped, 8000 pushes; the 500 ms slack also lets a fix that arrives slightly
                // early on a matching interval still push.
                if ((System.currentTimeMillis() - lt24lastPush) >= GPSLogger.LT24_FIX_INTERVAL-500) {
                    // An AsyncTask can execute only once, so each push gets a new task; this first
                    // creation only avoids a null check below.
                    if (lt24PushTask == null) {
                        lt24PushTask = new PushLiveTrack24();
                    }
                    if (!lt24PushTask.isRunning()) {
                        lt24PushTask = new PushLiveTrack24();
                        lt24PushTask.execute(fix);
                        // Updated only when a push is actually launched, so a skipped push does
                        // not delay the next attempt.
                        lt24lastPush = System.currentTimeMillis();
                    } else {
                        Functions.LogF("LT24", "Already running, Skipped!!!");
                    }
                }
            } else {Functions.LogF("LT24", "Push failed(No internet)");}
        } else {
            // Called on every fix while recording; retryLT24 throttles itself with
            // LT24_RETRY_INTERVAL.
            if (_recording) {
                Functions.LogF("LT24", "location change");
                retryLT24();
            }
        }
    }


	/**
	 * Map the vehicle type to the OGN aircraft type
	 *
	 */
    private int mapVehicleTypeToOGN() {
        // Any category not listed keeps type 0, and both hang glider kinds map to the same value.
        int oTyp = 0;
        switch (vehicle) {
            case GPSActivity.CATEGORY_VEHICLE_GLIDER:
                oTyp = 1;
                break;
            case GPSActivity.CATEGORY_VEHICLE_PARAGLIDER:
                oTyp = 7;
                break;
            case GPSActivity.CATEGORY_VEHICLE_HANGGLIDER_FLEX:
                oTyp = 6;
                break;
            case GPSActivity.CATEGORY_VEHICLE_HANGGLIDER_RIGID:
                oTyp=6;
                break;

        }
        return oTyp;
    }




    /**
     * Throttles pushes to GLIDERNET_FIX_INTERVAL less 500 ms and sends each one on a new thread so
     * the network call stays off the location callback; the push time is stored before the thread
     * runs, so a failed push still uses up its slot.
     */
    private void updateGlidernet(Location loc, long unixtime, int speed) {
        if ((System.currentTimeMillis()-glidernetLastPush) >= GLIDERNET_FIX_INTERVAL-500) {
            glidernetLastPush = System.currentTimeMillis();
            Thread pushThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    CJGlidernetFix fix = new CJGlidernetFix();
                    fix.setCln("Recorder-Android");
                    fix.setClv(APP_VERSION);
                    fix.setTyp(0);
                    fix.setSer(DEVICE_ID);

                    // The Unix time in seconds is cast to int for the fix.
                    fix.setTs((int) unixtime);
                    fix.setLat(loc.getLatitude());
                    fix.setLon(loc.getLongitude());
                    fix.setAlt((int) loc.getAltitude());
                    fix.setAct(mapVehicleTypeToOGN());
                    fix.setGsp(speed);
                    fix.setHdg((int)loc.getBearing());
                    fix.setFlg(0);



                    gliderNetTracking.Push(fix);

                }
            });
            pushThread.start();
        }
    }




    // add trace
    private void processLocationChange(Location loc) {

		// A null location is ignored before any state changes, so mLastLocationMillis is not
		// refreshed by it.
		if (loc == null) {
			return;
		}

		mLastLocationMillis = SystemClock.elapsedRealtime();

		long timestamp;

        // In the bugfix we check to see if the runtime environment is a buggy phone
		if (isPhoneGalaxyS1() && isBugfixEnabled){
			// Moves the fix time back by one day (86,400,000 ms) when the device is on the list
			// and the workaround preference is on.
			timestamp = loc.getTime()-DateUtils.DAY_IN_MILLIS;	
		}else{		    
			timestamp = loc.getTime();
		}


        // Converts degrees to radians for the red-point position helpers; for example 180 degrees
        // becomes pi.
        double longitude = loc.getLongitude() * (Math.PI / 180);
        double latitude = loc.getLatitude() * (Math.PI / 180);
        // SeeYou fix
        Intent intent = new Intent("com.brividex.gps.gps.UPDATE");
        intent.putExtra("point.location.x", Recorder.redPointPositionX(longitude));
        intent.putExtra("point.location.y", Recorder.redPointPositionY(latitude));
        mLocalBroadcastManager.sendBroadcast(intent);

		double lat = loc.getLatitude();
		double lng = loc.getLongitude();
		// Barometric altitude comes from the pressure listener and is written next to the GPS
		// altitude of the fix.
		double alt = mSensorEventListener.getLastAlt();
		// GPS altitude and speed stay at -16384 when the fix lacks them, and the same value fills
		// the last Write argument.
		double gps_alt = -16384; // GPS altitude
        float speed_Flt = -16384;


        if (loc.hasAltitude()) {gps_alt = loc.getAltitude();}
        if (loc.hasSpeed())    {speed_Flt = loc.getSpeed();}



		long writeres = Recorder.Write(recorder, vehicle, timestamp, lat, lng, alt, gps_alt, speed_Flt, -16384);
        // Only bit 0 of the Write result is used; any other bits are ignored here.
        flying = (writeres & 0x01) != 0;
        // Must run before was_flying is overwritten, since startOrFinish compares the old and new
        // flying state.
        startOrFinish(timestamp); // start/finish
        was_flying = flying;

        mLastLocation = loc;

        // Unix time UTC
        long unixtime;
        // A fix time of zero or less falls back to the device clock; the result is in seconds, so
        // 1,700,000,000,123 ms becomes 1,700,000,000.
        if (timestamp<=0) unixtime = System.currentTimeMillis()/1000;
        else              unixtime = timestamp/1000;

        // ground speed
        int speed_kmh = (int) (loc.getSpeed() * 3.6);

        // LiveTrack24 live tracking
        if (liveTrack24enabled) {
            updateLiveTrack24(loc, unixtime, speed_kmh);
        }

        // OGN Tracking
        if (glidernetEnabled) {
            updateGlidernet(loc, unixtime, speed_kmh);
        }

    }


    /**
     * A false-to-true edge of flying starts a flight and a true-to-false edge finishes it; steady
     * states do nothing.
     */
    private void startOrFinish(long timestamp) {

        // Begin flight recording
        if ((!was_flying) && flying) {
            _recording = true;
            startTimer();

            // Recorder.Start's return value is kept so onDestroy can read the finished flight
            // back.
            loggerFileNames.add(
                    Recorder.Start(recorder, pilot, glider, registration, getHWVersion(), APP_VERSION, getString(R.string.fr_Type), contest, "", timestamp));

            if (liveTrack24enabled) {
                Functions.LogF("LT24", "startOrFinish->TAKEOFF");
                if (!lt24.IsStarted()) {
                    if (!lt24StartTask.isRunning()) {
                        lt24StartTask = new StartLiveTrack24();
                        lt24StartTask.execute();
                    }
                } else {
                    Functions.LogF("LT24", "Start SKIP, already started!");
                }
            }
            // Finish flight recording
        } else if (was_flying && (!flying)) {

            Recorder.Finish(recorder);

            // Incremented before stopTimer so the STOP broadcast already counts the flight that
            // just ended.
            flights_recorded++;

            stopTimer();

            if (liveTrack24enabled) {
                Functions.LogF("LT24", "startOrFinish->LANDING");
                if (!lt24StopTask.isRunning()) {
                    lt24StopTask = new StopLiveTrack24();
                    lt24StopTask.execute();
                }
            }
            _recording = false;

        }
    }

    /**
     * Ticks every 1000 ms starting at once, on the Timer's own thread, broadcasting elapsed
     * milliseconds and the flight count; stopTimer cancels it at landing or destroy.
     */
    private void startTimer() {
        // Initialize time
        startTime = System.currentTimeMillis();

        timer = new Timer();

        // Scheduled task to update statistics
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent("com.brividex.gps.timer.UPDATE");
                intent.putExtra("time", System.currentTimeMillis() - startTime);
                intent.putExtra("flights.recorded", flights_recorded);
                mLocalBroadcastManager.sendBroadcast(intent);
            }
        }, 0, 1000);
    }

    /**
     * The STOP broadcast is sent even when no timer was ever started, as happens in onDestroy
     * without a flight.
     */
    private void stopTimer() {

        // Release timer
        if (timer != null) {
            timer.cancel();
        }


        Intent intent = new Intent("com.brividex.gps.timer.STOP");
        intent.putExtra("flights.recorded", flights_recorded);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Handles two of the registered actions: low battery warnings and connectivity changes, the
     * latter also triggering a LiveTrack24 retry.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {

                SharedPreferences sp = getSharedPreferences("default", Context.MODE_PRIVATE);

                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int treshold = sp.getInt("settings_battery_level", 10);

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                boolean is_charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;

                // Warns only below the threshold and when not charging or full: level 8 with
                // threshold 10 while discharging broadcasts, level 8 while charging does not.
                if ((level < treshold) && (!is_charging)) {

                    Intent intentBat = new Intent("com.brividex.gps.battery.TO_LOW");
                    intentBat.putExtra("battery.level", level);
                    mLocalBroadcastManager.sendBroadcast(intentBat);


                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				// The connection type is stored both in CWebState for other screens and in this
				// service for updateLiveTrack24.
				int connection_type = Functions.checkNet(context);
				CWebState.SetCurrentConnection(connection_type); //for static access from other activites
				setCurrentInternetConnection(connection_type);
                Log.i("Recorder", "Connection changed to " + connection_type);
				Functions.LogF("LT24", "Internet type changed to: "+connection_type);
				retryLT24();

            }
        }
    };



    /**
     * Returns true only when it launches a login or start task; it needs LiveTrack24 on, a client,
     * a network and more than 30 s since the last retry, so a retry at 0 s blocks another at 20 s
     * but allows one at 31 s.
     */
    private boolean retryLT24() {

		if (liveTrack24enabled) {
			if (lt24 != null) {
				if (Functions.checkNet(getApplicationContext()) > cloudConstants.CONNECTIONTYPE_NONE) {

					long now = System.currentTimeMillis();
					if ((now - lt24LastRetry) > LT24_RETRY_INTERVAL) {

						Functions.LogF("LT24", "RETRY began");

						// Stamped as soon as the time gate passes, even if no task ends up
						// launched, so the next attempt waits a full interval.
						lt24LastRetry = now;

						if (lt24Login) {
							if (!lt24.IsStarted()) {
								if (_recording) {
									if (!lt24StartTask.isRunning()) {
										Functions.LogF("LT24", "RETRY START");
										lt24StartTask = new StartLiveTrack24();
										lt24StartTask.execute();
										return true;
									}
								}
							}
						} else {
							if (!lt24LoginTask.isRunning()) {
								Functions.LogF("LT24", "RETRY LOGIN");
								lt24LoginTask = new LoginLiveTrack24ServisTask(getApplicationContext(), lt24);
								lt24LoginTask.execute();
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}


	/**
	 * The null check lets tasks call it before onStartCommand assigns the broadcast manager, as
	 * the first login task's onPreExecute does, since execute runs it before returning.
	 */
	private void updateStatusLiveTrack24(int status){
		Intent intent = new Intent("com.brividex.gps.livetrack24.status");
		intent.putExtra("livetrack24.status", status);
		if (mLocalBroadcastManager!=null){
			mLocalBroadcastManager.sendBroadcast(intent);
		}

	}


	/**
	 * Ends an open LiveTrack24 session with the reason id looked up for "Everything OK"; it
	 * reports READY on success and BAD_CONNECTION on failure, and skips when no session is open.
	 */
	class StopLiveTrack24 extends AsyncTask<Void, Void, Void> {

        boolean running;

        public synchronized boolean isRunning() {
            return running;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            running = true;

            Functions.LogF("LT24", "STOP began");

            if (lt24.IsSessionStarted()) {
                String lt24ReasonTxt = "Everything OK";
                CLT24Consts lt24Consts = new CLT24Consts(CLT24Consts.eKind.elt24ProblemId);
                int lt24ReasonID = Integer.parseInt(lt24Consts.GetValueForKey(lt24ReasonTxt));

                // One-element arrays act as out parameters that StopTracking fills with a code and
                // an error text for the log.
                int[] code = new int[1];
                String[] error = new String[1];
                boolean res = lt24.StopTracking(lt24ReasonID, true, code, error);

                Functions.LogF("LT24", "STOP Result:" + res + " " + " Code:" + code[0] + " Error:" + error[0]);

                if (res) {
                    updateStatusLiveTrack24(RunningLoggerActivity.LIVETRACK24_STATUS_READY);
                } else {
                    updateStatusLiveTrack24(RunningLoggerActivity.LIVETRACK24_STATUS_BAD_CONNECTION);
                }
            } else {
                Functions.LogF("LT24", "STOP Skip(Session not started)");
            }
            running = false;
            return null;
        }

    }


    /**
     * Wraps the LiveTrack24 login so its result lands in lt24Login and is shown as status; after a
     * successful login during a flight it opens a session if none is open or starting.
     */
    class LoginLiveTrack24ServisTask extends LoginLiveTrack24 {
        public LoginLiveTrack24ServisTask(Context context, CLiveTrack24 track) {
            super(context, track);
        }

        @Override
        protected void onPreExecute() {

            updateStatusLiveTrack24(RunningLoggerActivity.LIVETRACK24_STATUS_STARTING);

            super.onPreExecute();
            Functions.LogF("LT24", "LOGIN began");
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);


            lt24Login = res;

            // An errorCode of -909 reports BAD_CONNECTION whatever res was, although lt24Login has
            // already been set from res above.
            if (errorCode == -909) {
                updateStatusLiveTrack24(RunningLoggerActivity.LIVETRACK24_STATUS_BAD_CONNECTION);
            } else {

                if (lt24Login) {
                    updateStatusLiveTrack24(RunningLoggerActivity.LIVETRACK24_STATUS_READY);
                    if (_recording) {
                        if (!lt24.IsStarted()) {
                            if (!lt24StartTask.isRunning()) {
                                lt24StartTask = new StartLiveTrack24();
                                lt24StartTask.execute();
                            }
                        }
                    }
                } else {
                    updateStatusLiveTrack24(RunningLoggerActivity.LIVETRACK24_STATUS_LOGIN_FAILED);
                }
            }

        }

    }

    /**
     * Sends one fix per task; running is set in onPreExecute, which runs inside execute, so the
     * isRunning check in updateLiveTrack24 sees it at once, and it is cleared in onPostExecute.
     */
    class PushLiveTrack24 extends AsyncTask<CLT24Fix, Void, Void> {

        boolean running;

        public synchronized boolean isRunning() {
            return running;
        }

        @Override
        protected synchronized void onPreExecute() {
            running = true;

            Functions.LogF("LT24", "PUSH began");


            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(CLT24Fix... s) {
            // Skips the push while a stop task is running so a fix is not sent into a session that
            // is being closed.
            if (lt24StopTask.isRunning()) {
                return null;
            }
            int[] pushCode = new int[1];
            String[] pushLog = new String[1];
            boolean res = lt24.PushFix(s[0], pushCode, pushLog);

            Functions.LogF("LT24", "PUSH Result:" + res + " Code:" + pushCode[0] + " Error:" + pushLog[0]);

            if (res) {
                updateStatusLiveTrack24(RunningLoggerActivity.LIVETRACK24_STATUS_TRACKING);
            } else {
                updateStatusLiveTrack24(RunningLoggerActivity.LIVETRACK24_STATUS_BAD_CONNECTION);
            }

            return null;
        }

        @Override
        protected synchronized void onPostExecute(Void result) {

            running = false;

            super.onPostExecute(result);
        }
    }

    /**
     * Opens a LiveTrack24 session with the vehicle type, glider name and privacy setting, only
     * after a successful login, and reports READY, BAD_CONNECTION or LOGIN_FAILED.
     */
    class StartLiveTrack24 extends AsyncTask<Void, Void, Void> {


        boolean running;

        public synchronized boolean isRunning() {
            return running;
        }

        // Set before the task is queued, so a retry on the next fix does not start a second session.
        @Override
        protected synchronized void onPreExecute() {
            running = true;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (lt24Login) {
                Functions.LogF("LT24", "START began");


                // "8" is the default, so gliders and any unlisted category share the same type
                // string.
                String lt24VehicleType = "8";

		/* Translate Vehicle Types to LT24 spec */
                switch (vehicle) {
                    case GPSActivity.CATEGORY_VEHICLE_GLIDER:
                        lt24VehicleType = "8";
                        break;
                    case GPSActivity.CATEGORY_VEHICLE_PARAGLIDER:
                        lt24VehicleType = "1";
                        break;
                    case GPSActivity.CATEGORY_VEHICLE_HANGGLIDER_FLEX:
                        lt24VehicleType = "2";
                        break;
                    case GPSActivity.CATEGORY_VEHICLE_HANGGLIDER_RIGID:
                        lt24VehicleType = "4";
                        break;
                }


                // The privacy setting is stored as an int and sent to StartTracking as its decimal
                // string.
                int lt24Privacy = Settings_LiveTrackingActivity.readSettingInt(getApplicationContext(), "key_lt24_privacy", Settings_LiveTrackingActivity.DEFAULT_SETTING_LT24_PRIVACY);

                int[] code = new int[1];
                String[] error = new String[1];
                boolean res = lt24.StartTracking(lt24VehicleType, glider, String.valueOf(lt24Privacy), cloudConstants.LT24_PROFILE_ID_APP_DEFINED, code, error);

                if (res) {
                    updateStatusLiveTrack24(RunningLoggerActivity.LIVETRACK24_STATUS_READY);
                } else {
                    updateStatusLiveTrack24(RunningLoggerActivity.LIVETRACK24_STATUS_BAD_CONNECTION);
                }

                Functions.LogF("LT24", "START result:" + res + " Code:" + code[0] + " Errors:" + error[0]);
            } else {
                Functions.LogF("LT24", "Cant start, not logged in!");
                updateStatusLiveTrack24(RunningLoggerActivity.LIVETRACK24_STATUS_LOGIN_FAILED);
            }
            // Cleared only after the network call returns, so retries and takeoff checks do not
            // launch a second start meanwhile.
            running = false;

            return null;

        }

    }

}
