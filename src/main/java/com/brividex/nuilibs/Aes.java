/*
 * Encrypts and decrypts strings with AES under a key derived from the device's Android ID. getKey
 * reads the ID, generate turns it into 128-bit key bytes, and the private helpers run the cipher,
 * with Base64 text as the external form. Decryption needs the same key text that encryption used.
 */
package com.brividex.nuilibs;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Aes {

	/**
	 * Static, so each getKey call overwrites it for every instance.
	 */
	private static String ID;
	private static final String ALGORITHM = "AES";
	private static final String PADDING ="AES";

	private byte[] encrypt_AES(byte[] keyBytes, byte[] decryptedBytes) throws Exception {
		SecretKeySpec key = new SecretKeySpec(keyBytes, ALGORITHM);
		// PADDING holds only the algorithm name, so the provider's default mode and padding apply.
		Cipher cipher = Cipher.getInstance(PADDING);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] encrypted = cipher.doFinal(decryptedBytes);
		return encrypted;
	}

	private byte[] decrypt_AES(byte[] keyBytes, byte[] encryptedBytes) throws Exception {
		SecretKeySpec key = new SecretKeySpec(keyBytes, ALGORITHM);
		Cipher cipher = Cipher.getInstance(PADDING);
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] decrypted = cipher.doFinal(encryptedBytes);
		return decrypted;
	}

	private String getKey(Context context) {
		ID = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A null ID, or one shorter than five characters, falls back to a fixed string so that a
		// key can still be derived.
		if(ID == null || ID == "" || ID.length() < 5)
		{
			// Fallback key when the device id is missing or too short
			ID = "PLACEHOLDER_KEY";
		}
		return ID;
	}

	public String encrypt(String data, Context context) {
		// Uses the platform default charset, and decrypt rebuilds the string with that same
		// default.
		byte[] encbytes = data.getBytes();
		String encdata = "";
		try {
			encdata = Base64.encodeToString(encrypt_AES(generate(getKey(context)),
					encbytes), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return encdata;

	}

	public String decrypt(String encrypteddata, Context context) {
		// Empty input returns null without decoding, and failures inside the try below also return
		// null.
		if(encrypteddata.length() > 0) {
			String decdata = "";
			byte[] encrbytes = Base64.decode(encrypteddata, Base64.DEFAULT);
			try {
				byte[] decrbytes = decrypt_AES(generate(getKey(context)),
						encrbytes);
				decdata = new String(decrbytes);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return decdata;
		}
		else
			return null;
	}

	// Derives a 128-bit key deterministically from the text by seeding the PRNG with it
	public static byte[] generate(String keyText) {
		byte[] keyData = keyText.getBytes();
		KeyGenerator keyGen = null;
		SecureRandom sr = null;
		try {
			keyGen = KeyGenerator.getInstance(ALGORITHM);
			sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
		sr.setSeed(keyData);
		keyGen.init(128, sr);
		SecretKey secretKey = keyGen.generateKey();
		return secretKey.getEncoded();
	}
}
