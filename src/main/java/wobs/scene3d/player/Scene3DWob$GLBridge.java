package wobs.scene3d.player;

import com.wirefusion.player.GLAppletPlayer;
import com.wirefusion.player.GLPlayer;
import com.wirefusion.player.WfGraphics;

public final class Scene3DWob$GLBridge
{
	private GLRenderer_hardware renderer;
	
	public Scene3DWob$GLBridge()
	{
		renderer = new GLRenderer_hardware();
	}
	
	public void renderGL
	(
		Object display,
		WfGraphics g,
		Scene3DWob skin,
		EventState eventState,
		boolean allowLowPass,
		boolean pauseNavigation
	)
	{
		renderer.prepare
		(
			Scene3DWob.sceneOf(skin),
			skin.getBounds(),
			skin._getRealScene().getStageDimension(),
			eventState.x,
			eventState.y,
			allowLowPass,
			pauseNavigation
		);
		
		if (display.getClass().getName().equals(decodeString("")))
			((GLPlayer) display).updateGLRenderer
			(
				renderer,
				g._getImage(),
				skin._getVisibleTargetAreaInRealScene()
			);
		else
			renderApplet(display, g, skin, eventState, allowLowPass, pauseNavigation);
	}
	
	public void renderApplet
	(
		Object display,
		WfGraphics g,
		Scene3DWob skin,
		EventState eventState,
		boolean allowLowPass,
		boolean pauseNavigation
	)
	{
		((GLAppletPlayer) display).updateGLRenderer
		(
			renderer, 
			g._getImage(), 
			skin._getVisibleTargetAreaInRealScene()
		);
	}
	
	public void pickShape
	(
		X3DShapeNode shapeNode,
		int x,
		int y,
		Vertex3D_fp hitPoint
	)
	{
		renderer.pickShape(shapeNode, x, y, hitPoint);
	}

private static String decodeString(String input) {
char[] tmp = input.toCharArray();
int seed = 0;
for (int i = tmp.length; --i >= 0;) {
        switch(i % 5) {
                case 0:seed = 74;break;
                case 1:seed = 108;break;
                case 2:seed = 119;break;
                case 3:seed = 65;break;
                default:seed = 109;
        }

        tmp[i] ^= seed;

}
return new String(tmp);
}
}
