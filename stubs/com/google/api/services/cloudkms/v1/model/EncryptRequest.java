package com.google.api.services.cloudkms.v1.model;

/** Stand-in for the Cloud KMS encrypt request: the plain text to encrypt. */
public class EncryptRequest {
	private byte[] plaintext;

	public EncryptRequest encodePlaintext(byte[] plaintext) {
		this.plaintext = plaintext;
		return this;
	}

	public byte[] decodePlaintext() {
		return plaintext;
	}
}
