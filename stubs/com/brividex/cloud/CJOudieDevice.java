// Stands in for the native cloud library's record of a connected device; its serial is sent with
// each message. Its state is kept in Java; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CJOudieDevice {
	private final long swigCPtr = cloudJNI.newHandle();
	String serial = "";

	public static long getCPtr(CJOudieDevice obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}
}
