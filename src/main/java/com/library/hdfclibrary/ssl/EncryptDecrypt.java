/*
 * Wraps an AES-256 JNCryptor for string payloads. encrypt turns UTF-8 text into Base64 of the
 * cryptor's output, and both decrypt methods reverse that, starting from Base64. The constructor
 * derives an encryption key and an HMAC key once, from the password field and two fixed salts.
 * Only decrypt uses those cached keys; encrypt and decrypt2 pass the password itself. Every method
 * prints the stack trace and returns null when the cryptor or the charset fails.
 */
package com.library.hdfclibrary.ssl;

import android.util.Log;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.JNCryptor;

import java.io.UnsupportedEncodingException;

import javax.crypto.SecretKey;

public class EncryptDecrypt
{
	String key = "KEY_PLACEHOLDER";
	byte[] encryptionSalt;
	byte[] hmacSalt ;
	byte[] iv;
	SecretKey encryptionKey;
	SecretKey hmacKey;
	JNCryptor cryptor = new AES256JNCryptor();
	
	public EncryptDecrypt() {
		encryptionSalt = "SALT_ENC".getBytes();
		hmacSalt = "SALT_MAC".getBytes();
		iv = "PLACEHOLDER_IV16".getBytes();
		try {
			encryptionKey = cryptor.keyForPassword(key.toCharArray(),
					encryptionSalt);
			hmacKey = cryptor.keyForPassword(key.toCharArray(), hmacSalt);
		} catch (CryptorException e) {
			e.printStackTrace();
		}
	}

	public String encrypt(String chat_response) 
	{
		try {
			byte[] encryptedData = cryptor.encryptData(chat_response.getBytes("UTF-8"), key.toCharArray(), encryptionSalt, hmacSalt, iv);
			return android.util.Base64.encodeToString(encryptedData, android.util.Base64.DEFAULT);
		} catch (CryptorException e) 
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String decrypt(String base64) 
	{
		try {
			byte[] bytesFromServer = android.util.Base64.decode(base64,android.util.Base64.NO_PADDING);
			byte[] decryptedData = cryptor.decryptData(bytesFromServer, encryptionKey, hmacKey);
			base64 = new String(decryptedData, "UTF-8");
			return base64;
		} catch (CryptorException e) 
		{
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String decrypt2(String base64) 
	{
		Log.e("", "decrypting");
		try {
			byte[] bytesFromServer = android.util.Base64.decode(base64,android.util.Base64.DEFAULT);
			// The password overload derives keys again from the salts carried in the message, so
			// it does not depend on the cached keys.
			byte[] decryptedData = cryptor.decryptData(bytesFromServer, key.toCharArray());
			base64 = new String(decryptedData, "UTF-8");
			return base64;
		} catch (CryptorException e) 
		{
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
