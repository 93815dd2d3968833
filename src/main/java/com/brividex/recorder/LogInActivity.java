/*
 * Collects the cloud account e-mail and password, prefilling both from preferences on resume; the
 * password is passed through Aes7plus.decrypt first. The login button checks for a network, then
 * runs LoginWithTimeOut. Its proceed callback chooses between offline storage, a successful login
 * that saves the credentials and user id, and the error paths. The skip button and both success
 * paths finish with result 1.
 */
package com.brividex.recorder;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brividex.nuilibs.CloudHandler;
import com.brividex.nuilibs.Functions;
import com.brividex.nuilibs.LoginWithTimeOut;
import com.brividex.nuilibs.Result;

public class LogInActivity extends ActionBarActivity implements View.OnClickListener{
	EditText etMail;
	EditText etPass;
	
	Button btnLogin;
	
	/**
	 * onResume and saveUserData share this helper, so passwords are decrypted with the same helper
	 * that encrypted them.
	 */
	Aes7plus aes = new Aes7plus();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		etMail = (EditText) findViewById(R.id.editText_start_login_mail);
		etPass = (EditText) findViewById(R.id.editText_start_login_pass);
		btnLogin = (Button) findViewById(R.id.buttonLogIn);	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences settings = getSharedPreferences("default", MODE_PRIVATE);
		etMail.setText(settings.getString("settings_email", ""));
		String password = settings.getString("settings_password", "");
		password = aes.decrypt(password, this);
		etPass.setText(password);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonLogIn) {
			// 0 or more means mobile or Wi-Fi, as internetType defines; any other state shows the
			// no-internet toast.
			if (GPSActivity.internetType(this) >= 0) {
				String mail = etMail.getText().toString();
				String pass = etPass.getText().toString();

				// If either field is empty, nothing happens and no message is shown.
				if (mail != null && pass != null && mail.length() > 0
						&& pass.length() > 0) {
					do_login(mail, pass);
				}
			} else {
				Functions.noInternetToast(this);
			}
		} else if (v.getId() == R.id.buttonLogin_skip) {
			// Skipping returns the same result code, 1, as a successful login.
			setResult(1);
			finish();
		}
	}

	/**
	 * The user id is narrowed to int both for storage and for User.setUserId, so ids above
	 * 2147483647 do not keep their value.
	 */
	public void saveUserData(String email, String password, long userId) {
		SharedPreferences prefs = getSharedPreferences("default", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("settings_email", email);
		
		password = aes.encrypt(password, this);
		
		edit.putString("settings_password", password);
		edit.putInt("settings_user_id", (int) userId);
		edit.commit();
		User.setUserId((int) userId);
	}
	
	@Override
	protected void onStart() {
		// Enables the up arrow, which onOptionsItemSelected turns into a back press.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onStart();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void goToMain() {
		setResult(1);
		finish();
	}
	
	static {
		System.loadLibrary("recorder");
	}
	
	public void do_login(final String mail, final String pass) {
		// The dialog cannot be cancelled, so it stays open until proceed dismisses it.
		final ProgressDialog pd = ProgressDialog.show(this, "",
				getString(R.string.LoggingInPleaseWait), false, false);
		new LoginWithTimeOut() {
			@Override
			public void proceed(Result result, boolean offline) {
				// An offline login still saves the credentials through saveOfflineData and returns
				// result 1, without setting CloudHandler.loggedIn or storing a user id.
				if (offline) {
					Toast.makeText(LogInActivity.this,
							getString(R.string.Offline), Toast.LENGTH_SHORT).show();
					GPSActivity.saveOfflineData(LogInActivity.this, mail, pass);
					setResult(1);
					finish();
				} else {
					// A positive ValueLong is taken as the user id, and success also needs
					// HttpCode below 400, e.g. 200. A positive id with code 401 shows the error
					// dialog and leaves loggedIn as it was, while an id of 0 or less clears it.
					if (result.ValueLong > 0) {
						if (result.HttpCode < 400) {
							CloudHandler.loggedIn = true;
							Toast.makeText(getApplicationContext(),
									getString(R.string.LoginSuccess),
									Toast.LENGTH_SHORT).show();
							saveUserData(mail, pass, result.ValueLong);
							
							goToMain();
						} else {
							Functions.reportEventAndErrorToBugsense(
									getApplicationContext(), result,
									"Login fail");
							Functions.showErrorDialog(LogInActivity.this,
									result.Errors);
						}
					} else {
						Functions.reportEventAndErrorToBugsense(
								getApplicationContext(), result, "Login fail");
						Toast.makeText(getApplicationContext(),
								getString(R.string.LoginFailed),
								Toast.LENGTH_LONG).show();
						CloudHandler.loggedIn = false;
					}
				}

				// Exceptions from dismiss are ignored, so a dialog that can no longer be dismissed
				// does not break the callback.
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
			}
		}.start(this, mail, pass);
	}
	
}
