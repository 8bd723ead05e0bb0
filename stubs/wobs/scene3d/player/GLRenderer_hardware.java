// Stand-in for the hardware renderer: hands prepare() and pickShape() on to the software stand-in.
package wobs.scene3d.player;

import java.awt.Dimension;
import java.awt.Rectangle;

public class GLRenderer_hardware {

	private final Renderer renderer = new Renderer();

	public void prepare(X3DScene scene, Rectangle bounds, Dimension stage, int x, int y, boolean allowLowPass, boolean pauseNavigation) {
		renderer.render(scene, pauseNavigation, allowLowPass ? 4 : 0, bounds, x, y);
	}

	public void pickShape(X3DShapeNode shape, int x, int y, Vertex3D_fp hit) {
		renderer.pickShape(shape, x, y, hit);
	}
}
