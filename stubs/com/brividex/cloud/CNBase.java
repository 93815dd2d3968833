// Stands in for the native cloud library's base wrapper, the class that CCloud extends. It holds
// the handle of the native object (a registry entry in cloudJNI) and frees it when it owns it.
package com.brividex.cloud;

public class CNBase {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	protected CNBase(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(CNBase obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				cloudJNI.delete_CNBase(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
}
