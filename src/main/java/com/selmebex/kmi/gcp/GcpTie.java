/*
 * Wraps Google Cloud KMS as a KMSTie. initialize first fills the key path fields from a properties
 * file on the classpath, then builds an authorized CloudKMS client. encrypt and decrypt each
 * format a crypto key resource name from those fields and send one request through that client.
 * Client failures arrive as IOException and are logged, then rethrown as the unchecked
 * SecurityException the interface declares. An instance must be initialized before encrypt or
 * decrypt, since googleKMS stays null until then.
 */
package com.selmebex.kmi.gcp;

import com.selmebex.cwcommon.Logger;
import com.selmebex.kmi.KMSTie;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.cloudkms.v1.CloudKMS;
import com.google.api.services.cloudkms.v1.CloudKMSScopes;
import com.google.api.services.cloudkms.v1.model.DecryptRequest;
import com.google.api.services.cloudkms.v1.model.DecryptResponse;
import com.google.api.services.cloudkms.v1.model.EncryptRequest;
import com.google.api.services.cloudkms.v1.model.EncryptResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

public class GcpTie implements KMSTie {
    // mk = Master Key;
    String mkLocation;
    String mkProjectId;
    String mkRingId;
    String mkId;
    /**
     * Stays null when the version property is absent; encrypt then targets the key's primary
     * version, and decrypt never reads it.
     */
    String mkVersion = null;
    Logger logger;
    
    /**
     * getResourceAsStream resolves this relative name against this class's package, so the file
     * must sit beside the class under com/selmebex/kmi/gcp.
     */
    static final String propertyFile = "GoogleKMS.properties";
    
    CloudKMS googleKMS;

    public GcpTie() throws IOException {
        logger = new Logger(this.getClass());
    }

    @Override
    public void initialize() throws InstantiationException {
        try {
            // Properties must be loaded before the client is built. Property errors are caught
            // inside loadProperties; a missing file or crypto key property leaves mkId unset and
            // stops initialize, while a missing version only leaves mkVersion null.
            loadProperties();
            if (mkId == null)
                throw new InstantiationException("No crypto key in " + propertyFile);
            createAuthorizedClient();
        } catch (IOException e) {
            logger.exception(e);
            e.printStackTrace();
            throw new InstantiationException(e.toString());
        }         
    }
    
    private void loadProperties() {
        try {
            logger.debug("GoogleKMS loadProperties - begin");
            
            Properties props = new Properties();
            InputStream is = this.getClass().getResourceAsStream(propertyFile);
            props.load(is);
            is.close();

            // Properties are read in the order location, projectId, keyRingId, keyId, version, and
            // any exception stops the rest. A missing file makes getResourceAsStream return null
            // so load throws, and a missing property makes trim throw. Every field after the
            // failing one keeps its prior value; for example, a missing keyRingId leaves mkRingId,
            // mkId and mkVersion unset.
            mkLocation = props.getProperty("kmi.google.location").trim();
            mkProjectId = props.getProperty("kmi.google.projectId").trim();
            mkRingId = props.getProperty("kmi.google.keyRingId").trim();
            mkId = props.getProperty("kmi.google.keyId").trim();
            mkVersion = props.getProperty("kmi.google.version").trim();
            logger.debug("GoogleKMS loadProperties - end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createAuthorizedClient() throws IOException {
        logger.debug("GoogleKMS createAuthorizedClient - begin");
 
        // Create the KMS client via the Google Cloud API Libraries for Java.
        HttpTransport transport = new NetHttpTransport();
        JsonFactory jsonFactory = new JacksonFactory();

        // Credentials come from the application default credentials of the environment; scopes are
        // added only when the credential type requires them, and then all Cloud KMS scopes are
        // requested.
        GoogleCredential credential =
                GoogleCredential.getApplicationDefault(transport, jsonFactory);

        if (credential.createScopedRequired()) {
          credential = credential.createScoped(CloudKMSScopes.all());
        }

        // Create the KMS object
        googleKMS = new CloudKMS.Builder(transport, jsonFactory, credential)
                .setApplicationName("CloudKMS CryptFile")
                .build();
        
        logger.debug("GoogleKMS createAuthorizedClient - end");
    }
    

    @Override
    public byte[] encrypt(byte[] plaintext) throws SecurityException {
        try
        {
            // The format arguments put projectId before location to match the path segments. With
            // projectId "p", location "global", keyRingId "r", keyId "k" and version "1", the name
            // becomes "projects/p/locations/global/keyRings/r/cryptoKeys/k/cryptoKeyVersions/1".
            String cryptoKeyName = String.format(
                    "projects/%s/locations/%s/keyRings/%s/cryptoKeys/%s",
                    mkProjectId, mkLocation, mkRingId, mkId);
            
            // If a key version was not specified, then use the key's primary
            // version by omitting the version identifier from the resource path.
            if (mkVersion != null)
                cryptoKeyName += "/cryptoKeyVersions/" + mkVersion;

            // Build an encrypt request with the base64-encoded of the data to
            // encrypt.
            EncryptRequest request = new EncryptRequest().encodePlaintext(plaintext);

            // Encrypt the data and return the response.
            EncryptResponse response = googleKMS.projects()
                    .locations()
                    .keyRings()
                    .cryptoKeys()
                    .encrypt(cryptoKeyName, request)
                    .execute();

            // Returns the raw bytes decoded from the base64 ciphertext field of the response.
            return response.decodeCiphertext();
        }  catch (IOException e) {
            logger.exception(e);
            e.printStackTrace();
            // IOException covers transport and API errors; wrapping it keeps the KMSTie
            // signatures, which declare only SecurityException.
            throw new SecurityException(e.toString());
        }
    }

    @Override
    public byte[] decrypt(byte[] cipherText) throws SecurityException {
        try
        {
            // Decrypt names only the crypto key and never a version, so mkVersion affects encrypt
            // alone.
            String cryptoKeyName = String.format(
                    "projects/%s/locations/%s/keyRings/%s/cryptoKeys/%s",
                    mkProjectId, mkLocation, mkRingId, mkId);
            
            // Create a decrypt request with the base64-encoded ciphertext.
            DecryptRequest request = new DecryptRequest().encodeCiphertext(cipherText);

            // Decrypt the data, and return the response.
            DecryptResponse response = googleKMS.projects()
                    .locations()
                    .keyRings()
                    .cryptoKeys()
                    .decrypt(cryptoKeyName, request)
                    .execute();

            // Return response.
            return response.decodePlaintext();
        }  catch (IOException e) {
            logger.exception(e);
            e.printStackTrace();
            throw new SecurityException(e.toString());
        }

    }

    // Test Code
    public static void main(String[] args) throws IOException {
        // Round-trip check: three bytes are encrypted, decrypted and printed side by side; it
        // needs the properties file and default credentials to be available.
        try {
            GcpTie kms = new GcpTie();
            kms.initialize();
            byte[] plainText = new byte[] {1,2,3} ;
            System.out.print("Plain Text  " + Arrays.toString(plainText));
            byte[] result = kms.encrypt(plainText);
            plainText = kms.decrypt(result);
            System.out.println(" Encrypted Text  " + Arrays.toString(result) + " Decrypted Text  "+ Arrays.toString(plainText));
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
    }        
}
