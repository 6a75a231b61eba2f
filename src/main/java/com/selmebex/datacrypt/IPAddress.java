package com.selmebex.datacrypt;

import java.security.InvalidKeyException;

// uses the same key and context across all 4 octets
public class IPAddress {

    CipherIntArray cipher;
    int [] decimals;
    String dotDecimals;

    public IPAddress(KeyContext kc){
        cipher = new CipherIntArray(kc);
        decimals = new int[4];
    }

    /**
     * Fills the shared decimals array in place. Fewer than four parts leave values from the
     * previous call, and more than four throw ArrayIndexOutOfBoundsException.
     */
    private void populateDecimals(String dotDecimal) {
        String parts[] = dotDecimal.split("\\.");
        for (int i = 0; i < parts.length; i++) {
           decimals[i]= Integer.parseInt(parts[i]);
        }
    }

    private void populateDotDecimal(int [] value){
        dotDecimals = ( String.format("%03d",value[0]) + "." + String.format("%03d",value[1]) + "." +  String.format("%03d",value[2]) + "." +  String.format("%03d",value[3]) );
    }
    public String encrypt(String plainText, String tweak) throws InvalidKeyException {
        populateDecimals(plainText);
        int [] out = cipher.encrypt(decimals, tweak.getBytes());
        populateDotDecimal(out);
        return dotDecimals;
    }

    public String decrypt(String cipherText, String tweak) throws InvalidKeyException  {
        populateDecimals(cipherText);
        int [] out = cipher.decrypt(decimals, tweak.getBytes());
        populateDotDecimal(out);
        return dotDecimals;
    }
}
