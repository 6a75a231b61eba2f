/*
 * Maps a key-context string to one of three static key arrays, chosen by the remainder of its
 * hashCode modulo 3.
 */
package com.selmebex.datacrypt;

/**
 * Dummy Key Manager - Not  for actual use
 */
public final class KeyManagerDummy {
    // placeholder key material
    static byte [] key1 = {0x01, 0x01, 0x01, 0x01,
            0x01, 0x01, 0x01, 0x01,
            0x01, 0x01, 0x01, 0x01,
            0x01, 0x01, 0x01, 0x01};

    static byte [] key2 = {0x02, 0x02, 0x02, 0x02,
            0x02, 0x02, 0x02, 0x02,
            0x02, 0x02, 0x02, 0x02,
            0x02, 0x02, 0x02, 0x02};

    static byte [] key3 = {0x03, 0x03, 0x03, 0x03,
            0x03, 0x03, 0x03, 0x03,
            0x03, 0x03, 0x03, 0x03,
            0x03, 0x03, 0x03, 0x03};


    public static byte[] getKey(String keyContext) {
        // Java's % keeps the sign of hashCode, so remainders -1 and -2 fall through to key3 along
        // with 0.
        int temp = keyContext.hashCode() % 3;
        if (temp == 1)
            return key1;
        else if(temp == 2)
            return key2;
        else
            return key3;
    }

}
