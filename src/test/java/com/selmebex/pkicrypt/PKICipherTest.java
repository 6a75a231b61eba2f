/*
 * Checks that PKICipher round-trips text in both directions with a pair from CwKeyGenerator, whose
 * first element is the PKCS#8 private key and whose second is the X.509 public key.
 */
package com.selmebex.pkicrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.selmebex.keymgr.CwKeyGenerator;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.Test;

class PKICipherTest {

	@Test
	void encryptsWithEitherKeyOfAGeneratedPair() throws Exception {
		byte[][] keys = new CwKeyGenerator().getPkiKeys();
		KeyFactory kf = KeyFactory.getInstance("RSA");
		PrivateKey privateKey = kf.generatePrivate(new PKCS8EncodedKeySpec(keys[0]));
		PublicKey publicKey = kf.generatePublic(new X509EncodedKeySpec(keys[1]));

		PKICipher pkc = new PKICipher();
		String encrypted = pkc.encrypt("Cryptography is fun!", publicKey);
		assertNotEquals("Cryptography is fun!", encrypted);
		assertEquals("Cryptography is fun!", pkc.decrypt(encrypted, privateKey));
		// Encrypting with the private key and decrypting with the public key must also give back
		// the text.
		assertEquals("signed", pkc.decrypt(pkc.encrypt("signed", privateKey), publicKey));
	}
}
