/*
 * Encrypts a MM/dd/yyyy date into another date: the days since 01/01/1900 are encrypted as decimal
 * digits by CipherNumeric, prefixed with '1', and added back onto that base date. decrypt counts
 * days from the base, drops the leading '1', decrypts, and adds the result to the base.
 */
package com.selmebex.datacrypt;

import java.security.InvalidKeyException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.GregorianCalendar;

public class Date {
	CipherNumeric cipher;
	SimpleDateFormat sdf;
	GregorianCalendar calendar;
	DateTimeFormatter formatter;
	LocalDate date;
	final LocalDate baseDate; 
	final char leadingZeroDefeater = '1';


	public Date(KeyContext kc) {
		cipher = new CipherNumeric(kc);
		formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy");
		baseDate = LocalDate.parse("01/01/1900",formatter);
	}
	
	public String encrypt(String plainText, String tweak ) throws InvalidKeyException, ParseException {
		date = LocalDate.parse(plainText,formatter);
		String encryptedDays=cipher.encrypt(Long.toString(ChronoUnit.DAYS.between(baseDate, date)), tweak.getBytes());
		// the leading '1' keeps leading zeros of the encrypted day count; decrypt strips it again
		return baseDate.plusDays(Long.parseLong(leadingZeroDefeater+ encryptedDays)).format(formatter);
	}

	public String decrypt(String cipherText, String tweak) throws InvalidKeyException, ParseException {
		date = LocalDate.parse(cipherText,formatter);
		// Example: if the encrypted count was "07", encrypt gave day 107, which is 04/18/1900;
		// here "107" loses its '1' and "07" is decrypted.
		String encryptedDays=cipher.decrypt(Long.toString(ChronoUnit.DAYS.between(baseDate, date)).substring(1),tweak.getBytes());
		return baseDate.plusDays(Long.parseLong(encryptedDays)).format(formatter);
	}
}
