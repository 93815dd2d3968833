package com.brividex.nuilibs;

/**
 * Outcome of one cloud call. For a login ValueLong is the user id (0 or less on failure); for an
 * upload it is 0 on success and the error code otherwise. HttpCode is the server's code and Errors
 * its message.
 */
public class Result {
	public boolean Result = false;
	public long ValueLong = 0;
	public long HttpCode = 0;
	public String Errors = "";

	public String toDebugString() {
		return "Result: " + Result + " ValueLong: " + ValueLong + " HttpCode: " + HttpCode + " Errors: " + Errors;
	}
}
