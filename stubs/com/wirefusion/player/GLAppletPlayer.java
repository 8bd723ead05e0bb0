// Stand-in for the host player's hardware applet display: compiles and hands on like GLPlayer.
package com.wirefusion.player;

public class GLAppletPlayer extends GLPlayer {

	public GLAppletPlayer(Core core) {
		super(core);
	}
}
