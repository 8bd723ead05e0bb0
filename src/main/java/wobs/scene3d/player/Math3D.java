package wobs.scene3d.player;

public final class Math3D
{
	/* ---- Public constants ---- */
	public static final char[] sqrtTable;
	public static final char[] reciprocalTable;
	public static final char[] inverseTable;

	public static final byte[] bitCountTable;
	public static final byte[] log2Table;
	public static final short[] ratioTable;

	public static final int[] interpTable;
	public static final int[] maskTable;
	public static final int[] coverageTable;

	/* ---- Private constants ---- */
	private static final byte[] shiftAdjust = new byte[] { 2, 1, 0, 0, 0, 0, 1, 2 };
	/**
	 * Indexed by exponent1 | exponent2 << 6. Each entry packs the smaller exponent in bits 12 and
	 * up, and the right shifts for the first and second operand in bits 6-11 and 0-5.
	 */
	private static final int[] fixedPairTable = new int[4096];

	/* ---- Lookup table construction ---- */
	static
	{
		/* Build bit-count and log2 lookup tables */
		bitCountTable = new byte[65536];
		log2Table = new byte[65536];

		// With this entry, highestBit(0) returns -1 and leadingZeros(0) returns 31.
		log2Table[0] = -1;

		for (byte bit = 0; bit < 16; bit++)
		{
			int base = 1 << bit;
			for (int i = base; i < (base << 1); i++)
			{
				// A number in [2^bit, 2^(bit+1)) is its top bit plus a smaller number already
				// filled in.
				bitCountTable[i] = (byte)(1 + bitCountTable[i - base]);
				log2Table[i] = bit;
			}
		}

		/* Build sqrt, reciprocal, and inverse tables */
		sqrtTable = new char[65537];
		reciprocalTable = new char[65537];
		inverseTable = new char[65537];

		for (int i = 0; i < 65536; i++)
		{
			// Entry i is 65535 x sqrt((i + 1) / 65536), so i = 16383 gives 32767.
			char sqrtVal = (char)(65535.0 * Math.sqrt((i + 1) / 65536.0));
			sqrtTable[i] = sqrtVal;

			// 2147385345 is 65535 x 32767, so entries fall from 65532 at i = 16384 to 32768 at the
			// top. Indices below 16384 stay 0.
			if (i >= 16384)
				reciprocalTable[i] = (char)Math.max(32768.0, 2147385345 / sqrtVal);

			// Above 32768 an entry is MAX_VALUE / (i + 1), with the divisor capped at 65535. From
			// 1 to 32768, i is first shifted so its top bit sits at bit 15, so i = 3 reads as
			// 49152 and gives 43690. Entry 0 stays 0.
			if (i > 32768)
				inverseTable[i] = (char)(Integer.MAX_VALUE / Math.min(65535, i + 1));
			else if (i > 0)
				inverseTable[i] = (char)(Integer.MAX_VALUE / (i << (15 - log2Table[i])));
		}

		// The extra slot repeats the previous value, so an index of exactly 65536 stays in range.
		sqrtTable[65536] = sqrtTable[65535];
		reciprocalTable[65536] = reciprocalTable[65535];
		inverseTable[65536] = inverseTable[65535];

		/* Build byte-ratio table for 8-bit fixed-point division */
		ratioTable = new short[65792];

		for (int i = 0; i < 65792; i++)
		{
			// The index is numerator << 8 | denominator and the value is numerator x 256 /
			// denominator, with a zero low byte read as 256. (100 << 8) | 200 gives 128.
			int denom = (i & 255) == 0 ? 256 : (i & 255);
			int numer = (i & 255) == 1 ? min(255, i >> 8) : (i >> 8);
			ratioTable[i] = (short)((numer << 8) / denom);
		}

		/* Build 4x4 edge coverage masks */
		interpTable = new int[8192];

		for (int idx = 0; idx < interpTable.length; idx++)
		{
			// Sign-extends the low 7 bits to -64..63 and the next 6 bits to -32..31.
			int xFrac = (idx & 127) << 25 >> 25;
			int yFrac = (idx >> 7 & 63) << 26 >> 26;

			yFrac <<= 15;
			yFrac >>= 7;
			xFrac <<= 15;
			xFrac >>= 5;

			int accum = (yFrac >> 1) + xFrac;
			int mask = 0;

			for (int bit = 0; bit < 4; bit++)
			{
				// Adding 4096 rounds to the nearest multiple of 8192. Each pass shifts the pattern
				// one bit further right.
				int alphaIdx = accum + 4096 >> 13;

				if (alphaIdx <= 0)
					mask |= 0 >>> bit;
				else if (alphaIdx == 1)
					mask |= 32768 >>> bit;
				else if (alphaIdx == 2)
					mask |= 34816 >>> bit;
				else if (alphaIdx == 3)
					mask |= 34944 >>> bit;
				else if (alphaIdx >= 4)
					mask |= 34952 >>> bit;

				accum += yFrac;
			}

			if (yFrac < 0)
				interpTable[idx] = 65535 ^ mask;
			else
				interpTable[idx] = mask;
		}

		/* Build anti-aliased line-coverage masks */
		maskTable = new int[32768];

		for (int i = 0; i < maskTable.length; i++)
		{
			// xStart is the low 7 bits sign-extended and doubled, giving even values -128..126.
			// Bit 14 picks the sign of yEnd.
			int xStart = (i & 127) << 25 >> 24;
			int yStart = (i >> 7 & 127) << 25 >> 25;
			int yEnd = (i >> 14 != 0 ? -1 : 1) * (64 - abs(yStart));
			int flipMask = 0;

			// A negative x is mirrored to positive, and flipMask inverts the finished mask.
			if (xStart < 0)
			{
				xStart = -xStart;
				yStart = -yStart;
				yEnd = -((i >> 14 != 0 ? -1 : 1) * (64 - abs(yStart)));
				flipMask = 65535;
			}

			int coverage = 0;
			// The -1.5 x yStart and -1.5 x yEnd terms move the test to the middle of the 0..3
			// sample grid.
			int xEnd = xStart + (-yStart - (yStart >> 1) - yEnd - (yEnd >> 1));

			for (int x = 0; x < 4; x++)
				for (int y = 0; y < 4; y++)
					if (xEnd + x * yStart + y * yEnd > 0)
						coverage |= 32768 >> x >> (4 * y);

			maskTable[i] = flipMask ^ coverage;
		}

		/* Build 4x4 coverage masks packed as four 4-bit rows */
		coverageTable = new int[32768];

		for (int ext = 0; ext < coverageTable.length; ext++)
		{
			int xStart = (ext & 255) << 24 >> 24;
			int yStart = (ext >> 8 & 127) << 25 >> 25;

			yStart <<= 15;
			yStart >>= 8;
			xStart <<= 15;
			xStart >>= 6;

			int accum = (yStart >> 1) + xStart;
			int mask = 0;

			for (int bit = 0; bit < 4; bit++)
			{
				int level = accum + 4096 >> 13;
				// Levels 0 to 4 leave 4, 3, 2, 1 and 0 bits set in a row, and row 0 lands in the
				// top nibble.
				int bits = level <= 0 ? 15 : (level >= 4 ? 0 : 15 >> level);
				mask |= bits << ((3 - bit) << 2);
				accum += yStart;
			}

			coverageTable[ext] = mask;
		}

		/* Build paired exponent lookup table for fast add */
		for (int first = 0; first < 64; first++)
		{
			for (int second = 0; second < 64; second++)
			{
				int shared = min(first, second);
				int firstExp = min(max(first - second, 0) + 1, 31);
				int secondExp = min(max(second - first, 0) + 1, 31);
				// Each operand shifts by the exponent gap plus one, capped at 31, so both land on
				// the smaller exponent with a spare bit for the carry. For example, exponents 20
				// and 16 give shared 16 and shifts 5 and 1.
				fixedPairTable[first | (second << 6)] = (shared << 12) | (firstExp << 6) | secondExp;
			}
		}
	}

	/**
	 * Rasterizes an anti-aliased 1px line, spreading coverage
	 * across three adjacent rows or columns.
	 *
	 * @param xA   start x in fixed-point
	 * @param yA   start y in fixed-point
	 * @param xB   end x in fixed-point
	 * @param yB   end y in fixed-point
	 * @param rgb  color to draw
	 * @param w    target pixel buffer width
	 * @param h    target pixel buffer height
	 * @param data the pixel buffer
	 */
	public static final void drawLine(int xA, int yA, int xB, int yB, int rgb, final int w, final int h, final int[] data)
	{
		rgb = 0xFF000000 | rgb;

		if ((xA == xB) && (yA == yB))
			return;

		int deltaX = xB - xA;
		int deltaY = yB - yA;

		if (abs(deltaX) > abs(deltaY))
		{
			// Swapping the endpoints makes the walk always run toward larger x.
			if (deltaX < 0)
			{
				deltaX = -deltaX;
				deltaY = -deltaY;

				xA ^= xB;
				xB ^= xA;
				xA ^= xB;

				yA ^= yB;
				yB ^= yA;
				yA ^= yB;
			}

			int xPos = xA;
			int yFP = yA - 16384;
			int step = Point3D_fp.divide(deltaY, deltaX);

			while (xPos < xB)
			{
				int idx = (xPos >> 15) + (yFP >> 15) * w;

				// Rows down to idx + 2w are written, hence the h - 2 limit. Out-of-range steps are
				// skipped but still advance.
				if (xPos >= 0 && (xPos >> 15) < w && yFP >= 0 && (yFP >> 15) < h - 2)
				{
					// The top 8 of the 15 fraction bits split the coverage: a fraction of 0 gives
					// 255 to the upper row and 0 to the lower.
					int intensity = ((~yFP) >> 7) & 0xFF;
					data[idx] = fadeAdd(scaleColorWithAlpha(intensity, rgb), data[idx]);
					data[idx + w] = rgb;
					intensity = (yFP >> 7) & 0xFF;
					data[idx + (w << 1)] = fadeAdd(scaleColorWithAlpha(intensity, rgb), data[idx + (w << 1)]);
				}

				xPos += 32768;
				yFP += step;
			}
		}
		else
		{
			if (deltaY < 0)
			{
				deltaX = -deltaX;
				deltaY = -deltaY;

				xA ^= xB;
				xB ^= xA;
				xA ^= xB;

				yA ^= yB;
				yB ^= yA;
				yA ^= yB;
			}

			int xFP = xA - 16384;
			int step = Point3D_fp.divide(deltaX, deltaY);
			int yPos = yA;

			while (yPos < yB)
			{
				int idx = (xFP >> 15) + (yPos >> 15) * w;

				// Columns up to idx + 2 are written, hence w - 2.
				if (xFP >= 0 && (xFP >> 15) < w - 2 && yPos >= 0 && (yPos >> 15) < h)
				{
					int intensity = ((~xFP) >> 7) & 0xFF;
					data[idx] = fadeAdd(scaleColorWithAlpha(intensity, rgb), data[idx]);
					data[idx + 1] = rgb;
					intensity = (xFP >> 7) & 0xFF;
					data[idx + 2] = fadeAdd(scaleColorWithAlpha(intensity, rgb), data[idx + 2]);
				}

				xFP += step;
				yPos += 32768;
			}
		}
	}

	/** Adds a source ARGB pixel to the destination with alpha-driven fade. */
	public static final int fadeAdd(final int src, final int dst)
	{
		// dst keeps (255 - alpha)/256 of itself and src is added whole, which suits premultiplied
		// input such as scaleColorWithAlpha output.
		return scaleColor(255 - (src >>> 24), dst) + src;
	}

	/** Expands 3D axis-aligned bounding box bounds to contain the given point. */
	public static final void expandBounds(final int[] min, final int[] max, final int x, final int y, final int z)
	{
		min[0] = Math.min(min[0], x);
		max[0] = Math.max(max[0], x);
		min[1] = Math.min(min[1], y);
		max[1] = Math.max(max[1], y);
		min[2] = Math.min(min[2], z);
		max[2] = Math.max(max[2], z);
	}

	/** Returns the smallest power of two greater than or equal to the specified value. */
	public static int nextPowerOfTwo(final int x)
	{
		if (x <= 1)
			return 1;

		// x - 1 indexes log2Table, so x must be at most 65536. For example, 5 gives 8 and 4 gives
		// 4.
		return 1 << (log2Table[x - 1] + 1);
	}

	public static final int abs(final int n)
	{
		// Integer.MIN_VALUE comes back unchanged.
		return (n >> 31 ^ n) - (n >> 31);
	}

	/** Returns n for non-negative values and ~n for negative ones. */
	public static final int signFlip(final int n)
	{
		return n >> 31 ^ n;
	}

	public static final int min(final int n1, final int n2)
	{
		return (n1 <= n2) ? n1 : n2;
	}

	/** Returns n if it is non-negative, otherwise zero. */
	public static final int clampToZero(final int n)
	{
		return ~n >> 31 & n;
	}

	public static final int max(final int n1, final int n2)
	{
		return (n1 >= n2) ? n1 : n2;
	}

	/** Clamps a value to the range [min, max]. */
	public static final int clamp(final int n, final int min, final int max)
	{
		return (n < min) ? min : ((n > max) ? max : n);
	}

	/** Wraps a value into [0, max) using modular arithmetic. */
	public static final int wrap(final int n, final int max)
	{
		if (n < 0 || n >= max)
		{
			// % keeps the sign of n, so max is added back to negatives: wrap(-1, 5) is 4 and
			// wrap(7, 5) is 2. max must be positive.
			int m = n % max;
			return m + (m >> 31 & max);
		}
		return n;
	}

	/** Returns the zero-based index of the most significant bit. */
	public static final int highestBit(final int n)
	{
		// Negative n returns 31 and 0 returns -1.
		return (n >> 16 != 0) ? (16 | log2Table[n >>> 16]) : log2Table[n];
	}

	/** Returns the number of leading zero bits in the given integer. */
	public static final int leadingZeros(final int n)
	{
		// The result is 30 minus the top bit index, so 1 gives 30, and shifting by it puts the top
		// bit at bit 30, just below the sign.
		return (n >>> 16 != 0) ? (14 - log2Table[n >>> 16]) : (30 - log2Table[n]);
	}

	/** Returns the number of common leading zeros between two integers. */
	public static final int commonLeadingZeros(final int value1, final int value2)
	{
		// Folding with ~ counts sign-extension bits as leading zeros, and the OR yields the
		// smaller count of the two.
		return leadingZeros((value1 >> 31 ^ value1) | (value2 >> 31 ^ value2));
	}

	/** Parses an integer from a base-10 or 0x-prefixed base-16 string without exception handling. */
	public static final int parseInt(final String number_str)
	{
		int num = 0, len = 0;
		boolean neg = false;

		// '-' falls through into '+', so either sign is skipped. An empty string throws
		// StringIndexOutOfBoundsException here.
		switch (number_str.charAt(len))
		{
			case '-':
				neg = true;
			case '+':
				len++;
			default: ;
		}

		if ((number_str.length() > 2) && (number_str.charAt(len + 1) == 'X' || number_str.charAt(len + 1) == 'x'))
		{
			len++;
			while (++len < number_str.length())
			{
				int i = 0;

				if (number_str.charAt(len) - 97 >= 0)
					i = number_str.charAt(len) - 97 + 10;
				else if (number_str.charAt(len) - 65 >= 0)
					i = number_str.charAt(len) - 65 + 10;
				else
					i = number_str.charAt(len) - 48;

				num = (num << 4) | i;
			}
		}
		else
		{
			// Multiplies by 10 as (num << 3) + (num << 1), and overflow wraps silently.
			while (len < number_str.length())
				num = (num << 3) + (num << 1) + number_str.charAt(len++) - 48;
		}

		return neg ? -num : num;
	}

	/** Resamples a region of a pixel array to a new size using nearest-neighbor interpolation. */
	public static final int[] resampleNearest(final int[] src, final int[] dst, final int srcScan, final int dstScan, final int srcX, final int srcY, final int srcW, final int srcH, final int dstX, final int dstY, final int dstW, final int dstH)
	{
		// The steps are 16.16 source units per destination pixel, so dstW and dstH must be
		// nonzero.
		final int xStepF = (srcW << 16) / dstW;
		final int yStepF = (srcH << 16) / dstH;
		int yPos = dstH;

		while (--yPos >= 0)
		{
			// Upscaling walks from the end and downscaling from the start. When src and dst share
			// the same array, origin and scan, each write therefore lands only on a source pixel
			// already read.
			final int yPosC = yStepF <= 65535 ? yPos : (dstH - 1 - yPos);
			final int dstPix = dstX + (dstY + yPosC) * dstScan;
			final int srcPix = (srcY + ((yStepF * yPosC + (yStepF >> 1)) >> 16)) * srcScan;
			// The half-step offset samples pixel centres, so srcW 4 to dstW 2 reads source columns
			// 1 and 3.
			int xPos = (srcX << 16) + (xStepF >> 1);

			if (xStepF <= 65535)
			{
				xPos += xStepF * (dstW - 1);
				int x = dstW;
				while (--x >= 0)
				{
					dst[dstPix + x] = src[(xPos >> 16) + srcPix];
					xPos -= xStepF;
				}
			}
			else
			{
				int x = 0;
				while (x < dstW)
				{
					dst[dstPix + x++] = src[(xPos >> 16) + srcPix];
					xPos += xStepF;
				}
			}
		}

		return dst;
	}

	/** Resamples a region of a pixel array to a new size using bilinear interpolation. */
	public static final int[] resampleBilinear(final int[] src, final int[] dst, final int srcScan, final int dstScan, final int srcX, final int srcY, final int srcW, final int srcH, final int dstX, final int dstY, final int dstW, final int dstH)
	{
		// Using 65535 sends an equal-size copy down the step <= 65535 path.
		final int xStepF = (srcW * 65535) / dstW;
		final int yStepF = (srcH * 65535) / dstH;
		final int scanSize = srcScan;

		int yPos = dstH;
		while (--yPos >= 0)
		{
			final int yPosC = yStepF <= 65535 ? yPos : (dstH - 1 - yPos);
			final int dstPix = dstX + (dstY + yPosC) * dstScan;
			final int srcPix = (srcY + ((yStepF * yPosC) >> 16)) * scanSize;
			final int row = ((yStepF * yPosC) & 0xFFFF) >> 8;
			int x = srcX << 16;

			if (xStepF <= 65535)
			{
				x += xStepF * (dstW - 1);
				// Source row 0 has no row above, so only the horizontal blend is done. clampToZero
				// keeps column 0's left neighbour at column 0.
				if (srcPix == 0)
				{
					int xPos = dstW;
					while (--xPos >= 0)
					{
						dst[dstPix + xPos] = lerpColor(((x & 0xFFFF) >> 8), src[((x >> 16) + srcPix)], src[clampToZero(((x >> 16) - 1))]);
						x -= xStepF;
					}
				}
				else
				{
					int xPos = dstW;
					while (--xPos >= 0)
					{
						dst[dstPix + xPos] = lerpColor(row, lerpColor(((x & 0xFFFF) >> 8), src[((x >> 16) + srcPix)], src[clampToZero((x >> 16) - 1) + srcPix]), lerpColor(((x & 0xFFFF) >> 8), src[((x >> 16) + srcPix - scanSize)], src[clampToZero((x >> 16) - 1) + srcPix - scanSize]));
						x -= xStepF;
					}
				}
			}
			else
			{
				if (srcPix == 0)
				{
					int xPos = 0;
					while (xPos < dstW)
					{
						dst[dstPix + xPos++] = lerpColor(((x & 0xFFFF) >> 8), src[(x >> 16)], src[clampToZero(((x >> 16) - 1))]);
						x += xStepF;
					}
				}
				else
				{
					int xPos = 0;
					while (xPos < dstW)
					{
						dst[dstPix + xPos++] = lerpColor(row, lerpColor(((x & 0xFFFF) >> 8), src[((x >> 16) + srcPix)], src[clampToZero((x >> 16) - 1) + srcPix]), lerpColor(((x & 0xFFFF) >> 8), src[((x >> 16) + srcPix - scanSize)], src[clampToZero((x >> 16) - 1) + srcPix - scanSize]));
						x += xStepF;
					}
				}
			}
		}

		return dst;
	}

	/** Additively blends two colors with saturation. */
	public static final int addColors(final int color1, final int color2)
	{
		// Clearing the low bit of red and green gives the carry from the channel below a free bit.
		// The carry then fills the channel it came from with 0xFF, so overflow saturates.
		final int bmask = color1 & 0x00FEFEFF;
		final int rb = color2 & 0x00FEFEFF;
		final int f = bmask + rb;
		return (f & 0x01010100) - ((f & 0x01010100) >> 8) | f;
	}

	/** Averages the RGB channels of two packed colors; alpha is dropped. */
	public static final int averageColors(final int color1, final int color2)
	{
		// With the low bits cleared, a carry stays inside its channel and becomes that channel's
		// top bit after the shift.
		return ((color1 & 0x00FEFEFF) + (color2 & 0x00FEFEFF)) >> 1;
	}

	/** Blends two colors using a weighted average based on their coverage mask bits. */
	public static final int blendMasked(int color1, int mask1, int color2, int mask2)
	{
		if ((mask1 & mask2) != 0)
		{
			// After this swap, color1 is opaque only if both are. In the shared samples it is
			// layered over color2.
			if ((color1 >> 24) == -1)
			{
				color1 ^= color2; color2 ^= color1; color1 ^= color2;
				mask1 ^= mask2; mask2 ^= mask1; mask1 ^= mask2;
			}

			final int common = bitCountTable[mask1 & mask2];
			final int clipSum = ( scaleColorWithAlpha((color1 >>> 24) * common >> 4, color1) + scaleColorWithAlpha((255 - (color1 >>> 24)) * (color2 >>> 24) * common >> 12, color2) );

			final int alpha = bitCountTable[mask1 & (~mask2)];
			final int alpha1 = bitCountTable[ (~mask1) & mask2];
			final int dimSum = scaleColorWithAlpha((color1 >>> 24) * alpha >> 4, color1) + scaleColorWithAlpha((color2 >>> 24) * alpha1 >> 4, color2);

			final int result = clipSum + dimSum;

			// At 16 covered samples, (16 << 4) & 0xFF wraps to 0, which ratioTable reads as a
			// denominator of 256.
			final int count = ( (alpha + alpha1 + common << 4) & 0xFF );
			final int a = ( result >> 16 ) & 0xFF00;
			final int r = ( result >> 8  ) & 0xFF00;
			final int g = ( result >> 0  ) & 0xFF00;
			final int b = ( result << 8  ) & 0xFF00;

			// Each lookup divides a channel byte in bits 8-15 by the summed alpha in the low byte,
			// undoing the premultiplication. Alpha itself is divided by the sample count.
			return  (ratioTable[ ( a | count ) ] << 24) |
					(ratioTable[ ( r | (result >>> 24) )] << 16) |
					(ratioTable[ ( g | (result >>> 24) )] << 8) |
					(ratioTable[ ( b | (result >>> 24) )] << 0);
		}
		else
			return blendColors( color1, mask1, color2, mask2 );
	}

	/** Blends two colors with equal weight scaled by their coverage counts. */
	public static final int blendColors(final int color1, final int mask1, final int color2, final int mask2)
	{
		// Returns color1 unchanged when the colors match or both are fully opaque.
		if (color1 != color2)
		{
			if ( (color1 >> 24) != -1 || (color2 >> 24) != -1 )
			{
				final int count1 = bitCountTable[mask1];
				final int count2 = bitCountTable[mask2];
				final int alpha = (count1 * (color1 >>> 24) + count2 * (color2 >>> 24)) >> 4;
				// (count1 + count2) << 4 wraps to 0 at 16 samples, which ratioTable reads as 256.
				final int ratio = ratioTable[(alpha << 8) | (((count1 + count2) << 4) & 0xFF)];
				final int weight = ratioTable[(count1 * (color1 >>> 24) << 4) & 0xFF00 | alpha];
				return lerpColor(weight, color1, color2) & 0x00FFFFFF | (ratio << 24);
			}
		}

		return color1;
	}

	/** Scales a packed ARGB color by a factor using dual-channel multiply. */
	public static final int scaleColor(final int factor, final int color)
	{
		// Channels are multiplied two lanes at a time, so factor must stay within 0..256 for a
		// lane product to fit its 16 bits. A factor of 256 leaves the color unchanged.
		return (( (color & 0x00FF00FF) * factor) >> 8 & 0x00FF00FF) | ((( (color >> 8) & 0x00FF00FF) * factor) & 0xFF00FF00 );
	}

	/** Scales the RGB channels of a packed ARGB color by an alpha factor. */
	public static final int scaleColorWithAlpha(final int factor, final int color)
	{
		// The result's alpha is factor itself, so factor must be 0..255, and RGB come out
		// premultiplied by it.
		return  ( ( ((color & 0x00FF00FF) * factor) & 0xFF00FF00 ) | ( ((color & 0x0000FF00) * factor) & 0x00FF0000 ) ) >>> 8 | (factor << 24);
	}

	/** Component-wise multiplies two packed ARGB colors without alpha scaling. */
	public static final int multiplyColors(final int color1, final int color2)
	{
		return ( ( (color1 >> 16) & 0xFF ) * ( (color2 >> 8) & 0xFF00 ) ) & 0xFF0000  | ( (((color1 & 0xFF00) * ( color2 & 0xFF00 ) ) >> 16 ) & 0x00FF00) |
		( ( (color1 & 0x000000FF) * (color2 & 0x000000FF ) ) >> 8 );
	}

	/** Linearly interpolates between two packed ARGB colors. */
	public static final int lerpColor(final int factor, final int color1, final int color2)
	{
		// factor runs 0..256, where 0 returns color2 and 256 returns color1.
		return lerpHigh(factor, color1, color2) | lerpLow(factor, color1, color2);
	}

	/** Interpolates the alpha and green channels of two packed ARGB colors. */
	public static final int lerpHigh(final int factor, final int color1, final int color2)
	{
		return ( ( ( (color1 >> 8) & 0x00FF00FF ) - ( (color2 >> 8) & 0x00FF00FF ) ) * factor ) + color2 & 0xFF00FF00;
	}

	/** Interpolates the red and blue channels of two packed ARGB colors. */
	public static final int lerpLow(final int factor, final int color1, final int color2)
	{
		return  ( ( ( (color1 & 0x00FF00FF) - (color2 & 0x00FF00FF) ) * factor ) >> 8 ) + color2 & 0x00FF00FF;
	}

	/** Returns the magnitude (length) of a 3D vector. */
	public static final float length(final float x, final float y, final float z)
	{
		return (float)Math.sqrt(x*x + y*y + z*z);
	}

	/** Returns the inverse of the vector's length. */
	public static final float inverseLength(final float x, final float y, final float z)
	{
		final float mag = length(x, y, z);
		if (mag != 0)
			return 1 / mag;
		else
			return 0f;
	}

	/** Transforms a point by the matrix's 3x4 part and stores the result in elements 12 to 14. */
	public static final void transformPoint(final float x, final float y, final float z, final float[] mat, final boolean doTranslation)
	{
		// Writes into mat[12..14], so those elements cannot hold anything the caller still needs.
		mat[12] = x * mat[0] + y * mat[1] + z * mat[2] + (doTranslation ? mat[3] : 0);
		mat[13] = x * mat[4] + y * mat[5] + z * mat[6] + (doTranslation ? mat[7] : 0);
		mat[14] = x * mat[8] + y * mat[9] + z * mat[10] + (doTranslation ? mat[11] : 0);
	}

	/** Resets the upper 3x4 part of the given matrix to identity. */
	public static final float[] setIdentity(final float[] mat)
	{
		mat[10] = 1;
		mat[5] = 1;
		mat[0] = 1;
		mat[11] = 0;
		mat[9] = 0;
		mat[8] = 0;
		mat[7] = 0;
		mat[6] = 0;
		mat[4] = 0;
		mat[3] = 0;
		mat[2] = 0;
		mat[1] = 0;

		return mat;
	}

	/** Translates a 4x4 matrix in place by the given offset. */
	public static final float[] translate(final float[] mat, final float offx, final float offy, final float offz)
	{
		mat[3] += offx;
		mat[7] += offy;
		mat[11] += offz;

		return mat;
	}

	/** Multiplies two 4x4 matrices and stores the result in the output array. */
	public static final float[] multiplyMatrices(final float[] mat, final float[] other_mat, final float[] out_mat)
	{
		// Columns 0 and 1 are held in locals, and the rest of out_mat is written only after the
		// last transformPoint, so out_mat may be the same array as mat or other_mat. mat[12..14]
		// are always overwritten as scratch.
		transformPoint(other_mat[3], other_mat[7], other_mat[11], mat, true);
		out_mat[3] = mat[12];
		out_mat[7] = mat[13];
		out_mat[11] = mat[14];

		transformPoint(other_mat[0], other_mat[4], other_mat[8], mat, false);

		final float x = mat[12];
		final float y = mat[13];
		final float z = mat[14];

		transformPoint(other_mat[1], other_mat[5], other_mat[9], mat, false);

		final float nx = mat[12];
		final float ny = mat[13];
		final float nz = mat[14];

		transformPoint(other_mat[2], other_mat[6], other_mat[10], mat, false);

		out_mat[2] = mat[12];
		out_mat[6] = mat[13];
		out_mat[10] = mat[14];

		out_mat[0] = x;
		out_mat[4] = y;
		out_mat[8] = z;

		out_mat[1] = nx;
		out_mat[5] = ny;
		out_mat[9] = nz;
		return out_mat;
	}

	/** Scales a 4x4 matrix in place along each axis. */
	public static final float[] scale(final float[] mat, final float factorx, final float factory, final float factorz)
	{
		mat[0] *= factorx;
		mat[1] *= factorx;
		mat[2] *= factorx;

		mat[4] *= factory;
		mat[5] *= factory;
		mat[6] *= factory;

		mat[8] *= factorz;
		mat[9] *= factorz;
		mat[10] *= factorz;

		return mat;
	}

	/** Converts a float 4x4 matrix to a fixed-point fp struct array for vertex multiplication. */
	public static final int[] toFixedPoint( final float[] mat, final int[] fp_matrix )
	{
		int matMax;
		int maxP2, shiftDown, shiftUp;

		for (int row = 0; row < 3; row++)
		{
			// For each row, the largest magnitude x 32767 picks a shift so the entries use 15
			// bits. A row max of 1.0 gives 32767 with top bit 14, so shiftUp is 1 and the scale is
			// 65535.
			matMax = 0x80000000;

			for (int row_ptr = 0; row_ptr < 3; row_ptr++)
				matMax = max( matMax, signFlip((int)(32767.0f * mat [row_ptr + (row * 4)])) );

			maxP2 = highestBit(matMax);
			shiftDown = clampToZero(maxP2 - 14 - 1);
			shiftUp = clampToZero(-(maxP2 - 14 - 1));
			fp_matrix[12 + row] = (shiftDown << 8) | shiftUp;

			for (int row_ptr = 0; row_ptr < 3; row_ptr++)
				fp_matrix[row_ptr + (row * 4)] = (int)(((1 << (15 + shiftUp - shiftDown)) - 1) * mat[row_ptr + (row * 4)]);

			// Translation keeps the fixed 32767 scale whatever the row shift.
			fp_matrix[3 + (row * 4)] = (int)(32767.0f * mat[3 + (row * 4)]);
		}

		return fp_matrix;
	}

	/** Inverts a 4x4 matrix in place using the cofactor method. */
	public static final float[] invert(final float[] mat)
	{
		final float m0 = mat[0], m1 = mat[1], m2 = mat[2];
		final float m4 = mat[4], m5 = mat[5], m6 = mat[6];
		final float m8 = mat[8], m9 = mat[9], m10= mat[10];

		final float det = m0*(m5*m10 - m6*m9) + m1*(m6*m8 - m4*m10) + m2*(m4*m9 - m5*m8);

		// A singular matrix becomes identity, translation included.
		if (det == 0)
		{
			setIdentity(mat);
		}
		else
		{
			final float inv = 1f / det;

			mat[0] = (m5*m10 - m6*m9) * inv;  mat[4] = (m6*m8 - m4*m10) * inv;  mat[8] = (m4*m9 - m5*m8) * inv;
			mat[1] = (m2*m9 - m1*m10) * inv;  mat[5] = (m0*m10 - m2*m8) * inv;  mat[9] = (m1*m8 - m0*m9) * inv;
			mat[2] = (m1*m6 - m2*m5) * inv;   mat[6] = (m2*m4 - m0*m6) * inv;    mat[10] = (m0*m5 - m1*m4) * inv;

			final float tx = mat[3], ty = mat[7], tz = mat[11];
			mat[3]  = -(mat[0]*tx + mat[1]*ty + mat[2]*tz);
			mat[7]  = -(mat[4]*tx + mat[5]*ty + mat[6]*tz);
			mat[11] = -(mat[8]*tx + mat[9]*ty + mat[10]*tz);
		}

		return mat;
	}

	/** Transposes a 4x4 matrix in place by swapping off-diagonal elements. */
	public static final float[] transpose(final float[] mat)
	{
		float temp;
		temp = mat[1];  mat[1] = mat[4];  mat[4] = temp;
		temp = mat[2];  mat[2] = mat[8];  mat[8] = temp;
		temp = mat[3];  mat[3] = mat[12];  mat[12] = temp;
		temp = mat[6];  mat[6] = mat[9];  mat[9] = temp;
		temp = mat[7];  mat[7] = mat[13];  mat[13] = temp;
		temp = mat[11]; mat[11] = mat[14]; mat[14] = temp;

		return mat;
	}

	/** Resets the bottom row of a 4x4 matrix to (0, 0, 0, 1). */
	public static final float[] clearTranslation(float[] mat)
	{
		mat[14] = 0;
		mat[13] = 0;
		mat[12] = 0;
		mat[15] = 1;

		return mat;
	}

	/** Rotates a 4x4 matrix in place around an arbitrary axis through an origin point. */
	public static final void rotateAxis(final float[] mat, final float ox, final float oy, final float oz, final float vx, final float vy, final float vz, final float rotation_rad)
	{
		final float matx = mat[3], maty = mat[7], matz = mat[11];

		final float cos_theta = (float)Math.cos(rotation_rad);
		final float vxf = vx, vyf = vy, vzf = vz;
		final float one_minus_cos = 1 - cos_theta;
		final float sin_theta = (float)Math.sin(rotation_rad);

		final float v10 = vxf*vyf*one_minus_cos - sin_theta*vzf, v11 = vxf*vzf*one_minus_cos + sin_theta*vyf;
		final float v20 = vxf*vyf*one_minus_cos + sin_theta*vzf, v21 = vyf*vzf*one_minus_cos - sin_theta*vxf;
		final float v30 = vxf*vzf*one_minus_cos - sin_theta*vyf, v31 = vyf*vzf*one_minus_cos + sin_theta*vxf;

		// These terms match the axis-angle rotation matrix only for a unit-length axis.
		final float v00 = 1 + (vxf*vxf - 1) * one_minus_cos;
		final float v01 = 1 + (vyf*vyf - 1) * one_minus_cos;
		final float v02 = 1 + (vzf*vzf - 1) * one_minus_cos;

		final float x = matx - ox, y = maty - oy, z = matz - oz;
		mat[3] = (v00 * x + v10 * y + v11 * z + ox);
		mat[7] = (v20 * x + v01 * y + v21 * z + oy);
		mat[11]= (v30 * x + v31 * y + v02 * z + oz);

		final float mx = mat[0], my = mat[4], mz = mat[8];
		mat[0] = (v00 * mx + v10 * my + v11 * mz);
		mat[4] = (v20 * mx + v01 * my + v21 * mz);
		mat[8] = (v30 * mx + v31 * my + v02 * mz);

		final float ux = mat[1], uy = mat[5], uz = mat[9];

		mat[1] = (v00 * ux + v10 * uy + v11 * uz);
		mat[5] = (v20 * ux + v01 * uy + v21 * uz);
		mat[9] = (v30 * ux + v31 * uy + v02 * uz);

		final float rx = mat[2], ry = mat[6], rz = mat[10];

		mat[2] = (v00 * rx + v10 * ry + v11 * rz);
		mat[6] = (v20 * rx + v01 * ry + v21 * rz);
		mat[10]= (v30 * rx + v31 * ry + v02 * rz);
	}

	/** Spherically interpolates between two axis-angle rotations and produces an axis-angle result. */
	public static final void slerp(final float t, final float[] mat0, final int mat0Offset, final float[] mat1, final int mat1Offset, final float[] out_angles)
	{
		final float ox = mat0[mat0Offset],    oy = mat0[mat0Offset + 1],  oz = mat0[mat0Offset + 2];
		final float ox1 = mat1[mat1Offset],   oy1 = mat1[mat1Offset + 1], oz1 = mat1[mat1Offset + 2];

		float inv_len = inverseLength(ox, oy, oz);
		// For a zero axis, scale stays finite and the quaternion's vector part is zero.
		if (inv_len == 0)
			inv_len = 1;

		final float scale = inv_len * (float)Math.sin(mat0[mat0Offset + 3] / 2);
		final float x = ox * scale;
		final float y = oy * scale;
		final float z = oz * scale;
		final float w = (float)Math.cos(mat0[mat0Offset + 3] / 2);

		float inv_len1 = inverseLength(ox1, oy1, oz1);
		if (inv_len1 == 0)
			inv_len1 = 1;

		final float scale1 = inv_len1 * (float)Math.sin(mat1[mat1Offset + 3] / 2);
		float x1 = ox1 * scale1;
		float y1 = oy1 * scale1;
		float z1 = oz1 * scale1;
		float w1 = (float)Math.cos(mat1[mat1Offset + 3] / 2);

		float cosht = x * x1 + y * y1 + z * z1 + w * w1;

		float alpha;
		float beta = t;
		// Negating one quaternion makes the interpolation take the shorter arc.
		if (cosht < 0)
		{
			cosht = -cosht;
			x1 *= -1; y1 *= -1; z1 *= -1; w1 *= -1;
		}

		alpha = 1 - t;

		// Near cosht = 1, sin(omega) approaches 0, so the linear weights are kept.
		if (cosht < 0.99999f)
		{
			double omega = Math.acos(cosht);
			double inv_sin_omega = 1/Math.sin(omega);
			alpha = (float)(Math.sin(alpha*omega)*inv_sin_omega);
			beta = (float)(Math.sin(beta*omega)*inv_sin_omega);
		}

		float x2 = x * alpha + x1 * beta;
		float y2 = y * alpha + y1 * beta;
		float z2 = z * alpha + z1 * beta;
		float w2 = w * alpha + w1 * beta;

		out_angles[3] = (float)(2*Math.acos(w2));

		// A near-zero angle leaves no usable axis, so (0, 0, 1) is written.
		if (Math.abs(out_angles[3]) < 0.00001f)
		{
			out_angles[0] = out_angles[1] = 0;
			out_angles[2] = 1;
		}
		else
		{
			float s2 = 1/(float)Math.sin((double)out_angles[3]/2);
			inv_len = s2 * inverseLength(x2*s2, y2*s2, z2*s2);
			out_angles[0] = x2 * inv_len;
			out_angles[1] = y2 * inv_len;
			out_angles[2] = z2 * inv_len;
		}
	}

	/** Converts a 4x4 rotation matrix into a normalized axis-angle representation. */
	public static final float[] matrixToAxisAngle(float[] mat, float[] output)
	{
		// Clamping keeps acos defined when rounding pushes the trace term past +-1.
		double angle = Math.acos(Math.min(1, Math.max(-1, (mat[0] + mat[5] + mat[10] - 1) / 2)));

		output[3] = (float)angle;

		if (Math.abs(angle) < 0.000001)
		{
			output[3] = 0;
			output[1] = output[0] = 0;
			output[2] = 1;
		}
		else
		{
			float scale = (float)(1.0f / (2 * Math.sin(angle)));
			output[0] = (mat[9] - mat[6]) * scale;
			output[1] = (mat[2] - mat[8]) * scale;
			output[2] = (mat[4] - mat[1]) * scale;

			scale = inverseLength(output[0], output[1], output[2]);
			output[0] *= scale;
			output[1] *= scale;
			output[2] *= scale;
		}

		return output;
	}

	/** Tests whether two 2D line segments intersect using a parametric line intersection algorithm. */
	public static boolean segmentsIntersect(float x1_start, float y1_start, float x1_end, float y1_end, float x2_start, float y2_start, float x2_end, float y2_end)
	{
		final float c = ((x1_end - x1_start)*(y2_end - y2_start) - (y1_end - y1_start)*(x2_end - x2_start));

		// Parallel and collinear segments report no intersection.
		if (c == 0)
			return false;

		final float invC = 1f / c;

		final float u = ((y1_start - y2_start)*(x2_end - x2_start) - (x1_start - x2_start)*(y2_end - y2_start)) * invC;

		// Endpoints count, so u or v of exactly 0 or 1 passes.
		if (u > 1 || u < 0)
			return false;

		final float v = ((y1_start - y2_start)*(x1_end - x1_start) - (x1_start - x2_start)*(y1_end - y1_start)) * invC;

		if (v > 1 || v < 0)
			return false;

		return true;
	}

	/** Placeholder that always returns zero. */
	public static int dummyCheck(Vertex3D_fp _start, Point3D_fp _end)
	{
		return 0;
	}

	/**
	 * Multiplies an integer by a packed float (mantissa with a 6-bit exponent
	 * in the low bits) and returns an integer.
	 */
	public static final int fixedMultiply(final int n1, final int n2)
	{
		// The partial products below give about n1 x n2 / 2^31, so exponents under 31 pre-shift n1
		// left and larger ones shift the result right. With n2 = 1.0 the result is about n1.
		final int shifter = (n2 & 63) - 31;
		if (shifter < 0)
		{
			final int fpstruct = (n1 << (-shifter));
			return ( (n2 & 0xFFFF) * (fpstruct >> 15) >> 16) +
				( (n2 >> 16) * (fpstruct & 0x7FFF) >> 15 )+
				( (n2 >> 16) * (fpstruct >> 15) );
		}
		else
		{
			return (( (n2 & 0xFFFF) * (n1 >> 15) >> 16) +
				( (n2 >> 16) * (n1 & 0x7FFF) >> 15 )+
				( (n2 >> 16) * (n1 >> 15) )) >> (shifter);
		}
	}

	/** Computes the reciprocal of a positive integer as a packed float using one Newton step. */
	public static final int floatFromInt(final int n1)
	{
		// The exponent is 16 plus the index of n1's top bit, and the shift puts that bit at bit
		// 30, so n1 = 32768 gives exponent 31. A negative n1 would make n1 >> 16 a negative table
		// index.
		final int maxp2 = (n1 >> 16 != 0) ? (32 + log2Table[n1 >> 16]) : (16 + log2Table[n1]);
		final int shifted = n1 << (46-maxp2);
		// shifted >> 15 always falls in 32768..65535, the upper branch of inverseTable.
		final char dinv = inverseTable[shifted >> 15];
		final int diff = Integer.MAX_VALUE - (( (shifted & 0xFFFF) * dinv >>> 16) + ( (shifted >> 16) * dinv ));
		return ( (((diff & 0x7FFF) * dinv) >> 15) + ((diff >> 15) * dinv) ) & (~63) | maxp2;
	}

	/** Adds two packed floats. */
	public static final int fixedAdd(final int n1, final int n2)
	{
		// A packed float is worth bits / 2^(bits & 63), so 1.0 is (1 << 30) | 30, and 1.0 + 1.0
		// yields (1 << 30) | 29, which is 2.0.
		final int data = fixedPairTable[(n1 & 63) | (( (n2 & 63) << 6 ))];
		final int sum = (n1 >> (data >> 6 & 63)) + (n2 >> (data & 63));
		final int val = (sum >> 31) ^ sum;
		// The top bit is at bit 29 after the headroom shift, so one left shift restores bit 30 and
		// the shared exponent applies.
		if ((val >> 29) == 1)
			return ( (sum << 1) & (~63) ) | (data >> 12);
		else
		{
			final int v_p2 = (val >> 16) != 0 ? ( 32 - 16 - 2 - (log2Table[val >> 16]) ) : (32 - 2 - (log2Table[val ]));
			final int data1 = (data >> 12) + v_p2;
			// Exponents past 63 cannot be stored, so the shift is limited and the exponent
			// saturates at 63.
			return (data1 <= 64) ?
					( (sum << v_p2) & (~63) ) | (data1 - 1) :
					( (sum << (64 - (data >> 12))) & (~63) ) | 63;
		}
	}

	/** Subtracts one packed float from another. */
	public static final int fixedSubtract(final int n1, final int n2)
	{
		return fixedAdd(n1, negate(n2));
	}

	/** Negates a packed float, keeping its exponent. */
	public static final int negate(final int n)
	{
		return (-n) & (~63) | ((n) & 63);
	}

	/** Compares two packed floats by exponent first, then by their raw bits. */
	public static final boolean lessThan(final int n1, final int n2)
	{
		return (n1 &	 63) < (n2 & 63) ||
		( ((n1 & 63) == (n2 & 63)) && (n1 > n2) );
	}

	/** Converts a packed float to a fixed-point integer with the given number of fraction bits. */
	public static final int shiftToScale(final int n1, final int scale)
	{
		// Java uses only the low five bits of a shift count, so the exponent minus scale must stay
		// within 0 to 31.
		return (n1 >> ((n1 & 63) - scale));
	}

	/** Scales a packed float by a signed 32-bit integer. */
	public static final int scaleByInt(final int n1, final int n2)
	{
		if (n2 != 0)
		{
			final int abs2 = (n2 >> 31 ^ n2) - (n2 >> 31);
			// |n2| indexes log2Table, so it must be below 65536.
			final int shiftby = 1 + log2Table[abs2];
			// Pre-shifting n1 by the bit length of n2 keeps the product inside 32 bits, and the
			// exponent drops by the same amount.
			final int val = (n1 >> shiftby) * n2;
			return val < (1 << 30) && val >= -(1 << 30) ?
					( (val << 1) & (~63) ) | ((n1 & 63) - shiftby + 1) :
					(val & (~63)) | ((n1 & 63) - shiftby );
		}
		return 0;
	}

	/** Multiplies two packed floats. */
	public static final int fixedMul(int n1, int n2)
	{
		final int frac = ((n1>>11) * (n2>>21) + ( ((n1>>11) * ((n2 >> 11) & 0x3FF)) >> 10 ) );
		// shiftAdjust, indexed by the top three bits, gives the left shift of 0 to 2 that moves
		// the leading significant bit back up. For 1.0 x 1.0, frac is 2^28, the shift is 2 and the
		// result is (1 << 30) | 30.
		final byte shiftby = shiftAdjust[frac >>> 29];
		return (frac << shiftby) & (~63) | (((n1 & 63) + (n2 & 63) - 32) + shiftby);
	}

	/** Multiplies a packed float by an integer and renormalizes the result. */
	public static final int reciprocalScale(int recip, int fpval)
	{
		final int val = (recip >> 15) * fpval;
		final int a = val >> 31 ^ (val >> 15);
		final int b = 15-log2Table[a];
		final int exptproduct = (recip & 63) + b;
		// Once the exponent reaches 64, the low six bits are forced to 63.
		return (val << b) & (~63) | ((-(exptproduct >> 6)) & 63) | exptproduct;
	}

	/** Divides two packed floats. */
	public static final int fixedDivide(int n1, int n2)
	{
		// If n2 >> 15 is 0, the integer division throws ArithmeticException.
		return (n1 / (n2 >> 15)) << 15 | ((n1 & 63) + 30 - (n2 & 63));
	}

	/** Performs exponent-aligned addition on two packed floats. */
	public static final int addAligned(int n1, int n2)
	{
		final int n1exp = n1 & 63;
		final int n2exp = n2 & 63;
		final int exp_adj;

		if (n1exp > n2exp)
		{
			// A gap above 31 cannot be shifted, since Java takes shift counts mod 32, so the
			// operand with the smaller exponent is returned alone.
			if (n1exp > n2exp + 31)
				return n2;

			n2 += n1 >> (n1exp-n2exp);
			// n2 >>> 30 is 0 to 3, so only the first four shiftAdjust entries apply here.
			final byte shiftby = shiftAdjust[(n2 >>> 30)];
			exp_adj = ( n2 >>> 1) << shiftby;
			return exp_adj & (~63) | (n2exp + shiftby) - 1;
		}

		if (n2exp > n1exp + 31)
			return n1;

		n1 += n2 >> (n2exp-n1exp);
		final byte shiftby = shiftAdjust[(n1 >>> 30)];
		exp_adj = ( n1 >>> 1) << shiftby;
		return exp_adj & (~63) | (n1exp + shiftby) - 1;
	}

	/** Converts a standard float to a packed float. */
	public static final int floatToFixed(float f)
	{
		// Zero has no leading one, so it gets a zero mantissa and the largest exponent, 63.
		if (f == 0)
			return 63;

		int mantissa = Float.floatToIntBits(f);
		// 157 is the float bias 127 plus 30, because the 24-bit mantissa moves up to bit 30. 1.0f
		// gives (1 << 30) | 30, the same packing intToFixed(32768) produces.
		final int exponent = 157 - (mantissa >> 23);
		return ((((mantissa & 0x007FFFFF) | 0x00800000) << 7) ^
					(((mantissa >> 31) << 6)) ) |
					exponent;
	}

	/** Converts a packed float to a 17.15 fixed-point integer. */
	public static final int fixedToInt(int n)
	{
		// Exponents above 46 would need a shift past 31, which Java reduces mod 32, so such values
		// return 0.
		if ((n & 63) <= 46)
			return n >> ((n & 63) - 15);
		else
			return 0;
	}

	/** Converts a 17.15 fixed-point integer to a packed float. */
	public static final int intToFixed(int n)
	{
		// Negatives are folded with ~ so the shift counts magnitude bits and the top bit ends at
		// bit 30. Zero gets shift 31 and exponent 46.
		final int n2 = (n >> 31) ^ n;
		int scaler;
		if ((n2 >> 16) != 0)
			scaler = 14 - log2Table[n2 >> 16];
		else
			scaler = 30 - log2Table[n2];
		return ((n << scaler)) & (~63) |
				(scaler+15);
	}

	/** Converts a packed float to a standard float. */
	public static final float fixedToFloat(final int fp)
	{
		return (float)(fp / (Math.pow(2, (fp) & 63)));
	}
}
