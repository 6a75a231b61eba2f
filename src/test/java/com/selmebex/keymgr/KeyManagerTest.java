/*
 * Runs KeyManager with each master key provider. A new key must be cached as the very array
 * returned; after the cache is cleared, it must come back from the datastore as an equal but new
 * array.
 */
package com.selmebex.keymgr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Needs the token and the database of scripts/setup.sh. */
class KeyManagerTest {
	final String ring = "Ring" + System.nanoTime();
	final KeyManager km = KeyManager.getInstance();

	void createThenGetFromCacheAndDatastore(String provider) throws Exception {
		byte[] key = km.createNewKey(ring, "Key" + provider, "1.0", provider);
		assertEquals(16, key.length);
		assertSame(key, km.getKey(ring, "Key" + provider, "1.0"));

		km.removeAllCachedkeys();
		byte[] stored = km.getKey(ring, "Key" + provider, "1.0");
		assertNotSame(key, stored);
		assertArrayEquals(key, stored);

		// The cache id joins ring, key id and version with the U+001F separator; removing it
		// forces another datastore read.
		km.removeCachedKey(ring + "\u001FKey" + provider + "\u001F1.0");
		byte[] again = km.getKey(ring, "Key" + provider, "1.0");
		assertNotSame(stored, again);
		assertArrayEquals(key, again);
	}

	@Test
	void pkcs11TokenWrapsTheKey() throws Exception {
		createThenGetFromCacheAndDatastore("PKCS11");
	}

	@Test
	void awsWrapsTheKey() throws Exception {
		createThenGetFromCacheAndDatastore("AWS");
	}

	@Test
	void refusesAnUnknownProviderAndACachedDuplicate() throws Exception {
		assertEquals("Unknown Master Key Provider",
				assertThrows(IOException.class, () -> km.createNewKey(ring, "KeyX", "1.0", "GCP")).getMessage());
		km.createNewKey(ring, "KeyDup", "1.0", "AWS");
		// Creating the same ring, key and version a second time must throw.
		assertThrows(Exception.class, () -> km.createNewKey(ring, "KeyDup", "1.0", "AWS"));
	}

	@Test
	void idsSplitDifferentlyAreDifferentKeys() throws Exception {
		// Because of the separator, ring+A with key B and ring with key AB are separate cache
		// entries and different keys.
		byte[] first = km.createNewKey(ring + "A", "B", "1.0", "AWS");
		byte[] second = km.createNewKey(ring, "AB", "1.0", "AWS");
		assertFalse(Arrays.equals(first, second));
		assertSame(first, km.getKey(ring + "A", "B", "1.0"));
		assertSame(second, km.getKey(ring, "AB", "1.0"));
	}
}
