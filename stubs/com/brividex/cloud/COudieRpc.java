// Stands in for the native cloud library's device message codec and its upload queue files: the
// queue descriptors and upload results that a stream holds, and the encoding and decoding of
// device messages, through cloudJNI.
package com.brividex.cloud;

/**
 * Each static call passes its arguments, and their handles from getCPtr, to the matching cloudJNI
 * method and returns that method's result. No encoding or queue work is done in this class itself.
 */
public class COudieRpc {
	public static boolean ReadUploadQueueData(CStreamBase stream, CJRpcUploadQueueData data) {
		return cloudJNI.COudieRpc_ReadUploadQueueData(CStreamBase.getCPtr(stream), stream, CJRpcUploadQueueData.getCPtr(data), data);
	}

	public static boolean WriteUploadQueueData(CStreamBase stream, CJRpcUploadQueueData data) {
		return cloudJNI.COudieRpc_WriteUploadQueueData(CStreamBase.getCPtr(stream), stream, CJRpcUploadQueueData.getCPtr(data), data);
	}

	public static boolean WriteUploadResult(CStreamBase stream, CJRpcUploadResult result) {
		return cloudJNI.COudieRpc_WriteUploadResult(CStreamBase.getCPtr(stream), stream, CJRpcUploadResult.getCPtr(result), result);
	}

	public static boolean DeleteUploadResult(CStreamBase stream, eRpcUploadDestination destination) {
		return cloudJNI.COudieRpc_DeleteUploadResult(CStreamBase.getCPtr(stream), stream, destination.swigValue());
	}

	public static boolean ReadUploadResults(CStreamBase stream, CJRpcArray results) {
		return cloudJNI.COudieRpc_ReadUploadResults(CStreamBase.getCPtr(stream), stream, CJRpcArray.getCPtr(results), results);
	}

	public static boolean EncodeSERN(CJOudieDevice device, CStreamBase stream) {
		return cloudJNI.COudieRpc_EncodeSERN(CJOudieDevice.getCPtr(device), device, CStreamBase.getCPtr(stream), stream);
	}

	public static boolean ComputeRpc(CStreamBase inStream, CStreamBase outStream, CJOudieDevice device, int[] outRpcType, int connectionType, int[] outErrorCode,
			String[] outError) {
		return cloudJNI.COudieRpc_ComputeRpc(CStreamBase.getCPtr(inStream), inStream, CStreamBase.getCPtr(outStream), outStream, CJOudieDevice.getCPtr(device), device,
				outRpcType, connectionType, outErrorCode, outError);
	}

	public static boolean DecodeEROR(CStreamBase stream, CJRpcError error) {
		return cloudJNI.COudieRpc_DecodeEROR(CStreamBase.getCPtr(stream), stream, CJRpcError.getCPtr(error), error);
	}
}
