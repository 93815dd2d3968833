// Stands in for the crash-reporting service's named event.
package com.crashlytics.android.answers;

public class CustomEvent {
	final String name;

	public CustomEvent(String name) {
		this.name = name;
	}
}
