package com.selmebex.datacrypt;

import java.security.InvalidKeyException;

/**
 * Encrypts everything before the last '.'; the part from the last '.' on is kept as is.
 */
public class EmailAddress {

    CipherAlphaNumeric cipher;

    public EmailAddress(KeyContext kc){
        cipher = new CipherAlphaNumeric(kc);

    }

    public String encrypt(String plainText, String tweak) throws InvalidKeyException  {
        // Input without any '.' makes lastIndexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        String ext = plainText.substring(plainText.lastIndexOf('.'));
        String body = plainText.substring(0,plainText.lastIndexOf('.'));
        return cipher.encrypt(body, tweak.getBytes())+ext;

    }

    public String decrypt(String cipherText, String tweak) throws InvalidKeyException  {
        String ext = cipherText.substring(cipherText.lastIndexOf('.'));
        String body = cipherText.substring(0,cipherText.lastIndexOf('.'));
        return cipher.decrypt(body, tweak.getBytes())+ext;
    }
}
