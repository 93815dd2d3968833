// Stands in for the Soaringspot contest server that CSSpot uploads flights to: an in-process server
// that knows its contests by id and name, keeps every flight a contest receives (pilot, date, file
// name and IGC text), and refuses a contest it does not know.
package com.brividex.cloud;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoaringspotServerStandIn {

	public static final int HTTP_CREATED = 201;
	public static final int HTTP_BAD_REQUEST = 400;
	public static final int HTTP_NOT_FOUND = 404;

	static final class Contest {
		String name;
		final List<String[]> flights = new ArrayList<String[]>(); // pilot, date, file name, IGC text
	}

	private static final Map<Long, Contest> contests = new HashMap<Long, Contest>();

	/** Forgets every contest and flight, as a new server would. */
	public static synchronized void reset() {
		contests.clear();
	}

	public static synchronized void addContest(long id, String name) {
		Contest contest = new Contest();
		contest.name = name;
		contests.put(id, contest);
	}

	/** The pilots of the flights the contest received, in the order they came. */
	public static synchronized List<String> pilots(long contestId) {
		List<String> pilots = new ArrayList<String>();
		Contest contest = contests.get(contestId);
		if (contest != null)
			for (String[] flight : contest.flights)
				pilots.add(flight[0]);
		return pilots;
	}

	static synchronized boolean upload(CJContest target, String pilot, String fileDate, String fileName, CStreamBase stream, String[] outContestName,
			int[] outHttpCode, String[] outError) {
		Contest contest = contests.get(target.id);
		outContestName[0] = "";
		outError[0] = "";
		if (contest == null) {
			outHttpCode[0] = HTTP_NOT_FOUND;
			outError[0] = "No contest " + target.id;
			return false;
		}
		ByteArrayOutputStream igc = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int[] count = new int[1];
		int[] position = new int[1];
		stream.SeekBytes(0, (short) cloudConstants.NFILE_BEGIN, position);
		while (stream.ReadBytes(buffer, buffer.length, count) == cloudConstants.NSTRM_OK)
			igc.write(buffer, 0, count[0]);
		if (igc.size() == 0) {
			outHttpCode[0] = HTTP_BAD_REQUEST;
			outError[0] = "The flight file is empty";
			return false;
		}
		contest.flights.add(new String[] { pilot, fileDate, fileName, new String(igc.toByteArray(), StandardCharsets.ISO_8859_1) });
		outHttpCode[0] = HTTP_CREATED;
		outContestName[0] = contest.name;
		return true;
	}
}
