package com.symevan.utils;

/**
 * Hex, binary and text conversions for reader frames. Hex output is lower-case without spaces.
 */
public class StringUtils {

	/**
	 * Each byte gives two lower-case digits, high nibble first. The mask undoes sign extension, so
	 * -1 gives "ff".
	 */
	public static String convertBytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
		}
		return sb.toString();
	}

	/**
	 * Two digits make one byte. An odd trailing digit is ignored, and a pair that is not hex
	 * throws NumberFormatException.
	 */
	public static byte[] convertHexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	public static String convertStringToHex(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			sb.append(String.format("%02x", (int) c));
		}
		return sb.toString();
	}

	/**
	 * One hex byte to its 8 bits, most significant first, e.g. "0f" gives "00001111".
	 */
	public static String convertHexToBinary(String hex) {
		// toBinaryString drops leading zeros, so the result is padded back to eight digits.
		String bits = Integer.toBinaryString(Integer.parseInt(hex, 16) & 0xff);
		return "00000000".substring(bits.length()) + bits;
	}

	public static String covertHexToASCII(String hex) {
		StringBuilder sb = new StringBuilder(hex.length() / 2);
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return sb.toString();
	}
}
