/*
 * Holds the ARGB pixels of a texture made from a front and a back layer. Image textures are
 * layered once, in the constructor. Scene textures start with no pixels and are layered from the
 * scenes' current pixels each time update runs, which needsUpdate tells the caller to do. Either
 * layer may be null, and then the other is used alone.
 */
package wobs.scene3d.player;

import com.wirefusion.player.WfImage;

import wobs.scene.player.SceneWob;

/** A texture of two layers, front over back: two images, or two of the presentation's scenes. */
public class Texture3D
{
	private final WfImage first;
	private final WfImage second;
	private final SceneWob front;
	private final SceneWob back;
	/**
	 * Null until layered, and also when both layers are missing.
	 */
	private int[] pixels;
	private int width;
	private int height;

	public Texture3D(WfImage first, WfImage second)
	{
		this.first = first;
		this.second = second;
		front = null;
		back = null;
		layer(first == null ? null : first.getPixels(), first == null ? 0 : first.getWidth(), first == null ? 0 : first.getHeight(),
			second == null ? null : second.getPixels(), second == null ? 0 : second.getWidth(), second == null ? 0 : second.getHeight());
	}

	/**
	 * Pixels stay null and the size stays 0 until update is called.
	 */
	public Texture3D(SceneWob front, SceneWob back)
	{
		first = null;
		second = null;
		this.front = front;
		this.back = back;
	}

	/**
	 * findAllTextureNodes builds this key from an ImageTexture's url and backUrl.
	 */
	public static String makeKey(String firstUrl, String secondUrl)
	{
		return firstUrl + '\n' + secondUrl;
	}

	/** Lays the front pixels over the back ones, which are scaled to the front's size; a pixel with no alpha lets the back show. */
	private void layer(int[] frontPixels, int frontWidth, int frontHeight, int[] backPixels, int backWidth, int backHeight)
	{
		// With one layer missing, the other's array is used itself, not copied, at its own size;
		// with both missing, pixels is null and the size is 0.
		if (frontPixels == null || backPixels == null)
		{
			pixels = (frontPixels != null) ? frontPixels : backPixels;
			width = (frontPixels != null) ? frontWidth : backWidth;
			height = (frontPixels != null) ? frontHeight : backHeight;
			return;
		}
		width = frontWidth;
		height = frontHeight;
		pixels = new int[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
			{
				int pixel = frontPixels[y * width + x];
				// Nearest back pixel: for a 4x4 front over a 2x2 back, front (3, 3) reads back row
				// 3*2/4 = 1 and column 1, which is index 3. Any nonzero alpha keeps the front
				// pixel.
				pixels[y * width + x] = (pixel >>> 24 != 0) ? pixel : backPixels[(y * backHeight / height) * backWidth + x * backWidth / width];
			}
	}

	public SceneWob getFront()
	{
		return front;
	}

	public SceneWob getBack()
	{
		return back;
	}

	public boolean isFirstLoaded()
	{
		return first != null;
	}

	public boolean isSecondLoaded()
	{
		return second != null;
	}

	/** A texture of scenes follows what they show, so it is read again each frame. */
	public boolean needsUpdate()
	{
		return front != null || back != null;
	}

	/** Reads the scenes' pixels again. */
	public void update()
	{
		layer(front == null ? null : front.getPixels(), front == null ? 0 : front.getStageDimension().width, front == null ? 0 : front.getStageDimension().height,
			back == null ? null : back.getPixels(), back == null ? 0 : back.getStageDimension().width, back == null ? 0 : back.getStageDimension().height);
	}

	public int[] getPixels()
	{
		return pixels;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getMemUsed()
	{
		// Four bytes per int pixel.
		return (pixels == null) ? 0 : 4 * pixels.length;
	}
}
