package com.amazonaws.encryptionsdk.kms;

import com.amazonaws.auth.BasicAWSCredentials;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the AWS Encryption SDK's KmsMasterKeyProvider. With no KMS to hold the key, the
 * master key is an AES-128 key derived (SHA-256) from the secret access key and the key ARN, so the
 * same settings give the same key in every run.
 */
public class KmsMasterKeyProvider {
	private final KmsMasterKey masterKey;

	public KmsMasterKeyProvider(BasicAWSCredentials credentials, String keyArn) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((credentials.getAWSSecretKey() + "|" + keyArn).getBytes(StandardCharsets.UTF_8));
			masterKey = new KmsMasterKey(new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public KmsMasterKey getMasterKey() {
		return masterKey;
	}
}
