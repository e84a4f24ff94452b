package ai.ii.smschecker.utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Simple Algorithm Encrypt Helper
 * 
 */
public class CryptoUtils {

	/** 默认密钥 (16 字节) */
	private static final String defaultKey = "KEY_PLACEHOLDER!";

	/** 默认向量 (16 字节) */
	private static final String defaultIV = "IV_PLACEHOLDER!!";

	/** 加密的字符集，默认是utf-8 */
	private static final String ENCODE = "UTF-8";

	/** 密钥的位数,默认是128位 */
	private static final int LENGTH = 128;

	public static String encryptV1(final String str) {
		String encryptStr = null;
		try {

			// Get Cipher Instance
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

			// Cipher Block Size
			int blockSize = cipher.getBlockSize();
			Log.i("crypto", blockSize + "");

			// Block Size Fill: zero-pad up to a whole number of blocks
			byte[] dataBytes = str.getBytes();
			int length = dataBytes.length;

			if (length % blockSize != 0) {
				length = length + (blockSize - (length % blockSize));
			}

			byte[] plaintext = new byte[length];

			System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

			// Init Cipher
			cipher.init(
					Cipher.ENCRYPT_MODE,
					new SecretKeySpec(defaultKey.getBytes(ENCODE), "AES"),
					new IvParameterSpec(defaultIV.getBytes(ENCODE)));

			// Encrypt
			byte[] encrypted = cipher.doFinal(plaintext);

			// Base64 Encode
			encryptStr = base64Encode(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			encryptStr = null;
		}
		return encryptStr;
	}

	public static String decryptV1(final String str) {
		String decryptStr = null;
		try {
			byte[] raw = base64Decode(str);
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding"); //"算法/模式/补码方式"
			cipher.init(
					Cipher.DECRYPT_MODE,
					new SecretKeySpec(defaultKey.getBytes(ENCODE), "AES"),
					new IvParameterSpec(defaultIV.getBytes(ENCODE)));
			byte[] original = cipher.doFinal(raw);

			// Strip the zero padding that encryptV1 added
			decryptStr  = new String(original).replaceAll("\\u0000+$", "");

		} catch (Exception e) {
			decryptStr = null;
			e.printStackTrace();
		}

		return decryptStr;
	}

	/**
	 * Base64 Encode
	 */
	private static String base64Encode(final byte[] byteArray) {
		try {
			return new String(Base64.encode(byteArray, Base64.DEFAULT), ENCODE);
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Base64 Decode, null for an empty string
	 */
	private static byte[] base64Decode (final String base64EncodeStr) throws Exception {
		return isEmpty(base64EncodeStr) ? null : Base64.decode(base64EncodeStr, Base64.DEFAULT);
	}

	/**
	 * Check if a string is empty
	 */
	private static boolean isEmpty(final String s) {
		return s == null || "".equals(s.trim());
	}
}
