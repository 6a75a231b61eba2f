/*
 * Passes amounts and the tweak's bytes straight to CipherNumeric, so only digits are encrypted and
 * signs or decimal points keep their places.
 */
package com.selmebex.datacrypt;

import java.security.InvalidKeyException;

public class CurrencyAmountOld {
	CipherNumeric cipher;
	public CurrencyAmountOld(KeyContext kc) {
		cipher = new CipherNumeric(kc);
	}

	public String encrypt(String plainText, String tweak) throws InvalidKeyException {
		return cipher.encrypt(plainText, tweak.getBytes());
	}

	public String decrypt(String cipherText, String tweak) throws InvalidKeyException {
		return cipher.decrypt(cipherText, tweak.getBytes());
	}
}
