// Stands in for the native cloud library's string list, which only unreached native calls give or
// take: the handle alone.
package com.brividex.cloud;

public class CStringList {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	protected CStringList(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(CStringList obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
