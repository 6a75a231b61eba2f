/*
 * Format-preserving encryption of the digits in a string with NistFPE at radix 10, keeping
 * separators and other characters in place. getRawString keeps the digits, numericToIntArray turns
 * each into its value, NistFPE transforms the array with the KeyContext's AES key and the tweak,
 * and intArrayToNumeric with getFormattedString write the result back into the input's layout.
 * initCrypto must run before initKey.
 */
package com.selmebex.datacrypt;

import java.security.InvalidKeyException;

import javax.crypto.spec.SecretKeySpec;

public class CipherNumeric {
	SecretKeySpec key;
	NistFPE fpe;
	FormatUtil formatUtil;
	KeyContext kc;
	
	public CipherNumeric(KeyContext kc) {
		this.kc=kc;
		initCrypto();
		initKey();
		formatUtil = new FormatUtil();
	}
	
	public void initCrypto() {
		fpe = new NistFPE();
		fpe.setRadix((short) 10);
	}
	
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
			if(Character.isDigit(text.charAt(i))) {
				out=out+text.charAt(i);
			}
		}		
		return out;
	}
	
	/**
	 * Example: sample "12-34" with raw "5678" gives "56-78".
	 */
	private String getFormattedString(String sample, String raw) {
		String out="";
		int j=0;
		for(int i=0;i<sample.length();i++) {
			if(Character.isDigit(sample.charAt(i))) {
				out=out+raw.charAt(j);
				j++;
			} else {
				out=out+sample.charAt(i);
			}
		}
		return out;
	}
	
	public int[] numericToIntArray(String value) {
		int intList[]=new int[value.length()];
		for(int i=0;i<value.length();i++) {
			intList[i]=Character.digit(value.charAt(i), 10);
		}
		return intList;
	}
	
	public String intArrayToNumeric(int list[]) {
		String value="";
		for(int i=0;i<list.length;i++) {
			// Each element must be 0-9 to fill one position; a value of 10 or more would append
			// two characters and shift the layout.
			value=value+Integer.toString(list[i]);
		}
		return value;
	}

	public String encrypt(String plainText, byte[] tweak) throws InvalidKeyException {
		System.out.println(" in encryptNumeric ");
		int[] cipherText=fpe.encrypt(key, tweak, numericToIntArray(getRawString(plainText)));
		return getFormattedString(plainText, intArrayToNumeric(cipherText));
	}

	public String decrypt(String cipherText, byte[] tweak) throws InvalidKeyException {
		System.out.println(" in decryptNumeric ");
		int[] plainText=fpe.decrypt(key, tweak, numericToIntArray(getRawString(cipherText)));
		return getFormattedString(cipherText, intArrayToNumeric(plainText));
	}
}
