/*
 * JNI declarations for native flight-recording code. Create returns a long handle that Finish,
 * Start, Destroy, Write and WasStarted take as their first argument.
 */
package com.brividex.recorder.nproxy;

public class Recorder
{
	/**
	 * Single-bit value for the pd_flags argument of Write.
	 */
	public static final int PD_FLAG_FLYING                  = 0x00000001;

	public static native long Create		(String folder, int userId, int interval); 
	public static native void Finish		(long r); 
	public static native String Start 		(long r, String pilot, String glider, String registration, String hardware, 
			String appVersion, String frType, String competitionId, String unused, long takeoff);
	public static native void Destroy		(long r); 
	public static native int Write           (long recorder, int pd_flags, long time, double lat, double lon, double pressureAlt, double gpsAlt, float speed, float direction);
	public static native double  redPointPositionX(double longitude);
	public static native double redPointPositionY(double latitude);

	public static native boolean WasStarted (long r); 
	public static native long Reset(); 

}
