package com.microsoft.azure.keyvault.models;

/**
 * Stand-in for Azure Key Vault's KeyOperationResult: the bytes a key operation gave back.
 */
public class KeyOperationResult {
	private final byte[] result;

	public KeyOperationResult(byte[] result) {
		this.result = result;
	}

	public byte[] result() {
		return result;
	}
}
