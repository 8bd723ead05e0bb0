// Stand-in for the host player's hardware display: compiles and hands the frame on to the panel.
package com.wirefusion.player;

import java.awt.Image;
import java.awt.Rectangle;

public class GLPlayer extends Display {

	public GLPlayer(Core core) {
		super(core);
	}

	public void updateGLRenderer(Object renderer, Image image, Rectangle area) {
		super.repaint();
	}
}
