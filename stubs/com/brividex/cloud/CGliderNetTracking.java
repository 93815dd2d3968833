// Stands in for the native cloud library's Glidernet client, which pushes position fixes through
// cloudJNI.
package com.brividex.cloud;

public class CGliderNetTracking {
	private final long swigCPtr = cloudJNI.newHandle();

	public static long getCPtr(CGliderNetTracking obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public boolean Push(CJGlidernetFix fix) {
		return cloudJNI.CGliderNetTracking_Push(swigCPtr, this, CJGlidernetFix.getCPtr(fix), fix);
	}
}
