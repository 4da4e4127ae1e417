package com.symevan.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (ECB, no padding) over hex strings. A key of 8 bytes is used as K1K1K1, of 16 bytes
 * as K1K2K1, of 24 bytes as given.
 */
public class MessageDigestUtils {

	public static String encodeTripleDES(String hexData, String hexKey) throws Exception {
		return tripleDES(Cipher.ENCRYPT_MODE, hexData, hexKey);
	}

	public static String decodeTripleDES(String hexData, String hexKey) throws Exception {
		return tripleDES(Cipher.DECRYPT_MODE, hexData, hexKey);
	}

	private static String tripleDES(int mode, String hexData, String hexKey) throws Exception {
		byte[] key = StringUtils.convertHexToBytes(hexKey);
		byte[] fullKey = new byte[24];
		for (int i = 0; i < 24; i++) {
			// A 16-byte key K1K2 fills bytes 0-15 and then 0-7 again; an 8-byte key repeats three
			// times.
			fullKey[i] = key[key.length == 16 && i >= 16 ? i - 16 : i % key.length];
		}
		// With NoPadding the data must be a multiple of 8 bytes, or doFinal throws.
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(fullKey, "DESede"));
		return StringUtils.convertBytesToHex(cipher.doFinal(StringUtils.convertHexToBytes(hexData)));
	}
}
