package com.brividex.nuilibs;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * One shared entry to the crash-reporting service, used for events. Nothing is sent when crash
 * reporting is off.
 */
public class CrashlyticsSingleton {
	private static CrashlyticsSingleton instance;

	private CrashlyticsSingleton() {
	}

	public static synchronized CrashlyticsSingleton getInstance() {
		if (instance == null)
			instance = new CrashlyticsSingleton();
		return instance;
	}

	public void logEvent(String event) {
		if (Functions.isBugsenseEnabled())
			Answers.getInstance().logCustom(new CustomEvent(event));
	}
}
