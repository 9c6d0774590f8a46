/*
 * Declares a checked exception and three methods that ignore their arguments and throw it with a
 * fixed message at their first statement, so no key or text ever reaches a caller.
 */
package at.zenvebex.android.utils;

import javax.crypto.SecretKey;

/**
 * The code's own string hiding, used for the offline map catalogue and the purchase log. No
 * working cipher is written for it: every call fails with CryptoException, so what is read
 * through it is found empty and nothing is written through it.
 */
public class StringUtils {

	/**
	 * Checked, so every caller of the three methods must catch or declare it.
	 */
	public static class CryptoException extends Exception {

		public CryptoException(String message) {
			super(message);
		}
	}

	public SecretKey getSecretKey(String password, String salt) throws CryptoException {
		throw new CryptoException("no key available");
	}

	public String encrypt(SecretKey key, String text) throws CryptoException {
		throw new CryptoException("no cipher available");
	}

	public String decrypt(SecretKey key, String text) throws CryptoException {
		throw new CryptoException("no cipher available");
	}
}
