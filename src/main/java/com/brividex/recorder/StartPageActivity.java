/*
 * Entry screen that either signs the saved user in automatically or waits for the user to pick
 * login or registration. onCreate sets up the views and calls checkFirstRun, which shows a news
 * dialog before autoLogin when the saved version is low, or calls autoLogin directly. autoLogin
 * reads the stored email, encrypted password and user ID. When all are set, it logs in online
 * through do_login or goes straight to GPSActivity when offline. A successful login, a
 * registration or an offline start leaves through goToMain, which finishes this activity.
 */
package com.brividex.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.brividex.nuilibs.CloudHandler;
import com.brividex.nuilibs.Functions;
import com.brividex.nuilibs.LoginWithTimeOut;
import com.brividex.nuilibs.Result;

import io.fabric.sdk.android.Fabric;

public class StartPageActivity extends Activity implements View.OnClickListener {

	static {
        // Runs once when the class is initialised, so the recorder native library is loaded before
        // any native method it provides is called.
        System.loadLibrary("recorder");
    }

	Button btnReg, btnLog;
	ProgressBar pbLogin;
	/**
	 * Used only to decrypt the stored password in autoLogin.
	 */
	Aes7plus aes = new Aes7plus();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.start_page);
		
		Functions.setCurlLog("Recorder");
		
		if (Functions.isBugsenseEnabled()) {
			Fabric.with(this, new Crashlytics());
		}
		

		btnReg = (Button)findViewById(R.id.btnStartRegister);
		btnLog = (Button)findViewById(R.id.btnStartLogin);

        pbLogin = (ProgressBar) findViewById(R.id.pbLoggingInStart);
        pbLogin.getIndeterminateDrawable().setColorFilter(0xFF333333, PorterDuff.Mode.MULTIPLY);
        
        // Stays hidden until do_login shows it; the login callback hides it again.
        pbLogin.setVisibility(View.INVISIBLE);
		checkFirstRun();
	}
	
	private void checkFirstRun() {

		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package info cannot be read, the news check is skipped and
			// news.version is left unchanged.
			autoLogin();
			return;
		}
		SharedPreferences publicPrefs = getSharedPreferences("default", MODE_PRIVATE);
		int savedVersion = publicPrefs.getInt("news.version", 0);
		
		// A saved value below 45 shows the news dialog, and autoLogin then runs from its button.
		// This includes the default 0 when the key was never written.
		if (savedVersion < 45)
			showNews();
		else
			autoLogin();

		// The dialog does not block, so the current version is stored at once, before the user
		// taps the button. The news therefore shows only until a version of at least 45 has been
		// saved.
		SharedPreferences.Editor editor = getSharedPreferences("default", MODE_PRIVATE).edit();
		editor.putInt("news.version", versionCode);
		editor.commit();
	}
	
	public void autoLogin() {
		SharedPreferences publicPrefs = getSharedPreferences("default", MODE_PRIVATE);
		String email = publicPrefs.getString("settings_email", "");
		String pass = publicPrefs.getString("settings_password", "");
		pass = aes.decrypt(pass, this);

		int userID = publicPrefs.getInt("settings_user_id", -1);
		// Called even when no user is stored: -1 makes User point the queue at the shared Queue_0
		// folder.
		User.setUserId(userID);
		
		// Any empty or missing value leaves the user on this page to use the login or register
		// buttons.
		if (email != null && pass != null) {
			if (email.length() > 0 && pass.length() > 0 && userID > 0) {
				// A negative internet type skips the network login and opens the main screen
				// without checking the saved credentials.
				if (GPSActivity.internetType(this) >= 0)
					do_login(email, pass);
				else
					goToMain();
			}
		}		
	}
	
	private void showNews() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.News_Recorder145);
		builder.setPositiveButton(R.string.Great, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				autoLogin();
			}
		});
		builder.create().show();
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnStartLogin:
			// The request codes 1222 and 1333 are matched in onActivityResult.
			startActivityForResult(new Intent(this, LogInActivity.class), 1222);
			break;
		case R.id.btnStartRegister:
			startActivityForResult(new Intent(this, RegisterActivity.class), 1333);
			break;
		}
		
	}

	public void goToMain() {
		startActivity(new Intent(this, GPSActivity.class));
		// finish removes this page from the back stack, so Back from GPSActivity does not return
		// here.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1222) {		// returns from login
			// Only a result code of 1 from the login or register screen opens the main screen; any
			// other result keeps this page.
			if (resultCode == 1) {
				goToMain();				
			}
		} else if (requestCode == 1333) 
			if (resultCode == 1)
				goToMain();
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void saveUserId(long id)
	{
		// Stores the ID for the next autoLogin and updates User's queue folder at once.
		SharedPreferences.Editor editor = getSharedPreferences("default", MODE_PRIVATE).edit();
		editor.putInt("settings_user_id", (int)id);
		editor.commit();
		User.setUserId((int)id);
	}

	private void do_login(String email, String pass) {
		// The buttons stay disabled and the progress bar shown until proceed runs, so a second
		// login cannot start meanwhile.
		btnReg.setEnabled(false);
		btnLog.setEnabled(false);
		Toast.makeText(getApplicationContext(), getString(R.string.LoggingInPleaseWait), Toast.LENGTH_SHORT).show();
		pbLogin.setVisibility(View.VISIBLE);
		new LoginWithTimeOut() {

			@Override
			public void proceed(Result res, boolean offline) {
				if (offline) {
					Toast.makeText(StartPageActivity.this, getString(R.string.Offline), Toast.LENGTH_SHORT).show();
					goToMain();
				} else if (res.ValueLong > 0) {
					// A positive ID with an HTTP code of 400 or more still counts as a failure:
					// the server errors are reported and shown.
					if (res.HttpCode >= 400) {
						Functions.reportEventAndErrorToBugsense(getApplicationContext(), res, "Login fail");
						Functions.showErrorDialog(StartPageActivity.this, res.Errors);
					} else {
						CloudHandler.loggedIn = true;
						Toast.makeText(getApplicationContext(), getString(R.string.LoginSuccess), Toast.LENGTH_SHORT).show();
						saveUserId(res.ValueLong);
						goToMain();
					}
				} else {
					// A non-positive ID means the login failed; the user stays here, and the
					// buttons are enabled again below.
					Functions.reportEventAndErrorToBugsense(getApplicationContext(), res, "Login fail");
					Toast.makeText(getApplicationContext(), getString(R.string.LoginFailed), Toast.LENGTH_LONG).show();
					CloudHandler.loggedIn = false;
				}
                pbLogin.setVisibility(View.INVISIBLE);
                btnReg.setEnabled(true);
                btnLog.setEnabled(true);
			}
		}.start(this, email, pass);
	}
}
