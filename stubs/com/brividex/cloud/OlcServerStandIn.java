// Stands in for the OLC contest server that CExchange.UploadToOLC sends flights to: an in-process
// server that keeps every flight it accepts (the IGC text, the pilot, the glider type and the
// uploading software) under a key of its own, and answers with that key for the pilot's claim.
package com.brividex.cloud;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OlcServerStandIn {

	static final class Flight {
		String igc, pilot, gliderType, software;
	}

	private static final Map<String, Flight> flights = new LinkedHashMap<String, Flight>();
	private static int lastKey;

	/** Forgets every flight, as a new server would. */
	public static synchronized void reset() {
		flights.clear();
	}

	/** The pilots of the flights received, in the order they came. */
	public static synchronized List<String> pilots() {
		List<String> pilots = new ArrayList<String>();
		for (Flight flight : flights.values())
			pilots.add(flight.pilot);
		return pilots;
	}

	static synchronized boolean upload(CHashList records, CExControls controls) {
		Flight flight = new Flight();
		flight.pilot = value(records, "form_login_pilot");
		flight.gliderType = value(records, "flight_type");
		flight.software = value(records, "upload_software_version");
		if (flight.pilot.trim().length() == 0)
			return answer(controls, 400, "The pilot's name is missing", "", "");
		try {
			flight.igc = new String(Files.readAllBytes(Paths.get(value(records, "igc_path"))), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			return answer(controls, 400, "The flight file cannot be read", "", "");
		}
		String key = String.valueOf(++lastKey);
		flights.put(key, flight);
		answer(controls, 200, "", "flight_key", key);
		return true;
	}

	private static boolean answer(CExControls controls, int code, String errors, String name, String value) {
		CExControl control = new CExControl();
		control.code = code;
		control.errors = errors;
		control.name = name;
		control.value = value;
		controls.controls.add(control);
		return false;
	}

	private static String value(CHashList records, String key) {
		for (String[] entry : records.entries) {
			if (entry[0].equals(key))
				return entry[1] == null ? "" : entry[1];
		}
		return "";
	}
}
