/*
 * Format-preserving encryption of the ASCII letters in a string, over a 52-symbol alphabet, with
 * every other character left where it was. encrypt and decrypt take the same path: getRawString
 * keeps only the letters, alphaToIntArray maps them to 0-51, NistFPE transforms the values under
 * the AES key from the KeyContext and the tweak, intArrayToAlpha maps them back, and
 * getFormattedString puts them into the input's layout. The constructor must call initCrypto
 * before initKey, because initKey hands the key to the NistFPE object that initCrypto creates.
 */
package com.selmebex.datacrypt;

import java.security.InvalidKeyException;

import javax.crypto.spec.SecretKeySpec;

public class CipherAlpha {
	SecretKeySpec key;
	NistFPE fpe;
	FormatUtil formatUtil;
	KeyContext kc;
	
	public CipherAlpha(KeyContext kc) {
		this.kc=kc;
		initCrypto();
		initKey();
		formatUtil = new FormatUtil();
	}
	
	public void initCrypto() {
		fpe = new NistFPE();
		fpe.setRadix((short) 52);
	}
	
	/**
	 * Any failure while reading the key or setting up the cipher is printed and rethrown as an
	 * unchecked SecurityException, so construction fails.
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
		return out;
	}
	
	/**
	 * Example: template "ab-c" with raw "xyz" gives "xy-z". raw needs one character for each
	 * letter of template, or charAt throws.
	 */
	private String getFormattedString(String template, String raw) {
		String out="";
		int j=0;
		for(int i=0;i<template.length();i++) {
			if(Character.isLetter(template.charAt(i))) {
				out=out+raw.charAt(j);
				j++;
			} else {
				out=out+template.charAt(i);
			}
		}
		return out;
	}

	/**
	 * Method to Convert Character Array into Number Array
	 * 65-90 is A-Z and 97-122 is a-z
	 * @param value
	 * @return
	 */
	public int[] alphaToIntArray(String value) {
		int intList[]=new int[value.length()];
		int ascii;
		for(int i=0;i<value.length();i++) {
			ascii=value.charAt(i);
			if(ascii <=122 && ascii >=97) {
				// 'a' (97) gives 26 and 'z' (122) gives 51, after the 26 upper-case codes; a
				// non-ASCII letter passes getRawString but throws here.
				intList[i]=ascii-71; 
			} else
			if(ascii <=90 && ascii >=65) {
				intList[i]=ascii-65; 
			} else {
				throw new SecurityException(LogMessageManager.getInsance().getMessage("002_INVALID_CHAR_IN_CIPHER_TEXT"));
			}
		}
		return intList;
	}
	
	/**
	 * Method to Convert Number Array into Character Array
	 * 65-90 is A-Z and 97-122 is a-z
	 * @param list
	 * @return
	 */
	public String intArrayToAlpha(int list[]) {
		String value="";
		for(int i=0;i<list.length;i++) {
			if (51 >=list[i]  && list[i] >=26) {
				value=value+(char)(list[i]+71);
			} else 
			if (25 >=list[i]  && list[i] >=0) {
				value=value+(char)(list[i]+65);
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
