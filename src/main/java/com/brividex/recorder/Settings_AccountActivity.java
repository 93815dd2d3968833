/*
 * Shows the stored login and lets the user log out or log in with other credentials. onResume
 * fills the email and password fields from the "default" preferences, passing the password through
 * aes.decrypt. Logout blanks the stored strings, sets the user id to -1 in both the preference and
 * User, calls CloudHandler.logout and closes. OK, when GPSActivity.internetType returns 0 or more,
 * runs do_login, whose LoginWithTimeOut callback either saves offline data, stores the credentials
 * and user id, or reports the failure.
 */
package com.brividex.recorder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brividex.nuilibs.CloudHandler;
import com.brividex.nuilibs.Functions;
import com.brividex.nuilibs.LoginWithTimeOut;
import com.brividex.nuilibs.Result;

public class Settings_AccountActivity extends Activity implements View.OnClickListener
{
	EditText etMail,etPass;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_account);
		etMail = (EditText) findViewById(R.id.editTextEmail);
		etPass = (EditText) findViewById(R.id.editTextPasswd);
		
	}
	/**
	 * Used by onResume to decrypt and by saveUserData to encrypt the stored password.
	 */
	Aes7plus aes = new Aes7plus();
	@Override
	protected void onResume()
	{
		super.onResume();
		SharedPreferences preferences = getSharedPreferences("default", MODE_PRIVATE);
		etMail.setText(preferences.getString("settings_email", ""));
		
		String password = preferences.getString("settings_password", "");
		etPass.setText(aes.decrypt(password, this));
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.button_settings_logout:
				SharedPreferences defaultSharedPreferences = getSharedPreferences("default", MODE_PRIVATE);
				SharedPreferences.Editor editor = defaultSharedPreferences.edit();
				editor.putString("settings_email", "");
				editor.putString("settings_password", "");
				editor.putString("settings_first_name", "");
				editor.putString("settings_last_name", "");
				
				// -1 marks that no user is logged in; User gets the same value two lines below.
				editor.putInt("settings_user_id", -1);
				editor.commit();
				User.setUserId(-1);
				CloudHandler.logout();
				finish();
				
				break;
			case R.id.button_account_settings_CANCEL:
				finish();
				break;
			case R.id.button_account_settings_OK:
				if(GPSActivity.internetType(this)>=0)
					do_login(etMail.getText().toString(), etPass.getText().toString());
				else
					Functions.noInternetToast(this);
				
				break;
		}
		
	}
	
	/**
	 * Saves user data (email, password and user id) in default shared preferences storage location 
	 */
	public void saveUserData(String email, String password,long lUserId)
	{
		SharedPreferences defaultSharedPreferences = getSharedPreferences("default", MODE_PRIVATE);
		SharedPreferences.Editor editor = defaultSharedPreferences.edit();
		editor.putString("settings_email", email);
		editor.putString("settings_password", aes.encrypt(password, this));
		
		// Narrowed to int, so ids above Integer.MAX_VALUE wrap around; the preference and User
		// receive the same narrowed value.
		int id = (int) lUserId;
		
		editor.putInt("settings_user_id", id);
		
		editor.commit();
		
		User.setUserId(id);
	}
	
	private void do_login(final String mail,final String pass)
	{
		// Final so the callback can reach it; proceed dismisses it at its end on every path.
		final ProgressDialog pd = ProgressDialog.show(Settings_AccountActivity.this, "", getString(R.string.LoggingInPleaseWait), false);
		new LoginWithTimeOut()
		{		
			@Override
			public void proceed(Result result, boolean offline)
			{
				if(offline)
				{
					Toast.makeText(Settings_AccountActivity.this, getString(R.string.Offline), Toast.LENGTH_SHORT).show();
					GPSActivity.saveOfflineData(Settings_AccountActivity.this, mail, pass); //user info
					// Calls Activity's own onBackPressed from inside the anonymous class, closing
					// this screen after saving offline data.
					Settings_AccountActivity.super.onBackPressed();
				}
				else
				{
					// Success needs both a positive id and HttpCode below 400; for example id 5
					// with HttpCode 401 shows the error dialog and stores nothing.
					if (result.ValueLong > 0) //user id
					{
						if(result.HttpCode < 400)
						{
							CloudHandler.loggedIn = true;
							Toast.makeText(Settings_AccountActivity.this.getApplicationContext(), getString(R.string.LoginSuccess), Toast.LENGTH_SHORT).show();
							saveUserData(mail, pass, result.ValueLong); //user id
							// Skips finish if the activity is already closing.
							if(!isFinishing())
								finish();
								
						}
						else
						{
							Functions.reportEventAndErrorToBugsense(Settings_AccountActivity.this.getApplicationContext(), result, "Login fail");
							Functions.showErrorDialog(Settings_AccountActivity.this, result.Errors);
						}
					}
					else
					{
						Functions.reportEventAndErrorToBugsense(Settings_AccountActivity.this.getApplicationContext(), result, "Login fail");
						Toast.makeText(Settings_AccountActivity.this.getApplicationContext(), getString(R.string.LoginFailed), Toast.LENGTH_LONG).show();
						// A failed login also clears the shared logged-in flag, even if an earlier
						// login had set it.
						CloudHandler.loggedIn = false;
					}
					
				}
				
				pd.dismiss();
			}
		}.start(this,mail,pass);
	}	
}
