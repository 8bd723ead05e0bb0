// Stand-in for the host's 2D scene object: a stage that render() paints the object into.
package wobs.scene.player;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import com.wirefusion.player.Wob;

public class SceneWob extends Wob {

	private final BufferedImage stage;

	public SceneWob(int width, int height) {
		stage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public Dimension getStageDimension() {
		return new Dimension(stage.getWidth(), stage.getHeight());
	}

	public void render() {
		Graphics g = stage.createGraphics();
		paint(g);
		g.dispose();
	}

	public int[] getPixels() {
		return stage.getRGB(0, 0, stage.getWidth(), stage.getHeight(), null, 0, stage.getWidth());
	}
}
