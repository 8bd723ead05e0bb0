/*
 * Host services a scene player calls on: resource and URL loading, scene and texture loading,
 * scene replacement, a stop check, and text and status output.
 */
package wobs.scene3d.player;

import java.io.InputStream;
import java.net.URL;

public interface Browser {

	InputStream getResource (URL resolvedUrl);

        void loadURL (String[] uri, String[] parameter);

        X3DScene getScene ();
        
	X3DScene loadScene (String uri);

	Texture3D loadTexture (String uri, String mimeType);

        void replaceScene (X3DScene newScene);
        
        boolean isStopped ();
        
        void displayText (String text);

        void showStatus (String status);        
	}
