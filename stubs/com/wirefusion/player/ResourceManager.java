// Stand-in for the host player's resource manager: the files of the resource folder.
package com.wirefusion.player;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.net.URLConnection;

import javax.imageio.ImageIO;

public class ResourceManager {

	private final Core core;

	ResourceManager(Core core) {
		this.core = core;
	}

	public URLConnection getResource(String name) throws java.io.IOException {
		return new URL(core.getResourceFolderUrl(), name).openConnection();
	}

	public WfImage getWFImage(String name) {
		try {
			BufferedImage image = ImageIO.read(new URL(core.getResourceFolderUrl(), name));
			int w = image.getWidth(), h = image.getHeight();
			return new WfImage(image.getRGB(0, 0, w, h, null, 0, w), w, h, core, 0);
		} catch (Exception e) {
			return null;
		}
	}
}
