/*
 * Enciphers a pair of degree-minute-second coordinates. Each coordinate is turned into a total
 * count of seconds, that count is enciphered as six digits with a numeric cipher, and the result
 * is split back into degrees, minutes and seconds. Input holds six whole numbers separated by
 * single spaces or commas, and the output always puts spaces within each coordinate and a comma
 * between the two. Decrypt repeats the same steps with the cipher's decrypt.
 */
package com.selmebex.datacrypt;

import java.security.InvalidKeyException;

public class GPSCoordinate {

    CipherNumeric cipher;

    public GPSCoordinate(KeyContext kc){
        cipher = new CipherNumeric(kc);

    }

    public String encrypt(String plainText, String tweak) throws InvalidKeyException {
        String formattedOut;
        int seconds;
        String out;

        String parts[] = plainText.split("[, ]");
        // Example: "40 26 46" gives 40*3600 + 26*60 + 46 = 145606. A separator such as ", " leaves
        // an empty field, which parseInt rejects.
        seconds = (Integer.parseInt(parts[0])*(60*60)) + (Integer.parseInt(parts[1])*60) + Integer.parseInt(parts[2]);
        // The count is padded to 6 digits, as decrypt pads it.
        out = cipher.encrypt(String.format("%06d", seconds), tweak.getBytes());
        // The enciphered digits are split back the same way: 145606 yields 145606/3600 = 40,
        // 1606/60 = 26 and 46.
        seconds = Integer.parseInt(out);
        // Degrees Minutes Seconds
        formattedOut = Integer.toString((seconds /(60*60))) + " " + Integer.toString((seconds % (60*60))/60) + " " +  Integer.toString(seconds%60);

        seconds = (Integer.parseInt(parts[3])*(60*60)) + (Integer.parseInt(parts[4])*60) + Integer.parseInt(parts[5]);
        out = cipher.encrypt(String.format("%06d", seconds), tweak.getBytes());
        seconds = Integer.parseInt(out);
        // Degrees Minutes Seconds
        formattedOut = formattedOut +"," +Integer.toString((seconds /(60*60))) + " " + Integer.toString((seconds % (60*60))/60) + " " +  Integer.toString(seconds%60);

        return formattedOut;
    }

    public String decrypt(String cipherText, String tweak) throws InvalidKeyException  {
        String formattedOut;
        int seconds;
        String out;
        String temp;

        String parts[] = cipherText.split("[, ]");
        seconds = (Integer.parseInt(parts[0])*(60*60)) + (Integer.parseInt(parts[1])*60) + Integer.parseInt(parts[2]);
        temp = Integer.toString(seconds);
        // Left-pads to six digits like %06d in encrypt, so 1234 becomes "001234". A count of seven
        // or more digits makes substring throw.
        out = cipher.decrypt( "000000".substring(temp.length()) + temp, tweak.getBytes());
        seconds = Integer.parseInt(out);
        // Degrees Minutes Seconds
        formattedOut = Integer.toString((seconds /(60*60))) + " " + Integer.toString((seconds % (60*60))/60) + " " +  Integer.toString(seconds%60);

        seconds = (Integer.parseInt(parts[3])*(60*60)) + (Integer.parseInt(parts[4])*60) + Integer.parseInt(parts[5]);
        temp = Integer.toString(seconds);
        out = cipher.decrypt( "000000".substring(temp.length()) + temp, tweak.getBytes());
        seconds = Integer.parseInt(out);
        // Degrees Minutes Seconds
        formattedOut = formattedOut +"," +Integer.toString((seconds /(60*60))) + " " + Integer.toString((seconds % (60*60))/60) + " " +  Integer.toString(seconds%60);

        return formattedOut;
    }

}
