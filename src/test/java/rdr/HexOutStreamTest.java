/*
 * Checks that binToHexStr writes two lowercase digits per byte, stops after the given number of
 * bytes, and can separate bytes with hyphens.
 */
package rdr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexOutStreamTest {

	@Test
	public void plainAndWithHyphens() {
		byte[] bin = { 0x0a, (byte) 0xff, 0x10 };
		assertEquals("0aff10", HexOutStream.binToHexStr(bin));
		assertEquals("0aff", HexOutStream.binToHexStr(bin, 2));
		assertEquals("0a-ff-10", HexOutStream.binToHexStr(bin, 3, true));
	}
}
