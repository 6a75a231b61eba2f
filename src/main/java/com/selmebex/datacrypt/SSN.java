/*
 * Enciphers and deciphers an SSN-like string with a CipherNumeric built from the key context,
 * rejecting input containing any ASCII letter. The tweak string is converted to bytes with the
 * platform default charset.
 */
package com.selmebex.datacrypt;

import java.security.InvalidKeyException;
import java.util.regex.Pattern;

public class SSN {
	CipherNumeric cipher;
	Pattern invalidPattern;
	String invalidChars = "[a-zA-Z]";

	public SSN(KeyContext kc) {
		invalidPattern = Pattern.compile(invalidChars);
		cipher = new CipherNumeric(kc);
	}

	public String encrypt(String plainText, String tweak) throws InvalidKeyException{
		// find() succeeds on a single letter anywhere in the string. Other non-digit characters,
		// such as dashes or spaces, pass to the cipher unchecked.
		if(invalidPattern.matcher(plainText).find()){
			throw new IllegalArgumentException("Invalid char "+invalidChars+" in the input");
		}
		return cipher.encrypt(plainText,tweak.getBytes());
	}

	public String decrypt(String cipherText, String tweak) throws InvalidKeyException{
		if(invalidPattern.matcher(cipherText).find()){
			throw new IllegalArgumentException("Invalid char "+invalidChars+" in the input");
		}
		return cipher.decrypt(cipherText,tweak.getBytes());
	}
}
