/*
 * Checks that CwKeyGenerator gives a different 16-byte key on each call, and an RSA pair whose
 * first element parses as a PKCS#8 private key and whose second parses as an X.509 public key with
 * a 3072-bit modulus.
 */
package com.selmebex.keymgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CwKeyGeneratorTest {

	@Test
	void makesAesKeysAndRsaPairs() throws Exception {
		CwKeyGenerator keyGen = new CwKeyGenerator();
		byte[] key = keyGen.getEncodedKey();
		assertEquals(16, key.length);
		assertFalse(Arrays.equals(key, keyGen.getEncodedKey()));

		byte[][] pair = keyGen.getPkiKeys();
		KeyFactory kf = KeyFactory.getInstance("RSA");
		kf.generatePrivate(new PKCS8EncodedKeySpec(pair[0]));
		RSAPublicKey publicKey = (RSAPublicKey) kf.generatePublic(new X509EncodedKeySpec(pair[1]));
		assertEquals(3072, publicKey.getModulus().bitLength());
	}
}
