/*
 * Passes a street address and its tweak, converted to bytes with the default charset, straight to
 * a CipherAlphaNumeric built from the key context, with no input checks.
 */
package com.selmebex.datacrypt;

import java.security.InvalidKeyException;

public class StreetAddress {
	CipherAlphaNumeric cipher;
	byte[] tweak;

	public StreetAddress(KeyContext kc) {
		cipher = new CipherAlphaNumeric(kc);
	}

	public String encrypt(String plainText, String tweak) throws InvalidKeyException{
		return cipher.encrypt(plainText,tweak.getBytes());
	}

	public String decrypt(String cipherText, String tweak) throws InvalidKeyException{
		return cipher.decrypt(cipherText,tweak.getBytes());
	}
}
