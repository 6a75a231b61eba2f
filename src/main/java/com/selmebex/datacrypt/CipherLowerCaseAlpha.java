/*
 * Format-preserving encryption of only the lower-case letters in a string, over a 26-letter
 * alphabet, while capitals, digits and punctuation pass through unchanged. getRawString picks the
 * lower-case letters, alphaToIntArray maps 'a'-'z' to 0-25, NistFPE transforms them with the
 * KeyContext's AES key and the tweak, and intArrayToAlpha with getFormattedString rebuild the
 * text. initCrypto must run before initKey, which passes the key to the NistFPE that initCrypto
 * creates.
 */
package com.selmebex.datacrypt;

import java.security.InvalidKeyException;

import javax.crypto.spec.SecretKeySpec;

public class CipherLowerCaseAlpha {
	SecretKeySpec key;
	NistFPE fpe;
	FormatUtil formatUtil;
	KeyContext kc;
	
	public CipherLowerCaseAlpha(KeyContext kc) {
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
	 * Key failures are rethrown as SecurityException and stop construction.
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
			// Example: "Ab-cd" yields raw "bcd", while 'A' and '-' are kept by getFormattedString.
			if(Character.getType(text.charAt(i))==Character.LOWERCASE_LETTER) {
				out=out+text.charAt(i);
			}
		}		
		return out;
	}
	
	/**
	 * intArrayToAlpha emits only 'a'-'z', which are lower-case letters, so decrypt selects exactly
	 * the positions encrypt filled.
	 */
	private String getFormattedString(String template, String raw) {
		String out="";
		int j=0;
		for(int i=0;i<template.length();i++) {
			if(Character.getType(template.charAt(i))==Character.LOWERCASE_LETTER) {
				out=out+raw.charAt(j);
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
			// A lower-case letter outside ASCII passes getRawString but is rejected here with a
			// SecurityException.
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
			// Inverse of alphaToIntArray: 0 gives 'a' and 25 gives 'z'.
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
