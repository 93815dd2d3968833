// Stands in for the native cloud library's file detail of a cloud asset (passed to CCloud's file calls).
// It has no state of its own here; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CJFileDetail {
	private final long swigCPtr = cloudJNI.newHandle();

	public static long getCPtr(CJFileDetail obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
