/*
 * Fixed-point arithmetic on ints with 15 fractional bits.
 */
package wobs.scene3d.player;

public class Point3D_fp
{
	/** Divides two 17.15 fixed-point numbers and returns the 17.15 quotient. */
	public static final int divide(final int n1, final int n2)
	{
		// Widening to long before the shift keeps n1 from overflowing; 1.5 (49152) divided by 0.5
		// (16384) gives 98304, which is 3.0. A zero n2 throws ArithmeticException.
		return (int)(((long)n1 << 15) / n2);
	}
}
