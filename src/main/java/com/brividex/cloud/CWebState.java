package com.brividex.cloud;

/**
 * The current connection type, kept for every screen and task, and whether the upload setting
 * allows transfers over it.
 */
public class CWebState {
	private static int currentConnection = cloudConstants.CONNECTIONTYPE_NONE;

	public static synchronized void SetCurrentConnection(int connectionType) {
		currentConnection = connectionType;
	}

	/**
	 * uploadVia 0 allows Wi-Fi only, 1 allows Wi-Fi or mobile data; no connection never allows.
	 */
	public static synchronized boolean CanDownload(int uploadVia) {
		if (currentConnection == cloudConstants.CONNECTIONTYPE_WIFI)
			return true;
		return uploadVia == 1 && currentConnection == cloudConstants.CONNECTIONTYPE_GSM;
	}
}
