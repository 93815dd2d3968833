package com.brividex.nuilibs;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.brividex.cloud.CJShareConfig;

/**
 * Uploads one flight to one contest platform. The caller sets flight_path and selected_config
 * before starting it.
 */
public class ShareActivity extends ActionBarActivity {
	public static String flight_path;
	public static CJShareConfig selected_config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
