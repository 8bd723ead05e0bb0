// Stand-in for the host player's object base class: a plain AWT component that the display
// holds, with the called members of the host's object API.
package com.wirefusion.player;

import java.awt.Component;
import java.awt.Event;
import java.awt.Rectangle;

import wobs.scene.player.SceneWob;

public class Wob extends Component {

	Core core;
	final boolean[] sysEvents = new boolean[3];
	boolean repaintRequested;
	private final java.util.Vector children = new java.util.Vector();

	public Core getCore() {
		return core;
	}

	public void _enableSysEv(int id) {
		sysEvents[id] = true;
	}

	public void _handleSysEv(Event ev) {
	}

	public void prepareForSceneRender() {
	}

	public void repaint() {
		repaintRequested = true;
	}

	public void sendPulse(int outport) {
		System.out.println("outport " + outport);
	}

	public void processInportEvent(Wob source, int inport) {
	}

	public void addInteractiveSceneChild(SceneWob child) {
		children.addElement(child);
	}

	public void removeChild(Wob child) {
		children.removeElement(child);
	}

	public SceneWob _getRealScene() {
		return new SceneWob(core.getDisplay().getWidth(), core.getDisplay().getHeight());
	}

	public Rectangle _getVisibleTargetAreaInRealScene() {
		return getBounds();
	}
}
