package com.selmebex.datacrypt;

import java.security.InvalidKeyException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class Time {
	CipherNumeric cipher;
	SimpleDateFormat sdf;
	GregorianCalendar calendar;

	/**
	 * A fixed tweak shared by encrypt and decrypt; callers cannot supply one.
	 */
	byte []tweak={0,0,0,0,1,5,0,0,7,9,0};
	
	public Time(KeyContext kc) {
		cipher = new CipherNumeric(kc);
		sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
		calendar = new GregorianCalendar();
	}

	public String encrypt(String plainText) throws InvalidKeyException,
			ParseException {
		// Input is a date only (MM/dd/yyyy). A zero time is appended so the full pattern parses,
		// in the default time zone.
		Date date = sdf.parse(plainText + " 00:00:00.000");
		// The epoch milliseconds, as a decimal string padded to 13 digits, are what get enciphered.
		String encryptedTimeInMillis = cipher.encrypt(
				String.format("%013d", date.getTime()), tweak);
		calendar.setTimeInMillis(Long.parseLong(encryptedTimeInMillis));
		// The whole instant, down to the millisecond, is returned so that decrypt can recover it.
		return sdf.format(calendar.getTime());
	}

	public String decrypt(String cipherText) throws InvalidKeyException,
			ParseException {
		Date date = sdf.parse(cipherText);
		String decryptedTimeInMillis = cipher.decrypt(
				String.format("%013d", date.getTime()), tweak);
		calendar.setTimeInMillis(Long.parseLong(decryptedTimeInMillis));
		return sdf.format(calendar.getTime()).substring(0, 10);
	}
}
