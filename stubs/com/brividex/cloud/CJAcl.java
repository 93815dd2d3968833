// Stands in for the native cloud library's access entry (passed to CCloud's access calls).
// It has no state of its own here; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CJAcl {
	private final long swigCPtr = cloudJNI.newHandle();

	public static long getCPtr(CJAcl obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
