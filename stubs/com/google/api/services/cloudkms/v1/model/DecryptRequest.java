package com.google.api.services.cloudkms.v1.model;

/** Stand-in for the Cloud KMS decrypt request: the cipher text to decrypt. */
public class DecryptRequest {
	private byte[] ciphertext;

	public DecryptRequest encodeCiphertext(byte[] ciphertext) {
		this.ciphertext = ciphertext;
		return this;
	}

	public byte[] decodeCiphertext() {
		return ciphertext;
	}
}
