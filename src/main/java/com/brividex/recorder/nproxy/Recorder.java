package com.brividex.recorder.nproxy;

public class Recorder
{
	/**
	 * Bit for the pd_flags argument of Write; combine further flags with OR.
	 */
	public static final int PD_FLAG_FLYING                  = 0x00000001;

	/**
	 * Implemented in native code; calling any of these before the native library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native long Create		(String fileXML, int pressure,int gpsOnly); 
	public static native void Finish		(long r); 
	public static native String Start 		(long r, String userId, String gliderId, String COG_number, String comment, 
			String registration, String competitionId, String privacyLevel, String pilotName, long takeoff);
	public static native void Destroy		(long r); 
	public static native int Write           (long recorder, int pd_flags, long timeT, double latt, double lont, double heightT, double speedT, float gAcc, float dir);
	public static native double  redPointPositionX(double positon);
	public static native double redPointPositionY(double positon);

	public static native boolean WasStarted (long r); 
	public static native long Reset(); 

}
