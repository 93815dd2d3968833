/*
 * Fills an information screen with the app's version name, its build date and a fixed web address,
 * each read once when the activity is created.
 */
package com.brividex.recorder;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import com.brividex.nuilibs.Functions;

public class AboutActivity extends Activity {

	TextView tvDate;
	TextView tvVersion;
	TextView tvLink;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		tvDate = (TextView) findViewById(R.id.textViewDate);
		tvVersion = (TextView) findViewById(R.id.textViewVersion);
		tvLink = (TextView) findViewById(R.id.textViewAboutLink);
		
		final Resources res = getResources();

		// Each line is built from the localized label, a colon and a space, and then the value
		// returned by Functions.
		tvVersion.setText(res.getString(R.string.Version) + ": " + Functions.getAppVersionName(this));
		
		String buildDate = Functions.getAppBuildDate(this);
		tvDate.setText(res.getString(R.string.BuildDate) + ": " + buildDate);
		
		tvLink.setText("www.vendor.example");
	}
}
