/*
 * Checks what a script reaches through the wob's Browser methods and the static
 * DeprecatedStaticAccess calls. running keeps the scene shown at start, so each test can confirm
 * that loading, replacing or failing leaves it in place. Host.printed runs a block and returns
 * what it printed.
 */
package wobs.scene3d.player;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What scripts reach through Browser and DeprecatedStaticAccess. */
public class ScriptAccessTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Host host;
	private X3DScene running;

	@Before
	public void load() throws Exception {
		host = Host.example();
		running = host.scene();
	}

	@Test
	public void aSceneLoadsFromTheResourceFolderOrItsUrlAndTheRunningSceneStays() throws Exception {
		// A bare name is read from the resource folder, and the example file gives a new scene of
		// 38 nodes.
		X3DScene loaded = DeprecatedStaticAccess.loadScene("scene.x3d");
		assertNotSame(running, loaded);
		assertEquals(38, loaded.createNodeList().getSize());
		URL other = Host.write(folder.getRoot(), "other.x3d", "<Group/>");
		// A full URL is read as it stands: one Group gives 7 nodes.
		assertEquals(7, host.wob.loadScene(other.toString()).createNodeList().getSize());
		assertSame(running, host.scene());
	}

	@Test
	public void aMissingSceneGivesNullAndPrintsItsUrl() {
		// A lambda cannot assign a local, so the result goes into an array. Starting the array at
		// running makes the null check prove that the call assigned it.
		X3DScene[] loaded = {running};
		assertEquals("nothing.x3d\n", Host.printed(() -> loaded[0] = host.wob.loadScene("nothing.x3d")));
		assertNull(loaded[0]);
		// The wob prints the name as given, while DeprecatedStaticAccess prints it resolved
		// against the examples folder.
		assertTrue(Host.printed(() -> loaded[0] = DeprecatedStaticAccess.loadScene("nothing.x3d")).endsWith("examples/nothing.x3d\n"));
		assertNull(loaded[0]);
	}

	@Test
	public void theRunningSceneIsBehindTheLicence() {
		try {
			// getRunningScene must throw, and replaceScene must not swap in the new scene.
			DeprecatedStaticAccess.getRunningScene("scene.x3d");
			fail();
		} catch (RuntimeException expected) {
		}
		DeprecatedStaticAccess.replaceScene("scene.x3d", new X3DScene());
		assertSame(running, host.scene());
	}

	@Test
	public void resourcesComeFromTheResourceManagerFirstThenTheUrl() throws Exception {
		// A .invalid host can never be reached, so the non-null answer comes from scene.x3d in the
		// resource folder. A file URL opens when the file exists and gives null when it does not.
		assertNotNull(host.wob.getResource(new URL("http://example.invalid/any/scene.x3d")));
		assertNotNull(host.wob.getResource(folder.newFile("else.x3d").toURI().toURL()));
		assertNull(host.wob.getResource(new File(folder.getRoot(), "none.x3d").toURI().toURL()));
	}

	@Test
	public void textStatusAndDocumentsReachTheHost() {
		String printed = Host.printed(() -> {
			// loadURL takes the target from "target=_top".
			host.wob.displayText("hello");
			host.wob.showStatus("busy");
			host.wob.loadURL(new String[] {"https://example.com/a"}, new String[] {"target=_top"});
		});
		assertEquals("text: hello\nstatus: busy\ndocument: https://example.com/a _top\n", printed);
		assertFalse(host.wob.isStopped());
	}
}
