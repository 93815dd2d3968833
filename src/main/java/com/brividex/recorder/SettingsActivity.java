/*
 * Shows and edits values kept in the "default" shared preferences: account email, an auto upload
 * flag, an upload mode, a battery level threshold and a bug-fix flag. onCreate binds views, fills
 * items with the two upload-mode labels and attaches the checkbox listeners; onResume then calls
 * loadSettings, which pushes stored values into the views. Clicks on rows open the about, account,
 * battery and live tracking screens or the upload-mode dialog. The battery screen's answer comes
 * back through onActivityResult, which stores it and reloads. An upload-mode pick passes through
 * the static upload_via_choise, which saveUploadMode reads and stores as an index into items.
 */
package com.brividex.recorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brividex.nuilibs.BatteryLevelActivity;
import com.brividex.nuilibs.Functions;
import com.brividex.nuilibs.livetracking.Settings_LiveTrackingActivity;
import com.brividex.recorder.nproxy.Recorder;

public class SettingsActivity extends ActionBarActivity implements View.OnClickListener
{
	static
	{
		System.loadLibrary("recorder");
	}
	TextView tvAccount, tvUploadVia, tvAutoUpload, tvBatteryLevel, tvJTUploadVia,tvBugFix,tvAboutVer, tvLiveTrack;
	CheckBox cbAutoUpload,cbBugFix;
	
	/**
	 * Static, so it is shared by all instances; the dialog callback sets it right before
	 * saveUploadMode reads it.
	 */
	private static int upload_via_choise;

	final static public String SETTING_UPLOAD_VIA = "settings_upload_via";
	final static public String SETTING_BATTERY_LEVEL = "settings_battery_level";
	
	//singleChoiceItems dla okienka wyboru via WiFi/3G
	String[] items = new String[2];
	
	/**
	 * An index into items, so by default the second label, Wifi or data plan, is shown and stored.
	 */
	public static final int DEFAULT_UPLOAD_VIA = 1;
	RelativeLayout rlUploadVia;
	LinearLayout llBugFix;
	RelativeLayout rlLiveTrack;
	
	/**
	 * Intent extra; when true the live tracking row is greyed and gets no click listener.
	 */
	public static final String EXTRA_LOCK_LIVE_TRACKING = "settings_lock_live_tracking";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		tvAccount = (TextView) findViewById(R.id.textViewAccountName);
		tvUploadVia = (TextView) findViewById(R.id.TextViewUploadVia);
		tvAutoUpload = (TextView) findViewById(R.id.TextViewAutoUpload);
		tvBatteryLevel = (TextView) findViewById(R.id.textViewBatteryLevel);
		tvJTUploadVia = (TextView) findViewById(R.id.TextView_justtext_UploadVia);
		tvBugFix = (TextView) findViewById(R.id.TextViewGPSBugfix);
		tvAboutVer = (TextView) findViewById(R.id.TextViewAbouVersion);
		cbAutoUpload = (CheckBox) findViewById(R.id.checkBoxAutoUpload);
		cbBugFix = (CheckBox) findViewById(R.id.CheckBoxGPSBugfix);
		rlUploadVia = (RelativeLayout) findViewById(R.id.rlUploadVia);
		llBugFix = (LinearLayout) findViewById(R.id.llBugfixSetting);
		rlLiveTrack = (RelativeLayout) findViewById(R.id.rlSettingsLiveTracking);
		tvLiveTrack = (TextView) findViewById(R.id.tvSettingsLiveTracking);
		

		items[0] = getString(R.string.usingOnlyWifi);
		items[1] = getString(R.string.UsingWifiOrDataplan);
		boolean lockLT = false;
		if(getIntent().hasExtra(EXTRA_LOCK_LIVE_TRACKING))
		{
			lockLT = getIntent().getBooleanExtra(EXTRA_LOCK_LIVE_TRACKING, false);
		}
		// Locked: the text is greyed and the row never gets onLTClick, so tapping it does nothing.
		if(lockLT)
		{
			tvLiveTrack.setTextColor(Color.GRAY);
		}
		else
		{
			rlLiveTrack.setOnClickListener(onLTClick);
			
		}
		
		tvAboutVer.setText("v"+Functions.getAppVersionName(this));
		
		// The bug-fix row is shown only when GPSLogger.isPhoneGalaxyS1 returns true; elsewhere it
		// is removed from the layout.
		if(GPSLogger.isPhoneGalaxyS1())
		{
			llBugFix.setVisibility(LinearLayout.VISIBLE);
		}
		else
		{
			llBugFix.setVisibility(LinearLayout.GONE);
		}
		
		// These listeners are attached in onCreate, before onResume calls loadSettings. That means
		// setChecked there fires them whenever the stored value differs from the box state; the
		// auto upload one rewrites the preference, the bug-fix one leaves an unchanged flag alone.
		cbAutoUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SharedPreferences defaultSharedPreferences = getSharedPreferences("default", MODE_PRIVATE);
				SharedPreferences.Editor editor = defaultSharedPreferences.edit();
				// cbAutoUpload.isChecked() equals isChecked here; the Enabled/Disabled text is set
				// in onClick and loadSettings, not in this listener.
				editor.putBoolean("settings_auto_upload", cbAutoUpload.isChecked());	
				editor.commit();
				// Enables or greys the upload-mode row to follow the new auto upload state.
				controlUploadViaLayout(isChecked);
			}
		});
		
		cbBugFix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The default true must match the one in loadSettings: with no key stored,
				// loadSettings checks the box, this sees true == true and returns without
				// resetting.
				SharedPreferences defaultSharedPreferences = getSharedPreferences("default", MODE_PRIVATE);
				// setChecked in loadSettings shows the stored flag: nothing to store or reset.
				if (defaultSharedPreferences.getBoolean("settings_bugfix_s1", true) == isChecked)
					return;
				SharedPreferences.Editor editor = defaultSharedPreferences.edit();
				editor.putBoolean("settings_bugfix_s1", cbBugFix.isChecked());	
				editor.commit();
				// Runs after every change of the bug-fix flag.
				Recorder.Reset();
				// Updates the Enabled/Disabled label only after a real change; loadSettings sets
				// it for the unchanged case.
				controlBugFixSetting(isChecked);
			}
		});
	}
	
	@Override
	protected void onStart()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onStart();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (android.R.id.home == item.getItemId())
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void controlBugFixSetting(boolean isEnabled)
	{
		if(isEnabled)
		{
			tvBugFix.setText(getString(R.string.Enabled));
		}
		else
		{
			tvBugFix.setText(getString(R.string.Disabled));
		}
	}
	
	private void controlUploadViaLayout(boolean upload)
	{
		// A disabled row does not deliver clicks, so the upload-mode dialog cannot open while auto
		// upload is off.
		rlUploadVia.setEnabled(upload);
		if(upload)
		{
			tvUploadVia.setTextColor(getResources().getColor(R.color.DirtyWhite));
			tvJTUploadVia.setTextColor(Color.WHITE);
		}
		else
		{
			tvUploadVia.setTextColor(Color.DKGRAY);
			tvJTUploadVia.setTextColor(Color.GRAY);
		}
	}
	
	private void loadSettings()
	{
		SharedPreferences settings = getSharedPreferences("default", MODE_PRIVATE);
		tvAccount.setText(settings.getString("settings_email", ""));
		// Default threshold is 10; a stored 15 is shown as "15%".
		tvBatteryLevel.setText(settings.getInt(SETTING_BATTERY_LEVEL, 10)+"%");
		cbAutoUpload.setChecked(settings.getBoolean("settings_auto_upload", true));
		
		cbBugFix.setChecked(settings.getBoolean("settings_bugfix_s1", true));
		// Called directly because the listener returns early when the stored flag equals the box
		// state, leaving the label unset.
		controlBugFixSetting(cbBugFix.isChecked());
		if(cbAutoUpload.isChecked())
		{
			tvAutoUpload.setText(getString(R.string.Enabled));
		}
		else
		{
			tvAutoUpload.setText(getString(R.string.Disabled));
		}
		// Called directly because the auto upload listener only fires when setChecked changes the
		// box state.
		controlUploadViaLayout(cbAutoUpload.isChecked());
		// The stored value indexes items, so it must stay 0 or 1.
		tvUploadVia.setText(items[settings.getInt(SETTING_UPLOAD_VIA, DEFAULT_UPLOAD_VIA)]);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		loadSettings();
	}
	
	private void saveUploadMode()
	{
		// Shows the picked label first, then writes the same index to the preference.
		tvUploadVia.setText(items[upload_via_choise]);
		SharedPreferences defaultSharedPreferences = getSharedPreferences("default", MODE_PRIVATE);
		SharedPreferences.Editor editor = defaultSharedPreferences.edit();
		editor.putInt(SETTING_UPLOAD_VIA, upload_via_choise);	
		editor.commit();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		// By the time onClick runs, the box already holds its new state, so the label follows the
		// tap; storage is done by the checked-change listener.
		case R.id.checkBoxAutoUpload:
			if(cbAutoUpload.isChecked())
			{
				tvAutoUpload.setText(getString(R.string.Enabled));
			}
			else
			{
				tvAutoUpload.setText(getString(R.string.Disabled));
			}
			break;
		case R.id.rlAbout:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.rlAccount:
			startActivity(new Intent(this, Settings_AccountActivity.class));
			break;
		case R.id.rlStopRecording:
			SharedPreferences settings = getSharedPreferences("default", MODE_PRIVATE);
			// The current threshold, default 10, is sent so BatteryLevelActivity can show it; its
			// reply arrives in onActivityResult.
			int batteryLevel = settings.getInt(SETTING_BATTERY_LEVEL, 10);
			Intent activityIntent = new Intent(this, BatteryLevelActivity.class);
			activityIntent.putExtra(BatteryLevelActivity.EXTRA_BATTERY_LEVEL, batteryLevel);
			startActivityForResult(activityIntent, BatteryLevelActivity.REQUEST_BATTERY_LEVEL_ACTIVITY);
			
			break;
		case R.id.rlUploadVia:
			
			SharedPreferences defaultSharedPreferences = getSharedPreferences("default", MODE_PRIVATE);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle(getString(R.string.UploadToCloud));
			
			// This positive button is labelled Cancel and only closes the dialog, leaving the
			// stored mode as it was.
			builder.setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					//canceled
					dialog.dismiss();
				}
			});
			
			// The stored index is preselected; tapping a choice stores it and closes the dialog at
			// once, with no confirm step.
			builder.setSingleChoiceItems(items, defaultSharedPreferences.getInt(SETTING_UPLOAD_VIA, DEFAULT_UPLOAD_VIA),// 1 defaultowa wartość tego ustawienia
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							upload_via_choise = which;
							saveUploadMode();
							dialog.dismiss();
						}
					});
			
		
			
			builder.create().show();
			break;
		
		}
	}
	
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == BatteryLevelActivity.REQUEST_BATTERY_LEVEL_ACTIVITY)
		{
			// Only RESULT_OK with an intent stores a value; a missing extra falls back to 10.
			if(resultCode == RESULT_OK)
			{
				if(data != null)
				{
					int batteryLevel = data.getIntExtra(BatteryLevelActivity.EXTRA_BATTERY_LEVEL_SELECTED, 10);
					SharedPreferences defaultSharedPreferences = getSharedPreferences("default", MODE_PRIVATE);
					SharedPreferences.Editor editor = defaultSharedPreferences.edit();
					editor.putInt(SETTING_BATTERY_LEVEL, batteryLevel);
					editor.commit();
					// Reloads every view so the battery label shows the new percentage.
					loadSettings();
				}
			}
		}
	}

	/**
	 * Attached in onCreate only when live tracking is not locked.
	 */
	View.OnClickListener onLTClick = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			startActivity(new Intent(SettingsActivity.this, Settings_LiveTrackingActivity.class));
			
		}
	};
}
