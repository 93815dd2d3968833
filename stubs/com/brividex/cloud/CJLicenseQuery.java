// Stands in for the native cloud library's licence query (passed to CCloud's licence calls).
// It has no state of its own here; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CJLicenseQuery {
	private final long swigCPtr = cloudJNI.newHandle();

	public static long getCPtr(CJLicenseQuery obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
