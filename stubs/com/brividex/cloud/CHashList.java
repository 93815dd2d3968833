// Stands in for the native cloud library's hash list: string values under string keys, kept in
// the order they were added. Its state (a list of key/value pairs) is the native object that the
// handle names in cloudJNI's registry, so CEHLConsts, which passes its handle up, shares it.
package com.brividex.cloud;

import java.util.List;

public class CHashList {
	private long swigCPtr;
	protected boolean swigCMemOwn;
	final List<String[]> entries;

	@SuppressWarnings("unchecked")
	protected CHashList(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
		entries = (List<String[]>) cloudJNI.lookup(cPtr);
	}

	public CHashList() {
		this(cloudJNI.new_CHashList(), true);
	}

	public static long getCPtr(CHashList obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				cloudJNI.delete_CHashList(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/** A key already present gets the new value in its place. */
	public void Add(String key, String value) {
		for (String[] entry : entries) {
			if (entry[0].equals(key)) {
				entry[1] = value;
				return;
			}
		}
		entries.add(new String[] { key, value });
	}

	public int GetSize() {
		return entries.size();
	}

	public String GetValue(int index) {
		return entries.get(index)[1];
	}
}
