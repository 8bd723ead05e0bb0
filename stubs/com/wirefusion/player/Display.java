// Stand-in for the host player's display: a panel that holds the objects as lightweight children,
// runs their frames into an offscreen image and shows it. What the host would show is printed.
package com.wirefusion.player;

import java.awt.Container;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.net.URL;

public class Display extends Panel {

	private final Core core;
	private MenuItem popupMenuItem;
	private BufferedImage offscreen;

	public Display(Core core) {
		this.core = core;
		setLayout(null);
		if (!GraphicsEnvironment.isHeadless()) {
			PopupMenu menu = new PopupMenu();
			popupMenuItem = new MenuItem("Player");
			menu.add(popupMenuItem);
			add(menu);
		}
	}

	public void add(final Wob wob, int width, int height) {
		wob.core = core;
		setSize(width, height);
		wob.setBounds(0, 0, width, height);
		add(wob);
		wob.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (wob.sysEvents[1]) wob._handleSysEv(new Event(wob, 1, null));
			}
		});
	}

	/** One frame: sys event 0, then prepareForSceneRender, then paint where a repaint was asked. */
	public void frame() {
		for (int i = 0; i < getComponentCount(); i++) {
			Wob wob = (Wob) getComponent(i);
			if (wob.sysEvents[0]) wob._handleSysEv(new Event(wob, 0, null));
			wob.prepareForSceneRender();
			if (wob.repaintRequested) {
				wob.repaintRequested = false;
				if (offscreen == null || offscreen.getWidth() != getWidth() || offscreen.getHeight() != getHeight())
					offscreen = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_RGB);
				Graphics g = offscreen.createGraphics();
				g.translate(wob.getX(), wob.getY());
				wob.paint(new WfGraphics(g, offscreen));
				g.dispose();
				super.repaint();
			}
		}
	}

	/** The presentation stops: sys event 2 to every object that enabled it. */
	public void stop() {
		for (int i = 0; i < getComponentCount(); i++) {
			Wob wob = (Wob) getComponent(i);
			if (wob.sysEvents[2]) wob._handleSysEv(new Event(wob, 2, null));
		}
	}

	public BufferedImage getFrameImage() {
		return offscreen;
	}

	public void paint(Graphics g) {
		if (offscreen != null) g.drawImage(offscreen, 0, 0, null);
	}

	public void update(Graphics g) {
		paint(g);
	}

	public MenuItem getPopupMenu() {
		return popupMenuItem;
	}

	public void showStatus(String text) {
		System.out.println("status: " + text);
	}

	public void showDocument(URL url, String target) {
		System.out.println("document: " + url + " " + target);
	}

	public Container getAwtContainer() {
		return getParent() != null ? getParent() : this;
	}
}
