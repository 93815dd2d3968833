// Stands in for the native cloud library's device error record: a code and a text. Its state is
// kept in Java; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CJRpcError {
	private final long swigCPtr = cloudJNI.newHandle();
	int code;
	String errors = "";

	public static long getCPtr(CJRpcError obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public int getCode() {
		return code;
	}

	public String getErrors() {
		return errors;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setErrors(String errors) {
		this.errors = errors;
	}
}
