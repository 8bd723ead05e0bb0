// Stand-in for the host player's image: ARGB pixels and their size.
package com.wirefusion.player;

public class WfImage {

	private final int[] pixels;
	private final int width;
	private final int height;

	public WfImage(int[] pixels, int width, int height, Core core, int type) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
	}

	public int[] getPixels() {
		return pixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
