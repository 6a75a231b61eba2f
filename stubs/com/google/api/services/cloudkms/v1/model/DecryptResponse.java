package com.google.api.services.cloudkms.v1.model;

/** Stand-in for the Cloud KMS decrypt response: the plain text. */
public class DecryptResponse {
	private byte[] plaintext;

	public DecryptResponse encodePlaintext(byte[] plaintext) {
		this.plaintext = plaintext;
		return this;
	}

	public byte[] decodePlaintext() {
		return plaintext;
	}
}
