package com.symevan.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversionsTest {

	// Reader replies are compared as unspaced lower-case hex ("003f"), the audio sender walks 8 bits
	// per byte, and mag frames end in ASCII markers ("?MAGP").
	@Test
	public void convertsHexBinaryAndText() {
		byte[] bytes = { 0x00, 0x3f, (byte) 0xab };
		// Output is lower case with two digits per byte, so the leading 00 stays.
		assertEquals("003fab", StringUtils.convertBytesToHex(bytes));
		// Upper-case input parses too.
		assertArrayEquals(bytes, StringUtils.convertHexToBytes("003FAB"));
		// Each hex byte becomes eight bits, left-padded with zeros.
		assertEquals("00001111", StringUtils.convertHexToBinary("0f"));
		assertEquals("10100101", StringUtils.convertHexToBinary("a5"));
		assertEquals("?MAGP", StringUtils.covertHexToASCII("3f4d414750"));
		assertEquals("3f4d414750", StringUtils.convertStringToHex("?MAGP"));
	}

	// NIST SP 800-67 (three-key TDEA example) and SP 800-20 (variable plaintext known answer, key
	// 01..01); the 8- and 16-byte forms of that key expand to K1K1K1 and K1K2K1.
	@Test
	public void tripleDesMatchesPublishedVectors() throws Exception {
		// 48 hex digits make three independent 8-byte keys, K1K2K3.
		String key = "0123456789abcdef23456789abcdef01456789abcdef0123";
		String plain = "5468652071756663" + "6b2062726f776e20" + "666f78206a756d70";
		String cipher = "a826fd8ce53b855f" + "cce21c8112256fe6" + "68d5c05dd9b6b900";
		assertEquals(cipher, MessageDigestUtils.encodeTripleDES(plain, key));
		assertEquals(plain, MessageDigestUtils.decodeTripleDES(cipher, key));
		assertEquals("95f8a5e5dd31d900", MessageDigestUtils.encodeTripleDES("8000000000000000", "0101010101010101"));
		// With K1 equal to K2, both key forms give the same cipher, so this reverses the line
		// above.
		assertEquals("8000000000000000", MessageDigestUtils.decodeTripleDES("95f8a5e5dd31d900", "01010101010101010101010101010101"));
	}
}
