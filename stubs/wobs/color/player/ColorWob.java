// Stand-in for the host's colour object: holds an RGB value that it sends through its outports.
package wobs.color.player;

import com.wirefusion.player.Wob;

public class ColorWob extends Wob {

	private final int value;

	public ColorWob(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
