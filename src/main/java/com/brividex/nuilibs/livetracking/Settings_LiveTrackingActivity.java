package com.brividex.nuilibs.livetracking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.brividex.nuilibs.R;

import java.util.ArrayList;

/**
 * LiveTrack24 settings: the account, the tracking interval and the privacy of the track.
 */
public class Settings_LiveTrackingActivity extends Settings_Base {
	public static final String KEY_LT24_USERNAME = "key_lt24_username";
	public static final String KEY_LT24_PASSWORD = "key_lt24_password";
	public static final String KEY_LT24_INTERVAL = "key_lt24_interval";
	public static final String KEY_LT24_PRIVACY = "key_lt24_privacy";

	/**
	 * Milliseconds between two fixes sent.
	 */
	public static final int DEFAULT_SETTING_LT24_INTERVAL = 10000;
	/**
	 * An index into lt24_privacy: 0 public, 1 friends only, 2 private.
	 */
	public static final int DEFAULT_SETTING_LT24_PRIVACY = 0;

	static final int ROW_USERNAME = 1;
	static final int ROW_PASSWORD = 2;
	static final int ROW_INTERVAL = 4;
	static final int ROW_PRIVACY = 5;

	/**
	 * True when both a LiveTrack24 username and password are stored.
	 */
	public static boolean haveValidLT24Account(Context context) {
		return readSettingString(context, KEY_LT24_USERNAME).length() > 0 && readSettingString(context, KEY_LT24_PASSWORD).length() > 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.LiveTrack24));

		items = new ArrayList<LTItem>();
		items.add(new LTItem(LTItem.TYPE_SEPARATOR, getString(R.string.Account), "", true));
		items.add(new LTItem(LTItem.TYPE_SETTING, getString(R.string.Username), "", true));
		items.add(new LTItem(LTItem.TYPE_SETTING, getString(R.string.Password), "", true));
		items.add(new LTItem(LTItem.TYPE_SEPARATOR, getString(R.string.LiveTracking), "", true));
		items.add(new LTItem(LTItem.TYPE_SETTING, getString(R.string.Interval), "", true));
		items.add(new LTItem(LTItem.TYPE_SETTING, getString(R.string.Privacy), "", true));
		showSettings();

		adapter = new LTAdapter(this, R.layout.settings_livetracking_item, items);
		lvLT.setAdapter(adapter);
		lvLT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case ROW_USERNAME:
					showTextDialog(getString(R.string.Username), KEY_LT24_USERNAME, false);
					break;
				case ROW_PASSWORD:
					showTextDialog(getString(R.string.Password), KEY_LT24_PASSWORD, true);
					break;
				case ROW_INTERVAL:
					showLT24IntervalDialog(ROW_INTERVAL, KEY_LT24_INTERVAL, DEFAULT_SETTING_LT24_INTERVAL);
					break;
				case ROW_PRIVACY:
					showPrivacyDialog();
					break;
				}
			}
		});
	}

	/**
	 * Fills the details from the stored values; the password shows only as stars.
	 */
	private void showSettings() {
		String username = readSettingString(this, KEY_LT24_USERNAME);
		String password = readSettingString(this, KEY_LT24_PASSWORD);
		items.get(ROW_USERNAME).detail = username.length() > 0 ? username : getString(R.string.NotSet);
		items.get(ROW_PASSWORD).detail = password.length() > 0 ? password.replaceAll(".", "*") : getString(R.string.NotSet);
		items.get(ROW_INTERVAL).detail = secsToString(readSettingInt(this, KEY_LT24_INTERVAL, DEFAULT_SETTING_LT24_INTERVAL) / 1000);
		String[] privacy = getResources().getStringArray(R.array.lt24_privacy);
		items.get(ROW_PRIVACY).detail = privacy[readSettingInt(this, KEY_LT24_PRIVACY, DEFAULT_SETTING_LT24_PRIVACY)];
	}

	private void showTextDialog(String title, final String KEY, boolean password) {
		final EditText et = new EditText(this);
		et.setSingleLine(true);
		if (password)
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et.setText(readSettingString(this, KEY));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setView(et);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				writeSetting(Settings_LiveTrackingActivity.this, KEY, et.getText().toString().trim());
				showSettings();
				adapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.Cancel, null);
		builder.create().show();
	}

	private void showPrivacyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.Privacy));
		builder.setSingleChoiceItems(R.array.lt24_privacy, readSettingInt(this, KEY_LT24_PRIVACY, DEFAULT_SETTING_LT24_PRIVACY),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						writeSetting(Settings_LiveTrackingActivity.this, KEY_LT24_PRIVACY, which);
						showSettings();
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.Cancel, null);
		builder.create().show();
	}
}
