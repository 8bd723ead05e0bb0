/*
 * Checks textures on the example host and on Texture3D built directly. It covers image pixels on
 * screen, sharing by URL key, the memory report, two images composed by alpha, and scene textures
 * read from two SceneWobs.
 */
package wobs.scene3d.player;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.wirefusion.player.WfImage;

import wobs.scene.player.SceneWob;

/** Image and scene textures, and the memory report. */
public class TextureTest {

	private static final int WHITE = 0xFFFFFF, PURPLE = 0x7828A0;

	@Test
	public void anImageTextureShowsItsPixelsAndAUrlWithNoImageLeavesTheColour() throws Exception {
		Host host = Host.example();
		host.frames(1);
		// Two points of the textured shape show WHITE and PURPLE. (320, 335) keeps 0xFFCC00
		// because node 35's URL gave no image.
		assertEquals(WHITE, host.pixel(415, 290));
		assertEquals(PURPLE, host.pixel(445, 290));
		assertEquals(0xFFCC00, host.pixel(320, 335));
		// getPixels is the 640-wide frame, stored row by row, and the mask drops its alpha byte.
		assertEquals(PURPLE, host.wob.getPixels()[290 * 640 + 445] & 0xFFFFFF);
		assertFalse(host.scene().getNode(35).getImage(0).isFirstLoaded());
	}

	@Test
	public void aTextureWithTheSameUrlPairIsShared() throws Exception {
		Host host = Host.example();
		Texture3D loaded = host.scene().getNode(29).getImage(0);
		// The quoted URL pair matches node 29's key. The unquoted name is another key and loads a
		// second 16 × 16 texture.
		assertSame(loaded, host.wob.loadTexture("\"checker.png\"", ""));
		assertSame(loaded, DeprecatedStaticAccess.loadImage("\"checker.png\""));
		Texture3D other = DeprecatedStaticAccess.loadImage("checker.png");
		assertNotSame(loaded, other);
		assertEquals(16 * 16, other.getPixels().length);
	}

	@Test
	public void theMemoryReportCountsEachTextureOnce() throws Exception {
		Host host = Host.example();
		host.frames(1);
		// Worked: after the scene's and the renderer's memory are subtracted, 1024 bytes remain,
		// which is 16 × 16 pixels × 4 bytes, so the checker image is counted once.
		int textures = host.wob.getMemoryUsage() - host.scene().getMemUsed(new Hash()) - host.wob.renderer.getMemUsed();
		assertEquals(16 * 16 * 4, textures);
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		host.wob.printMemoryUsageInfo(new PrintStream(printed, true));
		String[] lines = printed.toString().split("\n");
		assertEquals(4, lines.length);
		assertEquals("1.172", lines[0]);
		assertTrue(printed.toString().contains("checker.png0.001"));
	}

	/**
	 * A width × height WfImage filled with one ARGB value.
	 */
	private static WfImage image(int width, int height, int pixel) {
		return new WfImage(ArrayWrapper.fillInts(null, width * height, pixel), width, height, null, 0);
	}

	@Test
	public void theFirstImageShowsOverTheSecondWhereItHasAlpha() {
		WfImage first = image(2, 2, 0xFF00FF00);
		// The fourth green pixel gets alpha 0, so the second image's red shows there. The result
		// keeps the first image's 2 × 2 size although the second image is 1 × 1.
		first.getPixels()[3] = 0;
		Texture3D texture = new Texture3D(first, image(1, 1, 0xFFFF0000));
		assertArrayEquals(new int[] {0xFF00FF00, 0xFF00FF00, 0xFF00FF00, 0xFFFF0000}, texture.getPixels());
		assertTrue(texture.isFirstLoaded() && texture.isSecondLoaded());
		// Without a first image, the size comes from the second (width 3), and this image texture
		// needs no update.
		Texture3D second = new Texture3D(null, image(3, 1, 1));
		assertFalse(second.isFirstLoaded());
		assertEquals(3, second.getWidth());
		assertFalse(second.needsUpdate());
		// The key keeps the two parts apart, so ("a", "b") and ("ab", "") differ.
		assertFalse(Texture3D.makeKey("a", "b").equals(Texture3D.makeKey("ab", "")));
	}

	@Test
	public void aSceneTextureReadsItsScenesAgainFrontOverBack() {
		// front paints blue only in its left column, and back paints all four pixels red.
		SceneWob front = new SceneWob(2, 2) {
			public void paint(Graphics g) {
				g.setColor(Color.BLUE);
				g.fillRect(0, 0, 1, 2);
			}
		};
		SceneWob back = new SceneWob(2, 2) {
			public void paint(Graphics g) {
				g.setColor(Color.RED);
				g.fillRect(0, 0, 2, 2);
			}
		};
		Texture3D texture = new Texture3D(front, back);
		// A scene texture needs updating. After both scenes render, update gives blue where front
		// painted (pixels 0 and 2) and back's red at pixels 1 and 3.
		assertTrue(texture.needsUpdate());
		front.render();
		back.render();
		texture.update();
		assertArrayEquals(new int[] {0xFF0000FF, 0xFFFF0000, 0xFF0000FF, 0xFFFF0000}, texture.getPixels());
		assertSame(front, texture.getFront());
	}
}
