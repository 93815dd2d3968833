/*
 * Registers a cloud account from an email, password and first and last name, and stores what was
 * typed in the "default" shared preferences. Each resume refills the fields from those
 * preferences, and the register button is enabled only while the agreement box is checked. A
 * register click, when GPSActivity.internetType returns 0 or more, saves the fields and starts
 * RegisterCloud. That task first tries to log in; on failure it creates the account and logs in
 * again to fetch the id. Every outcome except a failed creation ends the activity with result code
 * 1.
 */
package com.brividex.recorder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.brividex.cloud.CJAccount;
import com.brividex.nuilibs.CloudHandler;
import com.brividex.nuilibs.Functions;
import com.brividex.nuilibs.Result;

public class RegisterActivity extends ActionBarActivity implements View.OnClickListener
{
	/**
	 * Set in RegisterCloud.onPreExecute and read by onPostExecute and onDestroy, which both check
	 * null and isShowing first because either may run when no dialog is up.
	 */
	ProgressDialog registerDialog;
	static {
		// Loads the native "recorder" library once, when the class is first initialised, before
		// any instance exists.
		System.loadLibrary("recorder");
	}

	EditText etMail, etPass, etName, etLasName;
	CheckBox cbAgree;
	Button btnReg;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		etMail = (EditText) findViewById(R.id.editTextRegister_login_mail);
		etPass = (EditText) findViewById(R.id.editTextRegister_login_pass);
		etName = (EditText) findViewById(R.id.EditTextRegister_FirstName);
		etLasName = (EditText) findViewById(R.id.EditTextRegister_LastName);
		cbAgree = (CheckBox) findViewById(R.id.cbRegisterAgree);
		btnReg = (Button) findViewById(R.id.buttonRegister_register);
		// Leaving the email field hands all three text fields to Functions.parseNameFromMail
		// through ofcl.
		etMail.setOnFocusChangeListener(ofcl);
		// Starts disabled; only occl turns it on, so registering requires checking the agreement
		// box first.
		btnReg.setEnabled(false);
		cbAgree.setOnCheckedChangeListener(occl);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so text typed before the pause is replaced by the stored values.
		SharedPreferences settings = getSharedPreferences("default", MODE_PRIVATE);
		etMail.setText(settings.getString("settings_email", ""));
	
		String password = settings.getString("settings_password", "");
		// The stored password goes through aes.decrypt, matching the aes.encrypt in saveUserData;
		// the two calls must stay paired.
		etPass.setText(aes.decrypt(password, this));
		
		etName.setText(settings.getString("settings_first_name", ""));
		etLasName.setText(settings.getString("settings_last_name", ""));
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
		// The up arrow enabled in onStart behaves like the back key; the call still falls through
		// to super.
		if (android.R.id.home == item.getItemId())
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener()
	{
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Keeps the register button's enabled state equal to the checkbox state.
			if(isChecked)
			{
				btnReg.setEnabled(true);
			}
			else
			{
				btnReg.setEnabled(false);
			}
		}
	};
	
	View.OnFocusChangeListener ofcl = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// Runs only when the email field loses focus; any exception from the name parsing is
			// printed and dropped, so it cannot end the activity.
			if(!hasFocus)
			{
				try
				{
					Functions.parseNameFromMail(etMail, etName, etLasName);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Shared by onResume, which decrypts, and saveUserData, which encrypts.
	 */
	Aes7plus aes = new Aes7plus();
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.buttonRegister_register:
			// A value of 0 or more counts as connected; a negative value only shows the
			// no-internet toast.
			if(GPSActivity.internetType(this) >= 0)
			{
				String mail = etMail.getText().toString();
				String pass = etPass.getText().toString();
				String fName = etName.getText().toString();
				String lName = etLasName.getText().toString();
				if(mail != null && pass != null)
				{
					// Email and password must both be non-empty; empty first or last names are
					// still sent.
					if(mail.length() > 0 && pass.length() > 0)
					{
						RegisterCloud rc = new RegisterCloud();
						rc.execute(mail, pass, fName, lName);
						// Runs on the UI thread right after execute, so the typed data is stored
						// even if registration later fails.
						saveUserData(mail, pass, fName, lName);
					}
					else
					{
						Toast.makeText(this, getString(R.string.EmailPassRequired), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(this, getString(R.string.EmailPassRequired), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Functions.noInternetToast(this);
			}
			
			
			break;
		// Skipping closes with the same result code 1 that the success and existing-account paths
		// use.
		case R.id.buttonRegister_skip:
		
			setResult(1);
			finish();
			break;
		
		}
	}
	
	/**
	 * Expects exactly four arguments in the order mail, password, first name, last name; returns
	 * null when the login succeeds, otherwise the Result of createAccount.
	 */
	private class RegisterCloud extends AsyncTask<String, String, Result>
	{
		String mail, pass,firstName,lastName;
		@Override
		protected void onPreExecute()
		{
			registerDialog = ProgressDialog.show(RegisterActivity.this, "", getString(R.string.RegisteringPleaseWait)+"...", false);
			registerDialog.setCancelable(false);
			super.onPreExecute();
		}
		@Override
		protected Result doInBackground(String... args)
		{
			mail = args[0];
			pass = args[1];
			firstName = args[2];
			lastName = args[3];
			// A positive ValueLong is taken as the user id, meaning the account already exists
			// with this password.
			Result res = CloudHandler.login(mail, pass);
			if(res.ValueLong > 0)
			{
				CloudHandler.loggedIn = true;
			
				saveUserData(mail, pass, firstName, lastName);
				saveUserId(res.ValueLong);
				// Null is the signal onPostExecute reads as "account already exists".
				return null;
			}
			else
			{
				CJAccount acc = new CJAccount();
				acc.setEmail(mail);
				acc.setFirstName(firstName);
				acc.setLastName(lastName);
				acc.setPassword(pass);

				Result createResult = CloudHandler.createAccount(acc);
				// Result true means the account was created; false falls through and is returned
				// for the failure branch.
				if(createResult.Result)
				{
										
					// This login only fetches the user id. Its failure is not passed on, because
					// onPostExecute sees only createResult; the app then stays logged out.
					Result resLogAfterReg = CloudHandler.login(mail, pass);
					if(resLogAfterReg.ValueLong>0) 
					{
						CloudHandler.loggedIn = true;
						saveUserId(resLogAfterReg.ValueLong);
					}
				}
				return createResult;
			}
			
		}
		
		@Override
		protected void onPostExecute(Result result)
		{
			if(registerDialog != null && registerDialog.isShowing())
				registerDialog.dismiss();
			if(result != null)
			{
				// Called before the success check, so result.Errors is passed on both the success
				// and failure paths.
				Functions.showErrorDialog(RegisterActivity.this, result.Errors);
				if(result.Result)
				{
					showDialodRegSucc();
				}
				else
				{
					Toast.makeText(RegisterActivity.this, getString(R.string.FailedToRegister), Toast.LENGTH_LONG).show();
					Functions.reportEventAndErrorToBugsense(getApplicationContext(), result, "Register failed");
				}
			}
			else
			{
				// Reached only when the first login succeeded, so the user is already logged in
				// and the screen closes with code 1.
				Toast.makeText(RegisterActivity.this, getString(R.string.AccountAlreadyExist), Toast.LENGTH_LONG).show();
				setResult(1);
				finish();
			}
			super.onPostExecute(result);
		}
		
	}
	
	
	/**
	 * Saves user data (email, password and names) in default shared preferences storage location 
	 */
	public void saveUserData(String email, String password,String fName,String lName)
	{
		SharedPreferences defaultSharedPreferences = getSharedPreferences("default", MODE_PRIVATE);
		SharedPreferences.Editor editor = defaultSharedPreferences.edit();
		editor.putString("settings_email", email);
		editor.putString("settings_password", aes.encrypt(password, this));
		editor.putString("settings_first_name", fName);
		editor.putString("settings_last_name", lName);
		
		editor.commit();
	}
	
	public void saveUserId(long id)
	{
		SharedPreferences defaultSharedPreferences = getSharedPreferences("default", MODE_PRIVATE);
		SharedPreferences.Editor editor = defaultSharedPreferences.edit();
		// The id is narrowed to int for both the preference and User; for example 2147483648
		// becomes -2147483648.
		editor.putInt("settings_user_id", (int)id);
		editor.commit();
		User.setUserId((int)id);
	}
	
	@Override
	protected void onDestroy()
	{
		// Dismisses a progress dialog still showing if the activity is destroyed while
		// RegisterCloud runs, so its window is not leaked.
		if(registerDialog != null && registerDialog.isShowing())
		{
			registerDialog.dismiss();
		}
		super.onDestroy();
	}
	
	 /**
	  * Not cancelable, so only the OK button closes it, which also finishes the activity with
	  * result code 1.
	  */
	 private void showDialodRegSucc() 
	    {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        
	        builder.setMessage(getString(R.string.RegisterSuccesDialogText))
	                   .setCancelable(false)
	                   .setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int id) {
	                    	   dialog.dismiss();
	                    	   setResult(1);
	                    	   finish();
	                       }
	                   });
	       
	        AlertDialog alert = builder.create();
	        alert.show();
	    }
}
