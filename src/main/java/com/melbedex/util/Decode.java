package com.melbedex.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Converts between Java text and the host's EBCDIC (code page 037).
 */
public class Decode {

	private static final Charset EBCDIC = Charset.forName("IBM037");

	/**
	 * Returns the EBCDIC byte (0-255) of the first character of the string.
	 */
	public static int createEBCDIC(String oneCharacter) {
		// An empty string throws ArrayIndexOutOfBoundsException. The mask turns the signed byte
		// into 0-255.
		return oneCharacter.getBytes(EBCDIC)[0] & 0xff;
	}

	/**
	 * Returns the one-character string of an EBCDIC byte.
	 */
	public static String NewEBCDIC(int b) {
		// Only the low 8 bits of b are used.
		return new String(new byte[] { (byte) b }, EBCDIC);
	}

	public static String BackEBCDIC(int b) {
		return NewEBCDIC(b);
	}

	/**
	 * Writes exactly length bytes: the text in EBCDIC, blank-padded (0x40) or truncated.
	 */
	public static void writeToHost(DataOutputStream out, String text, short length)
		throws IOException
	{
		// A negative length throws NegativeArraySizeException. Code page 037 uses one byte per
		// character, so truncation never splits a character.
		byte[] field = new byte[length];
		Arrays.fill(field, (byte) 0x40);
		byte[] bytes = text.getBytes(EBCDIC);
		System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, length));
		out.write(field);
	}
}
