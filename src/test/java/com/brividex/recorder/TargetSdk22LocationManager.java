package com.brividex.recorder;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform keeps GpsStatus listeners for apps that target an old SDK (this one targets 22).
 * robolectric.properties registers it for every test.
 */
@Implements(LocationManager.class)
public class TargetSdk22LocationManager extends ShadowLocationManager {
	static final List<GpsStatus.Listener> statusListeners = new ArrayList<>();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return statusListeners.add(listener);
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		statusListeners.remove(listener);
	}
}
