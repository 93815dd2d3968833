// Stands in for the vendor's cloud server behind the native cloud library: an in-process server that
// keeps its accounts, who is logged in on each CCloud connection, the flights uploaded to each
// account and the contest platforms it offers, for the run. cloudJNI's CCloud calls hand on to it.
package com.brividex.cloud;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudServerStandIn {

	public static final int HTTP_OK = 200;
	public static final int HTTP_BAD_REQUEST = 400;
	public static final int HTTP_UNAUTHORIZED = 401;
	public static final int HTTP_CONFLICT = 409;

	static final class Account {
		long id;
		String email, firstName, lastName, password;
	}

	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static final Map<Long, Account> sessions = new HashMap<Long, Account>();
	private static final Map<Long, List<CJAsset>> flights = new HashMap<Long, List<CJAsset>>();
	private static long lastId = 1000;
	private static long lastAssetId = 5000;

	/** Forgets every account, session and flight, as a new server would. */
	public static synchronized void reset() {
		accounts.clear();
		sessions.clear();
		defaultShareConfigs();
		flights.clear();
	}

	/** The names of the flights stored for the account with this mail, in upload order. */
	public static synchronized List<String> flightsOf(String email) {
		List<String> names = new ArrayList<String>();
		Account account = accounts.get(email.toLowerCase());
		if (account != null && flights.containsKey(account.id))
			for (CJAsset asset : flights.get(account.id))
				names.add(asset.name);
		return names;
	}

	/**
	 * Stores the bytes of in as the flight fileName of the account logged in on this connection,
	 * in place of one of the same name. The transfer is reported to progress's
	 * TransferProgress(pos, size) after each block; false from it stops the upload. The asset's
	 * record is the reply written to out.
	 */
	static boolean uploadFile(long session, String fileName, CStreamBase in, CStreamBase out, int[] errorCode, String[] error, Object progress) {
		Account account = loggedIn(session);
		if (account == null) {
			errorCode[0] = HTTP_UNAUTHORIZED;
			error[0] = "Not logged in";
			return false;
		}
		int[] size = new int[1];
		if (in.SeekBytes(0, (short) cloudConstants.NFILE_END, size) != cloudConstants.NSTRM_OK || in.SeekBytes(0, (short) cloudConstants.NFILE_BEGIN, new int[1]) != cloudConstants.NSTRM_OK) {
			errorCode[0] = HTTP_BAD_REQUEST;
			error[0] = "The file cannot be read";
			return false;
		}
		byte[] data = new byte[size[0]];
		byte[] block = new byte[4096];
		int[] read = new int[1];
		int pos = 0;
		while (pos < data.length && in.ReadBytes(block, Math.min(block.length, data.length - pos), read) == cloudConstants.NSTRM_OK) {
			System.arraycopy(block, 0, data, pos, read[0]);
			pos += read[0];
			if (!transferProgress(progress, pos, data.length)) {
				errorCode[0] = HTTP_BAD_REQUEST;
				error[0] = "Upload cancelled";
				return false;
			}
		}

		CJAsset asset = new CJAsset();
		asset.name = fileName;
		asset.hash = hash(data);
		asset.reply = "{\"id\":" + (++lastAssetId) + ",\"name\":\"" + fileName + "\",\"size\":" + data.length + ",\"hash\":\"" + asset.hash + "\"}";
		synchronized (CloudServerStandIn.class) {
			if (!flights.containsKey(account.id))
				flights.put(account.id, new ArrayList<CJAsset>());
			List<CJAsset> stored = flights.get(account.id);
			for (int i = 0; i < stored.size(); i++)
				if (stored.get(i).name.equals(fileName))
					stored.remove(i--);
			stored.add(asset);
		}
		byte[] reply = asset.reply.getBytes();
		out.WriteBytes(reply, reply.length, new int[1]);
		errorCode[0] = HTTP_OK;
		return true;
	}

	/** The flights of the account logged in here whose name and hash match filter's "name" and "hash" entries that are given. */
	static synchronized List<Object> findFlights(long session, CHashList filter, String[] error) {
		Account account = sessions.get(session);
		if (account == null) {
			error[0] = "Not logged in";
			return null;
		}
		List<Object> found = new ArrayList<Object>();
		if (flights.containsKey(account.id))
			for (CJAsset asset : flights.get(account.id))
				if (matches(filter, "name", asset.name) && matches(filter, "hash", asset.hash))
					found.add(asset);
		return found;
	}

	/** Writes the asset's record, the reply its upload gave, to out. */
	static boolean readAsset(CJAsset asset, CStreamBase out) {
		if (asset.reply == null)
			return false;
		byte[] reply = asset.reply.getBytes();
		return out.WriteBytes(reply, reply.length, new int[1]) == cloudConstants.NSTRM_OK;
	}

	/** SHA-1 of the bytes, lower-case hex, as the cloud keeps it for each file. */
	static String hash(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static boolean matches(CHashList filter, String key, String value) {
		if (filter != null)
			for (String[] entry : filter.entries)
				if (entry[0].equals(key) && !entry[1].equals(value))
					return false;
		return true;
	}

	/** Calls progress's TransferProgress(long, long) as the library calls back into Java. */
	private static boolean transferProgress(Object progress, long pos, long size) {
		if (progress == null)
			return true;
		try {
			Method method = progress.getClass().getMethod("TransferProgress", long.class, long.class);
			method.setAccessible(true);
			return (Boolean) method.invoke(progress, pos, size);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static synchronized boolean login(long session, String email, String password, int[] errorCode, String[] error) {
		Account account = email == null ? null : accounts.get(email.toLowerCase());
		if (account == null || !account.password.equals(password)) {
			sessions.remove(session);
			errorCode[0] = HTTP_UNAUTHORIZED;
			error[0] = "Wrong mail or password";
			return false;
		}
		sessions.put(session, account);
		errorCode[0] = HTTP_OK;
		return true;
	}

	static synchronized void logout(long session) {
		sessions.remove(session);
	}

	/** The account logged in on this connection, or null. */
	static synchronized Account loggedIn(long session) {
		return sessions.get(session);
	}

	static synchronized boolean getMe(long session, CJAccount out, int[] errorType, String[] error) {
		Account account = sessions.get(session);
		if (account == null) {
			errorType[0] = HTTP_UNAUTHORIZED;
			error[0] = "Not logged in";
			return false;
		}
		out.id = account.id;
		out.email = account.email;
		out.firstName = account.firstName;
		out.lastName = account.lastName;
		return true;
	}

	static synchronized boolean createAccount(CJAccount in, int[] errorCode, String[] error) {
		if (empty(in.email) || empty(in.password) || empty(in.firstName) || empty(in.lastName)) {
			errorCode[0] = HTTP_BAD_REQUEST;
			error[0] = "Mail, password and names are required";
			return false;
		}
		if (accounts.containsKey(in.email.toLowerCase())) {
			errorCode[0] = HTTP_CONFLICT;
			error[0] = "An account with this mail already exists";
			return false;
		}
		Account account = new Account();
		account.id = ++lastId;
		account.email = in.email;
		account.firstName = in.firstName;
		account.lastName = in.lastName;
		account.password = in.password;
		accounts.put(in.email.toLowerCase(), account);
		errorCode[0] = HTTP_OK;
		return true;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	// Contest platforms the cloud offers, each with the version of its upload that it asks for

	private static final Map<String, Integer> shareConfigs = new LinkedHashMap<String, Integer>();

	static {
		defaultShareConfigs();
	}

	private static void defaultShareConfigs() {
		shareConfigs.clear();
		shareConfigs.put("OLC", 1);
		shareConfigs.put("Soaringspot", 1);
	}

	/** Offers a platform, or asks for a new version of its upload. */
	public static synchronized void publishShareConfig(String name, int version) {
		shareConfigs.put(name, version);
	}

	/** A CJsonConfigArray handle of the platforms, or 0 when nobody is logged in on the connection. */
	static synchronized long getShareConfigs(long session, int[] errorCode, String[] error) {
		if (sessions.get(session) == null) {
			errorCode[0] = HTTP_UNAUTHORIZED;
			error[0] = "Not logged in";
			return 0;
		}
		List<CJShareConfig> configs = new ArrayList<CJShareConfig>();
		for (Map.Entry<String, Integer> entry : shareConfigs.entrySet()) {
			CJShareConfig config = new CJShareConfig();
			config.name = entry.getKey();
			config.version = entry.getValue();
			configs.add(config);
		}
		errorCode[0] = HTTP_OK;
		return cloudJNI.register(configs);
	}
}
