package com.amazonaws.encryptionsdk;

import com.amazonaws.encryptionsdk.kms.KmsMasterKey;
import com.amazonaws.encryptionsdk.kms.KmsMasterKeyProvider;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Stand-in for the AWS Encryption SDK's AwsCrypto, since AWS KMS cannot be reached from here: it
 * encrypts locally with AES-GCM under the provider's master key. A message is the 12-byte IV
 * followed by the GCM cipher text; the encryption context is not kept in it.
 */
public class AwsCrypto {
	private static final int IV_LENGTH = 12;

	public CryptoResult<byte[], KmsMasterKey> encryptData(KmsMasterKeyProvider provider, byte[] plaintext,
			Map<String, String> encryptionContext) {
		KmsMasterKey masterKey = provider.getMasterKey();
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, masterKey.getKey(), new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(plaintext);
			byte[] message = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
			System.arraycopy(sealed, 0, message, IV_LENGTH, sealed.length);
			return new CryptoResult<>(message);
		} catch (GeneralSecurityException e) {
			throw new SecurityException(e);
		}
	}

	public CryptoResult<byte[], KmsMasterKey> decryptData(KmsMasterKeyProvider provider, byte[] message) {
		KmsMasterKey masterKey = provider.getMasterKey();
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, masterKey.getKey(), new GCMParameterSpec(128, message, 0, IV_LENGTH));
			return new CryptoResult<>(cipher.doFinal(message, IV_LENGTH, message.length - IV_LENGTH));
		} catch (GeneralSecurityException e) {
			throw new SecurityException(e);
		}
	}
}
