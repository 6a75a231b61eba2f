/*
 * Applies NistFPE at radix 256 straight to integer arrays, with no text mapping, so each element
 * is handed to the cipher as given. The constructor runs initCrypto before initKey so the NistFPE
 * exists when the AES key from the KeyContext is installed, and key failures surface as
 * SecurityException.
 */
package com.selmebex.datacrypt;

import java.security.InvalidKeyException;

import javax.crypto.spec.SecretKeySpec;

public class CipherIntArray {
	SecretKeySpec key;
	NistFPE fpe;
	KeyContext kc;

	public CipherIntArray(KeyContext kc) {
		this.kc=kc;
		initCrypto();
		initKey();		
	}

	public void initCrypto() {
		fpe = new NistFPE();
		fpe.setRadix((short) 256);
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
	
	public int[] encrypt(int[] plainText, byte[] tweak) throws InvalidKeyException {
		System.out.println(" in encryptNumeric ");
		int[] cipherText=fpe.encrypt(key, tweak, plainText);
		return cipherText;		
	}

	public int[] decrypt(int[] cipherText, byte[] tweak) throws InvalidKeyException {
		System.out.println(" in decryptNumeric ");
		int[] plainText=fpe.decrypt(key, tweak, cipherText);
		return plainText;		
	}
}
