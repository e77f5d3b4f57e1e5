/*
 * Checks Engine.Adler32 against java.util.zip.Adler32 as the reference, for whole arrays and for
 * one checksum fed in two offset pieces.
 */
package Engine;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class Adler32Test {
	private static long expected(byte[] data, int off, int len) {
		java.util.zip.Adler32 a = new java.util.zip.Adler32();
		a.update(data, off, len);
		return a.getValue();
	}

	@Test
	public void matchesJavaUtilZip() throws Exception {
		// The 20000 bytes of 0xff span four NMAX chunks (3 x 5552 = 16656, then 3344), so the
		// per-chunk modulo step is exercised.
		byte[] ff = new byte[20000];
		java.util.Arrays.fill(ff, (byte) 0xff);
		byte[] rnd = new byte[12345];
		new Random(7).nextBytes(rnd);
		byte[][] inputs = {new byte[0], "Wikipedia".getBytes("UTF-8"), ff, rnd};
		for (byte[] in : inputs) {
			Adler32 a = new Adler32();
			a.update(in);
			assertEquals(expected(in, 0, in.length), a.getValue());
		}
		// Pins the reference itself to a known value for "Wikipedia".
		assertEquals(0x11E60398L, expected("Wikipedia".getBytes("UTF-8"), 0, 9));
	}

	@Test
	public void updatesWithOffsetsAddUp() {
		byte[] rnd = new byte[9000];
		new Random(3).nextBytes(rnd);
		Adler32 a = new Adler32();
		a.update(rnd, 4, 6000);
		a.update(rnd, 6004, rnd.length - 6004);
		assertEquals(expected(rnd, 4, rnd.length - 4), a.getValue());
	}
}
