// Stands in for the native cloud library's JSON array, which CCloud hands back from its list
// calls. Its state (a list of the entries) is the native object that the handle names in
// cloudJNI's registry.
package com.brividex.cloud;

import java.util.List;

public class CJsonArray {
	private long swigCPtr;
	protected boolean swigCMemOwn;
	final List<Object> items;

	@SuppressWarnings("unchecked")
	protected CJsonArray(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
		items = (List<Object>) cloudJNI.lookup(cPtr);
	}

	public static long getCPtr(CJsonArray obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public int GetSize() {
		return items.size();
	}

	public Object Get(int index) {
		return items.get(index);
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				cloudJNI.delete_CJsonArray(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
}
