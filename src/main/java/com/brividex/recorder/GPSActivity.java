/*
 * Drives the recorder's main setup screen. It edits pilot and aircraft details, the fix interval
 * and two live-tracking toggles, saves them to the "default" SharedPreferences on pause and
 * restores them on resume. Values pass through static fields: saveConfiguration refreshes them
 * from the widgets, and onStartClick then copies them into the Intent extras for
 * RunningLoggerActivity. At creation the activity starts and binds CloudService; once bound, it
 * registers its own Messenger and may ask the service to start an automatic upload. Two static
 * helpers report the network type and store login details for offline use.
 */
package com.brividex.recorder;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brividex.cloud.CJAccount;
import com.brividex.cloud.cloudConstants;
import com.brividex.nuilibs.CloudHandler;
import com.brividex.nuilibs.Functions;
import com.brividex.nuilibs.livetracking.Settings_GlidernetActivity;
import com.brividex.nuilibs.livetracking.Settings_LiveTrackingActivity;

public class GPSActivity extends ActionBarActivity {
	/**
	 * Receives messages from CloudService and is handed over as replyTo when the connection is
	 * made; IncomingHandler ignores every message it gets.
	 */
	final Messenger mMessengerFromService = new Messenger(
			new IncomingHandler());
	/**
	 * Stays null until onServiceConnected runs, so nothing may send to the service before the
	 * binding completes.
	 */
	Messenger mToService = null;
	Intent mServiceIntent;

	/**
	 * Extra keys read by RunningLoggerActivity; each carries the static field of the same meaning
	 * as it stood after saveConfiguration.
	 */
	public static final String EXTRA_PILOT_NAME = "extra_pilot_name";
	public static final String EXTRA_CATEGORY = "extra_category";
	public static final String EXTRA_GLIDER_TYPE = "extra_glider_type";
	public static final String EXTRA_REGISTRATION = "extra_registration";
	public static final String EXTRA_CONTEST_NUMBER = "extra_contest_number";
	public static final String EXTRA_LOG_INTERVAL = "extra_log_interval";
	public static final String EXTRA_LT24_ENABLED = "extra_lt_24_enabled";
	public static final String EXTRA_GLIDERNET_ENABLED = "extra_glidernet_enabled";

	public static final String FEEDBACK_LINK = "http://www.vendor.example/recorder-for-android-feedback/";

	/**
	 * These match spinner positions, because onItemSelected stores the position itself as
	 * _category; only position 0 (glider) shows registration and contest number.
	 */
	public static final int CATEGORY_VEHICLE_GLIDER = 0;
	public static final int CATEGORY_VEHICLE_PARAGLIDER = 1;
	public static final int CATEGORY_VEHICLE_HANGGLIDER_FLEX = 2;
	public static final int CATEGORY_VEHICLE_HANGGLIDER_RIGID = 3;

	/**
	 * Static, so the last values outlive a single instance of this activity within the process;
	 * saveConfiguration overwrites them from the widgets.
	 */
	static String pilot_name = "";
	static int _category = 0;
	static String glider_type = "";
	static String registration = "";
	static String contest_number = "";
	/**
	 * Holds the raw seek bar progress, not the seconds shown in tvInterval.
	 */
	static int _log_interval = 1;

	/**
	 * Set only by the check box listeners, which fire when setChecked or a tap actually changes
	 * the box state.
	 */
	static boolean _lt24Enabled = false;
	static boolean _glidernetEnabled = false;

	TextView tvDevCloud;

	EditText etPilot;
	EditText etGlider;
	LinearLayout llReg, llCN;
	EditText etReg;
	EditText etCn;
	Spinner spnType;
	SeekBar sbInterval;
	TextView tvInterval;
	Button btnStartLogging;
	Button btnLogbook;

	LinearLayout llLT24;
	ImageButton ibLT24Settings;
	CheckBox cbLT24;

	ImageButton ibGlidernetSettings;
	CheckBox cbGlidernet;
	LinearLayout llGlidernet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		etPilot = (EditText) findViewById(R.id.ePilot);
		etGlider = (EditText) findViewById(R.id.eGlider);
		etReg = (EditText) findViewById(R.id.eRegistration);
		etCn = (EditText) findViewById(R.id.eContest);
		tvDevCloud = (TextView) findViewById(R.id.textViewDevCloud);
		llReg = (LinearLayout) findViewById(R.id.llRegistrationLabel);
		llCN = (LinearLayout) findViewById(R.id.llContestNumberLabel);
		spnType = (Spinner) findViewById(R.id.spnCategory);
		sbInterval = (SeekBar) findViewById(R.id.sbTime);
		tvInterval = (TextView) findViewById(R.id.lLogTime);
		btnStartLogging = (Button) findViewById(R.id.btnStartLogging);
		btnLogbook = (Button) findViewById(R.id.btnLogbook);
		llLT24 = (LinearLayout) findViewById(R.id.llMainLiveTracking);
		ibLT24Settings = (ImageButton) findViewById(R.id.ibMainLiveTrackingSettings);
		cbLT24 = (CheckBox) findViewById(R.id.cbMainLiveTracking);

		ibGlidernetSettings = (ImageButton) findViewById(R.id.ibMainLiveGlidernetSettings);
		cbGlidernet = (CheckBox) findViewById(R.id.cbMainGlidernet);
		llGlidernet = (LinearLayout) findViewById(R.id.llMainGlidernet);

		// One filter instance serves all four fields; it keeps no state of its own between calls.
		etPilot.setFilters(new InputFilter[] { etInputFilter });
		etGlider.setFilters(new InputFilter[] { etInputFilter });
		etReg.setFilters(new InputFilter[] { etInputFilter });
		etCn.setFilters(new InputFilter[] { etInputFilter });
		spnType.setOnItemSelectedListener(oisl);
		sbInterval.setOnSeekBarChangeListener(osbcl);
		btnStartLogging.setOnClickListener(onStartClick);
		btnLogbook.setOnClickListener(onLogbookClick);
		llLT24.setOnClickListener(onLT24Click);
		ibLT24Settings.setOnClickListener(onLT24SettingsClick);
		cbLT24.setOnCheckedChangeListener(occl);
		// Starts unchecked; onResume sets the restored state afterwards.
		cbLT24.setChecked(false);

		llGlidernet.setOnClickListener(onGlidernetClick);
		ibGlidernetSettings.setOnClickListener(onGlidernetSettingsClick);
		cbGlidernet.setOnCheckedChangeListener(occlGlidernet);
		cbGlidernet.setChecked(false);

		// The service is started before it is bound, so unbinding in onDestroy does not by itself
		// stop it.
		mServiceIntent = new Intent(this, CloudService.class);
		startService(mServiceIntent);
		// The connection arrives later, asynchronously, in mConnection, and that is where the
		// upload check runs.
		bindService(mServiceIntent, mConnection, BIND_AUTO_CREATE);
		// Automatically upload all files at program start
		// if auto upload is enabled
	}

	View.OnClickListener onLT24Click = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Toggling is allowed only with a valid LiveTrack24 account; without one, a dialog
			// offers to open the live tracking settings.
			if (Settings_LiveTrackingActivity.haveValidLT24Account(GPSActivity.this))
				cbLT24.setChecked(!cbLT24.isChecked());
			else {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						GPSActivity.this);
				builder.setTitle("LiveTrack24");
				builder.setMessage(getString(R.string.NoAccountSet));
				builder.setPositiveButton(R.string.Settings,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(GPSActivity.this,
										Settings_LiveTrackingActivity.class));
							}
						});
				// Cancel only closes the dialog and leaves the box unchanged.
				builder.setNegativeButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	};
	CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Updates only the static flag; it reaches preferences at the next saveConfiguration.
			_lt24Enabled = isChecked;
		}
	};
	View.OnClickListener onLT24SettingsClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			startActivity(new Intent(GPSActivity.this,
					Settings_LiveTrackingActivity.class));
		}
	};
	View.OnClickListener onGlidernetClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Unlike LiveTrack24, Glidernet toggles without any account check.
			cbGlidernet.setChecked(!cbGlidernet.isChecked());
		}
	};
	CompoundButton.OnCheckedChangeListener occlGlidernet = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			_glidernetEnabled = isChecked;
		}
	};
	View.OnClickListener onGlidernetSettingsClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			startActivity(new Intent(GPSActivity.this,
					Settings_GlidernetActivity.class));
		}
	};

	View.OnClickListener onStartClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Saving first refreshes the static fields from the widgets, so the extras below carry
			// what is on screen.
			saveConfiguration();
			Intent start = new Intent(GPSActivity.this,
					RunningLoggerActivity.class);
			start.putExtra(EXTRA_PILOT_NAME, pilot_name);
			start.putExtra(EXTRA_CATEGORY, _category);
			start.putExtra(EXTRA_GLIDER_TYPE, glider_type);
			start.putExtra(EXTRA_REGISTRATION, registration);
			start.putExtra(EXTRA_CONTEST_NUMBER, contest_number);
			start.putExtra(EXTRA_LOG_INTERVAL, _log_interval);
			start.putExtra(EXTRA_LT24_ENABLED, _lt24Enabled);
			start.putExtra(EXTRA_GLIDERNET_ENABLED, _glidernetEnabled);
			startActivity(start);
		}
	};
	View.OnClickListener onLogbookClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			Intent logbook = new Intent(GPSActivity.this, LogbookActivity.class);

			startActivity(logbook);
		}
	};

	SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The label shows progress plus one, so progress 0 reads "1s" and progress 3 reads
			// "4s".
			tvInterval
					.setText(Integer.toString((progress + 1)) + "s");
		}
	};

	InputFilter etInputFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Only the inserted range source[start, end) is checked. One bad character rejects the
			// whole insertion by returning an empty string, while null keeps it unchanged. Pasting
			// "ab$c", for example, inserts nothing and shows the toast once.
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				boolean bad = false;
				// disallow control characters, '~' and anything above it
				if (c < 32 || c >= '~')
					bad = true;
				// disallow special characters
				if (c == '$' || c == '*' || c == '!' || c == '\\' || c == '^')
					bad = true;
				if (bad) {
					Toast.makeText(GPSActivity.this, getString(R.string.OnlyAscii),
							Toast.LENGTH_SHORT).show();
					return "";
				}
			}

			return null;
		}
	};

	AdapterView.OnItemSelectedListener oisl = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {
			// The spinner order must match the CATEGORY_ constants, since the position is saved
			// and passed on as the category.
			_category = position;
			// Registration and contest number fields and labels are visible only for gliders;
			// every other category hides them with GONE.
			int visibility = View.GONE;
			if (position == CATEGORY_VEHICLE_GLIDER)
				visibility = View.VISIBLE;
			etReg.setVisibility(visibility);
			etCn.setVisibility(visibility);
			llReg.setVisibility(visibility);
			llCN.setVisibility(visibility);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Copies the widgets into the static fields, then writes them together with the category and
	 * both tracking flags; commit writes synchronously before returning.
	 */
	private void saveConfiguration() {
		pilot_name = etPilot.getText() != null ? etPilot.getText().toString()
				: "";
		glider_type = etGlider.getText() != null ? etGlider.getText()
				.toString() : "";
		registration = etReg.getText() != null ? etReg.getText().toString()
				: "";
		contest_number = etCn.getText() != null ? etCn.getText().toString()
				: "";
		// Saved as raw progress, one less than the seconds shown; onResume passes it back to
		// setProgress unchanged.
		_log_interval = sbInterval.getProgress();

		SharedPreferences prefs = getSharedPreferences("default", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("pilot", pilot_name);
		edit.putInt("category", _category);
		edit.putString("glider", glider_type);
		edit.putString("contest", contest_number);
		edit.putString("registration", registration);
		edit.putInt("fixTime", _log_interval);
		edit.putBoolean("lt24Enabled", _lt24Enabled);
		edit.putBoolean("glidernetEnabled", _glidernetEnabled);
		edit.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on pause keeps edits even when the user leaves without pressing start.
		saveConfiguration();
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("default", Context.MODE_PRIVATE);
		// With nothing stored, the bar starts at progress 3.
		sbInterval.setProgress(sp.getInt("fixTime", 3));
		boolean lt24Enabled, glidernetEnabled;
		// With no stored pilot, the name comes from the cloud account, but only when logged in and
		// checkNet reports a connection. A joined name of a single space means both parts are
		// empty, so the field is left as it is.
		if (sp.getString("pilot", "").equals("")) {
			if (CloudHandler.loggedIn && Functions.checkNet(this) > cloudConstants.CONNECTIONTYPE_NONE) {
				CJAccount acc = new CJAccount();
				if (CloudHandler.getAccount(acc)) {
					String name = acc.getFirstName() + " " + acc.getLastName();
					if (!name.equals(" "))
						etPilot.setText(name);
				}
			}
		} else
			etPilot.setText(sp.getString("pilot", ""));
		// Stored values win; otherwise category 0 and the default texts for glider, contest number
		// and registration are shown.
		spnType.setSelection(sp.getInt("category", 0));
		etGlider.setText(sp.getString("glider", "Glider Type"));
		etCn.setText(sp.getString("contest", "CU"));
		etReg.setText(sp.getString("registration", "Registration"));
		// LiveTrack24 is re-checked only while a valid account exists, so a removed account leaves
		// the box unchecked even if the stored flag is true.
		lt24Enabled = Settings_LiveTrackingActivity.haveValidLT24Account(this);
		if (lt24Enabled)
			lt24Enabled = sp.getBoolean("lt24Enabled", false);
		cbLT24.setChecked(lt24Enabled);

		glidernetEnabled = sp.getBoolean("glidernetEnabled", false);
		cbGlidernet.setChecked(glidernetEnabled);
		setDevcloudBugsenseAlert();
	}

	/**
	 * Shows tvDevCloud only when the dev cloud is active or bugsense is off; when both hold, the
	 * two notices appear on separate lines.
	 */
	private void setDevcloudBugsenseAlert() {
		boolean bugsense = Functions.isBugsenseEnabled();

		if (CloudHandler.isDev || !bugsense) {
			tvDevCloud.setVisibility(View.VISIBLE);
			String text = "";
			if (!bugsense)
				text = "Bugsense disabled";

			if (CloudHandler.isDev) {
				if (text.length() > 0)
					text = text + "\n";
				text = text + getString(R.string.DevCloud);
			}
			tvDevCloud.setText(text);
		} else {
			tvDevCloud.setVisibility(View.GONE);
		}
	}

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
		}
	}

	/**
	 * An auto upload setting that was never stored counts as enabled. This method is called only
	 * from onServiceConnected, after mToService has been assigned.
	 */
	private void autoUploadCheckAndStart() {
		SharedPreferences prefs = getSharedPreferences("default", Context.MODE_PRIVATE);
		boolean auto_upload = prefs.getBoolean("settings_auto_upload", true);
		if (auto_upload) {
			// ask the service to upload data
			Message msg = Message.obtain(null, CloudService.MESSAGE_START_AUTOMATIC_UPLOAD);
			try {
				mToService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Wraps the service binder; from here on, messages can be sent to the service.
			mToService = new Messenger(service);

			// register this activity's messenger with the service
			Message msg = Message.obtain(null, 13);
			// replyTo lets the service answer through mMessengerFromService.
			msg.replyTo = mMessengerFromService;
			try {
				mToService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// The upload request is sent after the registration message, on each new connection.
			autoUploadCheckAndStart();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
		}
	};

	@Override
	protected void onDestroy() {
		// Only unbinds; the started service keeps running until it is stopped elsewhere.
		unbindService(mConnection);
		super.onDestroy();
	}

	static {
		// Loads the native "recorder" library when the class is first initialised; if it cannot be
		// found, UnsatisfiedLinkError is thrown.
		System.loadLibrary("recorder");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		// Both items go into the action bar only if there is room, otherwise into the overflow
		// menu.
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_settings),
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_feedback),
				MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.menu_feedback:
			Functions.openLinkInBrowser(this, FEEDBACK_LINK);
			break;
		}
		// Every item, handled or not, is also passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Maps the active connected network to 1 for mobile and 0 for Wi-Fi. No connection, or any
	 * other type such as Ethernet, gives -1. LogInActivity treats any value of 0 or more as
	 * online.
	 */
	public static int internetType(Context context) {

		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

				return 1;

			} else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Stores the e-mail as it is and the password after Aes7plus.encrypt, under the same keys
	 * LogInActivity reads back and decrypts; no user id is written here.
	 */
	public static void saveOfflineData(Context c, String mail, String pass) {

		SharedPreferences set = c.getSharedPreferences("default", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = set.edit();
		Aes7plus aes = new Aes7plus();
		ed.putString("settings_email", mail);
		pass = aes.encrypt(pass, c);

		ed.putString("settings_password", pass);
		ed.commit();
	}
}
