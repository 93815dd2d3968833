package com.brividex.nuilibs;

import com.brividex.cloud.CCloud;
import com.brividex.cloud.CJAccount;
import com.brividex.cloud.ICloudSecrets;
import com.brividex.cloud.cloudJNI;

/**
 * The app's one cloud connection and its login state.
 */
public class CloudHandler {

	public static boolean isDev = false;
	public static final String CLOUD_URL = "https://cloud.example/";
	public static final String CLOUD_DEV_URL = "https://dev.cloud.example/";
	public static final String APP_PREFIX = "Recorder";

	public static CCloud _cloud = new CCloud(isDev ? CLOUD_DEV_URL : CLOUD_URL, APP_PREFIX, new ICloudSecrets(cloudJNI.CreateNewCloudSecrets(), true));

	public static boolean loggedIn = false;
	/**
	 * Set when a login took too long and the app went on without the cloud.
	 */
	public static boolean offline = false;
	public static int user_ID = 0;

	/**
	 * Called once, either with the login's result or, on a time-out, with an empty Result and
	 * offline true.
	 */
	public interface ProceedOffline {
		public void proceed(Result result, boolean offline);
	}

	/**
	 * Byte progress of an upload; returning false asks the transfer to stop.
	 */
	public interface ProgressCallBackObject {
		public boolean TransferProgress(long pos, long size);
	}

	/**
	 * On success ValueLong is the user id of the account, taken from the cloud's own record of it.
	 * On failure ValueLong stays 0, HttpCode holds the cloud's code and Errors its message.
	 */
	public static Result login(String mail, String password) {
		Result result = new Result();
		int[] errorType = new int[1];
		int[] errorCode = new int[1];
		String[] error = new String[1];

		result.Result = _cloud.Login(mail, password, errorType, errorCode, error);
		result.HttpCode = errorCode[0];
		result.Errors = error[0] != null ? error[0] : "";

		if (result.Result) {
			CJAccount account = new CJAccount();
			if (_cloud.GetMe(account, errorType, error))
				result.ValueLong = account.getId();
			else {
				result.Result = false;
				result.Errors = error[0] != null ? error[0] : "";
			}
		}

		return result;
	}

	/**
	 * Result is true when the account was created; otherwise HttpCode and Errors say why.
	 */
	public static Result createAccount(CJAccount account) {
		Result result = new Result();
		int[] errorCode = new int[1];
		String[] error = new String[1];

		result.Result = _cloud.CreateAccount(account, errorCode, error);
		result.HttpCode = errorCode[0];
		result.Errors = result.Result || error[0] == null ? "" : error[0];

		return result;
	}

	/**
	 * Fills account with the logged-in account; false when nobody is logged in.
	 */
	public static boolean getAccount(CJAccount account) {
		int[] errorType = new int[1];
		String[] error = new String[1];

		return _cloud.GetMe(account, errorType, error);
	}

	public static void logout() {
		_cloud.Logout();
		loggedIn = false;
	}
}
