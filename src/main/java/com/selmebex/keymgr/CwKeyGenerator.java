package com.selmebex.keymgr;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;

/**
 * Makes AES data keys and 3072-bit RSA key pairs.
 */
public class CwKeyGenerator
{
	
	private KeyPairGenerator keyGen;

	
	/**
	 * The RSA generator is set up once and shared by every getPkiKeys call, which is why that
	 * method is not thread safe.
	 */
	public CwKeyGenerator() throws NoSuchAlgorithmException
	{
		keyGen=KeyPairGenerator.getInstance("RSA");
		keyGen.initialize(3072);
		
	}
	
	/**
	 * Returns a 128-bit AES key. The Windows-PRNG lookup throws NoSuchAlgorithmException where no
	 * installed provider offers it.
	 */
	Key getKey() throws NoSuchAlgorithmException
	{
		SecureRandom rnd=SecureRandom.getInstance("Windows-PRNG");
		byte[] seed=rnd.generateSeed(55);
		SecureRandom s=SecureRandom.getInstance("SHA1PRNG");
		s.setSeed(seed);
		byte[] seedSHA=new byte[16];
        s.nextBytes(seedSHA);

	    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES"); //TODO - make this configurable
	    keyGenerator.init(s);
	    keyGenerator.init(128);
	    Key key = keyGenerator.generateKey();
	    return key;
	}
	
	public byte[] getEncodedKey() throws NoSuchAlgorithmException
	{
		return getKey().getEncoded();
	}
	
	
    /***************************************************************************
     * Generates an RSA key pair. This method is NOT thread safe.
     * 
     * @return the encoded private key at index 0 and the encoded public key at index 1
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    public byte[][] getPkiKeys() throws NoSuchAlgorithmException,NoSuchProviderException
    {
        byte[][] retval=new byte[2][];
        KeyPair pair = keyGen.generateKeyPair();
        // The private key is encoded as PKCS#8 and the public key as X.509.
        retval[0]=pair.getPrivate().getEncoded();  //get private
        retval[1]=pair.getPublic().getEncoded();  //get public
        return retval;

    } //endofmethod getPkiKeys
	

	

}
