// Stands in for the native cloud library's upload result: destination, success, code, error text,
// user name, contest name, pilot name and link. Its state is kept in Java; the handle is a number
// from cloudJNI.
package com.brividex.cloud;

public class CJRpcUploadResult {
	private final long swigCPtr = cloudJNI.newHandle();
	eRpcUploadDestination destination;
	boolean result;
	int code;
	String errors;
	String username;
	String contestName;
	String pilotName;
	String link;

	public CJRpcUploadResult(eRpcUploadDestination destination, boolean result, int code, String errors, String username, String contestName, String pilotName,
			String link) {
		this.destination = destination;
		this.result = result;
		this.code = code;
		this.errors = errors;
		this.username = username;
		this.contestName = contestName;
		this.pilotName = pilotName;
		this.link = link;
	}

	public static long getCPtr(CJRpcUploadResult obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public eRpcUploadDestination getDestination() {
		return destination;
	}

	public boolean getResult() {
		return result;
	}

	public int getCode() {
		return code;
	}

	public String getErrors() {
		return errors;
	}

	public void setErrors(String errors) {
		this.errors = errors;
	}

	public String getUsername() {
		return username;
	}

	public String getContestName() {
		return contestName;
	}

	public String getLink() {
		return link;
	}
}
