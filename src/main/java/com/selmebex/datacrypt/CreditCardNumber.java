/*
 * Encrypts card numbers so the result is still digits with a valid Luhn check digit. The last
 * character is treated as the check digit and dropped, the rest goes through CipherNumeric with
 * the tweak's bytes, and a fresh check digit is computed for the output; decrypt follows the same
 * steps.
 */
package com.selmebex.datacrypt;

import java.security.InvalidKeyException;
import java.util.regex.Pattern;

public class CreditCardNumber {
	CipherNumeric cipher;
	Pattern invalidPattern;
	String invalidChars="[a-zA-Z]";
	public CreditCardNumber(KeyContext kc) {
		invalidPattern = Pattern.compile(invalidChars);
		cipher=new CipherNumeric(kc);
	}

	public String encrypt(String plainText, String tweak) throws InvalidKeyException {
		if(invalidPattern.matcher(plainText).find()) {
			throw new IllegalArgumentException("Invalid char "+invalidChars+" in the input");
		}
		String cipherText=cipher.encrypt(plainText.substring(0, plainText.length()-1), tweak.getBytes());
		cipherText=cipherText+Integer.toString(getCheckDigit(cipherText+"0"));
		return cipherText;
	}

	public String decrypt(String cipherText, String tweak) throws InvalidKeyException {
		if(invalidPattern.matcher(cipherText).find()) {
			throw new IllegalArgumentException("Invalid char "+invalidChars+" in the input");
		}		
		String plainText=cipher.decrypt(cipherText.substring(0, cipherText.length()-1), tweak.getBytes());
		plainText=plainText+Integer.toString(getCheckDigit(plainText+"0"));
		return plainText;
	}
	
	/**
	 * Luhn sum from the right, doubling every second digit; callers append "0" so the real last
	 * digit is doubled. Example: "79927398710" sums to 67, giving 3.
	 */
	public int getCheckDigit(String ccNumber) {
		int sum=0;
		boolean alternate=false;
		for(int i=ccNumber.length()-1;i>=0;i--) {
			int n = Integer.parseInt(ccNumber.substring(i, i+1));
			if(alternate) {
				n*=2;
				if(n>9) n=(n%10)+1;				
			}
			sum+=n;
			alternate = !alternate;
	}
	return (sum%10==0) ? 0:10-(sum%10);
	}
}
