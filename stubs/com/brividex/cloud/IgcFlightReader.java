// Stands in for the native cloud library's IGC reader behind CFlightInfoWrap.GetFlightInfo: reads
// the header and B records of an IGC file and finds its flights from the ground speed between fixes
// (three fixes in a row over 6 m/s start a flight, 60 s under 2 m/s end it; a file that ends in
// flight lands at its last fix).
package com.brividex.cloud;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

class IgcFlightReader {

	static boolean read(String path, CFlightInfoData data) {
		List<double[]> fixes = new ArrayList<double[]>(); // time ms, lat, lon
		Calendar day = null;
		long lastTime = 0;
		try {
			BufferedReader in = new BufferedReader(new FileReader(path));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.startsWith("HFDTE")) {
						String d = line.substring(5).replaceAll("[^0-9,]", "");
						day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
						day.clear();
						day.set(2000 + Integer.parseInt(d.substring(4, 6)), Integer.parseInt(d.substring(2, 4)) - 1,
								Integer.parseInt(d.substring(0, 2)));
					} else if (line.startsWith("HFGTYGLIDERTYPE:")) {
						data.glider = line.substring(16).trim();
					} else if (line.startsWith("HFCIDCOMPETITIONID:")) {
						data.cnumber = line.substring(19).trim();
					} else if (line.startsWith("B") && line.length() >= 35 && day != null) {
						long time = day.getTimeInMillis() + 1000L * (Integer.parseInt(line.substring(1, 3)) * 3600
								+ Integer.parseInt(line.substring(3, 5)) * 60 + Integer.parseInt(line.substring(5, 7)));
						if (time < lastTime) {
							day.add(Calendar.DAY_OF_MONTH, 1);
							time += 86400000L;
						}
						lastTime = time;
						double lat = Integer.parseInt(line.substring(7, 9)) + Integer.parseInt(line.substring(9, 14)) / 60000.0;
						double lon = Integer.parseInt(line.substring(15, 18)) + Integer.parseInt(line.substring(18, 23)) / 60000.0;
						fixes.add(new double[] { time, line.charAt(14) == 'S' ? -lat : lat, line.charAt(23) == 'W' ? -lon : lon });
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		} catch (RuntimeException e) {
			return false;
		}
		if (fixes.isEmpty())
			return true;
		data.firstFix = format((long) fixes.get(0)[0]);
		data.lastFix = format((long) fixes.get(fixes.size() - 1)[0]);

		StringBuilder flights = new StringBuilder();
		boolean flying = false;
		int fast = 0;
		long slowSince = -1;
		for (int i = 1; i < fixes.size(); i++) {
			double[] a = fixes.get(i - 1), b = fixes.get(i);
			double speed = b[0] > a[0] ? distance(a, b) * 1000 / (b[0] - a[0]) : 0;
			if (!flying) {
				fast = speed > 6 ? fast + 1 : 0;
				if (fast >= 3) {
					flying = true;
					slowSince = -1;
					append(flights, (long) fixes.get(i - fast)[0]);
				}
			} else if (speed < 2) {
				if (slowSince < 0)
					slowSince = (long) a[0];
				if (b[0] - slowSince >= 60000) {
					flying = false;
					fast = 0;
					append(flights, slowSince);
				}
			} else {
				slowSince = -1;
			}
		}
		if (flying)
			append(flights, (long) fixes.get(fixes.size() - 1)[0]);
		data.takeoffLanding = flights.toString();
		return true;
	}

	private static void append(StringBuilder flights, long time) {
		if (flights.length() > 0)
			flights.append(',');
		flights.append(format(time));
	}

	private static String format(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(time);
	}

	private static double distance(double[] a, double[] b) {
		double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]);
		double dla = la2 - la1, dlo = Math.toRadians(b[2] - a[2]);
		double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 2 * 6371000 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}
}
