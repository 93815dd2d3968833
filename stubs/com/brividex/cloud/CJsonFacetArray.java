// Stands in for the native cloud library's search facet list (passed to CCloud.SearchAssets).
// It has no state of its own here; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CJsonFacetArray {
	private final long swigCPtr = cloudJNI.newHandle();

	public static long getCPtr(CJsonFacetArray obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
