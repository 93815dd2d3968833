// Stands in for the native cloud library's JNI entry points: the library itself cannot be had, so
// this class takes its place in Java. Its "native objects" live in a handle registry: a handle is a
// number that maps to a plain Java object (the state behind a wrapper), and handle 0 is null.
// Calls that the app's screens reach have Java bodies, the server calls handing on to the in-process
// stand-ins; the rest stay native declarations with no body.
package com.brividex.cloud;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class cloudJNI {

	private static final Map<Long, Object> objects = new HashMap<Long, Object>();
	private static long lastHandle;

	/** A new handle for a wrapper that keeps its own state in Java fields. */
	static synchronized long newHandle() {
		return ++lastHandle;
	}

	/** Stores state as a native object and gives its handle. */
	static synchronized long register(Object state) {
		long handle = ++lastHandle;
		objects.put(handle, state);
		return handle;
	}

	static synchronized Object lookup(long handle) {
		return objects.get(handle);
	}

	static synchronized void release(long handle) {
		objects.remove(handle);
	}

	// Base objects

	public static void delete_CNBase(long cPtr) {
		// Deleting here only drops the handle's registry entry, and nothing else is freed. A SWIG
		// delete wrapper runs the native destructor instead.
		release(cPtr);
	}

	public static long CreateNewCloudSecrets() {
		return register(new Object());
	}

	public static void delete_ICloudSecrets(long cPtr) {
		release(cPtr);
	}

	public static long new_CHashList() {
		return register(new ArrayList<String[]>());
	}

	public static void delete_CHashList(long cPtr) {
		release(cPtr);
	}

	public static void delete_CJsonArray(long cPtr) {
		release(cPtr);
	}

	public static void delete_CJsonSearchResult(long cPtr) {
		release(cPtr);
	}

	public static void delete_CJsonConfigArray(long cPtr) {
		release(cPtr);
	}

	// CCloud

	public static long CCloud_SWIGUpcast(long cPtr) {
		// The handle is handed back unchanged, so the derived and base wrappers share one handle.
		// A SWIG upcast converts the native pointer to the base-class pointer, which need not be
		// the same number.
		return cPtr;
	}

	public static void delete_CCloud(long cPtr) {
		release(cPtr);
	}

	public static long new_CCloud(String baseURL, String appPrefix, long secretsPtr, ICloudSecrets secrets) {
		// The base URL, app prefix and secrets are ignored, and the handle maps to no registry
		// entry, so lookup gives null for it. A SWIG constructor wrapper passes these arguments on
		// to the native constructor.
		return newHandle();
	}

	/**
	 * Declarations left native have no implementation in this class, and it loads no library. A
	 * call to one throws UnsatisfiedLinkError, where the real entry points run native code.
	 */
	public final static native void CCloud_SetServerAndAgent(long cloudPtr, CCloud cloud, String ip, String agentName);
	public final static native void CCloud_SetProxyData(long cloudPtr, CCloud cloud, String host, String user, int port, String proxyUser, String proxyPassword);
	public static boolean CCloud_Login(long cloudPtr, CCloud cloud, String user, String password, int[] outErrorType, int[] outErrorCode, String[] outException) {
		return CloudServerStandIn.login(cloudPtr, user, password, outErrorCode, outException);
	}
	public static void CCloud_Logout(long cloudPtr, CCloud cloud) {
		CloudServerStandIn.logout(cloudPtr);
	}
	public static boolean CCloud_CreateAccount(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, int[] outErrorCode, String[] outErrorMessage) {
		return CloudServerStandIn.createAccount(account, outErrorCode, outErrorMessage);
	}
	public static boolean CCloud_GetMe(long cloudPtr, CCloud cloud, long accountPtr, CJAccount outAccount, int[] outErrorType, String[] outException) {
		return CloudServerStandIn.getMe(cloudPtr, outAccount, outErrorType, outException);
	}
	public final static native long CCloud_GetRawToken(long cloudPtr, CCloud cloud, String[] outException);
	public final static native boolean CCloud_SetLocale(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, String country, int[] outErrorType, String[] outException);
	public final static native boolean CCloud_EncodeLicense(long cloudPtr, CCloud cloud, String[] outLicense, String type, long endDate);
	public final static native boolean CCloud_DecodeLicenseMobile(long cloudPtr, CCloud cloud, String license, long totalFlags, String[] outEndDate, Date[] outType, Date[] outStartDate);
	public final static native boolean CCloud_DecodeLicenseDesktop(long cloudPtr, CCloud cloud, String license, long mask, String[] hwInfo, Date[] startDate, Date[] endDate,
			int[] usedIntSize, Date[] serverDate, long countersPtr, CLicenseCounters counters, long lsdQueryPtr, CJTopMeteoQuery lsdQuery, long satQueryPtr, CJTopMeteoQuery satQuery, String[] tps);
	public final static native boolean CCloud_DecryptLicenseDesktop(long cloudPtr, CCloud cloud, String[] outError, String[] license, long flags);
	public final static native boolean CCloud_CheckLicenseMobile(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, boolean force, String[] outError, Date[] license, String[] outMessage);
	public final static native boolean CCloud_CheckLicenseDesktop(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, long licensePtr, CJLicenseQuery license,
			long lsdQueryPtr, CJTopMeteoQuery lsdQuery, long satQueryPtr, CJTopMeteoQuery satQuery, boolean force, String[] outError, Date[] outDate, int[] outCount, Date[] outType, String[] oneParam);
	public final static native boolean CCloud_IsDemoAsset(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, boolean clear, long streamPtr, CStreamBase stream);
	public static long CCloud_GetAssets(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, int scope, int offset, int limit,
			long filterPtr, CHashList filter, String query, int[] inOutOffset, int[] inOutLimit, String[] outError) {
		List<Object> found = CloudServerStandIn.findFlights(cloudPtr, filter, outError);
		return found == null ? 0 : register(found);
	}
	public final static native long CCloud_SearchAssets(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, int scope, int offset, int limit, String searchText,
			long facetsPtr, CJsonFacetArray facets, String sort, int[] outOffset, int[] outLimit, String[] outException);
	public final static native boolean CCloud_CreateAsset(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, long assetPtr, CJAsset asset, int[] outError, String[] outMessage);
	public final static native boolean CCloud_UpdateAsset(long cloudPtr, CCloud cloud, long assetPtr, CJAsset asset, int[] outError, String[] outMessage);
	public final static native boolean CCloud_DeleteAsset(long cloudPtr, CCloud cloud, long assetPtr, CJAsset asset, int[] outError, String[] outMessage);
	public final static native boolean CCloud_GetAsset(long cloudPtr, CCloud cloud, long assetPtr, CJAsset asset, int[] outError, String[] outMessage);
	public static boolean CCloud_ReadAsset(long cloudPtr, CCloud cloud, long assetPtr, CJAsset asset, long streamPtr, CStreamBase stream) {
		return CloudServerStandIn.readAsset(asset, stream);
	}
	public final static native long CCloud_GetFileDetails__SWIG_0(long cloudPtr, CCloud cloud, long assetPtr, CJAsset asset, int[] outError, String[] outMessage);
	public final static native long CCloud_GetFileDetails__SWIG_1(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, long fileIdsPtr, CStringList fileIds, int[] outError, String[] outMessage);
	public final static native boolean CCloud_CreateFileDetail(long cloudPtr, CCloud cloud, long assetPtr, CJAsset asset, long detailPtr, CJFileDetail detail, int[] outError, String[] outMessage);
	public final static native boolean CCloud_UpdateFileDetail(long cloudPtr, CCloud cloud, long detailPtr, CJFileDetail detail, int[] outError, String[] outMessage);
	public final static native boolean CCloud_GetFileDetail(long cloudPtr, CCloud cloud, long detailPtr, CJFileDetail detail, int[] outError, String[] outMessage);
	public final static native boolean CCloud_UploadFile(long cloudPtr, CCloud cloud, long detailPtr, CJFileDetail detail, String fileName, long inStreamPtr, CStreamBase inStream,
			long outStreamPtr, CStreamBase outStream, int[] outError, String[] outMessage);
	public final static native boolean CCloud_DownloadFile(long cloudPtr, CCloud cloud, long detailPtr, CJFileDetail detail, long streamPtr, CStreamBase stream,
			long statusPtr, CStreamBase status, int[] outError, String[] outMessage);
	public static boolean CCloud_UploadImages(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, long imagesPtr, CHashList images, String text, int[] outError, String[] outException) {
		return CloudImagesStandIn.uploadImages(cloudPtr, images.entries, text, outError, outException);
	}
	public final static native boolean CCloud_GetStreamHash(long streamPtr, CStreamBase stream, String[] outHash);
	public final static native String CCloud_GetVersionInfo();
	public final static native boolean CCloud_GetMetadataExtended(long cloudPtr, CCloud cloud, long assetPtr, CJAsset asset, int[] outErrorCode, String[] outException);
	public final static native boolean CCloud_MetadataToCache(long cloudPtr, CCloud cloud, long assetId, long assetPtr, CJAsset asset, long detailPtr, CJFileDetail detail,
			long streamPtr, CStreamBase stream);
	public final static native boolean CCloud_MetadataFromCache(long cloudPtr, CCloud cloud, long[] outAssetId, long assetPtr, CJAsset asset, long detailPtr, CJFileDetail detail,
			boolean clear, long streamPtr, CStreamBase stream);
	public final static native long CCloud_GetLabels(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, int[] inOutErrorCode, String[] outError);
	public final static native boolean CCloud_CreateLabel(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, long labelPtr, CJLabel label, int[] outError, String[] outMessage);
	public final static native boolean CCloud_UpdateLabel(long cloudPtr, CCloud cloud, long labelPtr, CJLabel label, int[] outError, String[] outMessage);
	public final static native boolean CCloud_DeleteLabel(long cloudPtr, CCloud cloud, long labelPtr, CJLabel label, int[] outError, String[] outMessage);
	public final static native boolean CCloud_GetLabel(long cloudPtr, CCloud cloud, long labelPtr, CJLabel label, int[] outError, String[] outMessage);
	public final static native long CCloud_GetAssetLabels(long cloudPtr, CCloud cloud, long assetPtr, CJAsset asset, int[] inOutErrorCode, String[] outError);
	public final static native boolean CCloud_SetAssetLabel(long cloudPtr, CCloud cloud, long assetPtr, CJAsset asset, long labelPtr, CJLabel label, int[] outError, String[] outMessage);
	public final static native boolean CCloud_DeleteAssetLabel(long cloudPtr, CCloud cloud, long assetPtr, CJAsset asset, long labelPtr, CJLabel label, int[] outError, String[] outMessage);
	public final static native long CCloud_GetTags(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, int[] inOutErrorCode, String[] outError);
	public final static native long CCloud_GetAssetAcls(long cloudPtr, CCloud cloud, long assetPtr, CJAsset asset, int[] inOutErrorCode, String[] outException);
	public final static native boolean CCloud_CreateAssetAcl(long cloudPtr, CCloud cloud, long assetPtr, CJAsset asset, long aclPtr, CJAcl acl, int[] outError, String[] outMessage);
	public final static native boolean CCloud_UpdateAssetAcl(long cloudPtr, CCloud cloud, long aclPtr, CJAcl acl, int[] outError, String[] outMessage);
	public final static native boolean CCloud_DeleteAssetAcl(long cloudPtr, CCloud cloud, long aclPtr, CJAcl acl, int[] outError, String[] outMessage);
	public final static native long CCloud_GetChannels(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, int channelType, int[] outError, String[] outMessage);
	public final static native long CCloud_GetChannelLabels(long cloudPtr, CCloud cloud, long labelPtr, CJLabel label, int[] outError, String[] outMessage);
	public final static native boolean CCloud_SubscribeToChannel(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, long labelPtr, CJLabel label, int[] outError, String[] outException);
	public final static native boolean CCloud_UnsubscribeFromChannel(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, long labelPtr, CJLabel label, int[] outError, String[] outException);
	public final static native long CCloud_GetLabelAcls(long cloudPtr, CCloud cloud, long labelPtr, CJLabel label, int[] inOutErrorCode, String[] outError);
	public final static native boolean CCloud_CreateLabelAcl(long cloudPtr, CCloud cloud, long labelPtr, CJLabel label, long aclPtr, CJAcl acl, int[] outError, String[] outMessage);
	public final static native boolean CCloud_UpdateLabelAcl(long cloudPtr, CCloud cloud, long aclPtr, CJAcl acl, int[] outError, String[] outMessage);
	public final static native boolean CCloud_DeleteLabelAcl(long cloudPtr, CCloud cloud, long aclPtr, CJAcl acl, int[] outError, String[] outMessage);
	public static long CCloud_GetShareConfigs(long cloudPtr, CCloud cloud, long accountPtr, CJAccount account, int[] inOutErrorCode, String[] outError) {
		return CloudServerStandIn.getShareConfigs(cloudPtr, inOutErrorCode, outError);
	}
	public final static native boolean CCloud_UpdateShareConfig(long cloudPtr, CCloud cloud, long configPtr, CJShareConfig config, int[] outError, String[] outMessage);
	public static boolean CCloud_UploadFileProgress(long cloudPtr, CCloud cloud, long detailPtr, CJFileDetail detail, String fileName, long inStreamPtr, CStreamBase inStream,
			long outStreamPtr, CStreamBase outStream, int[] outError, String[] outMessage, Object progress) {
		return CloudServerStandIn.uploadFile(cloudPtr, fileName, inStream, outStream, outError, outMessage, progress);
	}
	public final static native boolean CCloud_DownloadFileProgress(long cloudPtr, CCloud cloud, long detailPtr, CJFileDetail detail, long streamPtr, CStreamBase stream,
			long statusPtr, CStreamBase status, int[] outError, String[] outMessage, Object progress);

	// CEHLConsts: value lists keyed by number, held in the CHashList state

	public static long CEHLConsts_SWIGUpcast(long cPtr) {
		return cPtr;
	}

	public static long new_CEHLConsts() {
		return new_CHashList();
	}

	public static void delete_CEHLConsts(long cPtr) {
		release(cPtr);
	}

	/** Fills the list with the values of one kind, keyed "0", "1", ... in order. */
	public static void CEHLConsts_Init(long cPtr, CEHLConsts self, int kind) {
		self.entries.clear();
		String[] values = kind == CEHLConsts.kind.e_OLC_GliderType.swigValue() ? OLC_GLIDER_TYPES : new String[0];
		for (int i = 0; i < values.length; i++)
			self.Add(String.valueOf(i), values[i]);
	}

	private static final String[] OLC_GLIDER_TYPES = { "Paraglider", "Hang glider", "Rigid wing", "Glider" };

	public final static native int CEHLConsts_GetKeyFromValue(long cPtr, CEHLConsts self, String value, String[] outException);
	public final static native long CEHLConsts_GetAllKeys(long cPtr, CEHLConsts self);

	// Enum values, numbered in declaration order within each enum; the enums that nothing loads stay native

	public final static native int afFlights_get();
	public final static native int afWaypoints_get();
	public final static native int afAirspaces_get();

	/**
	 * These values are fixed here. A SWIG enum getter reads the value from the native enum
	 * instead.
	 */
	public static int atPrivate_get() { return 0; }
	public static int atPublic_get() { return 1; }

	public final static native int ctSubscribed_get();
	public final static native int ctFeatured_get();
	public final static native int ctChannel_get();
	public final static native int ctAll_get();

	public final static native int eot_UNKNOWN_get();
	public final static native int eot_OUDIE_1_get();
	public final static native int eot_OUDIE_2_get();
	public final static native int eot_OUDIE_3_get();
	public final static native int eot_OUDIE_IGC_get();
	public final static native int eot_OUDIE_DROPLET_get();
	public final static native int eot_OUDIE_4_BASIC_get();
	public final static native int eot_OUDIE_4_get();
	public final static native int eot_LAST_get();

	public final static native int erpt_STRING_get();
	public final static native int erpt_INT_get();
	public final static native int erpt_UNKNOWN_get();

	/**
	 * These values are fixed in declaration order, where SWIG would read each one from the native
	 * enum.
	 */
	public static int erud_SEEYOUCLOUD_get() { return 0; }
	public static int erud_OLC_get() { return 1; }
	public static int erud_SOARINGSPOT_get() { return 2; }
	public static int erud_UNKNOWN_get() { return 3; }

	public final static native int elNone_get();
	public final static native int elExe_get();
	public final static native int elNaming_get();
	public final static native int elTyping_get();
	public final static native int elMissing_get();

	// Flight information read from an IGC file

	public static boolean CFlightInfoWrap_GetFlightInfo(String path, long dataPtr, CFlightInfoData data) {
		return IgcFlightReader.read(path, data);
	}

	// LiveTrack24 and Glidernet

	public static boolean CLiveTrack24_Login(long lt24Ptr, CLiveTrack24 lt24, String username, String password, int[] outCode, String[] outError) {
		return LiveTrack24StandIn.login(lt24Ptr, username, password, outCode, outError);
	}

	public static boolean CLiveTrack24_IsStarted(long lt24Ptr, CLiveTrack24 lt24) {
		return LiveTrack24StandIn.isStarted(lt24Ptr);
	}

	public static boolean CLiveTrack24_IsSessionStarted(long lt24Ptr, CLiveTrack24 lt24) {
		return LiveTrack24StandIn.isSessionStarted(lt24Ptr);
	}

	public static boolean CLiveTrack24_StartTracking(long lt24Ptr, CLiveTrack24 lt24, String vehicleType, String glider, String privacy, int profileId,
			int[] outCode, String[] outError) {
		return LiveTrack24StandIn.startTracking(lt24Ptr, vehicleType, glider, privacy, profileId, outCode, outError);
	}

	public static boolean CLiveTrack24_PushFix(long lt24Ptr, CLiveTrack24 lt24, long fixPtr, CLT24Fix fix, int[] outCode, String[] outError) {
		return LiveTrack24StandIn.pushFix(lt24Ptr, fix, outCode, outError);
	}

	public static boolean CLiveTrack24_StopTracking(long lt24Ptr, CLiveTrack24 lt24, int reasonId, boolean endSession, int[] outCode, String[] outError) {
		return LiveTrack24StandIn.stopTracking(lt24Ptr, reasonId, endSession, outCode, outError);
	}

	public static String CLT24Consts_GetValueForKey(long constsPtr, CLT24Consts consts, String key) {
		return LiveTrack24StandIn.valueForKey(consts.kind, key);
	}

	public static boolean CGliderNetTracking_Push(long trackingPtr, CGliderNetTracking tracking, long fixPtr, CJGlidernetFix fix) {
		return GlidernetStandIn.push(fix);
	}

	// Contest platforms

	public static boolean CSSpot_UploadFileProgress(long sspotPtr, CSSpot sspot, long contestPtr, CJContest contest, String username, String fileDate,
			String fileName, long streamPtr, CStreamBase stream, String[] outContestName, int[] outHttpCode, String[] outError, Object progress) {
		return SoaringspotServerStandIn.upload(contest, username, fileDate, fileName, stream, outContestName, outHttpCode, outError);
	}
	public static boolean CExchange_UploadToOLC(long recordsPtr, CHashList records, Object progress, long controlsPtr, CExControls controls) {
		return OlcServerStandIn.upload(records, controls);
	}
	/** Disabled for a platform the app does not carry (local version 0), needs an update when the cloud asks for a newer version. */
	public static int CExchange_CheckPlatformStatus(long configPtr, CJShareConfig config, int localVersion) {
		return (localVersion <= 0 ? ePlatformStatus.SC_DISABLED : config.version > localVersion ? ePlatformStatus.SC_NEEDS_UPDATE : ePlatformStatus.SC_ENABLED).swigValue();
	}

	// Device messages and upload queue files

	public static boolean COudieRpc_ReadUploadQueueData(long streamPtr, CStreamBase stream, long dataPtr, CJRpcUploadQueueData data) {
		return UploadQueueFiles.readQueueData(stream, data);
	}
	public static boolean COudieRpc_WriteUploadQueueData(long streamPtr, CStreamBase stream, long dataPtr, CJRpcUploadQueueData data) {
		return UploadQueueFiles.writeQueueData(stream, data);
	}
	public static boolean COudieRpc_WriteUploadResult(long streamPtr, CStreamBase stream, long resultPtr, CJRpcUploadResult result) {
		return UploadQueueFiles.writeResult(stream, result);
	}
	public static boolean COudieRpc_DeleteUploadResult(long streamPtr, CStreamBase stream, int destination) {
		return UploadQueueFiles.deleteResult(stream, destination);
	}
	public static boolean COudieRpc_ReadUploadResults(long streamPtr, CStreamBase stream, long arrayPtr, CJRpcArray results) {
		return UploadQueueFiles.readResults(stream, results);
	}
	public final static boolean COudieRpc_EncodeSERN(long devicePtr, CJOudieDevice device, long streamPtr, CStreamBase stream) {
		return DeviceMessageCodec.encodeSERN(device, stream);
	}

	public final static boolean COudieRpc_ComputeRpc(long inStreamPtr, CStreamBase inStream, long outStreamPtr, CStreamBase outStream, long devicePtr, CJOudieDevice device,
			int[] outRpcType, int connectionType, int[] outErrorCode, String[] outError) {
		return DeviceMessageCodec.computeRpc(inStream, outStream, device, outRpcType, outErrorCode, outError);
	}

	public final static boolean COudieRpc_DecodeEROR(long streamPtr, CStreamBase stream, long errorPtr, CJRpcError error) {
		return DeviceMessageCodec.decodeEROR(stream, error);
	}
}
