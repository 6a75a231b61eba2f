/*
 * Checks that GcpTie, once initialized, wraps a 16-byte key into different bytes and unwraps it
 * back to the original.
 */
package com.selmebex.kmi.gcp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class GcpTieTest {

	@Test
	void wrapsAndUnwrapsWithTheKeyOfGoogleKmsProperties() throws Exception {
		GcpTie tie = new GcpTie();
		tie.initialize();
		byte[] key = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
		byte[] wrapped = tie.encrypt(key);
		assertFalse(Arrays.equals(key, wrapped));
		assertArrayEquals(key, tie.decrypt(wrapped));
	}
}
