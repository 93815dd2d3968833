/*
 * Walks the cloud account screens end to end: start page, login, registration, settings, battery
 * level and account settings, against fixture accounts and shared preferences. Each test starts
 * from FlightFixtures.reset and creates accounts with account(). It clicks through activities
 * built by Robolectric and follows starts and results by hand with getNextStartedActivity and
 * receiveResult. Credentials end up in the "default" preferences as an email, a password that
 * Aes7plus decrypts, and a user id. The static CloudHandler flags loggedIn and offline carry
 * session state, and tests set or clear them directly.
 */
package com.brividex.recorder;

import static com.brividex.recorder.FlightFixtures.account;
import static com.brividex.recorder.FlightFixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brividex.cloud.CJAccount;
import com.brividex.nuilibs.BatteryLevelActivity;
import com.brividex.nuilibs.CloudHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;


/** The cloud account from the start page on: login, register, settings and account settings. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

	@Before
	public void setUp() {
		// Runs before every test, because CloudHandler's flags are static and could otherwise
		// carry state from one test into the next.
		FlightFixtures.reset();
	}

	private static SharedPreferences prefs() {
		// The same preferences file that the screens write their settings_ keys into, as the
		// asserts below read them back.
		return app().getSharedPreferences("default", 0);
	}

	private static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Each call consumes one started intent, and null means nothing was started since the last
		// call.
		return next == null ? null : next.getComponent().getClassName();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void firstStartShowsNewsThenTheStoredAccountLogsInByItself() {
		// Stores an account, its offline credentials and its id, so the start page finds a
		// complete saved login.
		long id = account("jane.doe@example.org", "secret", "Jane", "Doe");
		GPSActivity.saveOfflineData(app(), "jane.doe@example.org", "secret");
		prefs().edit().putInt("settings_user_id", (int) id).commit();

		StartPageActivity first = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(news.isShowing());
		// Nothing is started while the news dialog is open; its positive button leads on to the
		// main screen and logs in.
		assertNull(started(first));
		news.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(GPSActivity.class.getName(), started(first));
		assertTrue(CloudHandler.loggedIn);

		// Clearing the static flag and the dialog record lets the second start page begin fresh,
		// and the news dialog must not appear this time.
		CloudHandler.loggedIn = false;
		ShadowAlertDialog.reset();
		StartPageActivity next = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(GPSActivity.class.getName(), started(next));
		// With saved credentials the start page forwards to the main screen and finishes itself.
		assertTrue(next.isFinishing());
	}

	@Test
	public void loginWithWrongPasswordStaysAndWithRightOneStoresCredentialsAndOpensMain() {
		long id = account("jane.doe@example.org", "secret", "Jane", "Doe");
		StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		start.findViewById(R.id.btnStartLogin).performClick();
		Intent loginIntent = shadowOf(start).getNextStartedActivity();
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class, loginIntent).setup().get();

		// With the wrong password, the login ends with the failure toast and the screen stays open
		// for another try.
		type(login, R.id.editText_start_login_mail, "jane.doe@example.org");
		type(login, R.id.editText_start_login_pass, "wrong");
		login.findViewById(R.id.buttonLogIn).performClick();
		// Idling lets the login result posted to the main looper reach the activity before the
		// asserts run.
		ShadowLooper.idleMainLooper();
		assertEquals(app().getString(R.string.LoginFailed), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		type(login, R.id.editText_start_login_pass, "secret");
		login.findViewById(R.id.buttonLogIn).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(login.isFinishing());
		// Result code 1 is what the start page is given back below to move on to the main screen.
		assertEquals(1, shadowOf(login).getResultCode());
		assertEquals("jane.doe@example.org", prefs().getString("settings_email", ""));
		String stored = prefs().getString("settings_password", "");
		// The password is not stored in clear: the stored text differs from it but decrypts back
		// with Aes7plus.
		assertNotEquals("secret", stored);
		assertEquals("secret", new Aes7plus().decrypt(stored, app()));
		assertEquals(id, prefs().getInt("settings_user_id", 0));

		// Passing result 1 back to the start page makes it start the main screen.
		shadowOf(start).receiveResult(loginIntent, 1, null);
		assertEquals(GPSActivity.class.getName(), started(start));
		// The main screen binds the upload service during setup, so the fixture binding has to
		// come first.
		FlightFixtures.bindCloudService();
		GPSActivity main = Robolectric.buildActivity(GPSActivity.class).setup().get();
		// The pilot field is filled from the logged-in account's first and last names.
		assertEquals("Jane Doe", ((EditText) main.findViewById(R.id.ePilot)).getText().toString());
	}

	@Test
	public void loginThatTakesOver5sGoesOnOfflineWithTheCredentialsKept() {
		// Tasks handed to the background executor are dropped, so the login request never answers
		// and only the timeout can end it.
		ShadowPausedAsyncTask.overrideExecutor(command -> { });
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		type(login, R.id.editText_start_login_mail, "jane.doe@example.org");
		type(login, R.id.editText_start_login_pass, "secret");
		login.findViewById(R.id.buttonLogIn).performClick();
		// 4900 ms is just short of 5 s, so the screen must still be open.
		ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
		assertFalse(login.isFinishing());

		// The last 100 ms bring the total to 5000 ms and the timeout fires: the app goes offline,
		// returns result 1 and keeps the encrypted credentials.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(app().getString(R.string.Offline), ShadowToast.getTextOfLatestToast());
		assertTrue(CloudHandler.offline);
		assertEquals(1, shadowOf(login).getResultCode());
		assertEquals("secret", new Aes7plus().decrypt(prefs().getString("settings_password", ""), app()));
	}

	@Test
	public void loginWithoutConnectionOnlySaysSo() {
		// With the fixture network set to -1, the test expects the no-connection toast straight
		// from the click, without idling the looper, and the screen stays open.
		FlightFixtures.network(-1);
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		type(login, R.id.editText_start_login_mail, "jane.doe@example.org");
		type(login, R.id.editText_start_login_pass, "secret");
		login.findViewById(R.id.buttonLogIn).performClick();
		assertEquals(app().getString(R.string.NoInternetConnection), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerNewAccountFillsNamesNeedsAgreementAndLeadsToMain() {
		StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		start.findViewById(R.id.btnStartRegister).performClick();
		Intent regIntent = shadowOf(start).getNextStartedActivity();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, regIntent).setup().get();

		EditText mail = (EditText) reg.findViewById(R.id.editTextRegister_login_mail);
		// Moving focus from the mail field to the password field fills the first and last names
		// from the mail address.
		mail.requestFocus();
		mail.setText("jane.doe@example.org");
		reg.findViewById(R.id.editTextRegister_login_pass).requestFocus();
		type(reg, R.id.editTextRegister_login_pass, "secret");
		assertEquals("Jane", ((EditText) reg.findViewById(R.id.EditTextRegister_FirstName)).getText().toString());
		assertEquals("Doe", ((EditText) reg.findViewById(R.id.EditTextRegister_LastName)).getText().toString());

		// Register stays disabled until the agreement checkbox is ticked.
		assertFalse(reg.findViewById(R.id.buttonRegister_register).isEnabled());
		reg.findViewById(R.id.cbRegisterAgree).performClick();
		assertTrue(reg.findViewById(R.id.buttonRegister_register).isEnabled());
		reg.findViewById(R.id.buttonRegister_register).performClick();
		ShadowLooper.idleMainLooper();

		AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.RegisterSuccesDialogText), shadowOf(success).getMessage().toString());
		// The neutral button closes the success dialog and finishes with result 1, logged in as
		// the new account.
		success.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(reg).getResultCode());
		assertTrue(CloudHandler.loggedIn);
		CJAccount me = new CJAccount();
		assertTrue(CloudHandler.getAccount(me));
		assertEquals("Doe", me.getLastName());
		// The stored user id is the id of the account just created.
		assertEquals(me.getId(), prefs().getInt("settings_user_id", 0));

		shadowOf(start).receiveResult(regIntent, 1, null);
		assertEquals(GPSActivity.class.getName(), started(start));
	}

	@Test
	public void registerRefusesEmptyMailAndTakesAnExistingAccountAsItIs() {
		account("jane.doe@example.org", "secret", "Jane", "Doe");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The mail field is left empty, so the first click only shows the required-fields toast.
		reg.findViewById(R.id.cbRegisterAgree).performClick();
		type(reg, R.id.editTextRegister_login_pass, "secret");
		reg.findViewById(R.id.buttonRegister_register).performClick();
		assertEquals(app().getString(R.string.EmailPassRequired), ShadowToast.getTextOfLatestToast());

		type(reg, R.id.editTextRegister_login_mail, "jane.doe@example.org");
		type(reg, R.id.EditTextRegister_FirstName, "Jane");
		type(reg, R.id.EditTextRegister_LastName, "Doe");
		type(reg, R.id.editTextRegister_login_pass, "other");
		// An existing mail with a different password fails with a toast and a dialog, and the
		// screen stays open.
		reg.findViewById(R.id.buttonRegister_register).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app().getString(R.string.FailedToRegister), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("already exists"));
		assertFalse(reg.isFinishing());

		// With the matching password the existing account is taken as it is: a toast says it
		// exists, and the result is 1.
		type(reg, R.id.editTextRegister_login_pass, "secret");
		reg.findViewById(R.id.buttonRegister_register).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app().getString(R.string.AccountAlreadyExist), ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(reg).getResultCode());
	}

	@Test
	public void settingsShowAndStoreAccountUploadViaSwitchesBatteryAndAbout() {
		GPSActivity.saveOfflineData(app(), "jane.doe@example.org", "secret");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("jane.doe@example.org", ((TextView) settings.findViewById(R.id.textViewAccountName)).getText().toString());

		settings.findViewById(R.id.rlUploadVia).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 0 stores 0 under SETTING_UPLOAD_VIA; the read uses 1 as its default, so the assert
		// proves the value was written.
		dialog.clickOnItem(0);
		assertEquals(0, prefs().getInt(SettingsActivity.SETTING_UPLOAD_VIA, 1));
		assertEquals(app().getString(R.string.usingOnlyWifi), ((TextView) settings.findViewById(R.id.TextViewUploadVia)).getText().toString());

		settings.findViewById(R.id.checkBoxAutoUpload).performClick();
		// These reads default to true, so false can only come from a stored value.
		assertFalse(prefs().getBoolean("settings_auto_upload", true));
		assertEquals(app().getString(R.string.Disabled), ((TextView) settings.findViewById(R.id.TextViewAutoUpload)).getText().toString());
		settings.findViewById(R.id.CheckBoxGPSBugfix).performClick();
		assertFalse(prefs().getBoolean("settings_bugfix_s1", true));

		settings.findViewById(R.id.rlStopRecording).performClick();
		Intent batteryIntent = shadowOf(settings).getNextStartedActivity();
		// In the reset state the settings screen passes 10 to the battery screen.
		assertEquals(10, batteryIntent.getIntExtra(BatteryLevelActivity.EXTRA_BATTERY_LEVEL, 0));
		BatteryLevelActivity battery = Robolectric.buildActivity(BatteryLevelActivity.class, batteryIntent).setup().get();
		ListView levels = (ListView) battery.findViewById(R.id.lvBatteryLevel);
		// List position 3 stands for 20%, which the settings screen shows once it receives the
		// result.
		shadowOf(levels).performItemClick(3);
		assertEquals(Activity.RESULT_OK, shadowOf(battery).getResultCode());
		// The result is handed back by hand, because activities built separately here are not
		// linked to each other.
		shadowOf(settings).receiveResult(batteryIntent, shadowOf(battery).getResultCode(), shadowOf(battery).getResultIntent());
		assertEquals("20%", ((TextView) settings.findViewById(R.id.textViewBatteryLevel)).getText().toString());

		settings.findViewById(R.id.rlAbout).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals(app().getString(R.string.Version) + ": 1.45", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
		// The build date must read as a 20xx-xx-xx date after its label.
		assertTrue(((TextView) about.findViewById(R.id.textViewDate)).getText().toString()
				.matches(app().getString(R.string.BuildDate) + ": 20\\d{2}-\\d{2}-\\d{2}"));
	}

	@Test
	public void batteryLevelLeftWithoutChoiceReturnsNothing() {
		Intent intent = new Intent(app(), BatteryLevelActivity.class).putExtra(BatteryLevelActivity.EXTRA_BATTERY_LEVEL, 15);
		BatteryLevelActivity battery = Robolectric.buildActivity(BatteryLevelActivity.class, intent).setup().get();
		// A level of 15 preselects list position 2.
		assertEquals(2, ((ListView) battery.findViewById(R.id.lvBatteryLevel)).getCheckedItemPosition());
		// Leaving with back sets no choice, so the result is RESULT_CANCELED and there is no data
		// intent.
		battery.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(battery).getResultCode());
		assertNull(shadowOf(battery).getResultIntent());
	}

	@Test
	public void accountSettingsLogoutClearsAndOkLogsInAsOtherAccount() {
		account("jane.doe@example.org", "secret", "Jane", "Doe");
		long other = account("max.roe@example.org", "pass2", "Max", "Roe");
		GPSActivity.saveOfflineData(app(), "jane.doe@example.org", "secret");
		// Logging in through CloudHandler and setting the flag directly gives the account screen
		// an active session to log out of.
		CloudHandler.login("jane.doe@example.org", "secret");
		CloudHandler.loggedIn = true;

		Settings_AccountActivity account = Robolectric.buildActivity(Settings_AccountActivity.class).setup().get();
		assertEquals("jane.doe@example.org", ((EditText) account.findViewById(R.id.editTextEmail)).getText().toString());
		account.findViewById(R.id.button_settings_logout).performClick();
		// Logout blanks email and password and sets the user id to -1; the reads use other
		// defaults, so the blanks must have been written.
		assertEquals("", prefs().getString("settings_email", "x"));
		assertEquals("", prefs().getString("settings_password", "x"));
		assertEquals(-1, prefs().getInt("settings_user_id", 0));
		assertFalse(CloudHandler.loggedIn);
		// After logout CloudHandler has no account to give.
		assertFalse(CloudHandler.getAccount(new CJAccount()));

		// A fresh account screen logs in with the other credentials, and OK finishes it and stores
		// the other account's id.
		account = Robolectric.buildActivity(Settings_AccountActivity.class).setup().get();
		type(account, R.id.editTextEmail, "max.roe@example.org");
		type(account, R.id.editTextPasswd, "pass2");
		account.findViewById(R.id.button_account_settings_OK).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(account.isFinishing());
		assertTrue(CloudHandler.loggedIn);
		assertEquals(other, prefs().getInt("settings_user_id", 0));
		CJAccount me = new CJAccount();
		CloudHandler.getAccount(me);
		assertEquals("max.roe@example.org", me.getEmail());
	}
}
