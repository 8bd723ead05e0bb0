/*
 * A Shape node as its own class, which the parser creates for Shape elements and pointerOver
 * takes.
 */
package wobs.scene3d.player;

public class X3DShapeNode extends X3DNode
{
	public X3DShapeNode()
	{
		super(SHAPE);
	}
}
