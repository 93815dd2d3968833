// Stands in for the Glidernet server behind the cloud library's CGliderNetTracking client: it keeps
// every position it receives under the device id that sent it, for the run. With no connection up
// (as the app reported it to CWebState) a push fails as a bad connection.
package com.brividex.cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlidernetStandIn {
	/** One position as the server received it. */
	public static final class Position {
		public final String client;
		public final String clientVersion;
		public final int type;
		public final String deviceId;
		public final int time;
		public final double latitude;
		public final double longitude;
		public final int altitude;
		public final int aircraftType;
		public final int groundSpeed;
		public final int heading;
		public final int flags;

		Position(CJGlidernetFix fix) {
			client = fix.cln;
			clientVersion = fix.clv;
			type = fix.typ;
			deviceId = fix.ser;
			time = fix.ts;
			latitude = fix.lat;
			longitude = fix.lon;
			altitude = fix.alt;
			aircraftType = fix.act;
			groundSpeed = fix.gsp;
			heading = fix.hdg;
			flags = fix.flg;
		}
	}

	private static final Map<String, List<Position>> received = new HashMap<String, List<Position>>();

	static synchronized boolean push(CJGlidernetFix fix) {
		// Push has no error output: a bad connection shows only as false.
		if (!LiveTrack24StandIn.connected())
			return false;
		List<Position> list = received.get(fix.ser);
		if (list == null) {
			list = new ArrayList<Position>();
			received.put(fix.ser, list);
		}
		list.add(new Position(fix));
		return true;
	}

	/** The positions received from a device, oldest first. */
	public static synchronized List<Position> positionsOf(String deviceId) {
		List<Position> list = received.get(deviceId);
		return list == null ? new ArrayList<Position>() : new ArrayList<Position>(list);
	}
}
