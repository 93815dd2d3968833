package com.brividex.nuilibs.livetracking;

import android.content.Context;
import android.os.Bundle;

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
	 * 0 public, 1 friends only, 2 private.
	 */
	public static final int DEFAULT_SETTING_LT24_PRIVACY = 0;

	/**
	 * True when both a LiveTrack24 username and password are stored.
	 */
	public static boolean haveValidLT24Account(Context context) {
		return readSettingString(context, KEY_LT24_USERNAME).length() > 0 && readSettingString(context, KEY_LT24_PASSWORD).length() > 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
