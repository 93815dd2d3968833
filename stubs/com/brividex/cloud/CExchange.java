// Stands in for the native cloud library's contest exchange: the upload to OLC and the check of a
// platform's configuration against the version that the app carries, through cloudJNI.
package com.brividex.cloud;

public class CExchange {
	/** records holds the upload's named values; controls gets the server's answer. */
	public static boolean UploadToOLC(CHashList records, Object progress, CExControls controls) {
		return cloudJNI.CExchange_UploadToOLC(CHashList.getCPtr(records), records, progress, CExControls.getCPtr(controls), controls);
	}

	public static ePlatformStatus CheckPlatformStatus(CJShareConfig config, int localVersion) {
		return ePlatformStatus.swigToEnum(cloudJNI.CExchange_CheckPlatformStatus(CJShareConfig.getCPtr(config), config, localVersion));
	}
}
