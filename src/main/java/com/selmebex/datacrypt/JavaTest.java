/*
 * Prints a fixed greeting line to standard output, nothing else.
 */
package com.selmebex.datacrypt;

public class JavaTest {
    public static void main(String args[]) {
        System.out.println("Hello World");
    }
}
