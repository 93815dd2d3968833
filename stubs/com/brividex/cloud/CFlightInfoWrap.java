// Stands in for the native cloud library's IGC flight reader: the flight information of one file.
package com.brividex.cloud;

public class CFlightInfoWrap {
	public static CFlightInfoData GetFlightInfo(String path) {
		CFlightInfoData data = new CFlightInfoData();
		cloudJNI.CFlightInfoWrap_GetFlightInfo(path, CFlightInfoData.getCPtr(data), data);
		return data;
	}
}
