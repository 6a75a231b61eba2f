package com.amazonaws.encryptionsdk.kms;

import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the AWS Encryption SDK's KmsMasterKey: the local AES key that the stand-in
 * AwsCrypto uses in place of the KMS key.
 */
public class KmsMasterKey {
	private final SecretKeySpec key;

	KmsMasterKey(SecretKeySpec key) {
		this.key = key;
	}

	public SecretKeySpec getKey() {
		return key;
	}
}
