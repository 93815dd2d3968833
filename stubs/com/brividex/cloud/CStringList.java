// Stands in for the native cloud library's string list. Its state (a list of strings) is the
// native object that the handle names in cloudJNI's registry.
package com.brividex.cloud;

import java.util.List;

public class CStringList {
	private long swigCPtr;
	protected boolean swigCMemOwn;
	final List<String> items;

	@SuppressWarnings("unchecked")
	protected CStringList(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
		items = (List<String>) cloudJNI.lookup(cPtr);
	}

	public CStringList() {
		this(cloudJNI.new_CStringList(), true);
	}

	public static long getCPtr(CStringList obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				cloudJNI.delete_CStringList(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public void Add(String item) {
		items.add(item);
	}

	public int GetSize() {
		return items.size();
	}

	public String GetString(int index) {
		return items.get(index);
	}
}
