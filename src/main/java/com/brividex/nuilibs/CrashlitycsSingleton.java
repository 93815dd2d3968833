package com.brividex.nuilibs;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * One shared entry to the crash-reporting service, used for events. Nothing is sent when crash
 * reporting is off.
 */
public class CrashlitycsSingleton {
	private static CrashlitycsSingleton instance;

	private CrashlitycsSingleton() {
	}

	public static synchronized CrashlitycsSingleton getInstance() {
		if (instance == null)
			instance = new CrashlitycsSingleton();
		return instance;
	}

	public void logEvent(String event) {
		if (Functions.isBugsenseEnabled())
			Answers.getInstance().logCustom(new CustomEvent(event));
	}
}
