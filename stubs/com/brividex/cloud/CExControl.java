// Stands in for the native cloud library's answer control of an exchange upload: a code and a
// message. Its state is kept in Java; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CExControl {
	private final long swigCPtr = cloudJNI.newHandle();
	int code;
	String errors = "";

	public static long getCPtr(CExControl obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public int getCode() {
		return code;
	}

	public String getErrors() {
		return errors;
	}
}
