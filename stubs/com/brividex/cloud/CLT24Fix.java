// Stands in for the native cloud library's LiveTrack24 position fix. Its state is kept in Java;
// the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CLT24Fix {
	private final long swigCPtr = cloudJNI.newHandle();
	long timeStampUnix;
	double latitude;
	double longitude;
	int altitude;
	int groundSpeedKmh;
	int course;

	public static long getCPtr(CLT24Fix obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public void setTimeStampUnix(long timeStampUnix) {
		this.timeStampUnix = timeStampUnix;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}

	public void setGroundSpeedKmh(int groundSpeedKmh) {
		this.groundSpeedKmh = groundSpeedKmh;
	}

	public void setCourse(int course) {
		this.course = course;
	}
}
