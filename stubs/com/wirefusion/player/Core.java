// Stand-in for the host player's core object: resource folder, player time, display, resources.
// The licence answers are fixed: no tryout, licence type 0.
package com.wirefusion.player;

import java.net.URL;

public class Core {

	private final URL resourceFolder;
	private final long startTime = System.currentTimeMillis();
	private final Display display = new Display(this);
	private final ResourceManager resourceManager = new ResourceManager(this);

	public Core(URL resourceFolder) {
		this.resourceFolder = resourceFolder;
	}

	public URL getResourceFolderUrl() {
		return resourceFolder;
	}

	public long getPlayerTime() {
		return System.currentTimeMillis() - startTime;
	}

	public Display getDisplay() {
		return display;
	}

	public ResourceManager _getResourceManager() {
		return resourceManager;
	}

	public void _displayText(String text, int millis) {
		System.out.println("text: " + text);
	}

	public int[] _getTmpIntArray(int size) {
		return new int[size];
	}

	public final boolean _isTryout() {
		return false;
	}

	public final int _getLicenseType() {
		return 0;
	}
}
