// Stands in for the native cloud library's flight information record, read from an IGC file by
// CFlightInfoWrap. Times are UTC as yyyy-MM-dd'T'HH:mm:ss'Z'; takeoffLanding is "takeoff,landing"
// for each flight in the file, comma-joined, "" when none. The handle is a number from cloudJNI.
package com.brividex.cloud;

public class CFlightInfoData {
	private final long swigCPtr = cloudJNI.newHandle();
	String takeoffLanding = "";
	String firstFix = "";
	String lastFix = "";
	String glider = "";
	String cnumber = "";

	public static long getCPtr(CFlightInfoData obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public String getTakeoffLanding() {
		return takeoffLanding;
	}

	public String getFirstFix() {
		return firstFix;
	}

	public String getLastFix() {
		return lastFix;
	}

	public String getGlider() {
		return glider;
	}

	public String getCnumber() {
		return cnumber;
	}
}
