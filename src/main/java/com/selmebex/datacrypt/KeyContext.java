/*
 * Holds the key ring id, key id and version that name a key. It loads the key bytes from
 * KeyManagerDummy lazily on the first getKey call and caches them afterwards.
 */
package com.selmebex.datacrypt;

import com.selmebex.cwcommon.Logger;
import com.selmebex.keymgr.KeyManager;

import java.io.IOException;

public class KeyContext {

    private String keyRingId;
    private String keyId;
    private String  keyVersion;
    /**
     * transient keeps the key bytes out of Java serialization.
     */
    private transient byte[] key;
    private KeyManager km;
    Logger logger;

    public KeyContext (String keyRingId, String keyId, String keyVersion) throws IOException {
        this.keyRingId = keyRingId;
        this.keyId = keyId;
        this.keyVersion = keyVersion;

        this.logger = new Logger(this.getClass());
    }

    public String getKeyRingId() {
        return keyRingId;
    }

    public void setKeyRingId(String value) {
        this.keyRingId = value;
    }

    public String getKeyId() {
            return keyId;
    }

    public void setKeyId(String value) {
            this.keyId = value;
    }

    private void fetchKey() throws Exception {
        logger.debug(this.getClass()+" Encryption Key Retrieved for keyRingId "+this.keyRingId+" keyId "+this.keyId+" keyVersion "+this.keyVersion);

        // The lookup string is the three ids joined without separators, so "BigRing", "BigKey" and
        // "1.0" give "BigRingBigKey1.0".
        key = KeyManagerDummy.getKey(keyRingId+keyId+keyVersion);
    }

    byte[] getKey() throws Exception{
        // Once cached, the key is returned as is, even if the ids are changed later through the
        // setters.
        if (this.key == null)
            this.fetchKey();
        return this.key;
    }

    public static void main(String[] args) throws Exception{
        try {
            KeyContext kc = new KeyContext("BigRing", "BigKey", "1.0");
            kc.fetchKey();
            System.out.println(new String(kc.getKey()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
