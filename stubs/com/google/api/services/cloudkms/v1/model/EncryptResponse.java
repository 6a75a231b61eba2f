package com.google.api.services.cloudkms.v1.model;

/** Stand-in for the Cloud KMS encrypt response: the cipher text. */
public class EncryptResponse {
	private byte[] ciphertext;

	public EncryptResponse encodeCiphertext(byte[] ciphertext) {
		this.ciphertext = ciphertext;
		return this;
	}

	public byte[] decodeCiphertext() {
		return ciphertext;
	}
}
