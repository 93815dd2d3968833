// Stands in for the native cloud library's upload queue descriptor: which file goes to which
// destination, for which user, with the file's hash and date and the contest id. Its state is kept
// in Java; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CJRpcUploadQueueData {
	private final long swigCPtr = cloudJNI.newHandle();
	String fileName = "";
	eRpcUploadDestination destination = eRpcUploadDestination.erud_UNKNOWN;
	String username = "";
	String password = "";
	String hash = "";
	String fileDate = "";
	String contestId = "";

	public static long getCPtr(CJRpcUploadQueueData obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public String getFileName() {
		return fileName;
	}

	public eRpcUploadDestination getDestination() {
		return destination;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getHash() {
		return hash;
	}

	public String getFileDate() {
		return fileDate;
	}

	public String getContestId() {
		return contestId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setDestination(eRpcUploadDestination destination) {
		this.destination = destination;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}

	public void setContestId(String contestId) {
		this.contestId = contestId;
	}
}
