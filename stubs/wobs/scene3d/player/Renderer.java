// Stand-in for the software renderer: it fills the frame with the background colour and draws each
// Shape as the screen rectangle of its projected bounds, in its Material's diffuse colour or its
// texture's pixels, nearest last. It tells the scene which Shape is under the pointer.
package wobs.scene3d.player;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.wirefusion.player.WfImage;

public class Renderer {

	private int[] pixels = new int[0];
	private int width;
	private int height;
	private WfImage frame;
	private float[] view;
	private float focalLength;
	/** The shapes drawn in the last frame, far to near: x, y, width, height, depth. */
	private final ArrayList<float[]> drawn = new ArrayList<float[]>();
	private final ArrayList<X3DShapeNode> drawnShapes = new ArrayList<X3DShapeNode>();

	/** Draws a frame, or, told to skip, hands back the last one. */
	public WfImage render(X3DScene scene, boolean skip, int idleFrames, Rectangle bounds, int pointerX, int pointerY) {
		if (!skip || frame == null || bounds.width != width || bounds.height != height)
			draw(scene, bounds.width, bounds.height);
		int under = find(null, pointerX, pointerY);
		scene.pointerOver(under < 0 ? null : drawnShapes.get(under));
		return frame;
	}

	private void draw(X3DScene scene, int w, int h) {
		width = w;
		height = h;
		pixels = ArrayWrapper.fillInts(pixels.length == w * h ? pixels : null, w * h, 0xFF000000 | scene.getNode(3).getInt(0));
		view = scene.viewMatrix();
		float[] inverseView = Math3D.invert((float[]) ArrayWrapper.copyOf(view));
		focalLength = Math.min(w, h) / 2f / (float) Math.tan(scene.getNode(1).getFloat(9) / 2);

		final ArrayList<Object[]> shapes = new ArrayList<Object[]>();
		int count = scene.createNodeList().getSize();
		for (int i = 6; i < count; i++) {
			if (scene.getNode(i).getType() != X3DNode.SHAPE)
				continue;
			X3DShapeNode shape = (X3DShapeNode) scene.getNode(i);
			float[] box = localBounds(shape.getFirstNode(1));
			if (box == null)
				continue;
			float[] toView = Math3D.multiplyMatrices(inverseView, worldMatrix(shape), new float[16]);
			float[] rect = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, 0};
			boolean inFront = true;
			for (int corner = 0; corner < 8; corner++) {
				Math3D.transformPoint(box[(corner & 1) * 3], box[(corner >> 1 & 1) * 3 + 1], box[(corner >> 2) * 3 + 2], toView, true);
				float depth = -toView[14];
				inFront &= depth > 0.01f;
				float x = w / 2f + focalLength * toView[12] / depth;
				float y = h / 2f - focalLength * toView[13] / depth;
				rect[0] = Math.min(rect[0], x);
				rect[1] = Math.min(rect[1], y);
				rect[2] = Math.max(rect[2], x);
				rect[3] = Math.max(rect[3], y);
				rect[4] += depth / 8;
			}
			if (inFront)
				shapes.add(new Object[] {new float[] {rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1], rect[4]}, shape});
		}
		Collections.sort(shapes, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return Float.compare(((float[]) b[0])[4], ((float[]) a[0])[4]);
			}
		});

		drawn.clear();
		drawnShapes.clear();
		for (Object[] entry : shapes) {
			drawn.add((float[]) entry[0]);
			drawnShapes.add((X3DShapeNode) entry[1]);
			fill((float[]) entry[0], (X3DShapeNode) entry[1], scene);
		}
		frame = new WfImage(pixels, w, h, null, 0);
	}

	/** The bounds of a Box or an IndexedFaceSet: min x, y, z, then max x, y, z. */
	private static float[] localBounds(X3DNode geometry) {
		if (geometry != null && geometry.getType() == X3DNode.BOX) {
			float[] size = geometry.getFloatArray(0);
			return new float[] {-size[0] / 2, -size[1] / 2, -size[2] / 2, size[0] / 2, size[1] / 2, size[2] / 2};
		}
		if (geometry == null || geometry.getType() != X3DNode.INDEXED_FACE_SET || geometry.getFirstNode(0) == null)
			return null;
		float[] points = geometry.getFirstNode(0).getFloatArray(0);
		if (points.length < 3)
			return null;
		float[] box = {points[0], points[1], points[2], points[0], points[1], points[2]};
		for (int i = 0; i + 2 < points.length; i += 3)
			for (int axis = 0; axis < 3; axis++) {
				box[axis] = Math.min(box[axis], points[i + axis]);
				box[axis + 3] = Math.max(box[axis + 3], points[i + axis]);
			}
		return box;
	}

	/** The product of the Transforms above a node. */
	private static float[] worldMatrix(X3DNode node) {
		float[] world = Math3D.setIdentity(new float[16]);
		for (X3DNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
			if (parent.getType() != X3DNode.TRANSFORM)
				continue;
			float[] scale = parent.getFloatArray(0);
			float[] translation = parent.getFloatArray(1);
			float[] rotation = parent.getFloatArray(2);
			float[] local = Math3D.scale(Math3D.setIdentity(new float[16]), scale[0], scale[1], scale[2]);
			X3DScene.rotate(local, 0, 0, 0, rotation[0], rotation[1], rotation[2], rotation[3]);
			Math3D.translate(local, translation[0], translation[1], translation[2]);
			Math3D.multiplyMatrices(local, world, world);
		}
		return world;
	}

	private void fill(float[] rect, X3DShapeNode shape, X3DScene scene) {
		X3DNode appearance = shape.getFirstNode(0);
		X3DNode material = (appearance == null || appearance.getFirstNode(0) == null) ? scene.getNode(4) : appearance.getFirstNode(0);
		X3DNode textureNode = (appearance == null) ? null : appearance.getFirstNode(1);
		Texture3D texture = (textureNode == null) ? null : textureNode.getImage(0);
		if (texture != null && texture.getPixels() == null)
			texture = null;
		int color = 0xFF000000 | material.getInt(1);

		int x0 = Math.max(0, (int) rect[0]), y0 = Math.max(0, (int) rect[1]);
		int x1 = Math.min(width, (int) (rect[0] + rect[2])), y1 = Math.min(height, (int) (rect[1] + rect[3]));
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++) {
				int pixel = color;
				if (texture != null)
					pixel = texture.getPixels()[(int) ((y - rect[1]) / rect[3] * texture.getHeight()) * texture.getWidth() + (int) ((x - rect[0]) / rect[2] * texture.getWidth())];
				if (pixel >>> 24 != 0)
					pixels[y * width + x] = pixel | 0xFF000000;
			}
	}

	/** The index of the nearest drawn rectangle at the point (of the given shape, or of any where shape is null), or -1. */
	private int find(X3DShapeNode shape, int x, int y) {
		for (int i = drawn.size(); --i >= 0;) {
			float[] rect = drawn.get(i);
			if ((shape == null || drawnShapes.get(i) == shape) && x >= rect[0] && y >= rect[1] && x < rect[0] + rect[2] && y < rect[1] + rect[3])
				return i;
		}
		return -1;
	}

	/** u, v (8.24 fractions across the shape's rectangle, v upwards) and packed 1/depth; distance 63 where the shape is not there. */
	public void pickShape(X3DShapeNode shape, int x, int y, Vertex3D_fp hit) {
		int i = find(shape, x, y);
		hit.distance = 63;
		if (i < 0)
			return;
		float[] rect = drawn.get(i);
		hit.u = (int) ((x - rect[0]) / rect[2] * 0x1000000);
		hit.v = (int) ((rect[1] + rect[3] - y) / rect[3] * 0x1000000);
		hit.distance = Math3D.floatToFixed(1 / rect[4]);
	}

	/** Screen x, y as 17.15 and the world point under it times 32768; whether a shape is there. */
	public boolean pickPoint(int x, int y, int otherX, int otherY, Vertex3D_fp hit) {
		hit.screenX = x << 15;
		hit.screenY = y << 15;
		int i = find(null, x, y);
		if (i < 0)
			return false;
		float depth = drawn.get(i)[4];
		float[] toWorld = (float[]) ArrayWrapper.copyOf(view);
		Math3D.transformPoint((x - width / 2f) * depth / focalLength, (height / 2f - y) * depth / focalLength, -depth, toWorld, true);
		hit.worldX = (int) (toWorld[12] * 32768);
		hit.worldY = (int) (toWorld[13] * 32768);
		hit.worldZ = (int) (toWorld[14] * 32768);
		return true;
	}

	public int[] getPixels() {
		return pixels;
	}

	public int getMemUsed() {
		return 4 * pixels.length;
	}
}
