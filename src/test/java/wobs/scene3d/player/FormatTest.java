/*
 * Checks the measuring label's MetricFormat and ImperialFormat output: metric numbers use a
 * decimal comma, and imperial numbers use a point.
 */
package wobs.scene3d.player;

import static org.junit.Assert.*;

import java.text.NumberFormat;

import org.junit.Test;

/** The measuring label's number formats: rounding and unit thresholds (the unit suffixes are hidden and empty). */
public class FormatTest {

	private static void check(NumberFormat format, double[] metres, String[] expected) {
		for (int i = 0; i < metres.length; i++)
			assertEquals(expected[i], format.format(metres[i], null, null).toString());
	}

	@Test
	public void metricShowsMetresFromOneMetreAndCentimetresOrMillimetresBelow() {
		double[] metres = {12.345, 0.9996, 0.994, 0.0042};
		// 0.994 m is below one metre, giving 99,4 centimetres with true and 994,0 millimetres with
		// false; 0.9996 rounds up to 1,0 metre.
		check(new MetricFormat(true), metres, new String[] {"12,3", "1,0", "99,4", "0,4"});
		check(new MetricFormat(false), metres, new String[] {"12,3", "1,0", "994,0", "4,2"});
		check(new MetricFormat(1, 100, 10), new double[] {0.05, 0.0042}, new String[] {"5,0", "4,2"});
	}

	@Test
	public void imperialShowsInchesBelowAFootThenFeetAndWholeInches() {
		double[] metres = {0.1, 0.3035, 0.3047, 1.0, 2.0};
		// 2 m is 78.74 inches, or 6 feet 7 inches after rounding, printed as 67 because the
		// suffixes are empty; 0.3047 m rounds to 12 inches and shows as 1 foot 0.
		check(new ImperialFormat(), metres, new String[] {"3.9", "11.9", "10", "33", "67"});
		check(new ImperialFormat(100), new double[] {1.0}, new String[] {"39.4"});
	}
}
