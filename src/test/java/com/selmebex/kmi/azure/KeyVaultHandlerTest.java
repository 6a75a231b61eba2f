/*
 * Checks that decryptData turns the bytes from encryptData back into the original text, non-ASCII
 * letters included.
 */
package com.selmebex.kmi.azure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microsoft.azure.keyvault.KeyVaultClient;

import org.junit.jupiter.api.Test;

class KeyVaultHandlerTest {

	@Test
	void decryptDataGivesBackTheEncryptedText() throws Exception {
		KeyVaultHandler handler = new KeyVaultHandler(new KeyVaultClient());
		byte[] encrypted = handler.encryptData("https://vault.example", "master", "Grüße, data key").result();
		assertEquals("Grüße, data key", handler.decryptData("https://vault.example", "master", encrypted));
	}
}
