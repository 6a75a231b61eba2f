/*
 * Plays Cloud KMS inside this JVM for encrypt and decrypt calls, with keys held in a static map.
 */
package com.google.api.services.cloudkms.v1;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.cloudkms.v1.model.DecryptRequest;
import com.google.api.services.cloudkms.v1.model.DecryptResponse;
import com.google.api.services.cloudkms.v1.model.EncryptRequest;
import com.google.api.services.cloudkms.v1.model.EncryptResponse;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Stand-in for the Google Cloud KMS client, since Cloud KMS cannot be reached from here. It plays
 * the service in this JVM: each crypto key (named projects/../cryptoKeys/k, a version segment
 * aside) is an AES-256 key made on first use and kept in memory, and encrypt gives the 12-byte IV
 * followed by the AES-GCM cipher text.
 */
public class CloudKMS {
	private static final Map<String, SecretKey> cryptoKeys = new HashMap<>();

	private CloudKMS() {
	}

	public Projects projects() {
		return new Projects();
	}

	public static class Builder {
		/**
		 * Transport, JSON factory, credential and application name are ignored; no call leaves the
		 * JVM.
		 */
		public Builder(HttpTransport transport, JsonFactory jsonFactory, GoogleCredential credential) {
		}

		public Builder setApplicationName(String applicationName) {
			return this;
		}

		public CloudKMS build() {
			return new CloudKMS();
		}
	}

	public class Projects {
		public Locations locations() {
			return new Locations();
		}
	}

	public class Locations {
		public KeyRings keyRings() {
			return new KeyRings();
		}
	}

	public class KeyRings {
		public CryptoKeys cryptoKeys() {
			return new CryptoKeys();
		}
	}

	public class CryptoKeys {
		public Call<EncryptResponse> encrypt(String name, EncryptRequest request) {
			return () -> {
				byte[] iv = new byte[12];
				new SecureRandom().nextBytes(iv);
				byte[] sealed = gcm(Cipher.ENCRYPT_MODE, name, iv).doFinal(request.decodePlaintext());
				byte[] ciphertext = Arrays.copyOf(iv, iv.length + sealed.length);
				System.arraycopy(sealed, 0, ciphertext, iv.length, sealed.length);
				return new EncryptResponse().encodeCiphertext(ciphertext);
			};
		}

		public Call<DecryptResponse> decrypt(String name, DecryptRequest request) {
			return () -> {
				byte[] ciphertext = request.decodeCiphertext();
				byte[] iv = Arrays.copyOf(ciphertext, 12);
				return new DecryptResponse().encodePlaintext(
						gcm(Cipher.DECRYPT_MODE, name, iv).doFinal(ciphertext, 12, ciphertext.length - 12));
			};
		}
	}

	public interface Call<T> {
		T run() throws GeneralSecurityException;

		default T execute() throws IOException {
			try {
				return run();
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
	}

	private static Cipher gcm(int mode, String name, byte[] iv) throws GeneralSecurityException {
		String cryptoKeyName = name.replaceFirst("/cryptoKeyVersions/.*$", "");
		SecretKey key;
		synchronized (cryptoKeys) {
			key = cryptoKeys.get(cryptoKeyName);
			// An unknown name gets a new key here, where Cloud KMS rejects keys never created;
			// keys last only for this JVM.
			if (key == null) {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(256);
				key = generator.generateKey();
				cryptoKeys.put(cryptoKeyName, key);
			}
		}
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, key, new GCMParameterSpec(128, iv));
		return cipher;
	}
}
