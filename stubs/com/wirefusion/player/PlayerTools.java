// Stand-in for the host player's helpers.
package com.wirefusion.player;

public class PlayerTools {

	public static double cutDecimals(double value, int decimals) {
		double scale = Math.pow(10, decimals);
		return Math.round(value * scale) / scale;
	}
}
