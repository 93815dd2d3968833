// Stands in for the cloud server's image upload behind the native library's CCloud.UploadImages: the
// photos are stored for the account logged in on the connection, and the flight's IGC file gets one
// L record "LCU::IMG:<lcu>:<image file name>" a photo. The hash list holds the LCU time of each photo
// as key and the path of the copy to send as value; the text is the flight's full path.
package com.brividex.cloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudImagesStandIn {

	public static final int NOT_LOGGED_IN = -2;
	public static final int CANT_UPDATE_IGC = -5;

	/** Per account id, the stored photos by file name. */
	private static final Map<Long, Map<String, byte[]>> images = new HashMap<Long, Map<String, byte[]>>();

	/** Forgets every stored photo, as a new server would. */
	public static synchronized void reset() {
		images.clear();
	}

	static synchronized boolean uploadImages(long session, List<String[]> lcuImages, String flightPath, int[] outError, String[] outException) {
		CloudServerStandIn.Account account = CloudServerStandIn.loggedIn(session);
		if (account == null) {
			outError[0] = NOT_LOGGED_IN;
			outException[0] = "Not logged in";
			return false;
		}
		Map<String, byte[]> stored = images.get(account.id);
		if (stored == null) {
			stored = new HashMap<String, byte[]>();
			images.put(account.id, stored);
		}
		try {
			StringBuilder records = new StringBuilder(endsWithNewLine(flightPath) ? "" : "\r\n");
			for (String[] image : lcuImages) {
				File file = new File(image[1]);
				stored.put(file.getName(), Files.readAllBytes(file.toPath()));
				records.append("LCU::IMG:").append(image[0]).append(':').append(file.getName()).append("\r\n");
			}
			FileOutputStream igc = new FileOutputStream(flightPath, true);
			try {
				igc.write(records.toString().getBytes("US-ASCII"));
			} finally {
				igc.close();
			}
		} catch (IOException e) {
			outError[0] = CANT_UPDATE_IGC;
			outException[0] = e.getMessage();
			return false;
		}
		outError[0] = 0;
		return true;
	}

	private static boolean endsWithNewLine(String path) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			if (file.length() == 0)
				return true;
			file.seek(file.length() - 1);
			return file.read() == '\n';
		} finally {
			file.close();
		}
	}
}
