package com.google.api.services.cloudkms.v1;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for the Cloud KMS client's scope names.
 */
public class CloudKMSScopes {
	public static final String CLOUD_PLATFORM = "https://www.googleapis.com/auth/cloud-platform";

	public static Set<String> all() {
		return Collections.singleton(CLOUD_PLATFORM);
	}
}
