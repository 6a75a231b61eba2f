/*
 * Runs NistFPE on three fixed radix 10 and radix 36 inputs with expected ciphertexts, checking
 * that encrypt matches and decrypt inverts it.
 */
package com.selmebex.datacrypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.HexFormat;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class NistFPETest {
	static final SecretKeySpec KEY = new SecretKeySpec(HexFormat.of().parseHex("2B96DC16D895EAC5D16AA9E46EF442DD"), "AES");

	static int[] digits(String text, int radix) {
		// Character.digit maps 0-9 and a-z to their values, giving the int digits that NistFPE
		// works on.
		return text.chars().map(c -> Character.digit(c, radix)).toArray();
	}

	void assertSample(int radix, String tweakHex, String plainText, String cipherText) throws Exception {
		NistFPE fpe = new NistFPE();
		// setRadix and initAesEcbCipher must both run before encrypt, which uses both. An empty
		// hex string gives a zero-length tweak.
		fpe.setRadix((short) radix);
		fpe.initAesEcbCipher(KEY);
		byte[] tweak = HexFormat.of().parseHex(tweakHex);
		int[] encrypted = fpe.encrypt(KEY, tweak, digits(plainText, radix));
		assertArrayEquals(digits(cipherText, radix), encrypted);
		assertArrayEquals(digits(plainText, radix), fpe.decrypt(KEY, tweak, encrypted));
	}

	@Test
	void agreesWithNistFf1SamplesForAes128() throws Exception {
		assertSample(10, "", "0123456789", "2433477484");
		assertSample(10, "39383736353433323130", "0123456789", "6124200773");
		assertSample(36, "3737373770717273373737", "0123456789abcdefghi", "a9tv40mll9kdu509eum");
	}
}
