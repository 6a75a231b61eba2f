package com.google.api.client.googleapis.auth.oauth2;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.util.Collection;
import java.util.Collections;

/**
 * Stand-in for Google's GoogleCredential: Google sign-in cannot be reached from here, so the
 * application default credential is a local one that holds only the scopes it was given.
 */
public class GoogleCredential {
	private final Collection<String> scopes;

	private GoogleCredential(Collection<String> scopes) {
		this.scopes = scopes;
	}

	public static GoogleCredential getApplicationDefault(HttpTransport transport, JsonFactory jsonFactory) {
		return new GoogleCredential(Collections.emptySet());
	}

	public boolean createScopedRequired() {
		return scopes.isEmpty();
	}

	public GoogleCredential createScoped(Collection<String> scopes) {
		return new GoogleCredential(scopes);
	}
}
