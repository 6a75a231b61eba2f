package com.selmebex.datacrypt;

import java.security.InvalidKeyException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;

/**
 * Source Date Format is MM/dd/yyyy
 * Target Format is the same
 * Encryption works on the number of days since 1/1/1890, padded to the digit length
 * of the day count up to 12/31/2120
 */
public class DateNice {

    CipherNumeric cipher;
    SimpleDateFormat sdf;
    GregorianCalendar calendar;

    DateTimeFormatter formatter;
    LocalDate date;

    final LocalDate  baseDate;
    final LocalDate  maxDate;
    final int maxDigitsInNumberOfDays;

    /**
     * Day counts run from 01/01/1890. The 84370 days up to 12/31/2120 fix the width at 5 digits.
     */
    public DateNice(KeyContext kc){
        cipher = new CipherNumeric(kc);
        formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        baseDate =  LocalDate.parse("01/01/1890", formatter);
        maxDate =  LocalDate.parse("12/31/2120", formatter);
        maxDigitsInNumberOfDays = Long.toString(ChronoUnit.DAYS.between(baseDate, maxDate)).length();
    }

    public String encrypt(String plainText, String tweak) throws InvalidKeyException, ParseException {
        date =  LocalDate.parse(plainText, formatter);
        // 1/1/1890 is a safe base date with no leading zeros
        // Add padding to any possible digit length dates
        String daysSinceBaseDate = StringUtils.leftPad(Long.toString(ChronoUnit.DAYS.between(baseDate, date)),maxDigitsInNumberOfDays,'0');
        // Every date becomes a 5-digit count, e.g. 01/11/1890 is "00010", so the cipher always
        // gets input of the same length.
        String encryptedDays = cipher.encrypt(daysSinceBaseDate, tweak.getBytes());
        return baseDate.plusDays(Long.parseLong(encryptedDays)).format(formatter);
    }

    public String decrypt(String cipherText, String tweak) throws InvalidKeyException, ParseException {
        date =  LocalDate.parse(cipherText, formatter);
        // Reverses encrypt: the cipher date is turned back into its 5-digit padded day count
        // before decrypting.
        String daysSinceBaseDate = StringUtils.leftPad(Long.toString(ChronoUnit.DAYS.between(baseDate, date)),maxDigitsInNumberOfDays,'0');
        String encryptedDays = cipher.decrypt(daysSinceBaseDate, tweak.getBytes());
        return baseDate.plusDays(Long.parseLong(encryptedDays)).format(formatter);
    }
}
