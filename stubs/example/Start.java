// Example start: does the host's part for one scene object. It writes the object's settings, loads
// it and runs its frames in a 640x480 window; each line "INPORT VALUE" on standard input sends that
// inport from a number object, or from a colour object for #RRGGBB.
package example;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.Timer;

import com.wirefusion.player.Core;
import com.wirefusion.player.Display;
import com.wirefusion.player.Wob;

import wobs.color.player.ColorWob;
import wobs.number.player.NumberWob;
import wobs.scene3d.player.Scene3DWob;

public class Start {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: FOLDER SCENE [cache] [strict] [in:EVENT:NODE:FIELD]... [out:EVENT:NODE:FIELD]...");
			System.exit(2);
		}
		final Display display = new Core(new File(args[0]).toURI().toURL()).getDisplay();
		final Scene3DWob wob = new Scene3DWob();
		display.add(wob, 640, 480);
		wob.readData(new DataInputStream(new ByteArrayInputStream(settings(args))));
		wob.init();

		final Frame frame = new Frame(args[1]);
		display.setPreferredSize(new Dimension(640, 480));
		frame.add(display);
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				display.stop();
				frame.dispose();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		new Timer(40, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				display.frame();
			}
		}).start();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			final String[] words = line.trim().split("\\s+");
			if (words.length < 2)
				continue;
			final int inport = Integer.parseInt(words[0]);
			final Wob source = words[1].startsWith("#") ? (Wob) new ColorWob(Integer.parseInt(words[1].substring(1), 16)) : new NumberWob(Double.parseDouble(words[1]));
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					wob.processInportEvent(source, inport);
				}
			});
		}
	}

	/** The object's settings in readData's format: scene, cache, strict, then the inport and route tables. */
	public static byte[] settings(String[] args) throws Exception {
		boolean cache = false, strict = false;
		ArrayList<String> inports = new ArrayList<String>(), routes = new ArrayList<String>();
		for (int i = 2; i < args.length; i++) {
			cache |= args[i].equals("cache");
			strict |= args[i].equals("strict");
			if (args[i].startsWith("in:")) inports.add(args[i]);
			if (args[i].startsWith("out:")) routes.add(args[i]);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(args[1]);
		out.writeBoolean(cache);
		out.writeBoolean(strict);
		for (ArrayList<String> table : new ArrayList[] {inports, routes}) {
			out.writeInt(table.size());
			for (int i = 0; i < table.size(); i++) {
				String[] entry = table.get(i).split(":");
				out.writeInt(i);
				for (int k = 1; k < 4; k++)
					out.writeInt(Integer.parseInt(entry[k]));
			}
		}
		return bytes.toByteArray();
	}
}
