// Stands in for the crash-reporting service's start-up entry; it only logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
	public static Fabric with(Context context, Object... kits) {
		for (Object kit : kits)
			Log.i("Fabric", "started " + kit.getClass().getSimpleName());
		return new Fabric();
	}
}
