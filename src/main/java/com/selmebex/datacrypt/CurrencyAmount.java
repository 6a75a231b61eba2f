package com.selmebex.datacrypt;

import java.security.InvalidKeyException;
import java.util.Random;

public class CurrencyAmount {
	CipherNumeric cipher;
	static Random leadingZeroDefeater;
	public CurrencyAmount(KeyContext kc) {
		cipher = new CipherNumeric(kc);
		leadingZeroDefeater = new Random();
	}

	/**
	 * nextInt(9)+1 yields 1..9, so the output is one character longer than CipherNumeric's.
	 * decrypt drops that first character whatever it is.
	 */
	public String encrypt(String plainText, String tweak) throws InvalidKeyException {
		// a non-zero leading digit keeps leading zeros of the cipher text from being lost
		return Integer.toString(leadingZeroDefeater.nextInt(9)+1)+ cipher.encrypt(plainText, tweak.getBytes());
	}

	public String decrypt(String cipherText, String tweak) throws InvalidKeyException {
		return cipher.decrypt(cipherText.substring(1), tweak.getBytes());
	}
}
