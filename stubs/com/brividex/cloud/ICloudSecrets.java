// Stands in for the native cloud library's secrets object, which CCloud and CSSpot are given.
// It holds the handle of its native object in cloudJNI's registry.
package com.brividex.cloud;

public class ICloudSecrets {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	public ICloudSecrets(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(ICloudSecrets obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				cloudJNI.delete_ICloudSecrets(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
}
