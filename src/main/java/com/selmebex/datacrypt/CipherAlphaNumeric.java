/*
 * Format-preserving encryption of the ASCII letters and digits in a string over a 62-symbol
 * alphabet, with punctuation and spaces kept in place. getRawString keeps letters and digits,
 * alphaNumericToIntArray maps them to 0-61, NistFPE transforms them with the KeyContext's AES key
 * and the tweak, intArrayToAlphaNumeric maps them back, and getFormattedString rebuilds the
 * layout. initCrypto has to run before initKey so that the NistFPE exists when the key is set.
 */
package com.selmebex.datacrypt;

import java.security.InvalidKeyException;

import javax.crypto.spec.SecretKeySpec;

public class CipherAlphaNumeric {
	SecretKeySpec key;
	NistFPE fpe;
	FormatUtil formatUtil;
	KeyContext kc;
	
	public CipherAlphaNumeric(KeyContext kc) {
		this.kc=kc;
		initCrypto();
		initKey();
		formatUtil = new FormatUtil();
	}
	
	public void initCrypto() {
		fpe = new NistFPE();
		fpe.setRadix((short) 62);
	}
	
	/**
	 * Failures reading or installing the key become an unchecked SecurityException that aborts
	 * construction.
	 */
	public void initKey() {
		try {
			key=new SecretKeySpec(kc.getKey(), "AES");
			fpe.initAesEcbCipher(key);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SecurityException(e);
		}
	}
	
	/**
	 * Method to Convert Character Array into Number Array
	 * 65-90 is A-Z and 97-122 is a-z 48-57 is 0-9
	 * @param value
	 * @return
	 */
	public int[] alphaNumericToIntArray(String value) {
		int intList[]=new int[value.length()];
		int ascii;
		for(int i=0;i<value.length();i++) {
			ascii=value.charAt(i);
			// Digits map to 0-9, 'A'-'Z' to 10-35 ('A' is 65-55), and 'a'-'z' to 36-61 ('a' is
			// 97-61); for example "a0Z" gives [36, 0, 35].
			if(ascii <=122 && ascii >=97) {
				intList[i]=ascii-61; 
			} else
			if(ascii <=90 && ascii >=65) {
				intList[i]=ascii-55; 
			} else
			if(ascii <=57 && ascii >=48) {
				intList[i]=ascii-48; 
			} else {
				throw new SecurityException(LogMessageManager.getInsance().getMessage("002_INVALID_CHAR_IN_CIPHER_TEXT"));
			}
		}
		return intList;
	}
	
	/**
	 * Method to Convert Number Array into Character Array
	 * 65-90 is A-Z and 97-122 is a-z and 48-57 is 0-9
	 * @param list
	 * @return
	 */
	public String intArrayToAlphaNumeric(int list[]) {
		String value="";
		for(int i=0;i<list.length;i++) {
			// The ranges undo alphaNumericToIntArray: 36 becomes 'a', 10 becomes 'A' and 0 becomes
			// '0'; anything outside 0-61 throws.
			if (61 >=list[i]  && list[i] >=36) {
				value=value+(char)(list[i]+61);
			} else 
			if (35 >=list[i]  && list[i] >=10) {
				value=value+(char)(list[i]+55);
			} else 
			if (9>=list[i]  && list[i] >=0) {
				value=value+(char)(list[i]+48);
			} else {
				throw new SecurityException(LogMessageManager.getInsance().getMessage("001_INVALID_CHAR_IN_PLAIN_TEXT"));
			}
		}
		return value;
	}
	
	private String getRawString(String text) {
		String out="";
		for(int i=0;i<text.length();i++) {
			if(Character.isLetterOrDigit(text.charAt(i))) {
				out=out+text.charAt(i);
			}
		}		
		return out;
	}
	
	private String getFormattedString(String template, String raw) {
		String out="";
		int j=0;
		for(int i=0;i<template.length();i++) {
			// Every output symbol is also a letter or digit, so decrypt finds its characters at
			// the same positions encrypt wrote them.
			if(Character.isLetterOrDigit(template.charAt(i))) {
				out=out+raw.charAt(j);
				j++;
			} else {
				out=out+template.charAt(i);
			}
		}
		return out;
	}

	public String encrypt(String plainText, byte[] tweak) throws InvalidKeyException {
		System.out.println(" in encryptAlpha ");
		int[] cipherText=fpe.encrypt(key, tweak, alphaNumericToIntArray(getRawString(plainText)));
		return getFormattedString(plainText, intArrayToAlphaNumeric(cipherText));
	}

	public String decrypt(String cipherText, byte[] tweak) throws InvalidKeyException {
		System.out.println(" in decryptAlpha ");
		int[] plainText=fpe.decrypt(key, tweak,alphaNumericToIntArray(getRawString(cipherText)));
		return getFormattedString(cipherText, intArrayToAlphaNumeric(plainText));
	}

}
