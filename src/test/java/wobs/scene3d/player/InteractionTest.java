/*
 * Uses Scene3DWob as a user would. Host feeds mouse and key events and runs frames, and the tests
 * read back the viewpoint, navigation mode, cursor, pixels and the lines the player prints for
 * status, documents and outports. frames returns that printed text, so a check on such output must
 * wrap the frames call that produces it. Each test builds its own host, so no state carries
 * between tests.
 */
package wobs.scene3d.player;

import static org.junit.Assert.*;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.Test;

/** Mouse and keys through the wob as the host drives it: navigation, sensors, anchors, outports, sys events. */
public class InteractionTest {

	/**
	 * Distance of the viewpoint position (node 1, field 1) from the origin. It starts at 12, from
	 * the viewpoint (0, 0, 12) that InportTest reads.
	 */
	private static float distanceFromCentre(X3DScene scene) {
		float[] p = scene.getNode(1).getFloatArray(1);
		return Math3D.length(p[0], p[1], p[2]);
	}

	@Test
	public void aDragOrbitsTheCentreInExamineMode() throws Exception {
		Host host = Host.example();
		X3DScene scene = host.scene();
		host.frames(2);
		assertEquals(0x1ACC33, host.pixel(470, 160));
		// A press at (320, 440) sets mouseNavMode to 0 while the button is down, and the release
		// sets it back to -1.
		host.button(MouseEvent.MOUSE_PRESSED, 320, 440);
		host.frames(1);
		assertEquals(0, scene.mouseNavMode);
		host.move(420, 440, true);
		host.frames(1);
		host.button(MouseEvent.MOUSE_RELEASED, 420, 440);
		host.frames(1);
		assertEquals(-1, scene.mouseNavMode);
		// The view orbits: it keeps distance 12 but moves more than 1 sideways. The green shape at
		// (470, 160) gives way to 0x334D80, the colour SceneTest reads at (320, 40).
		assertEquals(12, distanceFromCentre(scene), 1e-3);
		assertTrue(Math.abs(scene.getNode(1).getFloatArray(1)[0]) > 1);
		assertEquals(0x334D80, host.pixel(470, 160));
	}

	@Test
	public void aDragInWalkModeTurnsAndMovesAtWalkSpeed() throws Exception {
		Host host = Host.example();
		X3DScene scene = host.scene();
		// navigate(8, 1) selects the mode that the drag then shows as mouseNavMode 8.
		scene.navigate(8, 1);
		scene.walkSpeed = 2;
		host.button(MouseEvent.MOUSE_PRESSED, 320, 200);
		host.frames(1);
		host.move(320, 210, true);
		host.frames(1);
		assertEquals(8, scene.mouseNavMode);
		// Worked: a 10-pixel drag at walk speed 2 moves the view 10 × 2 × 0.05 = 1 farther out, so
		// the distance becomes 13.
		assertEquals(12 + 10 * 2 * 0.05f, distanceFromCentre(scene), 1e-3);
	}

	@Test
	public void arrowKeysStepTheView() throws Exception {
		Host host = Host.example();
		host.frames(1);
		host.wob.keyPressed(Host.key(host.wob, KeyEvent.KEY_PRESSED, KeyEvent.VK_LEFT));
		host.frames(1);
		host.wob.keyReleased(Host.key(host.wob, KeyEvent.KEY_RELEASED, KeyEvent.VK_LEFT));
		host.frames(1);
		float[] orientation = host.scene().getNode(1).getFloatArray(2);
		// One left-arrow step turns the view 0.09 radian about the y axis.
		assertEquals(9 * 0.01f, orientation[3], 1e-4);
		assertEquals(1, orientation[1], 1e-4);
	}

	@Test
	public void anAnchorShowsItsDescriptionAndOpensItsUrlOnRelease() throws Exception {
		Host host = Host.example();
		host.frames(1);
		// Hovering over the green shape takes a few frames before the anchor's description appears
		// as status and the hand cursor shows.
		host.move(470, 160, false);
		assertTrue(host.frames(3).contains("status: Open the example page"));
		assertEquals(Cursor.HAND_CURSOR, host.wob.getCursor().getType());
		host.button(MouseEvent.MOUSE_PRESSED, 470, 160);
		host.button(MouseEvent.MOUSE_RELEASED, 470, 160);
		// Press and release open the anchor's URL in the _blank target. Moving to (320, 40) clears
		// the status to an empty line and restores the default cursor.
		assertTrue(host.frames(4).contains("document: https://example.com/ _blank"));
		host.move(320, 40, false);
		assertTrue(host.frames(3).contains("status: \n"));
		assertEquals(Cursor.DEFAULT_CURSOR, host.wob.getCursor().getType());
	}

	@Test
	public void changedBoolFieldsFireTheirRoutes() throws Exception {
		// route 0: the settings' loaded field (false) at start; route 1: the TouchSensor's isActive (true)
		Host host = new Host(new File("examples"), "scene.x3d", new int[0][], new int[][] {{0, 5, 27}, {1, 20, 1}});
		// The first frame prints route 0 and nothing else.
		assertEquals("outport 0\n", host.frames(1));
		host.move(170, 340, false);
		host.frames(3);
		assertTrue(host.wob.getCursor().getType() == Cursor.HAND_CURSOR);
		// Hovering (170, 340) shows the hand cursor. Pressing there turns the TouchSensor's
		// isActive true, which prints outport 1.
		host.button(MouseEvent.MOUSE_PRESSED, 170, 340);
		assertTrue(host.frames(2).contains("outport 1"));
	}

	@Test
	public void stoppingTakesTheSceneOutOfTheRegistry() throws Exception {
		Host host = Host.example();
		// The registry is keyed by the file name. Display.stop sends sys event 2 to every wob that
		// enabled it, after which the wob reports stopped and its entry is gone.
		assertSame(host.wob, Scene3DWob.sceneRegistry.get("scene.x3d"));
		host.core.getDisplay().stop();
		assertTrue(host.wob.isStopped());
		assertNull(Scene3DWob.sceneRegistry.get("scene.x3d"));
	}

	@Test
	public void aStillSceneStopsAskingForFramesAfterItsRefiningFramesAndAChangeAsksAgain() throws Exception {
		// The one-element array lets the anonymous subclass count paint calls, which it cannot do
		// with a plain local. Display.frame paints only when repaint was asked, so the count is
		// the number of frames in which the wob asked.
		final int[] paints = {0};
		Host host = new Host(new File("examples"), "scene.x3d", new int[0][], new int[0][], new Scene3DWob() {
			public void paint(Graphics g) {
				paints[0]++;
				super.paint(g);
			}
		});
		host.frames(2);
		Thread.sleep(450);
		paints[0] = 0;
		host.frames(6);
		// Of six frames after the pause, four paint, and the next three paint none. A
		// viewpointMove then gives exactly one more paint.
		assertEquals(4, paints[0]);
		host.frames(3);
		assertEquals(4, paints[0]);
		host.scene().viewpointMove(0, 0, 1);
		host.frames(1);
		assertEquals(5, paints[0]);
	}
}
