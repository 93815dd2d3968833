// Stands in for the native cloud library's trace log; it writes to the Android log.
package com.brividex.cloud;

import android.util.Log;

public class CTrace {
	public static void Log(String message) {
		Log.d("CTrace", message);
	}
}
