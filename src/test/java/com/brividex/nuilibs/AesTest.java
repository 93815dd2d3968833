/*
 * Checks that text encrypted with Aes decrypts back to the same string under the app context, and
 * that decrypting input that is not ciphertext yields null instead of throwing.
 */
package com.brividex.nuilibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AesTest {

	@Test
	public void textRoundTripsAndGarbageGivesNull() {
		Context context = RuntimeEnvironment.getApplication();
		Aes aes = new Aes();

		String encrypted = aes.encrypt("pilot password", context);

		assertEquals("pilot password", aes.decrypt(encrypted, context));
		assertNull(aes.decrypt("garbage!", context));
	}
}
