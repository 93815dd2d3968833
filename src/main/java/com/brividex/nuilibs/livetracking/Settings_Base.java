/*
 * Base live tracking settings screen: static helpers read and write values in a private shared
 * preferences file, and a list view shows the settings. A seek bar dialog lets the user choose a
 * tracking interval from a fixed table of seconds. Intervals are stored in milliseconds and shown
 * as seconds or whole minutes. The dialog updates the row at a given index in items and refreshes
 * adapter, so both must be set before it is confirmed.
 */
package com.brividex.nuilibs.livetracking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brividex.nuilibs.R;

import java.util.ArrayList;

public class Settings_Base extends ActionBarActivity{
	/**
	 * Choices in seconds; the seek bar progress is an index into this array.
	 */
	final int[] tracking_interval_items = {5, 10, 20, 30, 60, 120, 300, 600};
	public static final String LT24_PREFS = "lt24_preferences";

	ArrayList<LTItem> items;
	LTAdapter adapter;
	ListView lvLT;
	boolean activity_running = false;

	/**
	 * Returns an empty string when the key is missing.
	 */
	public static String readSettingString(Context context, String KEY){
		SharedPreferences preferences = context.getSharedPreferences(LT24_PREFS, MODE_PRIVATE);
		return preferences.getString(KEY, "");
	}
	public static int readSettingInt(Context context, String KEY, int defaultInt){
		SharedPreferences preferences = context.getSharedPreferences(LT24_PREFS, MODE_PRIVATE);
		return preferences.getInt(KEY, defaultInt);
	}

	public static void writeSetting(Context context, String KEY, String value){
		SharedPreferences preferences = context.getSharedPreferences(LT24_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(KEY, value);
		// commit writes synchronously, so the value is stored when the call returns.
		edit.commit();
	}

	public static void writeSetting(Context context, String KEY, int value){
		SharedPreferences preferences = context.getSharedPreferences(LT24_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt(KEY, value);
		edit.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_livetracking);
		lvLT = (ListView) findViewById(R.id.lvSettingsLiveTracking);
	}
	@Override
	protected void onStart() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onStart();

		activity_running = true;
	}

	@Override
	protected void onStop() {
		activity_running = false;
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if(android.R.id.home == item.getItemId()){
			this.onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	private void setProgressText(@NonNull TextView tv, int iVal){

		// For example, 30 gives "30 s" and 120 gives "2 min"; this is the same formatting as
		// secsToString.
		if(iVal < 60){
			tv.setText(iVal + " s");
		}else{
			tv.setText((iVal / 60) + " min");
		}
	}

	protected void showLT24IntervalDialog(final int settingIndex, final String KEY, final int DEFAULT_VAL){
		LinearLayout llCustomDialog = (LinearLayout)getLayoutInflater().inflate(R.layout.custom_dialog_seekbar, null);
		final TextView tv = (TextView) llCustomDialog.findViewById(R.id.tvCustomDialogSeekBar);
		final SeekBar sb = (SeekBar) llCustomDialog.findViewById(R.id.sbCustomDialogSeekBar);

		sb.setMax(tracking_interval_items.length - 1);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int iVal = tracking_interval_items[progress];
				setProgressText(tv, iVal);
			}
		});

		// The stored value is in milliseconds. If it doesn't exactly match a table entry, index 1
		// (10 s) is preselected.
		int storedIntervalSecs = readSettingInt(this, KEY, DEFAULT_VAL) / 1000;
		int defNdx = 1;
		for(int i = 0; i < tracking_interval_items.length; i++){
			if(tracking_interval_items[i] == storedIntervalSecs){
				defNdx = i;
				break;
			}
		}

		// The text is set directly because setProgress does not fire the listener when progress is
		// unchanged, for example at index 0.
		setProgressText(tv, tracking_interval_items[defNdx]);
		sb.setProgress(defNdx);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.TrackingInterval));
		builder.setView(llCustomDialog);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				int ndx = sb.getProgress();
				int newVal = tracking_interval_items[ndx];
				String strVal = secsToString(newVal);

				//store in milliseconds, whole minutes above 60 s
				if(newVal < 60){
					newVal *= 1000;
				}else{
					newVal = newVal / 60 * 60000;
				}

				writeSetting(Settings_Base.this, KEY, newVal);
				// strVal was computed before the conversion, so the row shows seconds or minutes
				// rather than milliseconds.
				items.get(settingIndex).detail = strVal;
				adapter.notifyDataSetChanged();
			}
		});
		builder.create().show();
	}

	protected String secsToString(int iSecs){
		String result = "";

		if(iSecs < 60){
			result = iSecs + " s";
		}else{
			result = (iSecs / 60) + " min";
		}

		return result;
	}
}
