package com.melbedex.util;

public class IbmToJava {

	/**
	 * Converts a 32-bit IBM hexadecimal floating-point number: bit 31 the sign, bits 30-24 the
	 * exponent of 16 in excess 64, bits 23-0 the fraction (value = fraction / 2^24 * 16^exp).
	 */
	public static float convertHex(int bits) {
		int fraction = bits & 0x00ffffff;
		int exponent = ((bits >>> 24) & 0x7f) - 64;
		double value = fraction / 16777216.0 * Math.pow(16, exponent);
		// Example: 0x41100000 has exponent 65 - 64 = 1 and fraction 1/16, so its value is 1.0. The
		// sign comes only from bit 31.
		return (float) (bits < 0 ? -value : value);
	}
}
