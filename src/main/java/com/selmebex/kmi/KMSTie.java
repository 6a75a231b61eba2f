package com.selmebex.kmi;

/**
 * To be implemented by a class that can be called by the KeyManager.
 * The class is responsible for encrypting and decrypting keys
 * with a master key.
 *
 */
public interface KMSTie {

    /**
     * KeyManager calls this right after creating the tie, before any encrypt or decrypt.
     */
    void initialize() throws InstantiationException, Exception;

    public byte[] encrypt(byte[] DEK_Key) throws SecurityException;
    
    public byte[] decrypt(byte[] encryptedDEK_Key) throws SecurityException;
    
}
