// Stand-in for the host player's graphics: a Graphics on an offscreen image that also draws WfImages.
package com.wirefusion.player;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.DebugGraphics;

public class WfGraphics extends DebugGraphics {

	private final Image image;

	public WfGraphics(Graphics graphics, Image image) {
		super(graphics);
		this.image = image;
	}

	public void drawWfImage(WfImage wfImage, int x, int y) {
		BufferedImage buffer = new BufferedImage(wfImage.getWidth(), wfImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		buffer.setRGB(0, 0, wfImage.getWidth(), wfImage.getHeight(), wfImage.getPixels(), 0, wfImage.getWidth());
		drawImage(buffer, x, y, null);
	}

	public Image _getImage() {
		return image;
	}
}
