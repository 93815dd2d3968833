// Stands in for the native cloud library's search result, which CCloud.SearchAssets hands back.
// It holds the handle of its native object in cloudJNI's registry.
package com.brividex.cloud;

public class CJsonSearchResult {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	protected CJsonSearchResult(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(CJsonSearchResult obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				cloudJNI.delete_CJsonSearchResult(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
}
