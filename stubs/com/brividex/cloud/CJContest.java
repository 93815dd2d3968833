// Stands in for the native cloud library's Soaringspot contest record. Its state is kept in Java;
// the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CJContest {
	private final long swigCPtr = cloudJNI.newHandle();
	long id;

	public static long getCPtr(CJContest obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public void setId(long id) {
		this.id = id;
	}
}
