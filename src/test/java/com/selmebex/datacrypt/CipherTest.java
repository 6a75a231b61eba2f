/*
 * Exercises the character-class ciphers. Each test encrypts under a fixed key context and tweak,
 * checks with a regular expression that characters outside the cipher's class stay put while the
 * rest stay within it, and decrypts back to the input. The last test ties the exception messages
 * to the MessagesBundle texts.
 */
package com.selmebex.datacrypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class CipherTest {
	/**
	 * The byte form of the tweak used by every cipher here; the data type tests pass tweaks as
	 * strings instead.
	 */
	static final byte[] TWEAK = "tweak".getBytes();

	static KeyContext kc() throws Exception {
		return new KeyContext("TestRing", "TestKey", "1.0");
	}

	@Test
	void numericKeepsSeparators() throws Exception {
		CipherNumeric cipher = new CipherNumeric(kc());
		String encrypted = cipher.encrypt("1234-5678.90", TWEAK);
		// Digits are enciphered while '-' and '.' keep their positions, so the 4-4.2 shape
		// survives.
		assertTrue(encrypted.matches("\\d{4}-\\d{4}\\.\\d{2}"), encrypted);
		assertNotEquals("1234-5678.90", encrypted);
		assertEquals("1234-5678.90", cipher.decrypt(encrypted, TWEAK));
	}

	@Test
	void alphaAndAlphaNumericKeepOtherCharacters() throws Exception {
		CipherAlpha alpha = new CipherAlpha(kc());
		String encrypted = alpha.encrypt("Hello, World", TWEAK);
		assertTrue(encrypted.matches("[A-Za-z]{5}, [A-Za-z]{5}"), encrypted);
		assertEquals("Hello, World", alpha.decrypt(encrypted, TWEAK));

		CipherAlphaNumeric alphaNumeric = new CipherAlphaNumeric(kc());
		encrypted = alphaNumeric.encrypt("Flat 9b/27 Zed", TWEAK);
		assertTrue(encrypted.matches("[A-Za-z0-9]{4} [A-Za-z0-9]{2}/[A-Za-z0-9]{2} [A-Za-z0-9]{3}"), encrypted);
		assertEquals("Flat 9b/27 Zed", alphaNumeric.decrypt(encrypted, TWEAK));
	}

	@Test
	void caseInsensitiveAlphaPutsEachLetterCaseBack() throws Exception {
		CipherCaseInsensitiveAlpha cipher = new CipherCaseInsensitiveAlpha(kc());
		String encrypted = cipher.encrypt("McDonald-Jones", TWEAK);
		// Each letter is enciphered but keeps the case it had in the input, and the hyphen stays
		// in place.
		assertTrue(encrypted.matches("[A-Z][a-z][A-Z][a-z]{5}-[A-Z][a-z]{4}"), encrypted);
		assertEquals("McDonald-Jones", cipher.decrypt(encrypted, TWEAK));
	}

	@Test
	void lowerCaseAlphaEncryptsLowerCaseLettersOnly() throws Exception {
		CipherLowerCaseAlpha cipher = new CipherLowerCaseAlpha(kc());
		String encrypted = cipher.encrypt("Ab-cd 7Ef", TWEAK);
		// Only lower-case letters are enciphered; the capitals, the digit, the space and the
		// hyphen come through unchanged.
		assertTrue(encrypted.matches("A[a-z]-[a-z]{2} 7E[a-z]"), encrypted);
		assertEquals("Ab-cd 7Ef", cipher.decrypt(encrypted, TWEAK));
	}

	@Test
	void intArrayUsesByteValues() throws Exception {
		CipherIntArray cipher = new CipherIntArray(kc());
		int[] plain = { 0, 255, 17, 128, 3 };
		int[] encrypted = cipher.encrypt(plain, TWEAK);
		assertEquals(plain.length, encrypted.length);
		for (int value : encrypted)
			assertTrue(value >= 0 && value < 256);
		assertArrayEquals(plain, cipher.decrypt(encrypted, TWEAK));
	}

	@Test
	void characterOutsideTheAlphabetIsRejectedWithTheBundleText() throws Exception {
		ResourceBundle bundle = ResourceBundle.getBundle("MessagesBundle");
		String cipherTextMessage = bundle.getString("002_INVALID_CHAR_IN_CIPHER_TEXT");
		// Letters outside plain ASCII are rejected with the 002 text on encrypt as well as on
		// decrypt.
		assertEquals(cipherTextMessage,
				assertThrows(SecurityException.class, () -> new CipherAlpha(kc()).encrypt("Café", TWEAK)).getMessage());
		assertEquals(cipherTextMessage,
				assertThrows(SecurityException.class, () -> new CipherAlphaNumeric(kc()).decrypt("5µm", TWEAK)).getMessage());
		assertEquals(cipherTextMessage,
				assertThrows(SecurityException.class, () -> new CipherCaseInsensitiveAlpha(kc()).encrypt("Ñu", TWEAK)).getMessage());
		assertEquals(cipherTextMessage,
				assertThrows(SecurityException.class, () -> new CipherLowerCaseAlpha(kc()).encrypt("señor", TWEAK)).getMessage());
		// The value 52 falls outside what intArrayToAlpha accepts, and it gets the 001 text
		// instead.
		assertEquals(bundle.getString("001_INVALID_CHAR_IN_PLAIN_TEXT"),
				assertThrows(SecurityException.class, () -> new CipherAlpha(kc()).intArrayToAlpha(new int[] { 52 })).getMessage());
	}
}
