// Stands in for the native cloud library's cloud asset (passed to CCloud's asset calls).
// It has no state of its own here; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CJAsset {
	private final long swigCPtr = cloudJNI.newHandle();

	public static long getCPtr(CJAsset obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
