// Stands in for the vendor's cloud server behind the native cloud library: an in-process server that
// keeps its accounts, and who is logged in on each CCloud connection, for the run. cloudJNI's CCloud
// calls hand on to it.
package com.brividex.cloud;

import java.util.HashMap;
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
	private static long lastId = 1000;

	/** Forgets every account and session, as a new server would. */
	public static synchronized void reset() {
		accounts.clear();
		sessions.clear();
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
}
