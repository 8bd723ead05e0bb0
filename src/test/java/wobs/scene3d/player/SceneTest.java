/*
 * Checks scene loading through the example host and through Parser directly. It covers first-frame
 * colours, a missing file, where file nodes land in the node list, the parse cache, strict parsing
 * and URL clean-up. Parser.parse takes the URL, a cache flag, a strict flag and the browser.
 * Host.write puts each test's file in a temporary folder.
 */
package wobs.scene3d.player;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Loading a scene and showing it, and the parser's rules. */
public class SceneTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsTheSceneAndShowsItsShapesInTheirColours() throws Exception {
		Host host = Host.example();
		host.frames(1);
		// Three points: the red shape, the green shape, and 0x334D80 at (320, 40).
		assertEquals(0xE61A1A, host.pixel(170, 160));
		assertEquals(0x1ACC33, host.pixel(470, 160));
		assertEquals(0x334D80, host.pixel(320, 40));
	}

	@Test
	public void aMissingSceneFilePrintsItsName() throws Exception {
		PrintStream old = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.err is captured and restored in finally, so later tests print normally even if
		// the constructor throws.
		System.setErr(new PrintStream(printed, true));
		Host host;
		try {
			host = new Host(folder.getRoot(), "nothing.x3d", new int[0][], new int[0][]);
		} finally {
			System.setErr(old);
		}
		// The message starts with the file name, and the host still runs a frame and stops without
		// an exception.
		assertTrue(printed.toString().startsWith("nothing.x3d"));
		host.frames(1);
		host.core.getDisplay().stop();
	}

	@Test
	public void theFileNodesFollowTheSceneOwnNodesInDocumentOrder() throws Exception {
		URL url = Host.write(folder.getRoot(), "order.x3d", "<Viewpoint position='1 2 3'/><Group><Shape><Box size='1 1 1'/></Shape></Group><Viewpoint position='9 9 9'/>");
		X3DScene scene = Parser.parse(url, false, false, Host.example().wob);
		// File nodes start at index 6 in document order: Viewpoint 6, Group 7, Shape 8, Box 9,
		// Viewpoint 10.
		int[] types = {X3DNode.VIEWPOINT, X3DNode.GROUP, X3DNode.SHAPE, X3DNode.BOX, X3DNode.VIEWPOINT};
		for (int i = 0; i < types.length; i++)
			assertEquals(types[i], scene.getNode(6 + i).getType());
		// The Shape's parent is the Group, and the Group's parent is node 2, so top-level file
		// nodes hang under node 2.
		assertSame(scene.getNode(2), scene.getNode(8).getParent().getParent());
		// Node 1 takes the first file Viewpoint's position (1, 2, 3), not the later (9, 9, 9).
		assertArrayEquals(new float[] {1, 2, 3}, scene.getNode(1).getFloatArray(1), 0);
		// 6 own nodes plus 5 file nodes give 11.
		assertEquals(11, scene.createNodeList().getSize());
	}

	@Test
	public void theCacheHandsBackTheSceneAlreadyReadFromTheSameUrl() throws Exception {
		Browser browser = Host.example().wob;
		URL url = Host.write(folder.getRoot(), "cached.x3d", "<Group/>");
		X3DScene first = Parser.parse(url, true, false, browser);
		// With the cache flag, the same URL returns the same object. Without it, a new scene is
		// read.
		assertSame(first, Parser.parse(url, true, false, browser));
		assertNotSame(first, Parser.parse(url, false, false, browser));
	}

	@Test
	public void strictParsingFailsOnWhatItDoesNotKnowAndOtherwiseSkipsIt() throws Exception {
		Browser browser = Host.example().wob;
		URL element = Host.write(folder.getRoot(), "element.x3d", "<Unknown><Group/></Unknown><Group/>");
		URL attribute = Host.write(folder.getRoot(), "attribute.x3d", "<Group DEF='g' colour='red'/>");
		// When not strict, the unknown element is skipped along with the Group inside it, and the
		// unknown attribute is dropped. Both files then give 6 nodes plus one Group, 7. Strict
		// parsing must throw for both.
		assertEquals(7, Parser.parse(element, false, false, browser).createNodeList().getSize());
		assertEquals(7, Parser.parse(attribute, false, false, browser).createNodeList().getSize());
		for (URL url : new URL[] {element, attribute}) {
			try {
				Parser.parse(url, false, true, browser);
				fail(url.toString());
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void urlsAreCleanedAndNamedByTheirLastSegment() {
		// Quotes and all spaces are removed, including the one inside the name, and null gives an
		// empty string.
		assertEquals("tex ture.png".replace(" ", ""), Parser.cleanUrl(" \"tex ture.png\" "));
		assertEquals("", Parser.cleanUrl(null));
		// fileName keeps what follows the last slash, or the whole string when there is no slash.
		assertEquals("scene.x3d", Parser.fileName("file:/a/b/scene.x3d"));
		assertEquals("scene.x3d", Parser.fileName("scene.x3d"));
	}
}
