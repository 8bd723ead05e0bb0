/*
 * The scene root, owning the node list, the per-frame set of changed fields and the viewpoint
 * navigation. The host calls newFrame at the start of each frame, which clears the previous
 * changes and then turns mouse and key input into viewpoint moves and sensor field updates. The
 * renderer reports the shape under the pointer through pointerOver and calls endOfFrame after
 * drawing. Navigation reads and writes only node 1's position, orientation and centerOfRotation,
 * and records each write so the next frame redraws.
 */
package wobs.scene3d.player;

import java.awt.event.KeyEvent;
import java.text.NumberFormat;

/**
 * The root of a scene. Its node list holds the nodes it makes itself (0 itself, 1 the navigated
 * Viewpoint, 2 the Transform that holds the file's content, 3 the Background, 4 the default
 * Material, 5 the player settings), then the file's nodes in document order.
 */
public class X3DScene extends X3DNode
{
	/** 0 examine, 8 walk, 16 measuring. */
	public int navMode = 0;
	/** The mode of the drag under way, -1 when there is none. */
	public int mouseNavMode = -1;
	public float walkSpeed = 1;
	public int sensorCursor = -1;
	public boolean isStreaming = false;
	public NumberFormat format;
	public Vertex3D_fp activeTouchPoint = new Vertex3D_fp();

	private static final float RADIANS_PER_PIXEL = 0.01f;
	/**
	 * A step of amount 1 drags 9 pixels, which turns the view 0.09 radians.
	 */
	private static final int STEP_PIXELS = 9;

	private final ArrayWrapper.Obj nodes = new ArrayWrapper.Obj(16);
	/**
	 * A set of X3DField objects, filled by fieldChanged.
	 */
	private final Hash changed = new Hash();
	private boolean dirty;
	private boolean pointerMoved;
	private boolean overSensor;
	private X3DShapeNode pointerShape;

	public X3DScene()
	{
		super(SCENE);
		nodes.add(this);
		// This order gives nodes 1 to 5 the indexes that getNode callers and Parser use; each is
		// also a child in the scene's field 0.
		int[] types = {VIEWPOINT, TRANSFORM, BACKGROUND, MATERIAL, SETTINGS};
		for (int i = 0; i < types.length; i++)
		{
			X3DNode node = new X3DNode(types[i]);
			addChild(0, node);
			nodes.add(node);
		}
	}

	void add(X3DNode node)
	{
		nodes.add(node);
	}

	public X3DNode getNode(int index)
	{
		return (X3DNode) nodes.get(index);
	}

	public ArrayWrapper.Obj createNodeList()
	{
		ArrayWrapper.Obj list = new ArrayWrapper.Obj(nodes.getSize());
		for (int i = 0; i < nodes.getSize(); i++)
			list.add(nodes.get(i));
		return list;
	}

	void fieldChanged(X3DField field)
	{
		changed.add(field);
		dirty = true;
	}

	/** The fields set since the current frame began. */
	public Hash.Enum changedFields()
	{
		return changed.values();
	}

	/** True while a change is not drawn yet, or not yet dropped by a new frame. */
	public boolean needsRendering()
	{
		return dirty || pointerMoved || changed.size() > 0;
	}

	public void endOfFrame()
	{
		dirty = false;
	}

	/** Begins a frame: drops the previous frame's changes, then applies the input. */
	public void newFrame(double time, EventState eventState)
	{
		// Cleared first, so changedFields then holds only what this frame's input and later sets
		// change.
		changed.clear();

		// The mode is taken at the press, so a drag keeps its mode even if navMode changes during
		// it.
		if (eventState.isPressed())
			mouseNavMode = navMode;
		if (mouseNavMode >= 0 && eventState.isDragging())
			drag(eventState.getDeltaX(), eventState.getDeltaY(), mouseNavMode);

		// VK_LEFT to VK_DOWN are the consecutive codes for left, up, right and down, mapped to
		// commands 2, 4, 3 and 5; a held key steps once per frame.
		if (eventState.key >= KeyEvent.VK_LEFT && eventState.key <= KeyEvent.VK_DOWN)
			navigate(new int[] {2, 4, 3, 5}[eventState.key - KeyEvent.VK_LEFT], 1);

		pointerMoved = false;
		overSensor = false;
		for (int i = 6; i < nodes.getSize(); i++)
		{
			X3DNode node = getNode(i);
			if (node.getType() == ANCHOR)
			{
				boolean over = contains(node, pointerShape);
				overSensor |= over;
				// isOver is set again on a release over the Anchor, which records a change even
				// though the value stays true.
				if (over != node.getBoolean(6) || (over && eventState.isReleased()))
					node.getField(6).set(over);
			}
			if (node.getType() == TOUCH_SENSOR)
			{
				// A TouchSensor senses the shapes under its parent group. Active turns true on a
				// press over it, stays true while the button is held even off it, and turns false
				// on release.
				boolean over = contains(node.getParent(), pointerShape);
				boolean active = !eventState.isReleased() && (node.getBoolean(1) || (over && eventState.isPressed()));
				overSensor |= over;
				if (over != node.getBoolean(0))
					node.getField(0).set(over);
				if (active != node.getBoolean(1))
					node.getField(1).set(active);
			}
		}

		// Cleared after the drag above, so movement in the release frame still applies.
		if (eventState.isReleased())
			mouseNavMode = -1;
	}

	private static boolean contains(X3DNode group, X3DNode node)
	{
		// True when group is the node or one of its ancestors; a null node, meaning no shape under
		// the pointer, gives false.
		for (; node != null; node = node.getParent())
			if (node == group)
				return true;
		return false;
	}

	/** The renderer tells which Shape is under the pointer. */
	void pointerOver(X3DShapeNode shape)
	{
		if (shape != pointerShape)
		{
			pointerShape = shape;
			pointerMoved = true;
		}
	}

	public boolean isOverSensor()
	{
		return overSensor;
	}

	/** 2 to 7 step the view (rotate left, right, up, down, zoom in, out), 8 walk, 9 examine. */
	public void navigate(int command, int amount)
	{
		int step = STEP_PIXELS * amount;
		if (command == 2) drag(-step, 0, navMode);
		if (command == 3) drag(step, 0, navMode);
		if (command == 4) drag(0, -step, navMode);
		if (command == 5) drag(0, step, navMode);
		if (command == 6 || command == 7)
		{
			float[] view = viewMatrix();
			float[] centre = getNode(1).getFloatArray(3);
			// Entries 3, 7 and 11 hold the position, as setView shows. Example: in examine mode
			// with the default orientation, the viewpoint at (0, 0, 10) and the centre at the
			// origin, the step is 1, so command 6 moves it to (0, 0, 9).
			float distance = (navMode == 8) ? walkSpeed : 0.1f * Math3D.length(view[3] - centre[0], view[7] - centre[1], view[11] - centre[2]);
			viewpointMove(0, 0, (command == 6 ? -distance : distance) * amount);
		}
		if (command == 8) navMode = 8;
		if (command == 9) navMode = 0;
	}

	private void drag(int dx, int dy, int mode)
	{
		// Measuring mode, 16, matches neither branch and leaves the view as it is.
		float[] view = viewMatrix();
		if (mode == 8)
		{
			// Turns about the vertical line through the viewpoint's own position, then moves along
			// its z axis by dy times walkSpeed times 0.05.
			rotate(view, view[3], view[7], view[11], 0, 1, 0, -dx * RADIANS_PER_PIXEL);
			setView(view);
			viewpointMove(0, 0, dy * walkSpeed * 0.05f);
		}
		if (mode == 0)
		{
			float[] centre = getNode(1).getFloatArray(3);
			rotate(view, centre[0], centre[1], centre[2], 0, 1, 0, -dx * RADIANS_PER_PIXEL);
			// Uses the view's first column, its x axis after the first turn, so vertical drags
			// tilt about the screen's horizontal.
			rotate(view, centre[0], centre[1], centre[2], view[0], view[4], view[8], -dy * RADIANS_PER_PIXEL);
			setView(view);
		}
	}

	/** Moves the viewpoint along its own axes and asks for a frame. */
	public void viewpointMove(float dx, float dy, float dz)
	{
		float[] view = viewMatrix();
		// The local step is turned into world space through the rotation part's columns, so dz
		// moves along the viewpoint's own z axis.
		Math3D.translate(view, view[0] * dx + view[1] * dy + view[2] * dz, view[4] * dx + view[5] * dy + view[6] * dz, view[8] * dx + view[9] * dy + view[10] * dz);
		setView(view);
	}

	/** The navigated viewpoint's matrix: its orientation, translated to its position. */
	float[] viewMatrix()
	{
		float[] view = Math3D.setIdentity(new float[16]);
		float[] orientation = getNode(1).getFloatArray(2);
		float[] position = getNode(1).getFloatArray(1);
		rotate(view, 0, 0, 0, orientation[0], orientation[1], orientation[2], orientation[3]);
		return Math3D.translate(view, position[0], position[1], position[2]);
	}

	private void setView(float[] view)
	{
		X3DNode viewpoint = getNode(1);
		float[] position = viewpoint.getFloatArray(1);
		// The arrays are changed in place and then recorded through set, because changing an array
		// alone records nothing.
		position[0] = view[3];
		position[1] = view[7];
		position[2] = view[11];
		viewpoint.getField(1).set();
		Math3D.matrixToAxisAngle(view, viewpoint.getFloatArray(2));
		viewpoint.getField(2).set();
	}

	/** Rotates a matrix around an axis of any length through a point. */
	static void rotate(float[] mat, float ox, float oy, float oz, float ax, float ay, float az, float angle)
	{
		float inverseLength = Math3D.inverseLength(ax, ay, az);
		// When the axis gives 0 here, the matrix is left unchanged.
		if (inverseLength != 0)
			Math3D.rotateAxis(mat, ox, oy, oz, ax * inverseLength, ay * inverseLength, az * inverseLength, angle);
	}

	/** The texture nodes under a node, by the key of their url pair. */
	public Hash findAllTextureNodes(X3DNode root, Hash found)
	{
		// Scans the whole node list and checks ancestry; two textures with the same url pair keep
		// the later one.
		for (int i = 0; i < nodes.getSize(); i++)
		{
			X3DNode node = getNode(i);
			if (node.getType() == IMAGE_TEXTURE && contains(root, node))
				found.put(Texture3D.makeKey(node.getString(3), node.getString(4)), node);
		}
		return found;
	}

	/** The bytes the nodes hold; a node already in the hash is not counted again. */
	public int getMemUsed(Hash counted)
	{
		int bytes = 0;
		for (int i = 0; i < nodes.getSize(); i++)
			if (!counted.containsKey(nodes.get(i)))
			{
				counted.add(nodes.get(i));
				bytes += getNode(i).getMemUsed();
			}
		return bytes;
	}
}
