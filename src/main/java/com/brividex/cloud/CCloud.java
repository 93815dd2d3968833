/*
 * Wraps a handle to an underlying cloud client object and forwards every instance call to the
 * static cloudJNI binding, passing swigCPtr together with this. Results come back three ways: a
 * boolean status, values written into arrays the caller supplies, or a new handle. A new handle is
 * wrapped in an owning CJsonArray, CJsonSearchResult, CJsonConfigArray or CStringList, and a zero
 * handle becomes null. The handle is valid from construction until delete(), which finalize() also
 * calls; after that swigCPtr is 0 and every forwarded instance call receives 0.
 */
package com.brividex.cloud;

import java.util.Date;

public class CCloud extends CNBase {
	/**
	 * This class's own handle, kept apart from the upcast handle given to CNBase; 0 means no
	 * object or one already released.
	 */
	private long swigCPtr;

	/**
	 * Gives CNBase the handle converted by CCloud_SWIGUpcast and keeps the unconverted one here,
	 * so each level addresses the object through its own view. Both levels get the same cMemoryOwn
	 * flag, which decides whether delete() frees the object.
	 */
	protected CCloud(long cPtr, boolean cMemoryOwn) {
		super(cloudJNI.CCloud_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	/**
	 * Lets other wrappers pass this object to the binding; a null wrapper maps to handle 0 rather
	 * than throwing.
	 */
	public static long getCPtr(CCloud obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Runs delete() when the garbage collector reclaims a wrapper, so an owned object is freed
	 * even without an explicit delete(). After an earlier delete() there is nothing left to free
	 * at this level because swigCPtr is already 0.
	 */
	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}

	/**
	 * Synchronized so a finalizer and an explicit call cannot both pass the checks at once and
	 * free the same object twice.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				// The ownership flag is cleared before the free, so no later call sees ownership
				// of an object that is already released.
				swigCMemOwn = false;
				cloudJNI.delete_CCloud(swigCPtr);
			}
			// Zeroed whether or not the object was owned: a non-owning wrapper just forgets the
			// handle without freeing anything.
			swigCPtr = 0;
		}
		// Lets CNBase release its own view after this level is done; it runs even when swigCPtr
		// was already 0.
		super.delete();
	}

	/**
	 * Creates a new object and takes ownership (true), so delete() or the finalizer frees it. The
	 * secrets wrapper is passed alongside its handle, which keeps it reachable for the duration of
	 * the call; a null secrets maps to handle 0.
	 */
	public CCloud(String baseURL, String appPrefix, ICloudSecrets secrets) {
		this(cloudJNI.new_CCloud(baseURL, appPrefix, ICloudSecrets.getCPtr(secrets), secrets), true);
	}

	/**
	 * Forwards the server address and agent name; like SetProxyData below it returns no status
	 * value.
	 */
	public void SetServerAndAgent(String pSzIp, String pSzAgentName) {
		cloudJNI.CCloud_SetServerAndAgent(swigCPtr, this, pSzIp, pSzAgentName);
	}

	public void SetProxyData(String pSzHost, String pSzUser, int pIPort, String pSzProxyUser, String pSzProxyPassword) {
		cloudJNI.CCloud_SetProxyData(swigCPtr, this, pSzHost, pSzUser, pIPort, pSzProxyUser, pSzProxyPassword);
	}

	/**
	 * Returns the binding's success flag. The int[] and String[] arguments are arrays because Java
	 * passes neither primitives nor Strings by reference, so an array is how the binding can hand
	 * values back. Many methods below follow the same convention with int[], long[], String[] and
	 * Date[].
	 */
	public boolean Login(String pSzUser, String pSzPassword, int[] pOutErrorType, int[] pOutErrorCode, String[] pOutException) {
		return cloudJNI.CCloud_Login(swigCPtr, this, pSzUser, pSzPassword, pOutErrorType, pOutErrorCode, pOutException);
	}

	public void Logout() {
		cloudJNI.CCloud_Logout(swigCPtr, this);
	}

	/**
	 * The account wrapper goes in together with its handle, the pattern used for every wrapper
	 * argument in this class; a null wrapper becomes handle 0.
	 */
	public boolean CreateAccount(CJAccount account, int[] pOutErrorCode, String[] pOutErrorMessage) {
		return cloudJNI.CCloud_CreateAccount(swigCPtr, this, CJAccount.getCPtr(account), account, pOutErrorCode, pOutErrorMessage);
	}

	/**
	 * outAccount is a caller-supplied CJAccount whose handle the binding receives; the method
	 * returns only a status and creates no new wrapper.
	 */
	public boolean GetMe(CJAccount outAccount, int[] pOutErrorType, String[] pOutException) {
		return cloudJNI.CCloud_GetMe(swigCPtr, this, CJAccount.getCPtr(outAccount), outAccount, pOutErrorType, pOutException);
	}

	/**
	 * Returns a plain long from the binding rather than a wrapper, so no ownership is taken and
	 * this class releases nothing for it.
	 */
	public long GetRawToken(String[] pOutException) {
		return cloudJNI.CCloud_GetRawToken(swigCPtr, this, pOutException);
	}

	public boolean SetLocale(CJAccount inAccount, String pSzCountry, int[] pOutErrorType, String[] pOutException) {
		return cloudJNI.CCloud_SetLocale(swigCPtr, this, CJAccount.getCPtr(inAccount), inAccount, pSzCountry, pOutErrorType, pOutException);
	}

	/**
	 * The end date is passed as a raw long, and pOutLicense is the array the binding can write
	 * into.
	 */
	public boolean EncodeLicense(String[] pOutLicense, String pSzType, long pIEndDate) {
		return cloudJNI.CCloud_EncodeLicense(swigCPtr, this, pOutLicense, pSzType, pIEndDate);
	}

	/**
	 * The String[] and Date[] arguments are arrays the binding can write into; pITotalFlags is
	 * passed through unchanged as a long.
	 */
	public boolean DecodeLicenseMobile(String pSzArgLicense, long pITotalFlags, String[] pOutEndDate, Date[] pOutType,
			Date[] pOutStartDate) {
		return cloudJNI.CCloud_DecodeLicenseMobile(swigCPtr, this, pSzArgLicense, pITotalFlags, pOutEndDate, pOutType, pOutStartDate);
	}

	/**
	 * Besides the array arguments, the counters and both query wrappers are passed by handle, so
	 * the binding works on those existing caller objects; none of them is replaced or newly owned
	 * by this call.
	 */
	public boolean DecodeLicenseDesktop(String pInLicense, long mask, String[] szHwInfo, Date[] startDate, Date[] endDate, 
			int[] pUsedIntSize, Date[] serverDate, CLicenseCounters counters, CJTopMeteoQuery lsdQuery, 
			CJTopMeteoQuery satQuery, String[] tps)  {
		return cloudJNI.CCloud_DecodeLicenseDesktop(swigCPtr, this, pInLicense, mask, szHwInfo, startDate, endDate, pUsedIntSize, serverDate, CLicenseCounters.getCPtr(counters), counters, CJTopMeteoQuery.getCPtr(lsdQuery), lsdQuery, CJTopMeteoQuery.getCPtr(satQuery), satQuery, tps);
	}


	public boolean DecryptLicenseDesktop(String[] pOutError, String[] pInLicense, long pFlags) {
		return cloudJNI.CCloud_DecryptLicenseDesktop(swigCPtr, this, pOutError, pInLicense, pFlags);
	}

	public boolean CheckLicenseMobile(CJAccount pInAccount, boolean pForce, String[] pOutError, Date[] pInLicense, String[] pOutMessage) {
		return cloudJNI.CCloud_CheckLicenseMobile(swigCPtr, this, CJAccount.getCPtr(pInAccount), pInAccount, pForce, pOutError, pInLicense, pOutMessage);
	}

	/**
	 * Takes the account, license query and both meteo query wrappers by handle, followed by pForce
	 * and the arrays, all passed in exactly this positional order to the binding.
	 */
	public boolean CheckLicenseDesktop(CJAccount pInAccount, CJLicenseQuery pInLicense, CJTopMeteoQuery pInLsdQuery, CJTopMeteoQuery pInSatQuery, boolean pForce, 
			String[] pOutError, Date[] pOutDate, int[] pOutCount, Date[] pOutType, String[] pInOneParam) {
		return cloudJNI.CCloud_CheckLicenseDesktop(swigCPtr, this, CJAccount.getCPtr(pInAccount), pInAccount, CJLicenseQuery.getCPtr(pInLicense), pInLicense, 
				CJTopMeteoQuery.getCPtr(pInLsdQuery), pInLsdQuery, CJTopMeteoQuery.getCPtr(pInSatQuery), pInSatQuery, pForce, pOutError, pOutDate, pOutCount, pOutType, pInOneParam);
	}

	/**
	 * The stream is an existing caller object passed by handle; only a boolean comes back.
	 */
	public boolean IsDemoAsset(CJAccount account, boolean pClear, CStreamBase inStream) {
		return cloudJNI.CCloud_IsDemoAsset(swigCPtr, this, CJAccount.getCPtr(account), account, pClear, CStreamBase.getCPtr(inStream), inStream);
	}

	/**
	 * scope is converted with swigValue(), so a null scope throws NullPointerException before the
	 * binding is reached. pInOffset and pInLimit go in by value, while pInOutOffset and
	 * pInOutLimit are arrays whose elements the binding can update.
	 */
	public CJsonArray GetAssets(CJAccount account, eAssetScope scope, int pInOffset, int pInLimit, CHashList filter, String query, int[] pInOutOffset, 
			int[] pInOutLimit, String[] pOutError) {
		long cPtr = cloudJNI.CCloud_GetAssets(swigCPtr, this, CJAccount.getCPtr(account), account, scope.swigValue(), pInOffset, pInLimit, 
				CHashList.getCPtr(filter), filter, query, pInOutOffset, pInOutLimit, pOutError);
		// A zero handle means no result and yields null; otherwise the new CJsonArray owns the
		// handle (true), and it is freed when the caller calls delete() on it or it is finalized.
		return (cPtr == 0) ? null : new CJsonArray(cPtr, true);
	}

	/**
	 * Same scope conversion and null-for-zero rule as GetAssets, but the result is wrapped as an
	 * owning CJsonSearchResult.
	 */
	public CJsonSearchResult SearchAssets(CJAccount pInAccount, eAssetScope scope, int pInOffset, int pInLimit, String searchText, CJsonFacetArray indexFacets,
			String sort, int[] outOffset2, int[] outLimit2, String[] pOutException) {
		long cPtr = cloudJNI.CCloud_SearchAssets(swigCPtr, this, CJAccount.getCPtr(pInAccount), pInAccount, scope.swigValue(), pInOffset, pInLimit, searchText, 
				CJsonFacetArray.getCPtr(indexFacets), indexFacets, sort, outOffset2, outLimit2, pOutException);
		return (cPtr == 0) ? null : new CJsonSearchResult(cPtr, true);
	}

	public boolean CreateAsset(CJAccount pInAccount, CJAsset asset, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_CreateAsset(swigCPtr, this, CJAccount.getCPtr(pInAccount), pInAccount, CJAsset.getCPtr(asset), asset, pOutError, pOutLicense);
	}

	/**
	 * UpdateAsset, DeleteAsset and GetAsset take only the asset wrapper, with no account, and
	 * report through the pOutError and pOutLicense arrays.
	 */
	public boolean UpdateAsset(CJAsset asset, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_UpdateAsset(swigCPtr, this, CJAsset.getCPtr(asset), asset, pOutError, pOutLicense);
	}

	public boolean DeleteAsset(CJAsset asset, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_DeleteAsset(swigCPtr, this, CJAsset.getCPtr(asset), asset, pOutError, pOutLicense);
	}

	public boolean GetAsset(CJAsset asset, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_GetAsset(swigCPtr, this, CJAsset.getCPtr(asset), asset, pOutError, pOutLicense);
	}

	/**
	 * The stream is an existing caller object passed by handle; the method returns only a status.
	 */
	public boolean ReadAsset(CJAsset pInAsset, CStreamBase pInOutStream) {
		return cloudJNI.CCloud_ReadAsset(swigCPtr, this, CJAsset.getCPtr(pInAsset), pInAsset, CStreamBase.getCPtr(pInOutStream), pInOutStream);
	}

	/**
	 * This overload and the next reach different binding entry points (__SWIG_0 and __SWIG_1);
	 * Java picks one by whether an asset or an account and id list is given.
	 */
	public CJsonArray GetFileDetails(CJAsset asset, int[] pOutError, String[] pOutLicense) {
		long cPtr = cloudJNI.CCloud_GetFileDetails__SWIG_0(swigCPtr, this, CJAsset.getCPtr(asset), asset, pOutError, pOutLicense);
		return (cPtr == 0) ? null : new CJsonArray(cPtr, true);
	}

	public CJsonArray GetFileDetails(CJAccount pInAccount, CStringList fileIds, int[] pOutError, String[] pOutLicense) {
		long cPtr = cloudJNI.CCloud_GetFileDetails__SWIG_1(swigCPtr, this, CJAccount.getCPtr(pInAccount), pInAccount, CStringList.getCPtr(fileIds), 
				fileIds, pOutError, pOutLicense);
		return (cPtr == 0) ? null : new CJsonArray(cPtr, true);
	}

	public boolean CreateFileDetail(CJAsset pInAsset, CJFileDetail pOutFileDetail, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_CreateFileDetail(swigCPtr, this, CJAsset.getCPtr(pInAsset), pInAsset, CJFileDetail.getCPtr(pOutFileDetail), pOutFileDetail, 
				pOutError, pOutLicense);
	}

	public boolean UpdateFileDetail(CJFileDetail pOutFileDetail, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_UpdateFileDetail(swigCPtr, this, CJFileDetail.getCPtr(pOutFileDetail), pOutFileDetail, pOutError, pOutLicense);
	}

	public boolean GetFileDetail(CJFileDetail pOutFileDetail, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_GetFileDetail(swigCPtr, this, CJFileDetail.getCPtr(pOutFileDetail), pOutFileDetail, pOutError, pOutLicense);
	}

	/**
	 * Two separate streams are passed by handle, inStream and outStream; UploadFileProgress below
	 * makes the same call with an extra progress object.
	 */
	public boolean UploadFile(CJFileDetail fileDetail, String fileName, CStreamBase inStream, CStreamBase outStream, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_UploadFile(swigCPtr, this, CJFileDetail.getCPtr(fileDetail), fileDetail, fileName, CStreamBase.getCPtr(inStream), inStream, 
				CStreamBase.getCPtr(outStream), outStream, pOutError, pOutLicense);
	}

	/**
	 * The status stream is a second caller-owned stream passed alongside the data stream.
	 */
	public boolean DownloadFile(CJFileDetail pdescription, CStreamBase stream, CStreamBase status, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_DownloadFile(swigCPtr, this, CJFileDetail.getCPtr(pdescription), pdescription, CStreamBase.getCPtr(stream), stream, 
				CStreamBase.getCPtr(status), status, pOutError, pOutLicense);
	}

	/**
	 * The images hash list is passed by handle; text and the arrays follow as plain arguments.
	 */
	public boolean UploadImages(CJAccount pInAccount, CHashList images, String text, int[] pOutError2, String[] pOutException) {
		return cloudJNI.CCloud_UploadImages(swigCPtr, this, CJAccount.getCPtr(pInAccount), pInAccount, CHashList.getCPtr(images), images, text, pOutError2, pOutException);
	}

	/**
	 * Static: no client handle is involved, so this and GetVersionInfo work without a CCloud
	 * instance or after delete().
	 */
	public static boolean GetStreamHash(CStreamBase pInStream, String[] pOutHash) {
		return cloudJNI.CCloud_GetStreamHash(CStreamBase.getCPtr(pInStream), pInStream, pOutHash);
	}

	public static String GetVersionInfo() {
		return cloudJNI.CCloud_GetVersionInfo();
	}

	public boolean GetMetadataExtended(CJAsset inAsset, int[] pOutErrorCode, String[] pOutException) {
		return cloudJNI.CCloud_GetMetadataExtended(swigCPtr, this, CJAsset.getCPtr(inAsset), inAsset, pOutErrorCode, pOutException);
	}

	/**
	 * MetadataToCache takes the asset id by value, whereas MetadataFromCache below takes a long[]
	 * the binding can write the id into. Both pass the same asset, file detail and stream wrappers
	 * by handle.
	 */
	public boolean MetadataToCache(long pSAssetid, CJAsset pInAsset, CJFileDetail pInFileDetail, CStreamBase pInOutStream) {
		return cloudJNI.CCloud_MetadataToCache(swigCPtr, this, pSAssetid, CJAsset.getCPtr(pInAsset), pInAsset, CJFileDetail.getCPtr(pInFileDetail), 
				pInFileDetail, CStreamBase.getCPtr(pInOutStream), pInOutStream);
	}

	public boolean MetadataFromCache(long[] pOutAssetid, CJAsset pInAsset, CJFileDetail pInFileDetail, boolean pClear, CStreamBase pInOutStream) {
		return cloudJNI.CCloud_MetadataFromCache(swigCPtr, this, pOutAssetid, CJAsset.getCPtr(pInAsset), pInAsset, CJFileDetail.getCPtr(pInFileDetail), 
				pInFileDetail, pClear, CStreamBase.getCPtr(pInOutStream), pInOutStream);
	}

	/**
	 * Like the other list getters, this returns null for a zero handle and an owning wrapper
	 * otherwise; pInOutErrorCode is an array, so the binding can both read and update its element.
	 */
	public CJsonArray GetLabels(CJAccount account, int[] pInOutErrorCode, String[] pOutError) {
		long cPtr = cloudJNI.CCloud_GetLabels(swigCPtr, this, CJAccount.getCPtr(account), account, pInOutErrorCode, pOutError);
		return (cPtr == 0) ? null : new CJsonArray(cPtr, true);
	}

	public boolean CreateLabel(CJAccount pInAccount, CJLabel pInLabelType, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_CreateLabel(swigCPtr, this, CJAccount.getCPtr(pInAccount), pInAccount, CJLabel.getCPtr(pInLabelType), pInLabelType, pOutError, pOutLicense);
	}

	public boolean UpdateLabel(CJLabel pInLabelType, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_UpdateLabel(swigCPtr, this, CJLabel.getCPtr(pInLabelType), pInLabelType, pOutError, pOutLicense);
	}

	public boolean DeleteLabel(CJLabel pInLabelType, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_DeleteLabel(swigCPtr, this, CJLabel.getCPtr(pInLabelType), pInLabelType, pOutError, pOutLicense);
	}

	public boolean GetLabel(CJLabel pInOutLabelType, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_GetLabel(swigCPtr, this, CJLabel.getCPtr(pInOutLabelType), pInOutLabelType, pOutError, pOutLicense);
	}

	public CJsonArray GetAssetLabels(CJAsset asset, int[] pInOutErrorCode, String[] pOutError) {
		long cPtr = cloudJNI.CCloud_GetAssetLabels(swigCPtr, this, CJAsset.getCPtr(asset), asset, pInOutErrorCode, pOutError);
		return (cPtr == 0) ? null : new CJsonArray(cPtr, true);
	}

	public boolean SetAssetLabel(CJAsset pInAsset, CJLabel pInLabelType, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_SetAssetLabel(swigCPtr, this, CJAsset.getCPtr(pInAsset), pInAsset, CJLabel.getCPtr(pInLabelType), pInLabelType, pOutError, pOutLicense);
	}

	public boolean DeleteAssetLabel(CJAsset pInAsset, CJLabel pInLabelType, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_DeleteAssetLabel(swigCPtr, this, CJAsset.getCPtr(pInAsset), pInAsset, CJLabel.getCPtr(pInLabelType), pInLabelType, pOutError, pOutLicense);
	}

	/**
	 * Returns an owning CStringList, in contrast to CEHLConsts.GetAllKeys, which wraps its list
	 * without ownership.
	 */
	public CStringList GetTags(CJAccount account, int[] pInOutErrorCode, String[] pOutError) {
		long cPtr = cloudJNI.CCloud_GetTags(swigCPtr, this, CJAccount.getCPtr(account), account, pInOutErrorCode, pOutError);
		return (cPtr == 0) ? null : new CStringList(cPtr, true);
	}

	public CJsonArray GetAssetAcls(CJAsset asset, int[] pInOutErrorCode, String[] pOutException) {
		long cPtr = cloudJNI.CCloud_GetAssetAcls(swigCPtr, this, CJAsset.getCPtr(asset), asset, pInOutErrorCode, pOutException);
		return (cPtr == 0) ? null : new CJsonArray(cPtr, true);
	}

	public boolean CreateAssetAcl(CJAsset pInAsset, CJAcl pInLabelType, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_CreateAssetAcl(swigCPtr, this, CJAsset.getCPtr(pInAsset), pInAsset, CJAcl.getCPtr(pInLabelType), pInLabelType, pOutError, pOutLicense);
	}

	public boolean UpdateAssetAcl(CJAcl pInLabelType, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_UpdateAssetAcl(swigCPtr, this, CJAcl.getCPtr(pInLabelType), pInLabelType, pOutError, pOutLicense);
	}

	public boolean DeleteAssetAcl(CJAcl pInLabelType, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_DeleteAssetAcl(swigCPtr, this, CJAcl.getCPtr(pInLabelType), pInLabelType, pOutError, pOutLicense);
	}

	/**
	 * channelType is converted with swigValue(), so a null channelType throws NullPointerException
	 * before the call.
	 */
	public CJsonArray GetChannels(CJAccount account, eChannelType channelType, int[] pOutError2, String[] pOutLicense) {
		long cPtr = cloudJNI.CCloud_GetChannels(swigCPtr, this, CJAccount.getCPtr(account), account, channelType.swigValue(), pOutError2, pOutLicense);
		return (cPtr == 0) ? null : new CJsonArray(cPtr, true);
	}

	public CJsonArray GetChannelLabels(CJLabel pInLabelType, int[] pOutError, String[] pOutLicense) {
		long cPtr = cloudJNI.CCloud_GetChannelLabels(swigCPtr, this, CJLabel.getCPtr(pInLabelType), pInLabelType, pOutError, pOutLicense);
		return (cPtr == 0) ? null : new CJsonArray(cPtr, true);
	}

	/**
	 * Subscribing and unsubscribing both take the account and the channel as a CJLabel wrapper,
	 * each by handle.
	 */
	public boolean SubscribeToChannel(CJAccount pInAccount, CJLabel pInAsset, int[] pOutError2, String[] pOutException) {
		return cloudJNI.CCloud_SubscribeToChannel(swigCPtr, this, CJAccount.getCPtr(pInAccount), pInAccount, CJLabel.getCPtr(pInAsset), pInAsset, pOutError2, pOutException);
	}

	public boolean UnsubscribeFromChannel(CJAccount pInAccount, CJLabel pInAsset, int[] pOutError2, String[] pOutException) {
		return cloudJNI.CCloud_UnsubscribeFromChannel(swigCPtr, this, CJAccount.getCPtr(pInAccount), pInAccount, CJLabel.getCPtr(pInAsset), pInAsset, pOutError2, pOutException);
	}

	public CJsonArray GetLabelAcls(CJLabel label, int[] pInOutErrorCode, String[] pOutError) {
		long cPtr = cloudJNI.CCloud_GetLabelAcls(swigCPtr, this, CJLabel.getCPtr(label), label, pInOutErrorCode, pOutError);
		return (cPtr == 0) ? null : new CJsonArray(cPtr, true);
	}

	public boolean CreateLabelAcl(CJLabel pInAsset, CJAcl pInLabelType, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_CreateLabelAcl(swigCPtr, this, CJLabel.getCPtr(pInAsset), pInAsset, CJAcl.getCPtr(pInLabelType), pInLabelType, pOutError, pOutLicense);
	}

	public boolean UpdateLabelAcl(CJAcl pInLabelType, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_UpdateLabelAcl(swigCPtr, this, CJAcl.getCPtr(pInLabelType), pInLabelType, pOutError, pOutLicense);
	}

	public boolean DeleteLabelAcl(CJAcl pInLabelType, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_DeleteLabelAcl(swigCPtr, this, CJAcl.getCPtr(pInLabelType), pInLabelType, pOutError, pOutLicense);
	}

	/**
	 * Returns an owning CJsonConfigArray, or null when the binding returns a zero handle.
	 */
	public CJsonConfigArray GetShareConfigs(CJAccount account, int[] pInOutErrorCode, String[] pOutError) {
		long cPtr = cloudJNI.CCloud_GetShareConfigs(swigCPtr, this, CJAccount.getCPtr(account), account, pInOutErrorCode, pOutError);
		return (cPtr == 0) ? null : new CJsonConfigArray(cPtr, true);
	}

	public boolean UpdateShareConfig(CJShareConfig pInLabelType, int[] pOutError, String[] pOutLicense) {
		return cloudJNI.CCloud_UpdateShareConfig(swigCPtr, this, CJShareConfig.getCPtr(pInLabelType), pInLabelType, pOutError, pOutLicense);
	}

	/**
	 * progress is typed Object and passed straight through to the binding; this class neither
	 * inspects nor keeps it.
	 */
	public boolean UploadFileProgress(CJFileDetail fileDetail, String fileName, CStreamBase inStream, CStreamBase outStream, int[] pOutError, String[] pOutLicense, Object progress) {
		return cloudJNI.CCloud_UploadFileProgress(swigCPtr, this, CJFileDetail.getCPtr(fileDetail), fileDetail, fileName, CStreamBase.getCPtr(inStream), inStream, 
				CStreamBase.getCPtr(outStream), outStream, pOutError, pOutLicense, progress);
	}

	/**
	 * Same call as DownloadFile, plus the pass-through progress object.
	 */
	public boolean DownloadFileProgress(CJFileDetail pdescription, CStreamBase stream, CStreamBase status, int[] pOutError, String[] pOutLicense, Object progress) {
		return cloudJNI.CCloud_DownloadFileProgress(swigCPtr, this, CJFileDetail.getCPtr(pdescription), pdescription, CStreamBase.getCPtr(stream), stream, 
				CStreamBase.getCPtr(status), status, pOutError, pOutLicense, progress);
	}

}
