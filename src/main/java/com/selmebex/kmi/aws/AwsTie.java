/*
 * Wraps the AWS Encryption SDK as a KMSTie. initialize reads a key ARN and an access key pair from
 * configuration into fields. encrypt and decrypt each then build a fresh AwsCrypto and
 * KmsMasterKeyProvider from those fields and encrypt or decrypt the given bytes in a single call.
 */
package com.selmebex.kmi.aws;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.encryptionsdk.AwsCrypto;
import com.amazonaws.encryptionsdk.CryptoResult;
import com.amazonaws.encryptionsdk.kms.KmsMasterKey;
import com.amazonaws.encryptionsdk.kms.KmsMasterKeyProvider;
import com.selmebex.cwcommon.ConfigurationMgr;
import com.selmebex.kmi.KMSTie;

import java.util.Collections;
import java.util.Map;

public class AwsTie implements KMSTie {

    private String keyARN;
    private String awsAccessKeyId;
    private String awsSecretAccessKey;
    
    /**
     * Encryption context with the single entry "KeyRingId" mapped to "KeyId"; encrypt passes it to
     * encryptData, while decrypt passes no context.
     */
    private Map<String, String> context = Collections.singletonMap(
			"KeyRingId",
			"KeyId");
              
    public AwsTie() {
    }
    
    @Override
    public void initialize() throws Exception { 
        ConfigurationMgr cfgMgr = ConfigurationMgr.getInstance();
        // encrypt and decrypt use the three values read here from the SelmeBex/kmi
        // configuration, so initialize must run first.
        keyARN = cfgMgr.retrieveConfiguration("SelmeBex", "kmi" , "aws.keyARN" ).getValue();
        awsAccessKeyId = cfgMgr.retrieveConfiguration("SelmeBex", "kmi" , "aws.accessKeyId" ).getValue();
        awsSecretAccessKey = cfgMgr.retrieveConfiguration("SelmeBex", "kmi" , "aws.secretAccessKey" ).getValue();
    }
    
    @Override
    public byte[] encrypt(byte[] DEK_Key) throws SecurityException
    {
        // Nothing is kept between calls, so a call made after a second initialize uses the newly
        // read values.
        final AwsCrypto crypto = new AwsCrypto();
        BasicAWSCredentials aWSCreds = new BasicAWSCredentials(awsAccessKeyId, awsSecretAccessKey);

        final KmsMasterKeyProvider prov = new KmsMasterKeyProvider(aWSCreds, keyARN);
        byte[] ciphertext = crypto.encryptData(prov, DEK_Key, context).getResult();
        System.out.println("Ciphertext: " +  ciphertext);
        return ciphertext;
    }
    
    @Override
    public byte[] decrypt(byte[] encryptedDEK_Key) throws SecurityException
    {
        final AwsCrypto crypto = new AwsCrypto();
        BasicAWSCredentials aWSCreds = new BasicAWSCredentials(awsAccessKeyId, awsSecretAccessKey);

        final KmsMasterKeyProvider prov = new KmsMasterKeyProvider(aWSCreds, keyARN);
        CryptoResult<byte[], KmsMasterKey> decryptResult =
            crypto.decryptData(prov, encryptedDEK_Key);
        System.out.println("Decrypted: " + decryptResult.getResult());
        return decryptResult.getResult();
    }
    
    //Test Case
    public static void main(String[] args) throws Exception {
        
        // Round-trip check that encrypts these 36 ASCII bytes, decrypts them and prints both
        // strings for comparison by eye; it needs a reachable KMS key and working credentials in
        // configuration.
        String sampleText = "Sample098765432109876543210987654321";
        AwsTie awsTie = new AwsTie();
        awsTie.initialize();
        byte[] encrypted = awsTie.encrypt(sampleText.getBytes());        
        byte[] plain = awsTie.decrypt(encrypted);
        
        System.out.println(" Original - " + sampleText);
        System.out.println(" Encrypted - " + encrypted.length + " " +new String(encrypted));
        System.out.println(" decrypted - " + new String(plain));
    }
}
