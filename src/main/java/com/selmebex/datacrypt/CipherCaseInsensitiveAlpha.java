/*
 * Format-preserving encryption of the letters in a string over a 26-letter alphabet, ignoring case
 * for the cipher but keeping it in the output. getRawString gathers the letters and lower-cases
 * them, alphaToIntArray maps 'a'-'z' to 0-25, NistFPE transforms them with the KeyContext's AES
 * key and the tweak, and intArrayToAlpha and getFormattedString rebuild the text with the original
 * non-letters and capitals in their places. initCrypto must run before initKey so the NistFPE
 * exists when it receives the key.
 */
package com.selmebex.datacrypt;

import java.security.InvalidKeyException;

import javax.crypto.spec.SecretKeySpec;

public class CipherCaseInsensitiveAlpha {
	SecretKeySpec key;
	NistFPE fpe;
	FormatUtil formatUtil;
	KeyContext kc;
	
	public CipherCaseInsensitiveAlpha(KeyContext kc) {
		this.kc=kc;
		initCrypto();
		initKey();
		formatUtil = new FormatUtil();
	}

	public void initCrypto() {
		fpe = new NistFPE();
		fpe.setRadix((short) 26);
	}
	
	/**
	 * A failure reading or installing the key is rethrown as an unchecked SecurityException.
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
	
	private String getRawString(String text) {
		String out="";
		for(int i=0;i<text.length();i++) {
			if(Character.isLetter(text.charAt(i))) {
				out=out+text.charAt(i);
			}
		}		
		// Lower-casing lets 'A' and 'a' share the value 0, so "Ab-C" yields raw "abc".
		return out.toLowerCase();
	}
	
	private String getFormattedString(String template, String raw) {
		String out="";
		int j=0;
		for(int i=0;i<template.length();i++) {
			if(Character.isLetter(template.charAt(i))) {
				// An upper-case letter in template makes the output letter at that spot upper-case.
				// Example: "Ab" with "xy" gives "Xy".
				int cType=Character.getType(template.charAt(i));
				if(cType==Character.UPPERCASE_LETTER) {
					out=out+Character.toUpperCase(raw.charAt(j));
				} else {
					out=out+raw.charAt(j);
				}
				j++;
			} else {
				out=out+template.charAt(i);
			}
		}
		return out;
	}
	
	public int[] alphaToIntArray(String value) {
		int intList[]=new int[value.length()];
		int ascii;
		for(int i=0;i<value.length();i++) {
			ascii=value.charAt(i);
			// Only 'a'-'z' are accepted because getRawString has lower-cased the input; a
			// non-ASCII letter still reaches here and throws.
			if(ascii <=122 && ascii >=97) {
				intList[i]=ascii-97; 
			} else
			{
				throw new SecurityException(LogMessageManager.getInsance().getMessage("002_INVALID_CHAR_IN_CIPHER_TEXT"));
			} 
		}
		return intList;
	}
	
	/**
	 * Method to Convert Number Array into Character Array
	 * 97-122 is a-z
	 * @param list
	 * @return
	 */
	public String intArrayToAlpha(int list[]) {
		String value="";
		for(int i=0;i<list.length;i++) {
			if (25 >=list[i]  && list[i] >=0) {
				value=value+(char)(list[i]+97);
			} else {
				throw new SecurityException(LogMessageManager.getInsance().getMessage("001_INVALID_CHAR_IN_PLAIN_TEXT"));
			}
		}
		return value;
	}


	
	public String encrypt(String plainText, byte[] tweak) throws InvalidKeyException {
		System.out.println(" in encryptAlpha ");
		int[] cipherText=fpe.encrypt(key, tweak, alphaToIntArray(getRawString(plainText)));
		return getFormattedString(plainText, intArrayToAlpha(cipherText));
	}

	public String decrypt(String cipherText, byte[] tweak) throws InvalidKeyException {
		System.out.println(" in decryptAlpha ");
		int[] plainText=fpe.decrypt(key, tweak,alphaToIntArray(getRawString(cipherText)));
		return getFormattedString(cipherText, intArrayToAlpha(plainText));
	}
}
