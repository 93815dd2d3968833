/*
 * Turns a string into Base64 text with AES and back again, using a 128-bit key derived from the
 * device's Android ID. encrypt and decrypt each fetch the ID through getKey, pass it to generate
 * as a seed, and then run the cipher helpers. Both swallow any failure and return an empty string.
 */
package com.brividex.recorder;

import net.iharder.Base64;
import android.content.Context;
import android.provider.Settings;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class Aes7plus {

	private static final String ALGORITHM = "AES";
	private static final String PADDING = "AES";
	private static String ID;

	private byte[] encrypt_AES(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
		Cipher cipher = Cipher.getInstance(PADDING);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	} 
	 
	private byte[] decrypt_AES(byte[] raw, byte[] encrypted) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
		Cipher cipher = Cipher.getInstance(PADDING);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}
	
	private String getKey(Context c)
	{
		// The static ID is rewritten on every key lookup.
		ID = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An ID that is null or shorter than five characters is replaced by a fixed fallback, so a
		// key can still be seeded.
		if(ID == null || ID == "" || ID.length() < 5)
		{
			ID = "DEFAULT_KEY_PLACEHOLDER";
		}

		return ID;
	}

	public String encrypt (String toEncrypt, Context context) {
		// The bytes use the platform default charset. decrypt rebuilds the string with the same
		// default, so both must run under one charset.
		byte[] data = toEncrypt.getBytes();
		try {
			String key = getKey(context);
			byte[] rawkey = generate(key);
			byte[] encrypted = encrypt_AES(rawkey, data);
			String encodedResult = Base64.encodeBytes(encrypted);
			return encodedResult;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String decrypt (String encrypted, Context context) {
		// Empty input returns an empty string without touching the key or the cipher.
		if(encrypted.length() > 0) {
			try {
				byte[] encryptedData = Base64.decode(encrypted);
				String key = getKey(context);
				byte[] rawkey = generate(key);

				byte[] decrypted = decrypt_AES(rawkey, encryptedData); 
				String decryptedData = new String(decrypted);
				return decryptedData; 
			} catch (Exception e) {
				e.printStackTrace();
				return  "";
			}
		}
		return "";
	}

	/**
	 * Seeds a SHA1PRNG with the seed's bytes before the generator draws from it. decrypt can
	 * recover data only if this returns the same key bytes for the same seed as it did during
	 * encrypt.
	 */
	public static byte[] generate(String seed)
	{
		byte[] seedToBytes = seed.getBytes();
        KeyGenerator generator = null;
        SecureRandom random = null;

        try
        {
            generator = KeyGenerator.getInstance("AES");
            random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        }
        catch (NoSuchAlgorithmException e1)
        {
            e1.printStackTrace();
        }
        catch (NoSuchProviderException e1)
        {
            e1.printStackTrace();
        }
        // A failed lookup above is only printed and leaves its reference null, so these calls then
        // throw. encrypt and decrypt catch that and return an empty string.
        random.setSeed(seedToBytes);
        generator.init(128,random);
        return generator.generateKey().getEncoded();
	}
}
