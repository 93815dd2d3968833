package com.brividex.recorder;

import java.io.IOException;

/**
 * The Base64 calls Aes7plus makes, on net.iharder's Base64. decode gives null for text that is not
 * Base64, as the older release did.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return net.iharder.Base64.encodeBytes(source);
	}

	public static byte[] decode(String s) {
		try {
			return net.iharder.Base64.decode(s);
		} catch (IOException e) {
			return null;
		}
	}
}
