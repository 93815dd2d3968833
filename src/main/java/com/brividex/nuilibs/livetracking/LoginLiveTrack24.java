package com.brividex.nuilibs.livetracking;

import android.content.Context;
import android.os.AsyncTask;

import com.brividex.cloud.CLiveTrack24;

/**
 * Logs in to LiveTrack24 with the account stored in its settings; gives true on success.
 * errorCode holds the service's code of the last attempt (-909 for a bad connection).
 */
public class LoginLiveTrack24 extends AsyncTask<Void, Void, Boolean> {
	protected Context context;
	protected CLiveTrack24 lt24;
	protected int errorCode;
	protected String error;
	private boolean running;

	public LoginLiveTrack24(Context context, CLiveTrack24 lt24) {
		this.context = context;
		this.lt24 = lt24;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	@Override
	protected synchronized void onPreExecute() {
		running = true;
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String username = Settings_Base.readSettingString(context, Settings_LiveTrackingActivity.KEY_LT24_USERNAME);
		String password = Settings_Base.readSettingString(context, Settings_LiveTrackingActivity.KEY_LT24_PASSWORD);
		int[] code = new int[1];
		String[] err = new String[1];

		boolean res = lt24.Login(username, password, code, err);
		errorCode = code[0];
		error = err[0];

		return res;
	}

	@Override
	protected synchronized void onPostExecute(Boolean result) {
		running = false;
		super.onPostExecute(result);
	}
}
