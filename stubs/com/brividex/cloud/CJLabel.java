// Stands in for the native cloud library's asset label (passed to CCloud's label calls).
// It has no state of its own here; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CJLabel {
	private final long swigCPtr = cloudJNI.newHandle();

	public static long getCPtr(CJLabel obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
