// Stands in for the native cloud library's Soaringspot client, which uploads a flight to a contest
// through cloudJNI.
package com.brividex.cloud;

public class CSSpot {
	private final long swigCPtr = cloudJNI.newHandle();

	public CSSpot(ICloudSecrets secrets) {
	}

	public static long getCPtr(CSSpot obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * outContestName[0] gets what the upload result keeps as its contest name; progress gets the
	 * byte progress of the transfer.
	 */
	public boolean UploadFileProgress(CJContest contest, String username, String fileDate, String fileName, CStreamBase stream, String[] outContestName,
			int[] outHttpCode, String[] outError, Object progress) {
		return cloudJNI.CSSpot_UploadFileProgress(swigCPtr, this, CJContest.getCPtr(contest), contest, username, fileDate, fileName, CStreamBase.getCPtr(stream), stream,
				outContestName, outHttpCode, outError, progress);
	}
}
