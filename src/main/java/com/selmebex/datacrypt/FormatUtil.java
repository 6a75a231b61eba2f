package com.selmebex.datacrypt;

public class FormatUtil {

    /**
     * Maps '0'-'9' to 0-9, 'A'-'Z' to 10-35 and 'a'-'z' to 36-61, e.g. 'a' (97) to 36. Other
     * characters are not checked.
     */
    public int[] alphaNumericToIntArray(String value) {
        int[] intList = new int[value.length()];
        int ascii;

        for (int i = 0; i < value.length(); i++) {
            ascii = value.charAt(i);
            if (ascii >= 97) // 'a' starts at 97
                intList[i] = ascii - 61;
            else if (ascii >= 65) // 'A' starts at 65
                intList[i] = ascii - 55;
            else
                intList[i] = ascii - 48; // '0' starts at 48
        }

        return intList;
    }

    /**
     * Inverse of alphaNumericToIntArray for values 0-61, e.g. 36 gives 'a' and 35 gives 'Z'.
     */
    public String intArrayToAlphaNumeric(int[] list) {
        String value = "";

        for (int i = 0; i < list.length; i++) {

            if (list[i] >= 36) {
                    // 61 + list[i] will set the ascii to the correct value of 'a' onwards
                    value += (char) (61 + list[i]);
            } else if (list[i] >= 10) { // Between 10 and 36 for the array
                // 55 +list[i] will set the ascii to the correct value of 'A'
                    value += (char) (55 + list[i]);
            } else // Between 0 and 10
                // 48 + list[i] will set the ascii to the correct value of '0'
                value += (char) (48 + list[i]);
        }
        return value;
    }

    /**
     * Character.digit gives -1 for a non-digit.
     */
    public int[] numericToIntArray(String value){
        int[] intList = new int[value.length()];

        for (int i = 0; i < value.length(); i++)
            intList[i]=Character.digit(value.charAt(i),10);

        return intList;
     }

    /**
     * A value above 9 adds more than one character.
     */
    public String intArrayToNumeric(int[] list){
        String value = "";

        for (int i = 0;i < list.length;i++)
            value += Integer.toString(list[i]);

        return value;
    }

}
