// Stands in for the native cloud library's weather-data query (passed to CCloud's licence calls).
// It has no state of its own here; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CJTopMeteoQuery {
	private final long swigCPtr = cloudJNI.newHandle();

	public static long getCPtr(CJTopMeteoQuery obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
