// Stands in for the native cloud library's device message codec behind COudieRpc's EncodeSERN,
// ComputeRpc and DecodeEROR. A message is a four-letter type, then its payload deflated (zlib);
// a SERN message with the device serial may come before the message it identifies. An EROR
// payload is a JSON object with the error's "code" and text ("errors").
package com.brividex.cloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

final class DeviceMessageCodec {
	static final String TYPE_SERN = "SERN";
	static final String TYPE_EROR = "EROR";
	static final String TYPE_RSPN = "RSPN";
	static final int ERROR_DAMAGED = 1;
	static final int ERROR_UNKNOWN_TYPE = 2;

	/** Writes a SERN message with the device's serial into stream. */
	static boolean encodeSERN(CJOudieDevice device, CStreamBase stream) {
		Deflater deflater = new Deflater();
		deflater.setInput(device.getSerial().getBytes(StandardCharsets.UTF_8));
		deflater.finish();
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		message.write(TYPE_SERN.getBytes(StandardCharsets.US_ASCII), 0, 4);
		byte[] buffer = new byte[256];
		while (!deflater.finished())
			message.write(buffer, 0, deflater.deflate(buffer));
		deflater.end();
		byte[] bytes = message.toByteArray();
		return stream.WriteBytes(bytes, bytes.length, new int[1]) == cloudConstants.NSTRM_OK;
	}

	/**
	 * Reads a message from inStream: a SERN message sets the device's serial, then an EROR or
	 * RSPN message has its payload inflated into outStream and its kind put in outRpcType.
	 */
	static boolean computeRpc(CStreamBase inStream, CStreamBase outStream, CJOudieDevice device, int[] outRpcType, int[] outErrorCode, String[] outError) {
		outRpcType[0] = 0;
		outErrorCode[0] = 0;
		outError[0] = "";
		byte[] data = readAll(inStream);
		int position = 0;
		while (true) {
			if (data.length - position < cloudConstants.RPC_PROTOCOL_TAG_LENGH)
				return fail(outErrorCode, outError, ERROR_DAMAGED, "Message too short");
			String type = new String(data, position, cloudConstants.RPC_PROTOCOL_TAG_LENGH, StandardCharsets.ISO_8859_1);
			position += cloudConstants.RPC_PROTOCOL_TAG_LENGH;
			Inflater inflater = new Inflater();
			inflater.setInput(data, position, data.length - position);
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			try {
				while (!inflater.finished()) {
					int count = inflater.inflate(buffer);
					if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
						return fail(outErrorCode, outError, ERROR_DAMAGED, "Payload cut short");
					payload.write(buffer, 0, count);
				}
				position = data.length - inflater.getRemaining();
			} catch (DataFormatException e) {
				return fail(outErrorCode, outError, ERROR_DAMAGED, "Payload damaged: " + e.getMessage());
			} finally {
				inflater.end();
			}
			byte[] bytes = payload.toByteArray();
			if (TYPE_SERN.equals(type)) {
				device.serial = new String(bytes, StandardCharsets.UTF_8);
				continue;
			}
			if (TYPE_EROR.equals(type))
				outRpcType[0] = cloudConstants.RPC_COMPUTE_OUTPUT_TYPE_PAYLOAD_EROR;
			else if (TYPE_RSPN.equals(type))
				outRpcType[0] = cloudConstants.RPC_COMPUTE_OUTPUT_TYPE_PAYLOAD_RSPN;
			else
				return fail(outErrorCode, outError, ERROR_UNKNOWN_TYPE, "Unknown message type " + type);
			return outStream.WriteBytes(bytes, bytes.length, new int[1]) == cloudConstants.NSTRM_OK;
		}
	}

	/** Reads the code and text of an EROR payload (the whole stream) into error. */
	static boolean decodeEROR(CStreamBase stream, CJRpcError error) {
		stream.SeekBytes(0, (short) cloudConstants.NFILE_BEGIN, new int[1]);
		try {
			JSONObject json = new JSONObject(new String(readAll(stream), StandardCharsets.UTF_8));
			error.setCode(json.getInt("code"));
			error.setErrors(json.getString("errors"));
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	private static boolean fail(int[] outErrorCode, String[] outError, int code, String text) {
		outErrorCode[0] = code;
		outError[0] = text;
		return false;
	}

	private static byte[] readAll(CStreamBase stream) {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		if (stream == null)
			return all.toByteArray();
		byte[] buffer = new byte[1024];
		int[] count = new int[1];
		while (stream.ReadBytes(buffer, buffer.length, count) == cloudConstants.NSTRM_OK)
			all.write(buffer, 0, count[0]);
		return all.toByteArray();
	}
}
