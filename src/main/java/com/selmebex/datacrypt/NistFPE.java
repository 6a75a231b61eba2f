/*
 * Encrypts and decrypts digit arrays with a ten-round Feistel scheme. ff1 splits the input into a
 * left half of n/2 digits and a right half of the rest. In each round, roundBytes turns a header
 * block, the tweak and one half into a number, which is added to or subtracted from the other half
 * modulo radix^m. num and str convert between digit arrays and BigIntegers. setRadix and
 * initAesEcbCipher must both run before encrypt or decrypt, because ff1 reads bigRadix and re-keys
 * the shared cipher with the key passed on each call.
 */
package com.selmebex.datacrypt;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * FF1 format-preserving encryption of NIST SP 800-38G, with AES as its block cipher. Each symbol is
 * an int from 0 to radix-1; the output is as long as the input, and the tweak may have any length.
 */
public class NistFPE {
	int radix;
	/**
	 * Holds the same value as radix, as a BigInteger, for the modular arithmetic; setRadix sets
	 * both together.
	 */
	BigInteger bigRadix;
	Cipher aesEcbCipher;

	public void setRadix(short radix) {
		this.radix = radix;
		this.bigRadix = BigInteger.valueOf(radix);
	}

	public void initAesEcbCipher(SecretKeySpec key) throws GeneralSecurityException {
		aesEcbCipher = Cipher.getInstance("AES/ECB/NoPadding");
		aesEcbCipher.init(Cipher.ENCRYPT_MODE, key);
	}

	public int[] encrypt(SecretKeySpec key, byte[] tweak, int[] plainText) throws InvalidKeyException {
		return ff1(key, tweak, plainText, true);
	}

	public int[] decrypt(SecretKeySpec key, byte[] tweak, int[] cipherText) throws InvalidKeyException {
		return ff1(key, tweak, cipherText, false);
	}

	private int[] ff1(SecretKeySpec key, byte[] tweak, int[] x, boolean encrypt) throws InvalidKeyException {
		aesEcbCipher.init(Cipher.ENCRYPT_MODE, key);
		int n = x.length;
		int u = n / 2;
		int v = n - u;
		int[] a = Arrays.copyOfRange(x, 0, u);
		int[] b = Arrays.copyOfRange(x, u, n);
		// The number of bytes needed for the largest right-half value. For radix 10 and n = 10, v
		// = 5 and 10^5 - 1 = 99999 has 17 bits, so byteCount = 3.
		int byteCount = (bigRadix.pow(v).subtract(BigInteger.ONE).bitLength() + 7) / 8;
		// The round output length rounds byteCount up to a multiple of four and adds four, so
		// byteCount 3 gives d = 8.
		int d = 4 * ((byteCount + 3) / 4) + 4;

		byte[] p = { 1, 2, 1, (byte) (radix >> 16), (byte) (radix >> 8), (byte) radix, 10, (byte) u,
				(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n,
				(byte) (tweak.length >> 24), (byte) (tweak.length >> 16), (byte) (tweak.length >> 8), (byte) tweak.length };
		// These zero bytes make q a whole number of 16-byte blocks, which roundBytes needs. With
		// an empty tweak and byteCount 3, floorMod(-4, 16) = 12, so q is 16 bytes.
		int padding = Math.floorMod(-tweak.length - byteCount - 1, 16);
		byte[] q = new byte[tweak.length + padding + 1 + byteCount];
		System.arraycopy(tweak, 0, q, 0, tweak.length);

		for (int round = 0; round < 10; round++) {
			int i = encrypt ? round : 9 - round;
			// the half that is not changed in this round feeds the round function
			q[tweak.length + padding] = (byte) i;
			// toByteArray may add a sign byte or return fewer than byteCount bytes, so only its
			// last byteCount bytes are copied and any missing leading bytes stay zero.
			byte[] numBytes = num(encrypt ? b : a).toByteArray();
			for (int j = 0; j < byteCount; j++) {
				int k = numBytes.length - byteCount + j;
				q[tweak.length + padding + 1 + j] = k >= 0 ? numBytes[k] : 0;
			}
			BigInteger y = new BigInteger(1, roundBytes(p, q, d));
			// Even rounds produce u digits and odd rounds produce v digits, matching the half
			// sizes as they swap places.
			int m = (i % 2 == 0) ? u : v;
			BigInteger modulus = bigRadix.pow(m);
			if (encrypt) {
				int[] c = str(num(a).add(y).mod(modulus), m);
				a = b;
				b = c;
			} else {
				// Decryption undoes a round by subtracting y and swapping the halves back; mod
				// keeps the result non-negative.
				int[] c = str(num(b).subtract(y).mod(modulus), m);
				b = a;
				a = c;
			}
		}
		// After ten rounds, a again holds u digits and b holds v. An empty input yields an empty
		// output.
		int[] out = new int[n];
		System.arraycopy(a, 0, out, 0, u);
		System.arraycopy(b, 0, out, u, v);
		return out;
	}

	/**
	 * PRF(P || Q) as a CBC-MAC under AES, extended by encrypting R xor [j] until d bytes are had.
	 */
	private byte[] roundBytes(byte[] p, byte[] q, int d) {
		// Encrypting the 16-byte header alone is the first step of the chain; each 16-byte ECB
		// update returns one block.
		byte[] r = aesEcbCipher.update(p);
		for (int off = 0; off < q.length; off += 16) {
			byte[] block = new byte[16];
			for (int j = 0; j < 16; j++)
				block[j] = (byte) (r[j] ^ q[off + j]);
			r = aesEcbCipher.update(block);
		}
		byte[] s = new byte[d];
		// When d is 16 or less, only R is used. Longer outputs append AES of R xor j, with j
		// big-endian in the last four bytes.
		for (int j = 0; j < d; j += 16) {
			byte[] block = r.clone();
			if (j > 0) {
				int counter = j / 16;
				for (int k = 15; k >= 12; k--, counter >>= 8)
					block[k] ^= (byte) counter;
				block = aesEcbCipher.update(block);
			}
			System.arraycopy(block, 0, s, j, Math.min(16, d - j));
		}
		return s;
	}

	/**
	 * Reads digits most significant first, so radix 10 and [4, 0, 7] give 407.
	 */
	private BigInteger num(int[] digits) {
		BigInteger value = BigInteger.ZERO;
		for (int digit : digits)
			value = value.multiply(bigRadix).add(BigInteger.valueOf(digit));
		return value;
	}

	/**
	 * The inverse of num for values below radix^length. It fills from the right, so short values
	 * get leading zeros.
	 */
	private int[] str(BigInteger value, int length) {
		int[] digits = new int[length];
		for (int j = length - 1; j >= 0; j--) {
			BigInteger[] qr = value.divideAndRemainder(bigRadix);
			digits[j] = qr[1].intValue();
			value = qr[0];
		}
		return digits;
	}
}
