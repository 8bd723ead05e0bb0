/*
 * Buffers AWT mouse and key events and, on each update, copies a few of them into the inherited
 * java.awt.Event fields x, y, id, key, modifiers and clickCount, so a frame loop reads one event
 * state per step. clickCount is reused to encode the mouse button, and the match methods compare
 * bit patterns packed from clickCount, key and modifiers. Queue methods may add events between
 * updates; each update takes mouse events up to one press or release and key events up to one new
 * key press, and hasPending tells whether more remain.
 */
package wobs.scene3d.player;

import java.awt.Event;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class EventState extends Event {

    /**
     * id -1 means no event in this step; clickCount 1 is the neutral value for no button, so
     * isMultiClick and isRightButton start false.
     */
    public EventState () {
        super (null, -1, null);
        clickCount = 1;
        }


    /**
     * Clears key state and queued key events only; queued mouse events and mouse fields stay.
     */
    public void reset () {
        pendingKeyEvents.clear();
        heldKeys.clear();

        key = 0;
        modifiers = 0;
        }


    /**
     * Stores a new MouseEvent built from e's values, not e itself.
     */
    public void queueMouseEvent (MouseEvent e) {
        pendingMouseEvents.add (new MouseEvent (e.getComponent (), e.getID (), e.getWhen (), e.getModifiers (),
                                                e.getX (), e.getY (), e.getClickCount (), e.isPopupTrigger ()));
        }

    public void queueKeyEvent (KeyEvent e) {
        pendingKeyEvents.add (e);
        }


    public void update () {

        // A release handled in the previous step ends the button state.
        if (id == MouseEvent.MOUSE_RELEASED)
            clickCount = 1;
        id = -1;

        // Setting the drag origin to the current position means the deltas measure only motion
        // handled in this step, unless a press moves the origin again.
        dragStartX = x;
        dragStartY = y;

        processMouseEvents ();
        processKeyEvents ();
        }


    // Takes queued mouse events until a press, a release or the last one; clickCount encodes the button state
    private void processMouseEvents () {
        while (pendingMouseEvents.getSize () != 0) {
            MouseEvent e = (MouseEvent )pendingMouseEvents.get (0);
            pendingMouseEvents.removeAt (0);
            // Moves and drags are dropped unless they are the last queued event, so only the
            // latest position is applied.
            if ((e.getID ()==MouseEvent.MOUSE_PRESSED)
                || (e.getID ()==MouseEvent.MOUSE_RELEASED)
                || (pendingMouseEvents.getSize ()==0)) {

                x = e.getX ();
                y = e.getY ();

                id = e.getID ();
                // When the system property test matches, shift, control or meta, and button 1 map
                // to 3, 2 and 0. Otherwise buttons 1 and 3 together map to 3, button 1 alone to 0
                // and button 3 to 2. All remaining cases give 1.
                if (System.getProperties ().getProperty (decodeString (""), "")
                                            .toLowerCase().indexOf (decodeString ("")) != -1) {
                    if ((e.getModifiers () & e.SHIFT_MASK) > 0)
                        clickCount = 3;
                    else if ((e.getModifiers () & (e.CTRL_MASK | e.META_MASK)) > 0)
                        clickCount = 2;
                    else if ((e.getModifiers () & e.BUTTON1_MASK) > 0)
                        clickCount = 0;
                    else
                        clickCount = 1;
                    }
                else {
                    if ((e.getModifiers () & (e.BUTTON1_MASK | e.BUTTON3_MASK)) == (e.BUTTON1_MASK | e.BUTTON3_MASK))
                        clickCount = 3;
                    else if ((e.getModifiers () & e.BUTTON1_MASK) > 0)
                        clickCount = 0;
                    else if ((e.getModifiers () & e.BUTTON3_MASK) > 0)
                        clickCount = 2;
                    else
                        clickCount = 1;
                    }

                // A press moves the drag origin to the press point.
                if (e.getID () == MouseEvent.MOUSE_PRESSED) {
                    dragStartX = x;
                    dragStartY = y;
                    }

                break;
                }
            }
        }


    // Takes queued key events up to and including the next newly pressed key
    private void processKeyEvents () {
        while (pendingKeyEvents.getSize () != 0) {
            KeyEvent e = (KeyEvent )pendingKeyEvents.get (0);
            pendingKeyEvents.removeAt (0);
            // Skipped: events with no key code, typed events, and, when the property test matches,
            // bare control, shift and meta keys.
            if ((e.getKeyCode () == KeyEvent.VK_UNDEFINED)
                || (e.getID () == KeyEvent.KEY_TYPED)
                || ((System.getProperties ().getProperty (decodeString (""), "")
                         .toLowerCase ().indexOf (decodeString ("")) != -1)
                    && ((e.getKeyCode () == KeyEvent.VK_CONTROL)
                        || (e.getKeyCode () == KeyEvent.VK_SHIFT)
                        || (e.getKeyCode () == KeyEvent.VK_META))))
                continue;

            // A press counts as new only when its code differs from the current key, so repeated
            // presses of the same key neither end the loop nor add another held entry.
            boolean isPress    = (e.getID () == KeyEvent.KEY_PRESSED) && (e.getKeyCode() != key);

            if (e.getID() == KeyEvent.KEY_PRESSED) {
                key = e.getKeyCode ();
                modifiers = e.getModifiers ();

                if (isPress)
                    heldKeys.add (new Integer (e.getKeyCode ()));
                }

            else if (e.getID () == KeyEvent.KEY_RELEASED) {
                // Integer equals compares values, so the matching held entry is removed. Releasing
                // the current key falls back to the most recently added key still held, or to 0.
                heldKeys.removeElement (new Integer (e.getKeyCode ()));
                if (e.getKeyCode() == key)
                    key = (heldKeys.getSize () > 0) ?
                        ((Integer )heldKeys.get (heldKeys.getSize () - 1)).intValue () : 0;
                modifiers = e.getModifiers ();
                }

            // Stopping after a new press lets each step see at most one new key.
            if (isPress)
                break;
            }
        }

    public boolean isMultiClick () {
        return clickCount != 1;
        }

    public boolean isPressed () {
        return id == MouseEvent.MOUSE_PRESSED;
        }

    public boolean isReleased () {
        return id == MouseEvent.MOUSE_RELEASED;
        }

    public boolean isRightButton () {
        return clickCount == 0;
        }

    public boolean isDragging () {
        return (getDeltaX () != 0) || (getDeltaY () != 0);
        }

    public int getDeltaX () {
        return x - dragStartX;
        }

    public int getDeltaY () {
        return y - dragStartY;
        }


    private int buildState () {
        return clickBits () | keyBits ();
        }

    /**
     * Puts clickCount in bits 30 and 31; for example, 2 gives 0x80000000.
     */
    private int clickBits () {
        return clickCount << 30;
        }

    /**
     * The key code sits above bit 4, and the low four bits keep only the shift, control, meta and
     * alt flags.
     */
    private int keyBits () {
        return (key << 4) | (modifiers & (Event.SHIFT_MASK|Event.CTRL_MASK|Event.META_MASK|Event.ALT_MASK));
        }


    public boolean hasPending () {
        return (pendingMouseEvents.getSize () != 0)
            || (pendingKeyEvents.getSize () != 0);
        }

    public boolean matchesState (int state) {
        return buildState () == state;
        }

    public boolean matchesClick (int state) {
        return clickBits () == state;
        }

    /**
     * (state << 2) >>> 2 clears the top two bits, dropping any click part of state so that only
     * the key bits are compared.
     */
    public boolean matchesKey (int state) {
        return keyBits () == (((state<<2)>>>2));
        }


    /**
     * Each queue is consumed from the front with removeAt(0), in arrival order.
     */
    private final ArrayWrapper.Obj pendingMouseEvents = new ArrayWrapper.Obj (1);
    private final ArrayWrapper.Obj pendingKeyEvents   = new ArrayWrapper.Obj (1);

    /**
     * Integer codes of the keys held down, in press order; the last one becomes the current key
     * when that key is released.
     */
    private final ArrayWrapper.Obj heldKeys           = new ArrayWrapper.Obj (1);

    /**
     * Origin that getDeltaX and getDeltaY subtract from x and y.
     */
    private int dragStartX;
    private int dragStartY;

    // XOR-decodes a string with a key that repeats every five characters
    private static String decodeString (String enc0) {
        int i;
        char[] scrambled0 = enc0.toCharArray ();
        int len = scrambled0.length;

        for (i=0; i<len; i++) {
            switch (i % 5) {
                // Position i modulo 5 picks the value XORed into each character; the output has
                // the same length as enc0.
                case 0: scrambled0[i] ^= 117;
                    break;
                case 1: scrambled0[i] ^= 115;
                    break;
                case 2: scrambled0[i] ^= 26;
                    break;
                case 3: scrambled0[i] ^= 72;
                    break;
                default: scrambled0[i] ^= 68;
                    break;
                }
            }

        return new String (scrambled0);
        }
    }
