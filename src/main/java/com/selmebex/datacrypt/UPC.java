/*
 * Enciphers a UPC-like digit string and keeps its check digit valid. The last character is
 * dropped, the rest goes through a CipherNumeric, and a check digit computed from the result is
 * appended. Decrypt mirrors this, so the final digit is always recomputed rather than deciphered.
 */
package com.selmebex.datacrypt;

import java.security.InvalidKeyException;
import java.util.regex.Pattern;

public class UPC {
	CipherNumeric cipher;
	Pattern invalidPattern;
	String invalidChars = "[a-zA-Z]";
	
	public UPC(KeyContext kc) {
		invalidPattern = Pattern.compile(invalidChars);
		cipher = new CipherNumeric(kc);
	}

	public String encrypt(String plainText, String tweak) throws InvalidKeyException{
		if(invalidPattern.matcher(plainText).find()){
			throw new IllegalArgumentException("Invalid char "+invalidChars+" in the input");
		}
		
		// An empty input makes substring(0, -1) throw.
		String cipherText = cipher.encrypt(plainText.substring(0,plainText.length()-1), tweak.getBytes());
		cipherText += Integer.toString(getCheckDigit(cipherText));
		return cipherText;
	}

	public String decrypt(String cipherText, String tweak) throws InvalidKeyException{
		if(invalidPattern.matcher(cipherText).find()){
			throw new IllegalArgumentException("Invalid char "+invalidChars+" in the input");
		}
		String plainText = cipher.decrypt(cipherText.substring(0,cipherText.length()-1),tweak.getBytes());
		plainText += Integer.toString(getCheckDigit(plainText));
		return plainText;
	}
	
	int getCheckDigit(String upcNum){
		int sum = 0;
		for(int i =  upcNum.length() - 1; i >=0; i--){
			int n = Integer.parseInt(upcNum.substring(i,i+1));
			// Digits at even indexes from the left, counting from 0, are weighted 3; odd ones are
			// weighted 1. For "12": 1*3 + 2 = 5, giving check digit 10 - 5 = 5.
			if((i&1) == 0){
				sum += n * 3;
			}else{
				sum += n;
			}
		}
		return (((sum%10)==0)?0:(10-sum%10));
	}
}
