/*
 * Encrypts a timestamp in MM/dd/yyyy HH:mm:ss form into another timestamp of the same form. It
 * enciphers the count of seconds since midnight on 1/1/1900 with a numeric cipher. Encrypt puts a
 * '1' in front of the enciphered digits before turning them back into seconds, and decrypt drops
 * that first digit again, so the two must stay paired.
 */
package com.selmebex.datacrypt;

import java.security.InvalidKeyException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.GregorianCalendar;

public class DateTime {

    CipherNumeric cipher;
    SimpleDateFormat sdf;
    GregorianCalendar calendar;

    DateTimeFormatter formatter;
    LocalDateTime date;

    final LocalDateTime baseDate;

    final char leadingZeroDefeater = '1'; // byte(49)

    public DateTime(KeyContext kc){
        cipher = new CipherNumeric(kc);
        formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
        baseDate =  LocalDateTime.parse("01/01/1900 00:00:00", formatter);
    }

    public String encrypt(String plainText, String tweak) throws InvalidKeyException, ParseException {
        date =  LocalDateTime.parse(plainText, formatter);
        String encryptedSeconds =  cipher.encrypt(Long.toString(ChronoUnit.SECONDS.between(baseDate, date)), tweak.getBytes());
        // Add throw-away leading digit to handle possible leading zeros in encrypted seconds since
        // base date is the low end of integer range
        return baseDate.plusSeconds(Long.parseLong(leadingZeroDefeater+encryptedSeconds)).format(formatter);
    }

    public String decrypt(String cipherText, String tweak) throws InvalidKeyException, ParseException {
        date =  LocalDateTime.parse(cipherText, formatter);

        // Drops the leading '1' that encrypt added. If encrypt enciphered to "0123", it returned
        // the base plus 10123 seconds, so this step recomputes 10123 and passes "0123" back to the
        // cipher.
        String encryptedSeconds = cipher.decrypt(Long.toString(ChronoUnit.SECONDS.between(baseDate, date)).substring(1), tweak.getBytes());
        return baseDate.plusSeconds(Long.parseLong(encryptedSeconds)).format(formatter);
    }
}
