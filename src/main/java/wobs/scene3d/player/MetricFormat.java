/*
 * Formats a length as metres, centimetres or millimetres, each rounded to digits decimals, with a
 * unit suffix and a comma as the decimal separator.
 */
package wobs.scene3d.player;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class MetricFormat extends NumberFormat
{

	private StringBuffer output;
	private final double firstLimit;
	private final double secondLimit;
	int digits;

	public MetricFormat(int digits, double cmLimit, double mmLimit)
	{
		output = new StringBuffer();
		this.digits = digits;
		firstLimit = cmLimit;
		secondLimit = mmLimit;
	}

	public MetricFormat(boolean cmOnly)
	{
		// The boolean only sets the millimetre limit to 0 or 1000; both cases use one decimal and
		// a 100 centimetre limit.
		this(1, 100D, cmOnly ? 0 : 1000);
	}

	private double roundTo(double m, int decimals)
	{
		double temp = Math.pow(10D, decimals);
		return (double)Math.round(m * temp) / temp;
	}

	private String toText(double m)
	{
		String text = null;
		// Picks the first unit whose rounded figure reaches its limit. 1.5 gives 150.0 cm, which
		// is at least 100, so it prints 1.5 metres. 0.25 gives 25.0 cm and then 250.0 mm: with a
		// limit of 0 that meets the limit and prints centimetres, but below 1000 it prints
		// millimetres.
		if(roundTo(m * 100D, digits) >= firstLimit)
			text = (new StringBuffer()).append(roundTo(m, digits)).append(xorChars("")).toString();
		else
		if(roundTo(m * 1000D, digits) >= secondLimit)
			text = (new StringBuffer()).append(roundTo(m * 100D, digits)).append(xorChars("")).toString();
		else
			text = (new StringBuffer()).append(roundTo(m * 1000D, digits)).append(xorChars("")).toString();
		// The number's text always uses a point, so it is swapped here for a comma.
		return text.replace('.', ',');
	}

	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos)
	{
		output.setLength(0);
		output.append(toText(number));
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
					key = 71;
					break;

				case 1:
					key = 5;
					break;

				case 2:
					key = 3;
					break;

				case 3:
					key = 117;
					break;

				default:
					key = 18;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}

		return new String(chars);
	}
}
