// Stands in for the native cloud library's answer control of an exchange upload: a code and a
// message, or a named value that the platform answered. Its state is kept in Java; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CExControl {
	private final long swigCPtr = cloudJNI.newHandle();
	int code;
	String errors = "";
	String name = "";
	String value = "";

	public static long getCPtr(CExControl obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public int getCode() {
		return code;
	}

	public String getErrors() {
		return errors;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
