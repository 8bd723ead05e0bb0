/*
 * A plain holder whose values other classes fill and read; distance starts at 63.
 */
package wobs.scene3d.player;

/** A picked point: screen position (17.15), world position (times 32768), texture u, v (8.24) and packed 1/depth. */
public class Vertex3D_fp
{
	public int screenX;
	public int screenY;
	public int worldX;
	public int worldY;
	public int worldZ;
	public int u;
	public int v;
	public int distance = 63;
}
