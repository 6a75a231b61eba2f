package com.amazonaws.encryptionsdk;

/**
 * Stand-in for the AWS Encryption SDK's CryptoResult: the result of one AwsCrypto call, typed by
 * the master key kind that made it.
 */
public class CryptoResult<T, K> {
	private final T result;

	CryptoResult(T result) {
		this.result = result;
	}

	public T getResult() {
		return result;
	}
}
