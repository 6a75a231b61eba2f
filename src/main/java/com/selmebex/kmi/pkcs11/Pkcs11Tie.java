/*
 * Wraps and unwraps data encryption keys with an AES key held in a PKCS#11 token, reached through
 * the SunPKCS11 provider. initialize() must run first: it reads the settings from the
 * configuration manager, installs or reuses the provider, logs into the token's key store and
 * builds the IV. encrypt() and decrypt() then look up the key by alias on each call and run
 * AES/CBC without padding under one shared IV.
 */
package com.selmebex.kmi.pkcs11;

import com.selmebex.cwcommon.ConfigurationMgr;
import com.selmebex.cwcommon.Logger;
import com.selmebex.kmi.KMSTie;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

public class Pkcs11Tie implements KMSTie {
	//defaults; overwritten from the configuration manager in initialize()
	private Provider provider;
	/**
	 * Opened by initialize(); calling encrypt or decrypt before that fails inside the try and
	 * surfaces as a SecurityException.
	 */
	private KeyStore keyStore;
	private String pkcs11CfgPath = "C:/SoftHSM2/etc/softhsm.cfg"; //pkcs11.pkcs11CfgPath
	private String ksmUserPin = "<KSM_USER_PIN>"; //keyStoreManagerSlotUserPin
	private String instanceLabel = "PKCS11"; //keystore instance lable 
	private String keyAlias = "CwTest"; 
	private String cryptVector = "0123456789012345"; //means 128 bit (16-byte) vector 
	/**
	 * Built once and shared by both directions; AES/CBC needs exactly 16 bytes, so a vector of any
	 * other encoded length makes every Cipher.init fail.
	 */
	private IvParameterSpec ivParameterSpec;
	private String cryptoHandling = "AES/CBC/NoPadding";
	static final String propertyFile = "pkcs11.properties";
	private Logger logger;

	@Override
	public void initialize() throws InstantiationException {	
		try {
			logger =  new Logger(this.getClass());
			
			ConfigurationMgr cfgMgr = ConfigurationMgr.getInstance();
			pkcs11CfgPath = cfgMgr.retrieveConfiguration("SelmeBex", "kmi", "pkcs11.pkcs11CfgPath").getValue();
			ksmUserPin = cfgMgr.retrieveConfiguration("SelmeBex", "kmi", "pkcs11.ksmUserPin").getValue();
			instanceLabel = cfgMgr.retrieveConfiguration("SelmeBex", "kmi", "pkcs11.instanceLabel").getValue();
			keyAlias = cfgMgr.retrieveConfiguration("SelmeBex", "kmi", "pkcs11.keyAlias").getValue();
			cryptVector = cfgMgr.retrieveConfiguration("SelmeBex", "kmi", "pkcs11.cryptVector").getValue();

			// configure() returns a new provider instance bound to the config file, and its name
			// comes from that file, which is what the reuse check below matches on.
			Provider provider = Security.getProvider("SunPKCS11").configure(pkcs11CfgPath);
			
			// a tie made earlier in this JVM has installed the provider for this configuration
			if (Security.getProvider(provider.getName()) != null)
				provider = Security.getProvider(provider.getName());
			else if (-1 == Security.addProvider(provider))
				throw new RuntimeException("could not add security provider");
			
			 keyStore = KeyStore.getInstance(instanceLabel, provider);
			 // With a null stream the PKCS#11 key store logs into the token with the PIN instead
			 // of reading a file.
			 keyStore.load(null, ksmUserPin.toCharArray());
			 
			 //create IV and parameter spec for encryption/decryption; 
			 //same IV should be used for decryption as used for encryption.
			 ivParameterSpec = new IvParameterSpec(cryptVector.getBytes());
			 		
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new InstantiationException ("Failed to instantiate PKCS11 Tie");
		}
		
		logger.debug("Pkcs11Tie Initialized Successfully");
		
	}
	

	@Override
	public byte[] encrypt(byte[] DEK_Key) throws SecurityException {
		byte[] encryptedDEK_Key =  null;
		try {
			// The key is fetched from the token on every call rather than cached; a missing alias
			// is thrown here so it reports through the same SecurityException.
			Key key = keyStore.getKey(keyAlias, ksmUserPin.toCharArray());
			if (key == null) throw new KeyStoreException("No key " + keyAlias + " in the token");
			
			Cipher encryptCipher = Cipher.getInstance(cryptoHandling);
			encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
	
			// With NoPadding the input must be a multiple of 16 bytes and the output keeps its
			// length: 32 bytes give 32 bytes, while 20 bytes throw IllegalBlockSizeException,
			// rethrown as SecurityException.
			encryptedDEK_Key = encryptCipher.doFinal(DEK_Key);
		}
		
		catch (Exception e) {
			e.printStackTrace();
			throw new SecurityException ("Error Encrypting Data Encryption Key");
		}
		
		return encryptedDEK_Key;
	}

	@Override
	public byte[] decrypt(byte[] encryptedDEK_Key) throws SecurityException {
		byte[] DEK_Key = null;
		
		try {
			Key key = keyStore.getKey(keyAlias, ksmUserPin.toCharArray());
			if (key == null) throw new KeyStoreException("No key " + keyAlias + " in the token");
			
			//use same IV used for encryption. 
			Cipher decryptCipher = Cipher.getInstance(cryptoHandling);
			decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
			// Input must be whole 16-byte blocks, as encrypt() produces, and the same length comes
			// back.
			DEK_Key = decryptCipher.doFinal(encryptedDEK_Key);			
		}
		
		catch (Exception e) {
			e.printStackTrace();
			throw new SecurityException ("Error Encrypting Data Encryption Key");
		}

		return DEK_Key;
	}
	
	/**
	 * Generates a 128-bit AES key from a SHA1PRNG seeded with 55 bytes from the Windows-PRNG
	 * generator, replaces any entry under the alias and stores it with the user PIN.
	 */
	private void createSymmetricKey(KeyStore ks, String alias) 
			throws NoSuchAlgorithmException, NoSuchProviderException, KeyStoreException, CertificateException, IOException {
		 SecureRandom nativeRandom = SecureRandom.getInstance("Windows-PRNG");
	     byte[] seed = nativeRandom.generateSeed(55);
	     SecureRandom sha1Random = SecureRandom.getInstance("SHA1PRNG");
	     sha1Random.setSeed(seed);

	     byte[] values = new byte[16];
	     sha1Random.nextBytes(values);
	     
	     //Generate symmetric key with the configured provider
	     KeyGenerator generator = KeyGenerator.getInstance("AES", provider);
	     generator.init(128, sha1Random);
	     Key key = generator.generateKey();
	     
	     //save the key
	     if ( ks.containsAlias(alias) ) ks.deleteEntry( alias ) ;
	     
	     ks.setKeyEntry(alias, key, ksmUserPin.toCharArray(), null);
	     ks.store(null);
	}
	
	/**
	 * Round-trips a 16-byte string, exactly one AES block, and prints whether the decrypted text
	 * matches.
	 */
	public static void main(String[] args) throws Exception {
		
		Pkcs11Tie bridge = new Pkcs11Tie();
		bridge.initialize();
		
		String str = "0123456789012345";
		
		byte[] encrypted = bridge.encrypt(str.getBytes());
		byte[] decrypted = bridge.decrypt(encrypted);
		
		String encStr = new String (encrypted);
		String decStr = new String (decrypted);
	
		if (str.equals(decStr)) {
			System.out.println("\noriginal string: " + "[" + str + "]\n");
			System.out.println("decrypted string: " + "[" + decStr + "]\n");
			System.out.println("\nOK decrypted data matches original data \n");
		}
		else {
			System.out.println("\nERROR decrypted data not matches original data: \n");
		}
	}
}
