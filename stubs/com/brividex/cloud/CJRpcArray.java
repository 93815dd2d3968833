// Stands in for the native cloud library's array of upload results. Its state (a list of
// CJRpcUploadResult) is kept in Java; the handle is a number from cloudJNI.
package com.brividex.cloud;

import java.util.ArrayList;
import java.util.List;

public class CJRpcArray {
	private final long swigCPtr = cloudJNI.newHandle();
	final List<CJRpcUploadResult> results = new ArrayList<CJRpcUploadResult>();

	public static long getCPtr(CJRpcArray obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public int GetSize() {
		return results.size();
	}

	public CJRpcUploadResult GetUploadResult(int index) {
		return results.get(index);
	}

	public void AddUploadResult(CJRpcUploadResult result) {
		results.add(result);
	}
}
