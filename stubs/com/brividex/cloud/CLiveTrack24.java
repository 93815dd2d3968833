// Stands in for the native cloud library's LiveTrack24 client: one tracking client of an app on a
// device. The calls that reach the LiveTrack24 server go through cloudJNI.
package com.brividex.cloud;

public class CLiveTrack24 {
	private final long swigCPtr = cloudJNI.newHandle();

	public CLiveTrack24(String appName, String deviceName, String deviceId) {
	}

	public static long getCPtr(CLiveTrack24 obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public boolean Login(String username, String password, int[] outCode, String[] outError) {
		return cloudJNI.CLiveTrack24_Login(swigCPtr, this, username, password, outCode, outError);
	}

	public boolean IsStarted() {
		return cloudJNI.CLiveTrack24_IsStarted(swigCPtr, this);
	}

	public boolean IsSessionStarted() {
		return cloudJNI.CLiveTrack24_IsSessionStarted(swigCPtr, this);
	}

	public boolean StartTracking(String vehicleType, String glider, String privacy, int profileId, int[] outCode, String[] outError) {
		return cloudJNI.CLiveTrack24_StartTracking(swigCPtr, this, vehicleType, glider, privacy, profileId, outCode, outError);
	}

	public boolean PushFix(CLT24Fix fix, int[] outCode, String[] outError) {
		return cloudJNI.CLiveTrack24_PushFix(swigCPtr, this, CLT24Fix.getCPtr(fix), fix, outCode, outError);
	}

	public boolean StopTracking(int reasonId, boolean endSession, int[] outCode, String[] outError) {
		return cloudJNI.CLiveTrack24_StopTracking(swigCPtr, this, reasonId, endSession, outCode, outError);
	}
}
