/*
 * Encrypts and decrypts strings with a DES key built from a key word, and carries ciphertext as
 * lowercase hex text. The constructor creates one Cipher per direction from the same key. encrypt
 * chains string bytes, the cipher and bytesToHex; decrypt runs the same steps in reverse through
 * hexToBytes.
 */
package com.elravo.king.framework.util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

	private static String defaultKey = "<default-key>";
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;

	public DesCipher() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		this(defaultKey);
	}

	public DesCipher(String keyWord) throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		// getBytes uses the platform default charset, and a null keyWord throws here.
		Key key = buildKey(keyWord.getBytes());
		this.encryptCipher = Cipher.getInstance("DES");
		this.encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		this.decryptCipher = Cipher.getInstance("DES");
		this.decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	// Uses the first 8 bytes of the key word, zero-padded if shorter
	private Key buildKey(byte[] keyBytes) {
		byte[] myKey = new byte[8];
		for (int i = 0; i < keyBytes.length && i < myKey.length; i++) {
			myKey[i] = keyBytes[i];
		}
		return new SecretKeySpec(myKey, "DES");
	}

	public String encrypt(String data) throws BadPaddingException, IllegalBlockSizeException {
		byte[] bytes = data.getBytes();
		byte[] encryptedBytes = encryptBytes(bytes);
		return bytesToHex(encryptedBytes);
	}

	public byte[] encryptBytes(byte[] data) throws BadPaddingException, IllegalBlockSizeException {
		byte[] bytes = encryptCipher.doFinal(data);
		return bytes;
	}

	public String decrypt(String data) throws BadPaddingException, IllegalBlockSizeException {
		byte[] bytes = hexToBytes(data);
		bytes = decryptBytes(bytes);
		// Bytes are decoded with the platform default charset, matching the getBytes call in
		// encrypt.
		return new String(bytes);
	}

	public byte[] decryptBytes(byte[] data) throws BadPaddingException, IllegalBlockSizeException {
		return decryptCipher.doFinal(data);
	}

	/**
	 * Expects an even number of hex digits; each pair is parsed base 16, for example "ff" gives
	 * 255, which is stored as byte -1.
	 */
	public static byte[] hexToBytes(String data) {
		byte[] hexBytes = data.getBytes();
		int dataLen = hexBytes.length;
		byte[] results = new byte[dataLen / 2];
		for (int i = 0; i < dataLen; i += 2) {
			String digital = new String(hexBytes, i, 2);
			int byteValue = Integer.parseInt(digital, 16);
			results[i / 2] = (byte) byteValue;
		}
		return results;
	}

	public static String bytesToHex(byte[] bytes) {
		int len = bytes.length;
		StringBuffer buffer = new StringBuffer(len * 2);
		for (int i = 0; i < len; i++) {
			int value = bytes[i];
			// Turns the signed byte into 0 to 255, for example -1 becomes 255 and is written "ff";
			// 10 becomes "a" and gets a leading zero, giving "0a".
			while (value < 0) {
				value = value + 256;
			}
			if (value < 16) {
				buffer.append("0");
			}
			buffer.append(Integer.toString(value, 16));
		}
		return buffer.toString();
	}
}
