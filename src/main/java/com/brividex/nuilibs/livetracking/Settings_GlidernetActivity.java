package com.brividex.nuilibs.livetracking;

import android.os.Bundle;

/**
 * Glidernet settings: the interval between positions sent.
 */
public class Settings_GlidernetActivity extends Settings_Base {
	public static final String KEY_GLIDERNET_INTERVAL = "key_glidernet_interval";

	/**
	 * Milliseconds between two positions sent.
	 */
	public static final int DEFAULT_SETTING_GLIDERNET_INTERVAL = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
