package com.selmebex.stubs;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * Stand-in for the Windows provider's "Windows-PRNG" SecureRandom, which only Windows offers: the
 * same algorithm name over this platform's SecureRandom. Registered by stubs/windows-prng.security.
 */
public final class WindowsPrngProvider extends Provider {

	public WindowsPrngProvider() {
		super("WindowsPrngStandIn", "1.0", "Windows-PRNG over the platform SecureRandom (stand-in)");
		put("SecureRandom.Windows-PRNG", PlatformRandom.class.getName());
	}

	public static final class PlatformRandom extends SecureRandomSpi {
		private final SecureRandom platform = new SecureRandom();

		@Override
		protected void engineSetSeed(byte[] seed) {
			platform.setSeed(seed);
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			platform.nextBytes(bytes);
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			return platform.generateSeed(numBytes);
		}
	}
}
