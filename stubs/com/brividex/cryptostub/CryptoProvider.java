// Stands in for the platform's old "Crypto" security provider, which the JVM under the tests lacks.
// Its SHA1PRNG is seeded only by setSeed, so one seed always gives the same bytes: the state is the
// SHA-1 of the seeds given, and each output block is SHA-1(state || counter).
package com.brividex.cryptostub;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandomSpi;

public final class CryptoProvider extends Provider {
	private static final long serialVersionUID = 1L;

	public CryptoProvider() {
		super("Crypto", "1.0", "SHA1PRNG seeded only by setSeed");
		put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
	}

	public static final class Sha1Prng extends SecureRandomSpi {
		private static final long serialVersionUID = 1L;
		private byte[] state = new byte[0];
		private long counter;
		private byte[] block = new byte[0];
		private int used;

		private static MessageDigest sha1() {
			try {
				return MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		protected synchronized void engineSetSeed(byte[] seed) {
			MessageDigest md = sha1();
			md.update(state);
			md.update(seed);
			state = md.digest();
			counter = 0;
			block = new byte[0];
			used = 0;
		}

		@Override
		protected synchronized void engineNextBytes(byte[] bytes) {
			for (int i = 0; i < bytes.length; i++) {
				if (used == block.length) {
					MessageDigest md = sha1();
					md.update(state);
					for (int b = 7; b >= 0; b--)
						md.update((byte) (counter >>> (8 * b)));
					counter++;
					block = md.digest();
					used = 0;
				}
				bytes[i] = block[used++];
			}
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			byte[] seed = new byte[numBytes];
			engineNextBytes(seed);
			return seed;
		}
	}
}
