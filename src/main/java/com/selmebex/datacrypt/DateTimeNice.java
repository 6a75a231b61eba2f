package com.selmebex.datacrypt;

import java.security.InvalidKeyException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;

/**
 * Source Date Time Format is MM/dd/yyyy HH:mm:ss
 * Target Format is the same
 * Encryption works on the number of seconds since 1/1/1900 00:00:00, padded to the digit length
 * of the second count up to 12/31/2120 23:59:59
 */
public class DateTimeNice {

    CipherNumeric cipher;
    SimpleDateFormat sdf;
    GregorianCalendar calendar;

    DateTimeFormatter formatter;
    LocalDateTime date;

    final LocalDateTime  baseDate;
    final LocalDateTime  maxDate;
    final int maxDigitsInNumberOfSeconds;

    /**
     * Second counts run from 01/01/1900 00:00:00. Up to 12/31/2120 23:59:59 that is 6974121599
     * seconds, so the width is 10 digits and the count needs a long.
     */
    public DateTimeNice(KeyContext kc){
        cipher = new CipherNumeric(kc);
        formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
        baseDate =  LocalDateTime.parse("01/01/1900 00:00:00", formatter);
        maxDate =  LocalDateTime.parse("12/31/2120 23:59:59", formatter);
        maxDigitsInNumberOfSeconds = Long.toString(ChronoUnit.SECONDS.between(baseDate, maxDate)).length();
    }

    /**
     * Given a date/time encrypt and return formatted date
     * @param plainText Format MM/dd/yyyy HH:mm:ss
     * @param tweak
     * @return Format MM/dd/yyyy HH:mm:ss
     * @throws InvalidKeyException
     * @throws ParseException
     */
    public String encrypt(String plainText, String tweak) throws InvalidKeyException, ParseException {
        date =  LocalDateTime.parse(plainText, formatter);
        // 1/1/1900 is a safe base date with no leading zeros
        // Add padding to any possible digit length dates
        String secondsSinceBaseDate = StringUtils.leftPad(Long.toString(ChronoUnit.SECONDS.between(baseDate, date)),maxDigitsInNumberOfSeconds,'0');
        // The padded count, e.g. "0000000060" for 01/01/1900 00:01:00, gives the cipher input of
        // the same length for every date.
        String encryptedSeconds = cipher.encrypt(secondsSinceBaseDate, tweak.getBytes());
        return baseDate.plusSeconds(Long.parseLong(encryptedSeconds)).format(formatter);
    }

    public String decrypt(String cipherText, String tweak) throws InvalidKeyException, ParseException {
        date =  LocalDateTime.parse(cipherText, formatter);
        // Reverses encrypt: the cipher date is turned back into its 10-digit padded second count
        // before decrypting.
        String secondsSinceBaseDate = StringUtils.leftPad(Long.toString(ChronoUnit.SECONDS.between(baseDate, date)),maxDigitsInNumberOfSeconds,'0');
        String encryptedSeconds = cipher.decrypt(secondsSinceBaseDate, tweak.getBytes());
        return baseDate.plusSeconds(Long.parseLong(encryptedSeconds)).format(formatter);
    }
}
