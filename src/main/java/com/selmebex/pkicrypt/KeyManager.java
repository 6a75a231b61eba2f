/*
 * Declares an empty class with no fields or methods.
 */
package com.selmebex.pkicrypt;

public class KeyManager {

}
