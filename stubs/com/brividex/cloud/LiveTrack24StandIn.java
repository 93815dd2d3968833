// Stands in for the LiveTrack24 server behind the cloud library's CLiveTrack24 client: accounts read
// from a data file (stubs/lt24-accounts.txt, relative to the working directory, which is the
// project's), login, tracking sessions with their settings, and the fixes pushed into each
// session. It keeps its state for the run. With no connection up (as the app reported it to
// CWebState) every request to the server fails as a bad connection (-909).
package com.brividex.cloud;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveTrack24StandIn {
	public static final int CODE_OK = 0;
	public static final int CODE_BAD_LOGIN = -1;
	public static final int CODE_NOT_LOGGED_IN = -2;
	public static final int CODE_NO_SESSION = -3;
	public static final int CODE_BAD_CONNECTION = -909;

	/** One tracking session as the server keeps it. */
	public static final class Session {
		public final int id;
		public final String username;
		public final String vehicleType;
		public final String glider;
		public final String privacy;
		public final int profileId;
		public final List<Fix> fixes = new ArrayList<Fix>();
		public boolean open = true;
		public int stopReason = -1;

		Session(int id, String username, String vehicleType, String glider, String privacy, int profileId) {
			this.id = id;
			this.username = username;
			this.vehicleType = vehicleType;
			this.glider = glider;
			this.privacy = privacy;
			this.profileId = profileId;
		}
	}

	/** One fix as the server received it. */
	public static final class Fix {
		public final long time;
		public final double latitude;
		public final double longitude;
		public final int altitude;
		public final int groundSpeedKmh;
		public final int course;

		Fix(CLT24Fix fix) {
			time = fix.timeStampUnix;
			latitude = fix.latitude;
			longitude = fix.longitude;
			altitude = fix.altitude;
			groundSpeedKmh = fix.groundSpeedKmh;
			course = fix.course;
		}
	}

	/** What the server knows of one client: who logged in on it and its current session. */
	static final class Client {
		String username;
		boolean started;
		Session session;
	}

	private static Map<String, String> accounts;
	private static final Map<Long, Client> clients = new HashMap<Long, Client>();
	private static final List<Session> sessions = new ArrayList<Session>();

	private static final Map<String, String> problemIds = new HashMap<String, String>();
	static {
		problemIds.put("Everything OK", "0");
		problemIds.put("Battery low", "1");
		problemIds.put("GPS lost", "2");
	}

	private static synchronized Map<String, String> accounts() {
		if (accounts == null) {
			accounts = new HashMap<String, String>();
			String path = "stubs/lt24-accounts.txt";
			try (BufferedReader in = new BufferedReader(new FileReader(path))) {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#"))
						continue;
					String[] parts = line.split("\\s+");
					if (parts.length == 2)
						accounts.put(parts[0], parts[1]);
				}
			} catch (IOException e) {
				throw new IllegalStateException("LiveTrack24 accounts not readable: " + path, e);
			}
		}
		return accounts;
	}

	private static Client client(long handle) {
		Client c = clients.get(handle);
		if (c == null) {
			c = new Client();
			clients.put(handle, c);
		}
		return c;
	}

	private static boolean fail(int code, String message, int[] outCode, String[] outError) {
		outCode[0] = code;
		outError[0] = message;
		return false;
	}

	private static boolean ok(int[] outCode, String[] outError) {
		outCode[0] = CODE_OK;
		outError[0] = "";
		return true;
	}

	/** A connection is up when the app reported Wi-Fi or mobile data to CWebState. */
	static boolean connected() {
		return CWebState.CanDownload(1);
	}

	static synchronized boolean login(long handle, String username, String password, int[] outCode, String[] outError) {
		if (!connected())
			return fail(CODE_BAD_CONNECTION, "Bad connection", outCode, outError);
		Client c = client(handle);
		String stored = accounts().get(username);
		if (stored == null || !stored.equals(password)) {
			c.username = null;
			return fail(CODE_BAD_LOGIN, "Invalid username or password", outCode, outError);
		}
		c.username = username;
		return ok(outCode, outError);
	}

	static synchronized boolean isStarted(long handle) {
		return client(handle).started;
	}

	static synchronized boolean isSessionStarted(long handle) {
		Session s = client(handle).session;
		return s != null && s.open;
	}

	static synchronized boolean startTracking(long handle, String vehicleType, String glider, String privacy, int profileId,
			int[] outCode, String[] outError) {
		if (!connected())
			return fail(CODE_BAD_CONNECTION, "Bad connection", outCode, outError);
		Client c = client(handle);
		if (c.username == null)
			return fail(CODE_NOT_LOGGED_IN, "Not logged in", outCode, outError);
		Session s = new Session(sessions.size() + 1, c.username, vehicleType, glider, privacy, profileId);
		sessions.add(s);
		c.session = s;
		c.started = true;
		return ok(outCode, outError);
	}

	static synchronized boolean pushFix(long handle, CLT24Fix fix, int[] outCode, String[] outError) {
		if (!connected())
			return fail(CODE_BAD_CONNECTION, "Bad connection", outCode, outError);
		Session s = client(handle).session;
		if (s == null || !s.open)
			return fail(CODE_NO_SESSION, "No tracking session", outCode, outError);
		s.fixes.add(new Fix(fix));
		return ok(outCode, outError);
	}

	static synchronized boolean stopTracking(long handle, int reasonId, boolean endSession, int[] outCode, String[] outError) {
		if (!connected())
			return fail(CODE_BAD_CONNECTION, "Bad connection", outCode, outError);
		Client c = client(handle);
		if (c.session == null)
			return fail(CODE_NO_SESSION, "No tracking session", outCode, outError);
		c.session.stopReason = reasonId;
		c.started = false;
		if (endSession) {
			c.session.open = false;
			c.session = null;
		}
		return ok(outCode, outError);
	}

	static String valueForKey(CLT24Consts.eKind kind, String key) {
		if (kind == CLT24Consts.eKind.elt24ProblemId)
			return problemIds.get(key);
		return null;
	}

	/** The sessions of a user, oldest first. */
	public static synchronized List<Session> sessionsOf(String username) {
		List<Session> result = new ArrayList<Session>();
		for (Session s : sessions)
			if (s.username.equals(username))
				result.add(s);
		return result;
	}
}
