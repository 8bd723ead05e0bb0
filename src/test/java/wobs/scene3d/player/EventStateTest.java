/*
 * Drives EventState with AWT events created on a plain Panel and checks what each update exposes.
 * The events are queued, and update applies them to the state's press, drag, release and key
 * fields.
 */
package wobs.scene3d.player;

import static org.junit.Assert.*;

import java.awt.Panel;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** EventState's rules: press, drag and release state, click bits, held keys and matchesKey. */
public class EventStateTest {

	private final Panel source = new Panel();
	private final EventState state = new EventState();

	private void mouse(int id, int x, int y, int modifiers) {
		state.queueMouseEvent(Host.mouse(source, id, x, y, modifiers));
	}

	private void key(int id, int code) {
		state.queueKeyEvent(Host.key(source, id, code));
	}

	@Test
	public void aPressStopsTheFrameAndDragsGiveDeltasUntilTheRelease() {
		mouse(MouseEvent.MOUSE_PRESSED, 10, 10, InputEvent.BUTTON1_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 12, 11, InputEvent.BUTTON1_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 15, 12, InputEvent.BUTTON1_MASK);
		// The first update handles only the press and stops, leaving both drags queued.
		state.update();
		assertTrue(state.isPressed());
		assertFalse(state.isDragging());
		assertTrue(state.hasPending());
		state.update();
		// The second update sums both drags: 15 − 10 = 5 and 12 − 10 = 2.
		assertEquals(5, state.getDeltaX());
		assertEquals(2, state.getDeltaY());
		assertTrue(state.isDragging());
		assertFalse(state.hasPending());
		mouse(MouseEvent.MOUSE_RELEASED, 15, 12, InputEvent.BUTTON1_MASK);
		state.update();
		assertTrue(state.isReleased());
		assertTrue(state.isMultiClick());
		// The release state lasts for a single update.
		state.update();
		assertFalse(state.isReleased());
		assertFalse(state.isMultiClick());
	}

	@Test
	public void theClickBitsTellTheButtonAndModifiers() {
		// Each pair is the mouse modifiers and the two-bit code expected in bits 30 and 31: the
		// first button alone gives 0, with shift 3, with ctrl 2, and no button 1.
		int[][] cases = {{InputEvent.BUTTON1_MASK, 0}, {InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK, 3}, {InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK, 2}, {0, 1}};
		for (int i = 0; i < cases.length; i++) {
			mouse(MouseEvent.MOUSE_PRESSED, 1, 1, cases[i][0]);
			state.update();
			assertTrue(state.matchesClick(cases[i][1] << 30));
		}
	}

	@Test
	public void heldKeysFallBackToTheOneHeldBefore() {
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_A);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_B);
		// Each update takes the next queued key; shift changes the modifiers rather than the key.
		state.update();
		assertEquals(KeyEvent.VK_A, state.key);
		state.update();
		assertEquals(KeyEvent.VK_B, state.key);
		// The key code sits from bit 4 up and, with shift held, the top bits carry 3, so A's code
		// without them does not match.
		assertTrue(state.matchesKey((3 << 30) | (KeyEvent.VK_B << 4)));
		assertFalse(state.matchesKey(KeyEvent.VK_A << 4));
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_B);
		state.update();
		// Releasing B falls back to A, which is still held.
		assertEquals(KeyEvent.VK_A, state.key);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_A);
		state.update();
		assertEquals(0, state.key);
	}

	@Test
	public void resetForgetsHeldKeys() {
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_A);
		state.update();
		state.reset();
		assertEquals(0, state.key);
		// Releasing a key that is not held leaves the key at 0.
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_B);
		state.update();
		assertEquals(0, state.key);
	}
}
