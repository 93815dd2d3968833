package com.brividex.recorder;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

/**
 * The host's location manager as the app sees it: the platform accepts GpsStatus listeners from an
 * app whose target SDK (22 here) is below 31, while Robolectric's shadow refuses them on every
 * SDK above 30. This registers the listener the way the shadow does on older SDKs.
 */
@Implements(LocationManager.class)
public class LegacyGpsStatusShadow extends ShadowLocationManager {

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		Set<GpsStatus.Listener> listeners = ReflectionHelpers.getField(this, "gpsStatusListeners");
		synchronized (listeners) {
			listeners.add(listener);
		}
		return true;
	}
}
