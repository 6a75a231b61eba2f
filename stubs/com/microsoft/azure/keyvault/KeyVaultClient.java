package com.microsoft.azure.keyvault;

import com.microsoft.azure.keyvault.models.KeyOperationResult;
import com.microsoft.azure.keyvault.webkey.JsonWebKeyEncryptionAlgorithm;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in for Azure Key Vault's KeyVaultClient, since the vault and its sign-in cannot be reached
 * from here. It plays the vault in this JVM: each key identifier names a 2048-bit RSA key pair made
 * on first use and kept in memory, used with RSA-OAEP (SHA-1), the only algorithm it offers.
 */
public class KeyVaultClient {
	private final Map<String, KeyPair> keys = new HashMap<>();

	public KeyOperationResult encrypt(String keyIdentifier, JsonWebKeyEncryptionAlgorithm algorithm, byte[] value) {
		return new KeyOperationResult(run(Cipher.ENCRYPT_MODE, keyIdentifier, algorithm, value));
	}

	public KeyOperationResult decrypt(String keyIdentifier, JsonWebKeyEncryptionAlgorithm algorithm, byte[] value) {
		return new KeyOperationResult(run(Cipher.DECRYPT_MODE, keyIdentifier, algorithm, value));
	}

	private synchronized byte[] run(int mode, String keyIdentifier, JsonWebKeyEncryptionAlgorithm algorithm, byte[] value) {
		if (!JsonWebKeyEncryptionAlgorithm.RSA_OAEP.equals(algorithm))
			throw new UnsupportedOperationException("stand-in offers RSA-OAEP only, not " + algorithm);
		try {
			KeyPair pair = keys.get(keyIdentifier);
			if (pair == null) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048);
				pair = generator.generateKeyPair();
				keys.put(keyIdentifier, pair);
			}
			Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
			cipher.init(mode, mode == Cipher.ENCRYPT_MODE ? pair.getPublic() : pair.getPrivate());
			return cipher.doFinal(value);
		} catch (GeneralSecurityException e) {
			throw new SecurityException(e);
		}
	}
}
