// Stand-in for the host's number object: holds a number that it sends through its outports.
package wobs.number.player;

import com.wirefusion.player.Wob;

public class NumberWob extends Wob {

	private final double value;

	public NumberWob(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
