package com.selmebex.keymgr;

import com.selmebex.cwcommon.Logger;
import com.selmebex.kmi.KMSTie;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

/**
 * Singleton which ensures that data-encryption keys 
 * are maintained both secured in repository and 
 * cached in memory.
 */

@SuppressWarnings("CallToThreadDumpStack")
public class KeyManager {
    
    CwKeyDao cwKeyDao;                     // store and retrieve
    CwKeyGenerator keyGen;                 // create new secure key
    KMSTie kmsTie;
    Logger logger;                         // logging
    
    // cached storage of plain keys
    private transient HashMap<String, byte[]> cwKeys;
  
    // singleton
    private static final KeyManager cwKm = new KeyManager();
    /**
     * Every caller shares this one instance, built when the class loads. Its cache and DAO are
     * shared across threads, which is why the public key methods are synchronized.
     */
    public static KeyManager getInstance() {
        return cwKm;
    }
    

    /**
     * Instantiates a new key manager instance,
     * opening up a connection to the encrypted
     * datastore that holds keyRings and keys. A failure here fails the class's
     * loading, so no half-built instance is handed out.
     */
    private KeyManager() {
        try {
            cwKeyDao = new CwKeyDao();
            cwKeyDao.initialize();
            keyGen = new CwKeyGenerator();
            cwKeys = new HashMap<>();
            logger = new Logger(this.getClass());
            logger.debug("KeyManager c'tor leaving");
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("KeyManager could not be initialized", e);
        }
    }    

    /**
     * Retrieves the encrypted key from the datastore.
     *
     * @param keyRingId - identifier to a set of keys
     * @param keyId - identifier to the key within the provided KeyRing
     * @param version - versioning for which key to retrieve
     * @return the stored key record
     */
    CwKey retrieveEncryptedKey(String keyRingId, String keyId, String version) {
        // The probe carries only the three identifiers. The record the DAO returns replaces it.
        CwKey cwKey = new CwKey();
        cwKey.setKeyRingId(keyRingId);
        cwKey.setKeyId(keyId);
        cwKey.setVersion(version);

        cwKey = cwKeyDao.read(cwKey);
        logger.info("Retrieving from CwKeyStore : keyRingId " +
                keyRingId + " keyId " + keyId + " version " + version);
        return cwKey;
    }

    /**
     * Saves the encrypted key into the datastore.
     * @param keyRingId 
     * @param keyId 
     * @param key 
     * @param masterKeyProvider 
     * @param version 
     */
    void saveEncryptedKey(String keyRingId, String keyId, String key, String masterKeyProvider, String version) {
        // createNewKey passes the base64 text of the master-key-encrypted key here, so that path
        // puts no plain key material in the datastore.
        CwKey cwKey = new CwKey();
        cwKey.setKeyRingId(keyRingId);
        cwKey.setKeyId(keyId);
        cwKey.setKey(key);
        cwKey.setMasterKeyProvider(masterKeyProvider);
        cwKey.setVersion(version);

        cwKeyDao.create(cwKey);
        logger.info("Added to CwKeyStore : keyRingId " +
                keyRingId + " keyId " + keyId + " masterKeyProvider " + masterKeyProvider +
                " version " + version);
    }
    
    /**
     * Creates a new key for the KeyRing, Key pair, and version.
     * Ensures a unique set of identifiers among the cached keys
     * (by throwing Exception if trying to create with the same set).
     * 
     * Creates the key using the key generator, encrypts it with the
     * given master key provider, then base64-encodes the encrypted
     * key for storage in the datastore.
     * 
     * @param cwKeyRingId
     * @param cwKeyId
     * @param cwVersion
     * @param masterKeyProvider
     * @return the plain key
     * @throws java.lang.Exception 
     */
    public synchronized byte[] createNewKey(String cwKeyRingId, String cwKeyId, String cwVersion, String masterKeyProvider) throws Exception {
        // The cache key joins the three identifiers with the unit separator \u001F, so "Ring1", "K"
        // and "1.0" give another key than "Ring", "1K" and "1.0". getKey and removeCachedKey depend
        // on this same form, so all three must change together.
        String app = cwKeyRingId + "\u001F" + cwKeyId + "\u001F" + cwVersion;
        // Duplicates are detected only against the in-memory cache. After removeAllCachedkeys or a
        // restart, this check does not reject a repeat create.
        if(cwKeys.containsKey(app))
            throw new 
                Exception(cwKeyRingId + " " + cwKeyId + " " + cwVersion + 
                    " already exists. Can't create a new key");
        
        byte[] baseKey = keyGen.getEncodedKey();           // create a new key from KeyGenerator

        /*
           Initialize the encryption master key provider and 
           encrypt the key before ensuring it to the repository
        */
        KMSTie kmsTie = getMasterKeyProvider(masterKeyProvider);
        // Encryption happens before the save so only ciphertext reaches the repository. The plain
        // baseKey goes only to the cache and the caller.
        byte[] key = kmsTie.encrypt(baseKey);         // this encrypts the baseKey

        /* 
           Save the key in the repository encrypted with the KMSTie.encrypt() method
        */
        saveEncryptedKey(cwKeyRingId, cwKeyId, Base64.getEncoder().encodeToString(key), masterKeyProvider, cwVersion);
        
        logger.info("Created a new key for cwKeyRingId " + cwKeyRingId +
                " cwKeyId " + cwKeyId + " cwVersion " + cwVersion);
        
        // Caching happens only after encrypt and save return. If either throws, nothing is cached
        // and no key is returned.
        cwKeys.put(app, baseKey);
        
        // This is the same array the cache holds, so callers must not modify it.
        return baseKey;
    }
    
    /**
     * Retrieves the key from the keyRing.
     * Checks first the cached keys, and if not present,
     * retrieves the encrypted key from the datastore and
     * decrypts it with its master key provider before
     * delivering it to the calling program.
     * 
     * @param cwKeyRingId
     * @param cwKeyId
     * @param cwKeyVersion
     * @return key 
     * @throws java.lang.Exception 
     */
    public synchronized byte[] getKey(String cwKeyRingId, String cwKeyId, String cwKeyVersion) throws Exception {
        String app = cwKeyRingId + "\u001F" + cwKeyId + "\u001F" + cwKeyVersion;
        // A cache hit skips both the datastore and the master key provider.
        if(cwKeys.containsKey(app))
            return cwKeys.get(app);
        
        CwKey cwKey = retrieveEncryptedKey(cwKeyRingId, cwKeyId, cwKeyVersion);   // from CwKeyStore
        // The stored key is base64 text, which is plain ASCII, so the platform charset used by
        // getBytes does not change its bytes.
        byte[] key = cwKey.getKey().getBytes();
        
        // The provider name stored with the record picks the tie. A key is therefore decrypted by
        // the provider createNewKey encrypted it with.
        KMSTie kmsTie = getMasterKeyProvider(cwKey.getMasterKeyProvider());
        key = kmsTie.decrypt(Base64.getDecoder().decode(key));
        
        // Later calls for the same identifiers return this plain key without another datastore
        // read or provider call.
        cwKeys.put(app, key);
        
        return key;
    }

    /**
     * Loads a KMS Tie so that the key can be encrypted
     * or decrypted using the KMS's method.
     * 
     * @param masterKeyProvider
     * @return 
     * @throws InstantiationException
     * @throws Exception 
     */
    private KMSTie getMasterKeyProvider(String masterKeyProvider)  throws InstantiationException, Exception { 
        KMSTie kmsTie;
        
        // Matching is exact and case-sensitive. Only "AWS" and "PKCS11" are accepted; any other
        // name ends in IOException.
        if (masterKeyProvider.compareTo("AWS") == 0) {
            // Loading by reflection means a provider's classes are needed on the class path only
            // when that provider is chosen. A fresh tie is created and initialized on every call.
            kmsTie = (KMSTie)Class.forName("com.selmebex.kmi.aws.AwsTie").newInstance();
            kmsTie.initialize();
        } else if(masterKeyProvider.compareTo("PKCS11") == 0) {
            kmsTie = (KMSTie) Class.forName("com.selmebex.kmi.pkcs11.Pkcs11Tie").newInstance();
            kmsTie.initialize();
        } else {
            logger.error(" Unknown Master Key Provider, Key creation failed");
            throw new IOException("Unknown Master Key Provider");
        }
        return kmsTie;
    }
    
    /**
     * After this, every getKey reads and decrypts from the datastore again.
     */
    public synchronized void removeAllCachedkeys() {
        cwKeys.clear();
    }

    /**
     * appKey must use the form built by createNewKey and getKey, e.g. "Ring1\u001FK\u001F1.0".
     */
    public synchronized void removeCachedKey(String appKey) {
        cwKeys.remove(appKey);
    }
    
    public static void main(String[] args) throws IOException {
        try {
            KeyManager km = KeyManager.getInstance();
            byte[] key = null;
            
            // This only reads a key that must already exist in the datastore; nothing is created.
            key = km.getKey("RingSoftHsm", "KeySoftHsm", "1.0");
            System.out.println("Key Retrieved " + Arrays.toString(key));
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        } 
    }    
}
