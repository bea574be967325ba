/*
 * Converts strings to and from DES ciphertext carried as Base64, with both public methods using
 * the same fixed key string. encryptDes takes the text bytes, encrypts them and Base64-encodes the
 * result; decryptDes undoes those steps in reverse order, so text produced by one is read back
 * only by the other.
 */
package app.util;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtils {

	/**
	 * DES解密(输入为Base64字串)
	 */
	public static String decryptDes(String inputString)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// Null input returns null here, while encryptDes has no such check and throws on null.
		if (inputString == null) {
			return null;
		} else {
			// Flag 0 is Base64.DEFAULT, which also accepts the line breaks that encryptDes output
			// contains.
			byte bytes[] = Base64.decode(inputString.getBytes(), 0);
			byte clearBytes[] = desDecryptBytes(bytes, "ccr8key!".getBytes());
			return new String(clearBytes);
		}
	}

	/**
	 * DES解密
	 */
	private static byte[] desDecryptBytes(byte inputBytes[], byte password[])
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecureRandom sr = new SecureRandom();
		// DESKeySpec reads the first 8 key bytes, so the key string must be at least 8 bytes long
		// or an InvalidKeyException follows.
		DESKeySpec dks = new DESKeySpec(password);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		// Mode 2 is Cipher.DECRYPT_MODE; the transformation "DES" alone leaves mode and padding to
		// the provider, matching desEncryptBytes.
		cipher.init(2, key, sr);
		byte clearBytes[] = cipher.doFinal(inputBytes);
		return clearBytes;
	}

	/**
	 * DES加密(输出为Base64字串)
	 */
	public static String encryptDes(String inputString)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte encryptedBytes[] = desEncryptBytes(inputString.getBytes(),
				"ccr8key!".getBytes());
		// Base64.DEFAULT wraps lines and ends with a newline, so the returned string carries line
		// breaks.
		encryptedBytes = Base64.encode(encryptedBytes, 0);
		return new String(encryptedBytes);
	}

	/**
	 * DES加密
	 */
	private static byte[] desEncryptBytes(byte inputBytes[], byte password[])
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecureRandom sr = new SecureRandom();
		DESKeySpec dks = new DESKeySpec(password);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		// Mode 1 is Cipher.ENCRYPT_MODE.
		cipher.init(1, key, sr);
		byte encryptedBytes[] = cipher.doFinal(inputBytes);
		return encryptedBytes;
	}
}
