/*
 * Formats a length as text for NumberFormat callers. Values whose inch count, rounded to a tenth,
 * reaches the threshold (12 by default) are written as whole feet and inches, and smaller ones as
 * decimal inches with a suffix.
 */
package wobs.scene3d.player;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class ImperialFormat extends NumberFormat
{

	private StringBuffer output;
	private final double threshold;
	private final int precision = 1;

	public ImperialFormat(double threshold)
	{
		output = new StringBuffer();
		this.threshold = threshold;
	}

	public ImperialFormat()
	{
		this(12D);
	}

	private String feetAndInches(double m)
	{
		// Rounds to whole inches before splitting: 0.5 gives 19.685, which rounds to 20, so 1 foot
		// and 8 inches.
		int totalInches = (int)Math.round(m * 39.370078700000001D);
		int feet = totalInches / 12;
		int inches = totalInches % 12;
		return (new StringBuffer()).append(feet).append("").append(inches).append("").toString();
	}

	private double roundInches(double m)
	{
		double totalInches = m * 39.370078700000001D;
		double temp = Math.pow(10D, precision);
		return (double)Math.round(totalInches * temp) / temp;
	}

	private String formatInches(double m)
	{
		return (new StringBuffer()).append(roundInches(m)).append(xorChars("")).toString();
	}

	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos)
	{
		output.setLength(0);
		// The test uses the tenth-rounded inches, so 11.96 inches becomes 12.0 and goes to
		// feetAndInches, which rounds it to 12 whole inches and gives 1 foot 0 inches.
		if(roundInches(number) >= threshold)
			output.append(String.valueOf(feetAndInches(number)));
		else
			output.append(String.valueOf(formatInches(number)));
		// With a null buffer the reused output buffer itself is returned, and the next format call
		// clears it.
		return toAppendTo == null ? output : toAppendTo.append(output);
	}

	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos)
	{
		return null;
	}

	public Number parse(String source, ParsePosition parsePosition)
	{
		return null;
	}

	// XORs each character with a repeating five-value key
	private static String xorChars(String source)
	{
		char chars[] = source.toCharArray();
		int length = chars.length;
		for(int i = 0; i < length; i++)
		{
			int key;
			switch(i % 5)
			{
				case 0:
					key = 8;
					break;

				case 1:
					key = 91;
					break;

				case 2:
					key = 86;
					break;

				case 3:
					key = 125;
					break;

				default:
					key = 2;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}

		return new String(chars);
	}
}
