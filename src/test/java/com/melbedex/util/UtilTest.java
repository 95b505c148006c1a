/*
 * Checks the conversion helpers against fixed values: IBM hexadecimal floats, EBCDIC characters
 * both ways with a fixed-width write, and date steps that cross midnight and year end.
 */
package com.melbedex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Locale;

import org.junit.Test;

public class UtilTest {

	@Test
	public void convertsIbmFloats() {
		// 0x42640000 has exponent 0x42, which is 64 + 2, so 16 squared, and fraction 0x64/0x100,
		// or 0.390625, giving 100.
		assertEquals(100.0f, IbmToJava.convertHex(0x42640000), 0f);
		assertEquals(-118.625f, IbmToJava.convertHex(0xC276A000), 0f);
		assertEquals(0f, IbmToJava.convertHex(0), 0f);
	}

	@Test
	public void convertsEbcdicBothWays() throws Exception {
		assertEquals(0xC1, Decode.createEBCDIC("A"));
		assertEquals(0xF0, Decode.createEBCDIC("0"));
		assertEquals(0x40, Decode.createEBCDIC(" "));
		assertEquals("A", Decode.NewEBCDIC(0xC1));
		assertEquals("0", Decode.BackEBCDIC(0xF0));
		assertEquals(" ", Decode.NewEBCDIC(0x40));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Width 3 for two characters pads with the EBCDIC blank 0x40.
		Decode.writeToHost(new DataOutputStream(bytes), "A0", (short) 3);
		assertArrayEquals(new byte[] { (byte) 0xC1, (byte) 0xF0, 0x40 }, bytes.toByteArray());
	}

	@Test
	public void timeStampIndexRunsPastMidnightAndYearEnd() {
		// day 365 of 2026 is 31 December; 22:00 + 3 hours
		String time = Localizer.formatTimeStampIndex((short) 2, 3, (short) 365, (short) 2026, (short) 22, Locale.US);
		// The first argument 2 steps by hours here, and 3 steps by days below, as the expected
		// dates show.
		assertTrue(time, time.startsWith("1/1/27") && time.contains("1:00"));
		// day 363 of 2026 is 29 December; + 5 days
		assertEquals("1/3/27", Localizer.formatTimeStampIndex((short) 3, 5, (short) 363, (short) 2026, (short) 0, Locale.US));
	}

	@Test
	public void reverseJulianRunsPastYearEnd() {
		String[] dayMonthYear = new String[3];
		// 368 less the 365 days of 2026 leaves day 3 of 2027.
		CFunctions.getReverseJulian(368, (short) 2026, dayMonthYear);
		assertArrayEquals(new String[] { "3", "1", "2027" }, dayMonthYear);
	}
}
