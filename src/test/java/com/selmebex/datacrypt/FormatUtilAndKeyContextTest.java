/*
 * Checks FormatUtil's digit and alphanumeric mappings in both directions, and that KeyContext
 * fetches its key from KeyManagerDummy.
 */
package com.selmebex.datacrypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class FormatUtilAndKeyContextTest {

	@Test
	void formatUtilConvertsBothWays() {
		FormatUtil util = new FormatUtil();
		int[] values = util.alphaNumericToIntArray("09AZaz");
		// Digits map to 0 to 9, A to Z map to 10 to 35, and a to z map to 36 to 61, as these
		// endpoints show.
		assertArrayEquals(new int[] { 0, 9, 10, 35, 36, 61 }, values);
		assertEquals("09AZaz", util.intArrayToAlphaNumeric(values));
		assertArrayEquals(new int[] { 4, 0, 7 }, util.numericToIntArray("407"));
		assertEquals("407", util.intArrayToNumeric(new int[] { 4, 0, 7 }));
	}

	@Test
	void keyContextFetchesTheKeyForRingKeyAndVersion() throws Exception {
		KeyContext kc = new KeyContext("BigRing", "BigKey", "1.0");
		// The dummy key is looked up by ring, key id and version joined with nothing between them.
		// A different version must give a different ciphertext.
		assertArrayEquals(KeyManagerDummy.getKey("BigRingBigKey1.0"), kc.getKey());
		assertEquals(16, kc.getKey().length);

		String plain = "4111111111111111";
		String otherVersion = new CreditCardNumber(new KeyContext("BigRing", "BigKey", "1.1")).encrypt(plain, "t");
		assertNotEquals(new CreditCardNumber(kc).encrypt(plain, "t"), otherVersion);
	}
}
