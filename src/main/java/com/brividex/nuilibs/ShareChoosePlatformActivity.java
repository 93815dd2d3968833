package com.brividex.nuilibs;

import com.brividex.cloud.CJShareConfig;
import com.brividex.cloud.eRpcUploadDestination;

/**
 * The contest platforms this app can upload to, with the version of each platform's upload that
 * it carries.
 */
public class ShareChoosePlatformActivity {
	/**
	 * The app that asks, for the upgrade dialog; 1 is this recorder.
	 */
	public static int PROJECT = 0;

	public static final int LOCAL_VERSION_OLC = 1;
	public static final int LOCAL_VERSION_SOARINGSPOT = 1;

	/**
	 * 0 for a platform this app does not know.
	 */
	public static int getLocalVerstion(CJShareConfig config) {
		eRpcUploadDestination destination = ShareActivity.getDestination(config);

		if (destination == eRpcUploadDestination.erud_OLC)
			return LOCAL_VERSION_OLC;
		if (destination == eRpcUploadDestination.erud_SOARINGSPOT)
			return LOCAL_VERSION_SOARINGSPOT;
		return 0;
	}
}
