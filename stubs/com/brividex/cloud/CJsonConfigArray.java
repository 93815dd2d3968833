// Stands in for the native cloud library's list of contest platform configurations, which
// CCloud.GetShareConfigs hands back. Its state (a list of CJShareConfig) is the native object that
// the handle names in cloudJNI's registry.
package com.brividex.cloud;

import java.util.List;

public class CJsonConfigArray {
	private long swigCPtr;
	protected boolean swigCMemOwn;
	final List<CJShareConfig> configs;

	@SuppressWarnings("unchecked")
	protected CJsonConfigArray(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
		configs = (List<CJShareConfig>) cloudJNI.lookup(cPtr);
	}

	public static long getCPtr(CJsonConfigArray obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				cloudJNI.delete_CJsonConfigArray(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public int GetSize() {
		return configs.size();
	}

	public CJShareConfig GetShareConfig(int index) {
		return configs.get(index);
	}
}
