package com.selmebex.pkicrypt;

import com.selmebex.keymgr.CwKeyGenerator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

/**
 * Wrapper over Java Cipher API to provide a cleaner and easier to use
 * interface. 
 */
public class PKICipher {
	
	private Cipher cipher;
	
	public PKICipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
		//Initialize the Cipher using RSA algorithm
		cipher = Cipher.getInstance("RSA");

	}
	
	/**
	 * Encrypt plaintext under user's private key
	 * @param plainText
	 * @param key
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws UnsupportedEncodingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeyException
	 */
	public String encrypt(String plainText, PrivateKey key) 
	    throws NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
		cipher.init(Cipher.ENCRYPT_MODE, key);

		return Base64.encodeBase64String(cipher.doFinal(plainText.getBytes("UTF-8")));
	}
	
	/**
	 * Encrypt plaintext using user's public key
	 * @param plainText
	 * @param key
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws UnsupportedEncodingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeyException
	 */
	public String encrypt(String plainText, PublicKey key) 
			    throws NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
		cipher.init(Cipher.ENCRYPT_MODE, key);

		return Base64.encodeBase64String(cipher.doFinal(plainText.getBytes("UTF-8")));
	}

	/**
	 * Decrypt text using public key
	 * @param cipherText
	 * @param key
	 * @throws InvalidKeyException
	 * @throws UnsupportedEncodingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public String decrypt(String cipherText, PublicKey key) 
			throws InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {	
		cipher.init(Cipher.DECRYPT_MODE, key);
		
		return new String (cipher.doFinal(Base64.decodeBase64(cipherText)), "UTF-8");
	}

	/**
	 * Decrypt text using private key
	 * @param cipherText
	 * @param key
	 * @throws InvalidKeyException
	 * @throws UnsupportedEncodingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public String decrypt(String cipherText, PrivateKey key) 
			throws InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
		cipher.init(Cipher.DECRYPT_MODE, key);
		
		return new String (cipher.doFinal(Base64.decodeBase64(cipherText)), "UTF-8");
	}


	/**
	 * Crude test driver to put some light stress on the cipher-work
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		
		try {
			CwKeyGenerator kg = new CwKeyGenerator();
	
			byte[][] keys= kg.getPkiKeys();
	
			byte[] privateKeyBytes = keys[0];
			byte[] publicKeyBytes = keys[1];
			
			if (publicKeyBytes == null)  System.out.println("Public key is null ");
			if (privateKeyBytes == null) System.out.println("Private key is null ");
			
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PKCS8EncodedKeySpec privateSpec = new PKCS8EncodedKeySpec(privateKeyBytes);
			PrivateKey privateKey = kf.generatePrivate(privateSpec);
			
			X509EncodedKeySpec publicSpec = new X509EncodedKeySpec(publicKeyBytes);  
			PublicKey publicKey = kf.generatePublic(publicSpec);
			
			PKICipher pkc = new PKICipher();
			
			long startTime = System.currentTimeMillis();
			long elapsedTime = 0;
			
			String msg = "Cryptography is fun!";
			String encrypted_msg="";
			String decrypted_msg="";
			
			//loop
			int i=0;
			for (i=0; i<1; i++) {
				
				encrypted_msg = pkc.encrypt(msg, publicKey);
				
				decrypted_msg = pkc.decrypt(encrypted_msg, privateKey);		
			}
			
			
			
			//elapsedTime is in milliseconds
		    elapsedTime = System.currentTimeMillis() - startTime;
			
			System.out.println("Original Message: " + msg + "\nEncrypted Message: " + encrypted_msg 
				+ "\nDecrypted Message: " + decrypted_msg + "\nElapsed Time (msec Per Transaction):" + elapsedTime/i);
		}
		catch(Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}
}
