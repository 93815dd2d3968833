// Stands in for the native cloud library's configuration of one contest platform, as the cloud
// lists them: its name and the version of its upload that the cloud asks for. Its state is kept
// in Java; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CJShareConfig {
	private final long swigCPtr = cloudJNI.newHandle();
	String name = "";
	int version;

	public static long getCPtr(CJShareConfig obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public String getName() {
		return name;
	}
}
