/*
 * Static helpers for RSA with 1024-bit keys: key-pair generation, encryption and decryption of
 * byte arrays, Base64 wrappers, and loading a public key from Base64 X.509 text. encryptToBase64
 * and decryptFromBase64 chain the byte methods with android.util.Base64 and the platform default
 * charset. It also holds a random printable-string generator and loopDecode, which Base64-decodes
 * text a number of times derived from one character of a key.
 */
package com.teltevex.necon.util;

import android.util.Base64;
import android.util.Log;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSACipher {
	
	private static final int KEY_SIZE = 1024;
	
	public RSACipher() {
	
	}
	
	/**
	 * Logs and returns null if the RSA generator cannot be obtained or initialized.
	 */
	public static KeyPair generate() {
		KeyPair keyPair;
		try {
			SecureRandom random = new SecureRandom();
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(KEY_SIZE, random);
			keyPair = gen.genKeyPair();
			return keyPair;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("RSA", "RSA key Pair error");
		}
		return null;
	}
	
	/**
	 * A failure here is logged and rethrown as a RuntimeException, unlike encrypt.
	 */
	public static byte[] decrypt(Key key, byte[] encrypt) {
		try {
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] decryptedData = cipher.doFinal(encrypt);
			return decryptedData;
		} catch (Exception e) {
			Log.e("RSA", "Error while decrypting data: " + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	public static String decryptFromBase64(Key key, String base64) {
		return new String(decrypt(key, Base64.decode(base64.getBytes(),
				Base64.DEFAULT)));
	}
	
	public static String encodeToBase64(byte[] input) {
		return Base64.encodeToString(input, Base64.DEFAULT);
	}
	
	public static String decodeToBase64(String input) {
		return new String(Base64.decode(input.getBytes(), Base64.DEFAULT));
	}
	
	/**
	 * Failures are logged and give null instead of throwing.
	 */
	public static byte[] encrypt(final Key key, final byte[] input) {
		try {
			Cipher cipher = Cipher
		    .getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encryptedData = cipher.doFinal(input);
			return encryptedData;
		} catch (Exception e) {
			Log.e("RSA", "Error while encrypting data: " + e.getMessage());
		}
		return null;
	}
	
	public static String encryptToBase64(final Key key, final String input) {
		byte[] encrypted = encrypt(key, input.getBytes());
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}
	
	/**
	 * Returns null when the decoded bytes are not a valid X.509 RSA public key.
	 */
	public static PublicKey getPublicKey(String sPublic) {
		PublicKey keyPublic = null;
		byte[] extern = Base64.decode(sPublic, Base64.DEFAULT);
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(extern);
		try {
			keyPublic = KeyFactory.getInstance("RSA").generatePublic(publicKeySpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return keyPublic;
	}
	
	public static String testRSAMessage(String publicKey, String message) {
		PublicKey key = RSACipher.getPublicKey(publicKey);
		return RSACipher.encryptToBase64(key, message);
	}

	//printable ASCII characters
	//high 126,low 33 ('~','!')
	public static String randomString(int len) {
		StringBuffer accumulator = new StringBuffer();
		for(int i = 0; i < len; i++) {
			// Math.random() * 94 lies in [0, 94), so after truncation each character code is
			// between 33 and 126.
			accumulator.append((char)(33 + Math.random() * 94));
		}
		return accumulator.toString();
	}

	public static int checkLength(String key, int idx, int tab) {
		return key.charAt(idx) % key.length() + tab;
	}

	public static String loopDecode(String src, String key, int idx) {
		// checkNum is the key character's code modulo the key length plus 2, and the loop decodes
		// checkNum - 1 times: for key "abcd" and idx 0, 97 % 4 + 2 = 3, so src is decoded twice.
		int checkNum = RSACipher.checkLength(key,idx,2);
		for(int i=0; i<checkNum-1; i++){
			src = RSACipher.decodeToBase64(src);
		}
		return src;
	}
}
