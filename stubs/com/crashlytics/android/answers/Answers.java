// Stands in for the crash-reporting service's event kit; it logs the events it is given.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
	private static Answers instance;

	public static synchronized Answers getInstance() {
		if (instance == null)
			instance = new Answers();
		return instance;
	}

	public void logCustom(CustomEvent event) {
		Log.i("Answers", "event " + event.name);
	}
}
