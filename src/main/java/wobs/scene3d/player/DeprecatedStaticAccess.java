/*
 * Static shortcuts that reach running scenes through Scene3DWob.sceneRegistry, either by scene
 * name or by taking the first entry the registry enumerates.
 */
package wobs.scene3d.player;

import com.wirefusion.player.Wob;

import java.net.URL;

public class DeprecatedStaticAccess {


	/**
	 * A name with no registered scene gives a null from get and then a NullPointerException.
	 */
	public static final X3DScene getRunningScene (String sceneName) {
		return ((Scene3DWob ) Scene3DWob.sceneRegistry.get (sceneName)).getScene ();
		}


        /**
         * Resolves uri against the first scene's resource folder URL. Any exception, such as an
         * empty registry or a malformed URL, yields null.
         */
        public static X3DScene loadScene (String uri) {
            try {
                return getFirstScene()
                    .loadScene (new URL (((Wob ) getFirstScene ())
                                         .getCore ().getResourceFolderUrl (), uri).toString ());
                }
            catch (Exception e) {return null;}
            }


        public static Texture3D loadImage (String uri) {
            try {
                return getFirstScene().loadTexture (uri, "");
                }
            catch (Exception e) {return null;}
            }


        public static void replaceScene (String sceneName, X3DScene newScene) {
            ((Scene3DWob ) Scene3DWob.sceneRegistry.get (sceneName)).replaceScene (newScene);
            }


        /**
         * The registry's enumeration order decides which scene is first; an empty registry makes
         * nextElement throw.
         */
        private static Scene3DWob getFirstScene () throws Exception {
            return (Scene3DWob )Scene3DWob.sceneRegistry.elements ().nextElement ();
            }

	}
