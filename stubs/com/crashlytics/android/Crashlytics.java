// Stands in for the crash-reporting service's crash kit; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
