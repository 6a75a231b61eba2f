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
		sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		calendar = new GregorianCalendar();
	}

	public String encrypt(String plainText) throws InvalidKeyException,
			ParseException {
		// Input is a date only (MM/dd/yyyy). A zero time is appended so the full pattern parses,
		// in the default time zone.
		Date date = sdf.parse(plainText + " 00:00:00");
		// The epoch milliseconds, as a decimal string, are what get enciphered.
		String encryptedTimeInMillis = cipher.encrypt(
				Long.toString(date.getTime(), 10), tweak);
		calendar.setTimeInMillis(Long.parseLong(encryptedTimeInMillis));
		return sdf.format(calendar.getTime()).substring(0, 10);
	}

	public String decrypt(String cipherText) throws InvalidKeyException,
			ParseException {
		Date date = sdf.parse(cipherText + " 00:00:00");
		String decryptedTimeInMillis = cipher.decrypt(
				Long.toString(date.getTime(), 10), tweak);
		calendar.setTimeInMillis(Long.parseLong(decryptedTimeInMillis));
		return sdf.format(calendar.getTime()).substring(0, 10);
	}
}
