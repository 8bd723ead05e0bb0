/*
 * Checks the numeric helpers without a host. These are the line drawer on a 16 × 16 ARGB buffer,
 * fixed-point division, vector lengths, the packed float format and its depth order, integer
 * parsing and 4 × 4 matrices. Each test builds its own buffers and matrices.
 */
package wobs.scene3d.player;

import static org.junit.Assert.*;

import org.junit.Test;

/** The Math3D rules the jobs rest on: the measuring line, lengths, packed floats and matrices. */
public class Math3DTest {

	private static final int W = 16, RGB = 0x336699;

	/**
	 * Whole-pixel ends are shifted into fixed point with 15 fraction bits, the form in which
	 * Point3D_fp.divide takes 1 << 15 as 1.0. The buffer starts at 0, so any non-zero pixel was
	 * written by drawLine.
	 */
	private static int[] line(int x1, int y1, int x2, int y2) {
		int[] pixels = new int[W * W];
		Math3D.drawLine(x1 << 15, y1 << 15, x2 << 15, y2 << 15, RGB, W, W, pixels);
		return pixels;
	}

	@Test
	public void aLineFillsItsPixelsAndShadesTheNeighbouringRowsOnly() {
		// The line runs from x 10 to 2. Columns 2 to 9 get the opaque colour on row 5, and rows 4
		// and 6 get alpha between 100 and 150. Column 10 and everything else stay 0.
		int[] pixels = line(10, 5, 2, 5);
		for (int x = 0; x < W; x++)
			for (int y = 0; y < W; y++) {
				int pixel = pixels[y * W + x];
				boolean along = x >= 2 && x < 10;
				if (along && y == 5)
					assertEquals(0xFF000000 | RGB, pixel);
				else if (along && (y == 4 || y == 6))
					assertTrue((pixel >>> 24) > 100 && (pixel >>> 24) < 150);
				else
					assertEquals(0, pixel);
			}
		// A vertical line from y 1 to 9 fills (3, 8), and a zero-length line draws nothing.
		assertEquals(0xFF000000 | RGB, line(3, 1, 3, 9)[8 * W + 3]);
		assertArrayEquals(new int[W * W], line(4, 4, 4, 4));
	}

	@Test
	public void aLineIsClippedAtTheEdges() {
		// Lines from -5 to 30 and from -3 to 40 are clipped and fill all 16 pixels of their row or
		// column.
		int[] across = line(-5, 7, 30, 7);
		int[] down = line(6, -3, 6, 40);
		for (int i = 0; i < W; i++) {
			assertEquals(0xFF000000 | RGB, across[7 * W + i]);
			assertEquals(0xFF000000 | RGB, down[i * W + 6]);
		}
		// A line along the last row, 15, or the last column draws nothing.
		assertArrayEquals(new int[W * W], line(0, 15, 12, 15));
		assertArrayEquals(new int[W * W], line(15, 0, 15, 12));
	}

	@Test
	public void fixedPointQuotientsAndLengths() {
		// Quotients keep 15 fraction bits: 1 / 2 gives 1 << 14 (0.5), and -3 / 2 gives -3 << 14
		// (-1.5).
		assertEquals(1 << 14, Point3D_fp.divide(1 << 15, 2 << 15));
		assertEquals(-3 << 14, Point3D_fp.divide(-3 << 15, 2 << 15));
		assertEquals(5, Math3D.length(3, 4, 0), 0);
		assertEquals(0.2f, Math3D.inverseLength(0, -5, 0), 1e-7);
		// A zero vector gives an inverse length of 0.
		assertEquals(0, Math3D.inverseLength(0, 0, 0), 0);
	}

	@Test
	public void packedFloatsKeepTheirValueAndOrderNearerDepthsFirst() {
		// Packed 0 is 63, and 0.375 and -1.5 come back unchanged from a round trip.
		assertEquals((1 << 30) | 30, Math3D.floatToFixed(1f));
		assertEquals(63, Math3D.floatToFixed(0));
		assertEquals(0.375f, Math3D.fixedToFloat(Math3D.floatToFixed(0.375f)), 1e-6);
		assertEquals(-1.5f, Math3D.fixedToFloat(Math3D.floatToFixed(-1.5f)), 1e-6);
		// These are inverse depths. 1/2, for depth 2, sorts before 1/5 and 1/6, and the packed
		// zero 63 sorts after all of them.
		int near = Math3D.floatToFixed(1 / 2f), far = Math3D.floatToFixed(1 / 5f), farther = Math3D.floatToFixed(1 / 6f);
		assertTrue(Math3D.lessThan(near, far));
		assertFalse(Math3D.lessThan(far, near));
		assertTrue(Math3D.lessThan(far, farther));
		assertTrue(Math3D.lessThan(farther, 63));
		assertFalse(Math3D.lessThan(63, farther));
	}

	@Test
	public void numbersParseInDecimalAndHex() {
		// Hex needs the 0x prefix and takes a sign in front of it. A leading plus is accepted.
		assertEquals(31, Math3D.parseInt("0x1F"));
		assertEquals(-16, Math3D.parseInt("-0x10"));
		assertEquals(7, Math3D.parseInt("+7"));
		assertEquals(-120, Math3D.parseInt("-120"));
		assertEquals(0, Math3D.clampToZero(-4));
		assertEquals(4, Math3D.clampToZero(4));
	}

	@Test
	public void matricesRotateTranslateAndInvert() {
		float[] m = Math3D.setIdentity(new float[16]);
		// Worked: (0, 0, -1) turned a quarter turn about y is (-1, 0, 0), and adding (1, 2, 3)
		// gives (0, 2, 3), read from m[12..14]. The rotation stays y by π/2.
		Math3D.rotateAxis(m, 0, 0, 0, 0, 1, 0, (float) Math.PI / 2);
		Math3D.translate(m, 1, 2, 3);
		Math3D.transformPoint(0, 0, -1, m, true);
		assertArrayEquals(new float[] {0, 2, 3}, new float[] {m[12], m[13], m[14]}, 1e-6f);
		assertArrayEquals(new float[] {0, 1, 0, (float) Math.PI / 2}, Math3D.matrixToAxisAngle(m, new float[4]), 1e-6f);
		// m times its inverse must match the identity in its first 12 entries.
		float[] product = Math3D.multiplyMatrices(m, Math3D.invert((float[]) ArrayWrapper.copyOf(m)), new float[16]);
		float[] identity = Math3D.setIdentity(new float[16]);
		for (int i = 0; i < 12; i++)
			assertEquals(identity[i], product[i], 1e-6f);
		// Scaling by (2, 3, 4) sends (1, 1, 1) to (2, 3, 4), read from entries 12 to 14.
		Math3D.scale(identity, 2, 3, 4);
		Math3D.transformPoint(1, 1, 1, identity, false);
		assertArrayEquals(new float[] {2, 3, 4}, new float[] {identity[12], identity[13], identity[14]}, 0);
	}
}
