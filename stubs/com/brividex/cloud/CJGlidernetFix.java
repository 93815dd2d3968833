// Stands in for the native cloud library's Glidernet position fix: client name and version, type,
// device serial, time, position, altitude, aircraft type, ground speed, heading and flags. Its
// state is kept in Java; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CJGlidernetFix {
	private final long swigCPtr = cloudJNI.newHandle();
	String cln;
	String clv;
	int typ;
	String ser;
	int ts;
	double lat;
	double lon;
	int alt;
	int act;
	int gsp;
	int hdg;
	int flg;

	public static long getCPtr(CJGlidernetFix obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public void setCln(String cln) {
		this.cln = cln;
	}

	public void setClv(String clv) {
		this.clv = clv;
	}

	public void setTyp(int typ) {
		this.typ = typ;
	}

	public void setSer(String ser) {
		this.ser = ser;
	}

	public void setTs(int ts) {
		this.ts = ts;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setAlt(int alt) {
		this.alt = alt;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public void setGsp(int gsp) {
		this.gsp = gsp;
	}

	public void setHdg(int hdg) {
		this.hdg = hdg;
	}

	public void setFlg(int flg) {
		this.flg = flg;
	}
}
