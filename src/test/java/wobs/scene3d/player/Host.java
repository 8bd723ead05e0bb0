/*
 * A test fixture that sets up a player Core rooted at a folder and adds a Scene3DWob to a 640x480
 * display. It configures the wob from command-line style arguments built from the inport and route
 * rows. Tests then drive frames and input, and read back pixels and printed output.
 */
package wobs.scene3d.player;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import com.wirefusion.player.Core;

import example.Start;

/** Does the host's part for the tests: loads a wob on a folder's scene and runs its frames. */
class Host {

	final Core core;
	final Scene3DWob wob;

	Host(File folder, String sceneFile, int[][] inports, int[][] routes) throws Exception {
		this(folder, sceneFile, inports, routes, new Scene3DWob());
	}

	Host(File folder, String sceneFile, int[][] inports, int[][] routes, Scene3DWob wob) throws Exception {
		core = new Core(folder.toURI().toURL());
		this.wob = wob;
		core.getDisplay().add(wob, 640, 480);
		// The arguments are the folder path and the scene file, then one in:a:b:c per inport row
		// and one out:a:b:c per route row, each row giving three ints.
		ArrayList<String> args = new ArrayList<String>(Arrays.asList(folder.getPath(), sceneFile));
		for (int[] entry : inports)
			args.add("in:" + entry[0] + ":" + entry[1] + ":" + entry[2]);
		for (int[] entry : routes)
			args.add("out:" + entry[0] + ":" + entry[1] + ":" + entry[2]);
		// readData receives the bytes Start.settings builds from the arguments, before init runs.
		wob.readData(new DataInputStream(new ByteArrayInputStream(Start.settings(args.toArray(new String[0])))));
		wob.init();
	}

	/** Writes a scene file of that content into the folder. */
	static URL write(File folder, String name, String content) throws Exception {
		File file = new File(folder, name);
		FileWriter out = new FileWriter(file);
		// Wrapping the content in X3D and Scene elements lets Parser find the Scene.
		out.write("<X3D><Scene>" + content + "</Scene></X3D>");
		out.close();
		return file.toURI().toURL();
	}

	/** The example scene, with no inports or routes. */
	static Host example() throws Exception {
		return new Host(new File("examples"), "scene.x3d", new int[0][], new int[0][]);
	}

	X3DScene scene() {
		return Scene3DWob.sceneOf(wob);
	}

	/** Runs frames, and gives what they printed. */
	String frames(int count) {
		return printed(() -> {
			for (int i = 0; i < count; i++)
				core.getDisplay().frame();
		});
	}

	/** What a run prints on standard output. */
	static String printed(Runnable run) {
		PrintStream old = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush keeps every print in the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			run.run();
		} finally {
			// Standard output is restored even when the run throws.
			System.setOut(old);
		}
		return printed.toString();
	}

	int pixel(int x, int y) {
		// Drops the alpha byte, so tests compare 0xRRGGBB values.
		return core.getDisplay().getFrameImage().getRGB(x, y) & 0xFFFFFF;
	}

	static MouseEvent mouse(Component c, int id, int x, int y, int modifiers) {
		// Time 0, a click count of 1 and no popup trigger.
		return new MouseEvent(c, id, 0, modifiers, x, y, 1, false);
	}

	/** Moves the pointer there, with the first button held or not. */
	void move(int x, int y, boolean buttonDown) {
		wob.dispatchEvent(mouse(wob, buttonDown ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_MOVED, x, y, buttonDown ? InputEvent.BUTTON1_MASK : 0));
	}

	void button(int id, int x, int y) {
		wob.dispatchEvent(mouse(wob, id, x, y, InputEvent.BUTTON1_MASK));
	}

	static KeyEvent key(Component c, int id, int code) {
		// No modifiers and no character.
		return new KeyEvent(c, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
	}
}
