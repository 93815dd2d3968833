// Stands in for the native cloud library's upload queue files behind COudieRpc: a queue descriptor
// holds one upload request (file, destination, user, password, hash, file date, contest id), a
// result file one outcome per destination. Both are text: a count line, then one line per record
// whose fields are URL-encoded and tab-separated. The count comes first because a stream cannot
// be shortened, so a shorter rewrite leaves an old tail that is never read.
package com.brividex.cloud;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class UploadQueueFiles {

	static boolean writeQueueData(CStreamBase stream, CJRpcUploadQueueData d) {
		List<String[]> records = new ArrayList<String[]>();
		records.add(new String[] { d.fileName, String.valueOf(d.destination.swigValue()), d.username, d.password, d.hash, d.fileDate, d.contestId });
		return write(stream, records);
	}

	static boolean readQueueData(CStreamBase stream, CJRpcUploadQueueData d) {
		List<String[]> records = read(stream);
		if (records == null || records.size() != 1 || records.get(0).length != 7)
			return false;
		String[] f = records.get(0);
		d.fileName = f[0];
		d.destination = eRpcUploadDestination.swigToEnum(Integer.parseInt(f[1]));
		d.username = f[2];
		d.password = f[3];
		d.hash = f[4];
		d.fileDate = f[5];
		d.contestId = f[6];
		return true;
	}

	/** Replaces the result kept for the same destination. */
	static boolean writeResult(CStreamBase stream, CJRpcUploadResult r) {
		List<String[]> records = read(stream);
		if (records == null)
			records = new ArrayList<String[]>();
		remove(records, r.destination.swigValue());
		records.add(new String[] { String.valueOf(r.destination.swigValue()), r.result ? "1" : "0", String.valueOf(r.code), r.errors, r.username,
				r.contestName, r.pilotName, r.link });
		return write(stream, records);
	}

	static boolean deleteResult(CStreamBase stream, int destination) {
		List<String[]> records = read(stream);
		if (records == null)
			return false;
		remove(records, destination);
		return write(stream, records);
	}

	static boolean readResults(CStreamBase stream, CJRpcArray out) {
		List<String[]> records = read(stream);
		if (records == null)
			return false;
		for (String[] f : records) {
			if (f.length == 8)
				out.AddUploadResult(new CJRpcUploadResult(eRpcUploadDestination.swigToEnum(Integer.parseInt(f[0])), f[1].equals("1"), Integer.parseInt(f[2]),
						f[3], f[4], f[5], f[6], f[7]));
		}
		return true;
	}

	private static void remove(List<String[]> records, int destination) {
		for (Iterator<String[]> it = records.iterator(); it.hasNext();) {
			String[] f = it.next();
			if (f[0].equals(String.valueOf(destination)))
				it.remove();
		}
	}

	/** The records of the stream, none for an empty one, null when it cannot be read. */
	private static List<String[]> read(CStreamBase stream) {
		int[] position = new int[1];
		if (stream.SeekBytes(0, (short) cloudConstants.NFILE_BEGIN, position) != cloudConstants.NSTRM_OK)
			return null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int[] count = new int[1];
		int status;
		while ((status = stream.ReadBytes(buffer, buffer.length, count)) == cloudConstants.NSTRM_OK)
			bytes.write(buffer, 0, count[0]);
		if (status != cloudConstants.NSTRM_EOF)
			return null;
		List<String[]> records = new ArrayList<String[]>();
		if (bytes.size() == 0)
			return records;
		try {
			String[] lines = bytes.toString("UTF-8").split("\n", -1);
			int n = Integer.parseInt(lines[0]);
			for (int i = 1; i <= n; i++) {
				String[] f = lines[i].split("\t", -1);
				for (int j = 0; j < f.length; j++)
					f[j] = URLDecoder.decode(f[j], "UTF-8");
				records.add(f);
			}
			return records;
		} catch (RuntimeException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	private static boolean write(CStreamBase stream, List<String[]> records) {
		StringBuilder text = new StringBuilder().append(records.size()).append('\n');
		try {
			for (String[] f : records) {
				for (int j = 0; j < f.length; j++)
					text.append(j > 0 ? "\t" : "").append(URLEncoder.encode(f[j] == null ? "" : f[j], "UTF-8"));
				text.append('\n');
			}
			byte[] data = text.toString().getBytes("UTF-8");
			int[] position = new int[1];
			return stream.SeekBytes(0, (short) cloudConstants.NFILE_BEGIN, position) == cloudConstants.NSTRM_OK
					&& stream.WriteBytes(data, data.length, position) == cloudConstants.NSTRM_OK;
		} catch (UnsupportedEncodingException e) {
			return false;
		}
	}
}
