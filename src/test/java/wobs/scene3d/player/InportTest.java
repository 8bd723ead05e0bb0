/*
 * Drives the example scene through its inport table and checks scene fields, view values,
 * navigation state and drawn pixels. send wraps a number in a NumberWob, or passes a ColorWob, to
 * processInportEvent, with the table row as the inport number. load rebuilds the host and scene
 * before each test, so no change carries over to the next test. A pixel check needs host.frames
 * after the inport, because a change shows only in the next frame.
 */
package wobs.scene3d.player;

import static org.junit.Assert.*;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.wirefusion.player.Wob;

import wobs.color.player.ColorWob;
import wobs.number.player.NumberWob;
import wobs.scene.player.SceneWob;

/** Inports set the scene's fields and steer its view, as the table that readData read says. */
public class InportTest {

	/**
	 * Row i answers inport i. The tests expect rows 3 to 6 and 16 to write node 5 and row 7 to
	 * reach node 29's texture. Rows 8 to 15 name node 0 and field -1 and act as view commands, not
	 * field writes.
	 */
	private static final int[][] INPORTS = {
		{0, 11, 1}, {0, 11, 3}, {0, 1, 9}, {255, 5, 35}, {2, 5, 9}, {1, 5, 27}, {0, 5, 27}, {0, 29, 0},
		{0, 0, -1}, {30, 0, -1}, {41, 0, -1}, {42, 0, -1}, {43, 0, -1}, {44, 0, -1}, {45, 0, -1}, {46, 0, -1}, {0, 5, 37}};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Host host;
	private X3DScene scene;

	@Before
	public void load() throws Exception {
		host = new Host(new File("examples"), "scene.x3d", INPORTS, new int[0][]);
		scene = host.scene();
		// One frame before each test draws the scene, so pixel checks have a first image to
		// compare against.
		host.frames(1);
	}

	private void send(int inport, Wob source) {
		host.wob.processInportEvent(source, inport);
	}

	private void send(int inport, double value) {
		send(inport, new NumberWob(value));
	}

	@Test
	public void fieldInportsSetTheFieldByItsTypeAndShowInTheNextFrame() {
		send(0, new ColorWob(0x00FF00));
		host.frames(1);
		// (170, 160) is where SceneTest reads the red shape, 0xE61A1A, so green there shows that
		// row 0 recoloured node 11, field 1.
		assertEquals(0x00FF00, host.pixel(170, 160));
		send(3, 20);
		send(4, 77);
		// Row 3 has 255 in front and stores the sent 20. Row 4 has 2 in front, and its field gets
		// 2 whatever number was sent, here 77.
		assertEquals(20, scene.getNode(5).getInt(35));
		assertEquals(2, scene.getNode(5).getInt(9));
		// Rows 5 and 6 differ only in their first column, 1 or 0, and the field turns true or
		// false accordingly. The sent 0 plays no part.
		send(5, 0);
		assertTrue(scene.getNode(5).getBoolean(27));
		send(6, 0);
		assertFalse(scene.getNode(5).getBoolean(27));
		send(16, 2.5);
		assertEquals(2.5f, scene.getNode(5).getFloat(37), 0);
	}

	@Test
	public void percentFieldsAreClampedAndTheFieldOfViewTakesDegrees() {
		// Pairs of sent value and expected value: 40 becomes 0.4, while 150 and -5 are clamped to
		// 1 and 0.
		double[][] shininess = {{40, 0.4}, {150, 1}, {-5, 0}};
		for (int i = 0; i < shininess.length; i++) {
			send(1, shininess[i][0]);
			assertEquals(shininess[i][1], scene.getNode(11).getFloat(3), 1e-6);
		}
		// Row 2 turns degrees into radians, so 90 becomes π/2.
		send(2, 90);
		assertEquals(Math.PI / 2, scene.getNode(1).getFloat(9), 1e-6);
	}

	@Test
	public void fieldFiveOfNodeType25TakesOneHundredLessThePercentage() throws Exception {
		// The model has no node of type 25 yet: the test gives it the two percentage fields the rule names.
		X3DNode.define(25, "PercentNode", "children", "0 first 7 0|5 fifth 7 0");
		Host.write(folder.getRoot(), "percent.x3d", "<PercentNode/>");
		// Both rows name node 6, the first node read from the file, since SceneTest shows that
		// file nodes begin at index 6.
		Host percent = new Host(folder.getRoot(), "percent.x3d", new int[][] {{0, 6, 0}, {0, 6, 5}}, new int[0][]);
		percent.wob.processInportEvent(new NumberWob(30), 0);
		percent.wob.processInportEvent(new NumberWob(30), 1);
		percent.core.getDisplay().stop();
		// Worked: 30 gives 0.3 for field 0, and (100 − 30) / 100 = 0.7 for field 5.
		assertEquals(0.3f, percent.scene().getNode(6).getFloat(0), 1e-6);
		assertEquals(0.7f, percent.scene().getNode(6).getFloat(5), 1e-6);
	}

	@Test
	public void textureInportsAreRefusedUnderTheStandInLicence() {
		// Node 29 holds the checker texture that TextureTest reads. A SceneWob sent through row 7
		// must leave that same Texture3D in place.
		Texture3D texture = scene.getNode(29).getImage(0);
		send(7, new SceneWob(4, 4));
		assertSame(texture, scene.getNode(29).getImage(0));
	}

	@Test
	public void commandInportsStepTheViewAndSetWalkSpeed() {
		// Row 8 with 1 turns the view 0.09 radian, the same step as one left-arrow press in
		// InteractionTest. Index 3 of the orientation is the angle.
		send(8, 1);
		assertEquals(9 * 0.01f, scene.getNode(1).getFloatArray(2)[3], 1e-4);
		// Row 9 divides by 100, so 250 becomes a walk speed of 2.5.
		send(9, 250);
		assertEquals(2.5f, scene.walkSpeed, 0);
	}

	@Test
	public void heightAndScaleInportsScaleTheWorldAndMoveTheViewpoint() {
		float y = scene.getNode(1).getFloatArray(1)[1];
		// Worked: 1.5 and 6 are the 3 sent to row 11 times 50 % and 200 %, the values sent to rows
		// 10 and 12. The viewpoint's height also drops by 2.
		send(11, 3);
		send(10, 50);
		send(12, 200);
		assertArrayEquals(new float[] {1.5f, 3, 6}, scene.getNode(2).getFloatArray(0), 1e-6f);
		assertEquals(y - 2, scene.getNode(1).getFloatArray(1)[1], 1e-4);
	}

	@Test
	public void aSuspendedSceneShowsNoChangeUntilItResumes() {
		// After row 13, two frames still show the old 0xE61A1A. After row 14, one frame is enough
		// for the blue.
		send(13, 1);
		send(0, new ColorWob(0x0000FF));
		host.frames(2);
		assertEquals(0xE61A1A, host.pixel(170, 160));
		send(14, 1);
		host.frames(1);
		assertEquals(0x0000FF, host.pixel(170, 160));
	}

	@Test
	public void measuringModeShowsTheSettingsCursorAndADragLeavesTheView() {
		// Row 15 sets navigation mode 16. In that mode, the drag that orbits the view in
		// InteractionTest leaves the viewpoint at (0, 0, 12) and the green pixel at (470, 160).
		send(15, 1);
		assertEquals(16, scene.navMode);
		host.button(MouseEvent.MOUSE_PRESSED, 320, 440);
		host.frames(1);
		host.move(420, 400, true);
		host.frames(2);
		assertEquals(Cursor.CROSSHAIR_CURSOR, host.wob.getCursor().getType());
		assertArrayEquals(new float[] {0, 0, 12}, scene.getNode(1).getFloatArray(1), 0);
		assertEquals(0x1ACC33, host.pixel(470, 160));
	}

	@Test
	public void inportsOutsideTheTableAreIgnored() {
		// INPORTS.length, which is 17, and -1 fall on either side of the table. Neither colour
		// reaches node 11.
		send(INPORTS.length, new ColorWob(0));
		send(-1, new ColorWob(0));
		assertEquals(0xE61A1A, scene.getNode(11).getInt(1));
	}
}
