package com.selmebex.kmi.azure;

import com.microsoft.azure.keyvault.KeyVaultClient;
import com.microsoft.azure.keyvault.models.KeyOperationResult;
import com.microsoft.azure.keyvault.webkey.JsonWebKeyEncryptionAlgorithm;

import java.io.IOException;

public class KeyVaultHandler {
	
	private KeyVaultClient vc;
	
	KeyVaultHandler(KeyVaultClient vc) {
		this.vc = vc;
	}

	/**
	 * calls the key vault client to encrypt the data provided using
	 * the key name from the vault specified
	 * 
	 * vaultURL - URL where the key is stored, keyName - name of the Master key
	 * stored in the vault, textToEncrypt - text to be encrypted
	 * @throws IOException 
	 */
	public KeyOperationResult encryptData(String vaultURL, String keyName, String textToEncrypt) throws IOException {
		
		// The identifier has no version segment. A vault URL "V" and name "mk" give "V/keys/mk".
		String keyIdentifier = vaultURL + "/keys/" + keyName;
		
		// The following call is to make sure the data to be encrypted is UTF-16 encoded
		byte[] byteText = textToEncrypt.getBytes("UTF-16");
		// RSA-OAEP caps plaintext size by the key length. With a 2048-bit key and SHA-1 the cap is
		// 214 bytes. Java's UTF-16 adds a 2-byte mark plus 2 bytes per character, which leaves
		// room for about 106 characters.
		KeyOperationResult result = vc.encrypt(keyIdentifier, JsonWebKeyEncryptionAlgorithm.RSA_OAEP, byteText);
		
		return result;
	}
	
	/**
	 * calls the key vault client to decrypt the data provided using
	 * the key name from the vault specified
	 * 
	 * vaultURL - URL where the key is stored, keyName - name of the Master key
	 * stored in the vault, dataToDecrypt - byte array of data to be decrypted
	 * 
	 * @throws IOException
	 */
	public String decryptData(String vaultURL, String keyName, byte[] dataToDecrypt) throws IOException {
		
		String keyIdentifier = vaultURL + "/keys/" + keyName;
		// The key identifier and algorithm must match those used in encryptData, and the result
		// must be decoded with the same UTF-16 charset.
		KeyOperationResult newResult = vc.decrypt(keyIdentifier, JsonWebKeyEncryptionAlgorithm.RSA_OAEP, dataToDecrypt);
		
		// The following call decodes the decrypted data as UTF-16
		String decryptedData = new String(newResult.result(), "UTF-16");
		return decryptedData;
	}
 

}
