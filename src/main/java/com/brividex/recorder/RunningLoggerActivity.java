/*
 * Shows a flight recording while it runs. It starts the GPSLogger service with pilot and aircraft
 * settings taken from the launching intent, then updates the screen from local broadcasts:
 * position, timer, GPS status, battery, flight filename and live-tracking status. A world map view
 * draws a red dot at the last position, given as fractions of the map. Static fields keep the
 * settings, position, service intent and start time when the screen is recreated. The screen
 * closes through the finish button or a dialog. A camera button saves photos into a public album,
 * and the photo is either sent to the media scanner or deleted.
 */
package com.brividex.recorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.brividex.cloud.cloudConstants;
import com.brividex.nuilibs.Functions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class RunningLoggerActivity extends ActionBarActivity {

	/**
	 * Status codes carried in the "livetrack24.status" extra. setStatusLiveTrack24 maps each one
	 * to a text and an indicator colour, and any unknown value is shown as an error.
	 */
	public static final int LIVETRACK24_STATUS_ERROR = -1;
	public static final int LIVETRACK24_STATUS_READY = 0;
	public static final int LIVETRACK24_STATUS_TRACKING = 1;
	public static final int LIVETRACK24_STATUS_STARTING = 2;
	public static final int LIVETRACK24_STATUS_LOGIN_FAILED = 3;
	public static final int LIVETRACK24_STATUS_BAD_CONNECTION = 4;
	BroadcastReceiver mReceiver;
	LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * A non-null value means this screen has started the GPSLogger service. Because the field is
	 * static it outlives recreation, so after a rotation onResume does not start a second service.
	 */
	private static Intent gpsLoger;
	Button btnFinishFlight;
	ImageButton btnCamera;
	TextView tvDuration, tvFlightsRecorded, tvRec, tvDurStat, tvPilotName,
			tvGliderType, tvRegistration, tvContestNumber,
			tvRegistrationLabel, tvContestNumberLabel, tvLiveTrack24,
			tvLiveTrack24Label, tvGlidernet, tvGlidernetLabel;
	WorldView ww;
	LinearLayout llWorld;
	ImageView ivLT24, ivGlidernet;
	private File albumFile = null;
	private static final int CAMERA_REQUEST = 100;
	private static final String ALBUM_NAME = "Recorder";
	private static String tempImagePath;
	/**
	 * Set true by startGPSLogging and cleared by stopGPSLogging. onResume reads it to decide
	 * whether to refresh the status text.
	 */
	private Boolean waitingForFix; // Set when we are waiting for a GPS fix message
	/**
	 * Last GPS status received from the service. setGpsStatus shows it as "GPS ok" or "waiting for
	 * fix".
	 */
	boolean gps_status = false;
	/**
	 * Once set, a later flight-filename broadcast no longer opens the flight list and finishes.
	 * The battery dialog's OK button does that instead.
	 */
	boolean because_battery = false;
	/**
	 * Position as fractions of the map. The start value -10 is multiplied by the map size in
	 * onDraw, which puts the dot far off the top-left of the canvas, so no dot shows before the
	 * first fix.
	 */
	static double x = -10, y = -10;
	int flights_recorded = 0;
	/**
	 * Recording settings are filled by setConfigurationData or restored in onCreate.
	 * startGPSLogging copies them into the service intent.
	 */
	static int _category;
	static String _pilot_name = "";
	static String _glider_type = "";
	static String _registration = "";
	static String _contest_number = "";
	/**
	 * Default of 3. It is sent to the service as "fixTime" after adding one.
	 */
	static int _log_interval = 3;
	static boolean _lt24_enabled, _glidernet_enabled;
	/**
	 * Wall-clock milliseconds at which the screen was first opened. The finish button uses it to
	 * group the recording length.
	 */
	static long start_time;

	/**
	 * Each action is added to the receiver's filter in onCreate. The senders must use the same
	 * strings for their broadcasts to arrive here.
	 */
	static final String ACTION_GPS_UPDATE = "com.brividex.gps.gps.UPDATE";
	static final String ACTION_TIMER_STOP = "com.brividex.gps.timer.STOP";
	static final String ACTION_TIMER_UPDATE = "com.brividex.gps.timer.UPDATE";
	static final String ACTION_BATTERY_TO_LOW = "com.brividex.gps.battery.TO_LOW";
	static final String ACTION_FLIGHT_FILENAME = "com.brividex.gps.flight.filename";
	static final String ACTION_GPS_STATUS_UPDATE = "com.brividex.gps.status.UPDATE";
	static final String ACTION_LIVETRACK24_STATUS = "com.brividex.gps.livetrack24.status";

	static {
		// Loads the native library "recorder" when the class is first loaded. If the library
		// cannot be found, this throws UnsatisfiedLinkError.
		System.loadLibrary("recorder");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.running_logger);
		// LocalBroadcastManager delivers on the main thread, so the receiver can update views
		// directly.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A null action becomes an empty string, so the equals checks below never throw
				// and no branch matches.
				String action = intent.getAction() == null ? "" : intent.getAction();

				if (action.equals(ACTION_GPS_UPDATE)) {
					// The new position is stored in the static fields, and invalidate makes
					// WorldView redraw the dot at the new place.
					x = intent.getExtras().getDouble("point.location.x");
					y = intent.getExtras().getDouble("point.location.y");
					ww.invalidate();
				} else if (action.equals(ACTION_TIMER_UPDATE)) {
					// The UTC zone makes the elapsed milliseconds print as a duration with no
					// local offset. For example, 3,725,000 ms prints as 01:02:05. HH wraps after
					// 24 hours.
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					tvDuration.setText(sdf
							.format(intent.getLongExtra("time", 0)));
					flights_recorded = intent.getIntExtra("flights.recorded", 0);
					// Adds one because the flight in progress is not yet counted. On TIMER_STOP
					// the raw count is shown.
					tvFlightsRecorded.setText(String
							.valueOf(flights_recorded + 1));
					tvRec.setText(getString(R.string.RecordingFlight));
					tvDurStat.setText(getString(R.string.Duration) + ":");
				} else if (action.equals(ACTION_TIMER_STOP)) {
					// When the timer stops, the duration field goes back to showing the GPS
					// status.
					setGpsStatus();
					flights_recorded = intent.getIntExtra("flights.recorded", 0);
					tvFlightsRecorded.setText(String.valueOf(flights_recorded));
					tvRec.setText(getString(R.string.FlightsRecorded));
					tvDurStat.setText(getString(R.string.Status));
				} else if (action.equals(ACTION_BATTERY_TO_LOW)) {
					// The flag must be set before endLoggingServiceBattery, so the
					// ACTION_FLIGHT_FILENAME broadcast that follows leaves the flight list to the
					// battery dialog rather than opening it and finishing.
					because_battery = true;
					endLoggingServiceBattery();
				} else if (action.equals(ACTION_FLIGHT_FILENAME)) {
					// Without a battery stop, this opens the flight list (if it has entries) and
					// closes the screen.
					if (!because_battery) {
						startShowActivity();	
						finish();
					}
				} else if (action.equals(ACTION_GPS_STATUS_UPDATE)) {
					gps_status = intent.getBooleanExtra("gps.status", false);
					// While flying, the duration field shows the timer, so the status text is not
					// written over it.
					boolean are_we_flying = intent.getBooleanExtra("gps.are.we.flying", false);
					if (!are_we_flying)
						setGpsStatus();
				} else if (action.equals(ACTION_LIVETRACK24_STATUS)) {
					// A missing extra is treated as an error status.
					int status = intent.getIntExtra("livetrack24.status", LIVETRACK24_STATUS_ERROR);
					setStatusLiveTrack24(status);
				}
			}
		};

		// The field is a Boolean object. It must be assigned before stopGPSLogging or onResume
		// unbox it.
		waitingForFix = false;

		// Resets the static position so a new screen shows no dot until the first position
		// broadcast arrives.
		x = -10;
		y = -10;
		btnFinishFlight = (Button) findViewById(R.id.buttonFinishFlight);
		btnCamera = (ImageButton) findViewById(R.id.btnCamera);
		tvDuration = (TextView) findViewById(R.id.TextViewDuration);
		tvPilotName = (TextView) findViewById(R.id.tvRecordingPilot);
		tvGliderType = (TextView) findViewById(R.id.tvRecordingGlider);
		tvRegistration = (TextView) findViewById(R.id.tvRecordingRegistration);
		tvContestNumber = (TextView) findViewById(R.id.tvRecordingContestNumber);
		tvFlightsRecorded = (TextView) findViewById(R.id.TextViewFlightsRecorded);
		tvRec = (TextView) findViewById(R.id.tvRecordingRecorded);
		tvDurStat = (TextView) findViewById(R.id.tvDurationStatus);
		tvRegistrationLabel = (TextView) findViewById(R.id.tvRecordingRegistrationLabel);
		tvContestNumberLabel = (TextView) findViewById(R.id.tvRecordingContestNumberLabel);
		tvLiveTrack24 = (TextView) findViewById(R.id.tvRecordingLiveTrack24);
		ivLT24 = (ImageView) findViewById(R.id.ivRecordingLiveTrack24);
		tvLiveTrack24Label = (TextView) findViewById(R.id.tvRecordingLiveTrack24Label);
		tvGlidernet = (TextView) findViewById(R.id.tvRecordingGlidernet);
		ivGlidernet = (ImageView) findViewById(R.id.ivRecordingGlidernet);
		tvGlidernetLabel = (TextView) findViewById(R.id.tvRecordingGlidernetLabel);

		// Shows the yellow "starting" state before any status broadcast. This call also shows the
		// no-internet toast when there is no connection.
		setStatusLiveTrack24(LIVETRACK24_STATUS_STARTING);

		// On recreation the texts come from the bundle and the settings go back into the statics.
		// When the service is still running, onResume skips setConfigurationData, so these
		// restored values are what stay on screen.
		if (savedInstanceState != null) {

			tvDuration.setText(savedInstanceState.getString("restore_duration"));
			tvFlightsRecorded.setText(savedInstanceState.getString("restore_f_recorded"));
			tvRec.setText(savedInstanceState.getString("restore_rec"));
			tvDurStat.setText(savedInstanceState.getString("restore_dur_stat"));
			tvPilotName.setText(savedInstanceState.getString("restore_pilot"));
			_category = savedInstanceState.getInt("restore_category");
			tvGliderType.setText(savedInstanceState.getString("restore_glider"));
			tvRegistration.setText(savedInstanceState.getString("restore_reg"));
			tvContestNumber.setText(savedInstanceState.getString("restore_cn"));
			_log_interval = savedInstanceState.getInt("restore_interval");
			_lt24_enabled = savedInstanceState.getBoolean("restore_lt24_enabled");
			_glidernet_enabled = savedInstanceState.getBoolean("restore_glidernet_enabled");

			hideOtherData();
		}

		btnCamera.setOnClickListener(onCameraClick);
		// Computed once per screen. createTempImageFile sets it to null if the directory cannot be
		// made.
		albumFile = getAlbumFile();

		btnFinishFlight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// doGPS toggles the service. While the service is running, this stops it.
				doGPS();
				// Elapsed seconds since the screen was opened: 600 s is 10 min and 18000 s is 5 h.
				long total_time = (System.currentTimeMillis() - start_time) / 1000;
				String event_name;
				// Example: 900 s is more than 600 and at most 18000, so the "< 5h" event is
				// chosen.
				if (total_time <= 600)
					event_name = "Stop recording(time < 10min)";
				else if (total_time <= 18000)
					event_name = "Stop recording(time < 5h)";
				else 
					event_name = "Stop recording(time > 5h)";
				
				// Logs the length group as an analytics custom event, then closes the screen.
				Answers.getInstance().logCustom(new CustomEvent(event_name));
				finish();
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GPS_UPDATE);
		filter.addAction(ACTION_TIMER_UPDATE);
		filter.addAction(ACTION_TIMER_STOP);
		filter.addAction(ACTION_BATTERY_TO_LOW);
		filter.addAction(ACTION_FLIGHT_FILENAME);
		filter.addAction(ACTION_GPS_STATUS_UPDATE);
		filter.addAction(ACTION_LIVETRACK24_STATUS);

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Registered here and unregistered in onDestroy, so broadcasts keep arriving while the
		// screen is stopped in the background.
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);

		llWorld = (LinearLayout) findViewById(R.id.linLayWorld);
		ww = new WorldView(this);
		llWorld.addView(ww);
		// start_time is static and kept when the screen is recreated, e.g. after a rotation.
		if (savedInstanceState == null)
			start_time = System.currentTimeMillis();
	}
	
	/**
	 * Draws the world bitmap centred in the view. If the bitmap is larger than the view's shorter
	 * side, it is scaled into a square of that side; otherwise it is drawn at natural size. The
	 * position dot is placed by scaling x and y by the drawn map size.
	 */
	static public class WorldView extends View {

		Bitmap backGround;
		Paint mPointPaint = new Paint();
		Rect clipBounds, src, dst;
		int plusLeft, plusTop;
		float dx, dy;

		public WorldView(Context context) {
			super(context);
			mPointPaint.setAntiAlias(true);
			mPointPaint.setFilterBitmap(true);
			mPointPaint.setStyle(Paint.Style.STROKE);
			mPointPaint.setStrokeWidth(15);
			mPointPaint.setStrokeCap(Paint.Cap.ROUND);
			// This later setStyle overrides STROKE, so the dot is drawn filled in red. The same
			// paint filters the bitmap when it is scaled.
			mPointPaint.setStyle(Paint.Style.FILL);
			mPointPaint.setColor(Color.RED);
			clipBounds = new Rect();
			src = new Rect();
			dst = new Rect();
			plusLeft = 0;
			plusTop = 0;
			dx = 0;
			dy = 0;
			// Decoded once per view and reused on every draw.
			backGround = BitmapFactory.decodeResource(getResources(), R.drawable.world);
		}
		
		@Override
		public void onDraw(Canvas canvas) {

			super.onDraw(canvas);

			// getClipBounds returns false when the clip is empty, and then nothing is drawn.
			if (canvas.getClipBounds(clipBounds)) {

				// size is the shorter side of the visible area.
				int size = clipBounds.width();

				if (size > clipBounds.height())
					size = clipBounds.height();

				// Example: a 1080×1500 view with a 2048×2048 bitmap gives size 1080, plusLeft 0
				// and plusTop 210. With x = y = 0.5, the dot lands at (540, 750).
				if (size < backGround.getHeight() || size < backGround.getWidth()) {
					plusLeft = (clipBounds.width() - size) / 2;
					plusTop = (clipBounds.height() - size) / 2;
					src.left = 0;
					src.top = 0;
					src.right = backGround.getWidth();
					src.bottom = backGround.getHeight();
					dst.left = plusLeft;
					dst.top = plusTop;
					dst.right = plusLeft + size;
					dst.bottom = plusTop + size;
					canvas.drawBitmap(backGround, src, dst, mPointPaint);
					dx = (float) (x * size);
					dy = (float) (y * size);
				} else {
					// The bitmap fits, so it is centred at its own size, and the fractions are
					// scaled by its width and height.
					plusLeft = (clipBounds.width() - backGround.getWidth()) / 2;
					plusTop = (clipBounds.height() - backGround.getHeight()) / 2;
					canvas.drawBitmap(backGround, plusLeft, plusTop, mPointPaint);
					dx = (float) (backGround.getWidth() * x);
					dy = (float) (backGround.getHeight() * y);
				}
				// The circle has a 7 px radius and is shifted by the same offsets as the map.
				canvas.drawCircle(dx + plusLeft, dy + plusTop, 7, mPointPaint);
			}
		}
	}

	/**
	 * Sets the live-tracking text and indicator image for a status code. The indicator is green
	 * for ready or tracking, yellow for starting or bad connection, and red otherwise. Every call
	 * also checks the network and shows a toast when there is no connection.
	 */
	void setStatusLiveTrack24 (int status) {
		int drawable;
		switch(status) {
	        case LIVETRACK24_STATUS_TRACKING:
	        	tvLiveTrack24.setText(getString(R.string.Tracking));
	        	drawable = R.drawable.ic_lt24_indicator_green;
	        	break;
	        case LIVETRACK24_STATUS_READY:
	        	tvLiveTrack24.setText(getString(R.string.Ready));
	        	drawable = R.drawable.ic_lt24_indicator_green;
	        	break;
	        case LIVETRACK24_STATUS_STARTING:
	        	tvLiveTrack24.setText(getString(R.string.Starting) + "...");
	        	drawable = R.drawable.ic_lt24_indicator_yellow;
	        	break;
	        case LIVETRACK24_STATUS_LOGIN_FAILED:
	        	tvLiveTrack24.setText(getString(R.string.LoginFailed));
	        	drawable = R.drawable.ic_lt24_indicator_red;
	        	break;
	        case LIVETRACK24_STATUS_BAD_CONNECTION:
	        	tvLiveTrack24.setText(getString(R.string.BadConnection));
	        	drawable = R.drawable.ic_lt24_indicator_yellow;
	        	break;
	        case LIVETRACK24_STATUS_ERROR:
	        default: 
	        	tvLiveTrack24.setText(getString(R.string.Error));
	        	drawable = R.drawable.ic_lt24_indicator_red;
	        	break;
		}
		if (Functions.checkNet(this) == cloudConstants.CONNECTIONTYPE_NONE)
			Toast.makeText(this, getString(R.string.NoInternetConnection), Toast.LENGTH_LONG).show();
		
		ivLT24.setImageResource(drawable);
	}
	
	@Override
	protected void onStart () {
		// The up button is hidden. With onBackPressed empty, the screen can only be left through
		// the finish button or a dialog.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		super.onStart();
	}

	// If the gps service is not running, check that GPS is enabled and start
	// the service
	private void checkGPSandStart() {
		// Does nothing if the service has already been started.
		if (gpsLoger == null) {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!gpsEnabled) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
								getString(R.string.GPSOffDialogText))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.Settings) + "...",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										// After returning from settings, onResume runs
										// checkGPSandStart again and re-checks the provider.
										startActivity(new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS));
									}
								})
						.setNegativeButton(getString(R.string.Cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										// With no service started, this only clears waitingForFix
										// before the screen closes.
										stopGPSLogging();
										dialog.cancel();
										finish();
									}
								});
				final AlertDialog alert = builder.create();
				alert.show();
			} else {
				// The settings must be loaded first, because startGPSLogging copies the static
				// fields into the service intent.
				setConfigurationData();
				doGPS();
			}
		}
	}

	public void startShowActivity() {
		// Opens the flight list only when the logger's static list has entries.
		if ( GPSLogger.flights_to_show.size() > 0) {
			Intent i = new Intent(this, ShowFlightsActivity.class);
			startActivity(i);
		}
	}

	public void endLoggingServiceBattery() {
		// Stops the service first, then waits for OK before opening the flight list and closing
		// the screen.
		stopGPSLogging();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.PhoneBatteryDialogText))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								startShowActivity();
								finish();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Copies the launching intent's extras into the statics and shows them. It falls back to
	 * interval 3 and both tracking flags false when those extras are missing.
	 */
	private void setConfigurationData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				_pilot_name = extras.getString("extra_pilot_name");
				_category = extras.getInt("extra_category", 0);
				_glider_type = extras.getString("extra_glider_type");
				_registration = extras.getString("extra_registration");
				_contest_number = extras.getString("extra_contest_number");
				_log_interval = extras.getInt("extra_log_interval", 3);
				_lt24_enabled = extras.getBoolean("extra_lt_24_enabled", false);
				_glidernet_enabled = extras.getBoolean("extra_glidernet_enabled", false);
			}
		}
		tvPilotName.setText(_pilot_name);
		tvGliderType.setText(_glider_type);
		tvRegistration.setText(_registration);
		tvContestNumber.setText(_contest_number);

		hideOtherData();
	}

	/**
	 * Registration and contest number are shown only for the glider category. The live-tracking
	 * and glidernet rows follow their enabled flags.
	 */
	private void hideOtherData() {
		int vis;
		if (_category == GPSActivity.CATEGORY_VEHICLE_GLIDER)
			vis = View.VISIBLE;
		else
			vis = View.GONE;
		tvRegistration.setVisibility(vis);
		tvRegistrationLabel.setVisibility(vis);
		tvContestNumber.setVisibility(vis);
		tvContestNumberLabel.setVisibility(vis);

		if (_lt24_enabled)
			vis = View.VISIBLE;
		else
			vis = View.GONE;
		tvLiveTrack24.setVisibility(vis);
		ivLT24.setVisibility(vis);
		tvLiveTrack24Label.setVisibility(vis);

		if (_glidernet_enabled)
			vis = View.VISIBLE;
		else
			vis = View.GONE;
		tvGlidernet.setVisibility(vis);
		ivGlidernet.setVisibility(vis);
		tvGlidernetLabel.setVisibility(vis);
	}

	/**
	 * Saves the visible texts and settings. The position and start time are static and are not
	 * saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("restore_duration", tvDuration.getText().toString());
		outState.putString("restore_f_recorded", tvFlightsRecorded.getText().toString());
		outState.putString("restore_rec", tvRec.getText().toString());
		outState.putString("restore_dur_stat", tvDurStat.getText().toString());
		outState.putString("restore_pilot", tvPilotName.getText().toString());
		outState.putString("restore_glider", tvGliderType.getText().toString());
		outState.putString("restore_reg", tvRegistration.getText().toString());
		outState.putString("restore_cn", tvContestNumber.getText().toString());
		outState.putInt("restore_interval", _log_interval);
		outState.putInt("restore_category", _category);
		outState.putBoolean("restore_lt24_enabled", _lt24_enabled);
		outState.putBoolean("restore_glidernet_enabled", _glidernet_enabled);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The first resume after onCreate starts the service. Later resumes only refresh the
		// status text.
		if (gpsLoger == null) {
			checkGPSandStart();
		} else {
			// Check whether the GPS has a fix:
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// If there is no location, refresh the GPS status text
			if ((gpsLoger != null) && (loc == null || waitingForFix) ) {
				showGpsStatus();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}

	/**
	 * Back presses are ignored.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Starts the service when none is recorded as running, and stops it otherwise.
	 */
	private void doGPS() {
		if (gpsLoger == null) {
			startGPSLogging();
		} else {
			stopGPSLogging();
		}
	}

	private void startGPSLogging() {

		// Marks that the screen is waiting for a fix until the service is stopped.
		waitingForFix = true;
		gpsLoger = new Intent(this, GPSLogger.class);
		gpsLoger.putExtra("pilot", _pilot_name);
		gpsLoger.putExtra("category", _category);
		gpsLoger.putExtra("glider", _glider_type);
		gpsLoger.putExtra("contest", _contest_number);
		gpsLoger.putExtra("registration", _registration);
		// Sends the interval plus one. With the default of 3, the service receives 4.
		gpsLoger.putExtra("fixTime", _log_interval + 1);
		gpsLoger.putExtra("lt24Enabled", _lt24_enabled);
		gpsLoger.putExtra("glidernetEnabled", _glidernet_enabled);
		startService(gpsLoger);
		// gps_status stays false until the first status broadcast arrives, so this usually shows
		// "waiting for fix".
		showGpsStatus();
	}

	private void stopGPSLogging() {
		if (waitingForFix) {
			waitingForFix = false;
		}
		// Safe to call when no service was started: only the flag is cleared.
		if (gpsLoger != null) {
			stopService(gpsLoger);
			gpsLoger = null;
		}
	}

	// Shows the current GPS status in the duration field.
	private void showGpsStatus() {

		setGpsStatus();
	}

	/**
	 * Writes the GPS status into the duration field, which the timer broadcasts later overwrite.
	 */
	private void setGpsStatus() {
		if (gps_status)
			tvDuration.setText(getString(R.string.GPSok));
		else
			tvDuration.setText(R.string.WaitingFix);
	}

	// Menu Code

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate menu from XML resource
		getMenuInflater().inflate(R.menu.main, menu);
		// Settings and feedback appear in the action bar only when there is room.
		MenuItemCompat.setShowAsAction( menu.findItem(R.id.menu_settings), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		MenuItemCompat.setShowAsAction( menu.findItem(R.id.menu_feedback), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	// Menu Item Click Listener
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Both cases fall through to the superclass call, and its result is returned.
		switch (item.getItemId()) {
		case R.id.menu_settings:
			Intent i = new Intent(this, SettingsActivity.class);
			// Passes the live-tracking flag to the settings screen under the lock key.
			i.putExtra("settings_lock_live_tracking", _lt24_enabled);
			startActivity(i);
			break;
		case R.id.menu_feedback:
			Functions.openLinkInBrowser(this, "http://www.vendor.example/recorder-for-android-feedback/");
		}

		return super.onOptionsItemSelected(item);
	}

	// CAMERA
	View.OnClickListener onCameraClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startCamera();
		}
	};

	/**
	 * Uses the public Pictures directory with a "Recorder" subfolder on API 8 and above. On older
	 * versions it uses the dcim folder on external storage.
	 */
	@SuppressLint("NewApi")
	public File getAlbumFile() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			return new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					ALBUM_NAME);
		} else {
			return new File(Environment.getExternalStorageDirectory().toString() + "/dcim" + "/" + ALBUM_NAME);
		}
	}

	public boolean isCameraAvailable(Context context) {
		PackageManager pm = context.getPackageManager();
		// True when at least one activity can handle an image-capture intent.
		return pm.queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/**
	 * Keeps the photo path in a static field so onActivityResult can scan or delete it. Nothing is
	 * launched if the file could not be created.
	 */
	private void startCamera() {
		if (isCameraAvailable(this)) {
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File photoFile = createTempImageFile();
			if (photoFile != null) {
				tempImagePath = photoFile.getAbsolutePath();
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(i, CAMERA_REQUEST);
			}
		} else {
			Toast.makeText(this, "No camera hardware found!", Toast.LENGTH_SHORT).show();
		}
	}

	private File createTempImageFile() {
		File photoFile = null;
		try {
			// The timestamp uses the device's local time.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String imageFileName = "IMG_" + timeStamp;

			String storageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(storageState)) {
				// Keeps the album if it is null, was just created, or already exists. Otherwise it
				// shows a toast and clears albumFile.
				if (!(albumFile == null || albumFile.mkdirs() || albumFile.exists())) {
					Toast.makeText(this, "Error. Can't make Album directory", Toast.LENGTH_LONG).show();
					albumFile = null;
				}
			} else {
				Toast.makeText(this, "Error. External storage not mounted!", Toast.LENGTH_LONG).show();
			}

			File newFile = new File(albumFile + "/" + imageFileName + ".jpg");
			// If a file with the same name exists from the same second, the current milliseconds
			// are added in parentheses.
			if (newFile.exists()) {
				newFile = new File (albumFile + "/" + imageFileName + "(" + String.valueOf(System.currentTimeMillis()) + ")" + ".jpg");
			}

			// Creates an empty placeholder file. On IOException the stack trace is printed and
			// null is returned.
			newFile.createNewFile();
			photoFile = newFile;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return photoFile;
	}

	private void saveImageToGallery() {

		// Asks the media scanner to add the saved photo to the gallery.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(tempImagePath);
		Uri contentUri = Uri.fromFile(f);
		intent.setData(contentUri);
		sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_REQUEST) {
			// On success the photo is scanned. On cancel or failure the empty placeholder is
			// deleted. Either way the path is cleared.
			if (resultCode == RESULT_OK) {
				if (tempImagePath != null) {
					saveImageToGallery();
					tempImagePath = null;
				}
			} else {
				if (tempImagePath != null) {
					new File(tempImagePath).delete();
					tempImagePath = null;
				}
			}
		}
	}
}
