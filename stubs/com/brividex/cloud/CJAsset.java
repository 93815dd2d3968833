// Stands in for the native cloud library's cloud asset (passed to CCloud's asset calls): a file
// the cloud holds, with its name, hash and the record the cloud gave when it was uploaded. Its
// state is kept in Java; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CJAsset {
	private final long swigCPtr = cloudJNI.newHandle();
	String name;
	String hash;
	String reply;

	public static long getCPtr(CJAsset obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
