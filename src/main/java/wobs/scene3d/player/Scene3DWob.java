/*
 * Hosts an X3D scene as a player component, parses it in init, turns queued mouse and key input
 * into per-frame scene updates in paint, and draws through either the software Renderer or the
 * GLBridge hardware path. Numbered inports reach scene nodes and fields through inportTable in
 * processInportEvent, and changed boolean fields go back out as pulses through routeTable in
 * _handleSysEv. Both tables index nodes by position in nodeList, so readData must run before init
 * builds that list. Child SceneWobs used as live textures are tracked in textureFields, rendered
 * in prepareForSceneRender and hit-tested through _translateToChild.
 */
package wobs.scene3d.player;

import com.wirefusion.player.GLAppletPlayer;
import com.wirefusion.player.GLPlayer;
import com.wirefusion.player.PlayerTools;
import com.wirefusion.player.WfGraphics;
import com.wirefusion.player.WfImage;
import com.wirefusion.player.Wob;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import wobs.color.player.ColorWob;
import wobs.number.player.NumberWob;
import wobs.scene.player.SceneWob;

public class Scene3DWob extends Wob implements Browser,MouseListener,MouseMotionListener,FocusListener,KeyListener {

/**
 * Shared by every instance and keyed by the scene file name, so two instances loading files with
 * the same name share one key, and the later put replaces the earlier one.
 */
protected static Hashtable sceneRegistry = new Hashtable();
private X3DScene scene;
protected Renderer renderer;
protected EventState eventState = new EventState();
/**
 * Positions in this list are the node numbers stored in inportTable and routeTable, so the list
 * order must stay as scene.createNodeList() builds it.
 */
private ArrayWrapper.Obj nodeList = new ArrayWrapper.Obj(1);
private String sceneFile;
private Cursor defaultCursor;
/**
 * Every texture field whose image has been set from an inport, each added once;
 * prepareForSceneRender, _translateToChild, isSceneUsed, findTexture and the memory reports all
 * walk this list.
 */
private ArrayWrapper.Obj textureFields = new ArrayWrapper.Obj(1);
private boolean useCache;
private boolean strictParse;
/**
 * Counts slow frames and runs from 0 to 5: paint resets it to 0 when the scene is dirty or the
 * bounds change, and prepareForSceneRender raises it by one for each check that finds more than
 * 400 ms since the last dirty frame.
 */
private int idleFrames;
private long lastFrameTime;
private Rectangle lastBounds;
private boolean mouseOver;
private boolean mouseDown;
protected static URL baseUrl;
/**
 * One row per inport, holding {eventType, node index in nodeList, field index}; a negative field
 * index marks a scene-wide command instead of a field write.
 */
private int[][] inportTable;
/**
 * One row per outport in the same {eventType, node index, field index} layout; findRouteIndex
 * matches changed boolean fields against it with eventType 1 for true and 0 for false.
 */
private int[][] routeTable;
private GLBridge glBridge;
private boolean suspended;
/**
 * First endpoint of a distance measurement, with screen coordinates in fixed point where 32768
 * units make one pixel (shifted down by 15 bits in paint).
 */
private Vertex3D_fp hitPoint = new Vertex3D_fp();
private boolean stopped = false;
private boolean measuring = false;
private Cursor cursorShape;
private boolean licensed = false;
private long lastNavTime = 0;
/**
 * True when the display class matches one of the GL player class names; paint then renders through
 * glBridge instead of the software renderer.
 */
private boolean glDisplay;
/**
 * Used both as the monitor that keeps paint and _translateToChild from overlapping and as the
 * output vertex that pickShape fills with distance and u/v.
 */
Vertex3D_fp renderLock = new Vertex3D_fp();

/**
 * Cleared before each scene.getMemUsed call and handed to it.
 */
private Hash memoryHash = new Hash();



public Scene3DWob() {
}

/**
 * Reads the stream in a fixed order: scene file name, cache flag, strict-parse flag, then an
 * inport count followed by that many records of index plus three ints, then the same for outports.
 * Each record's leading index picks the table row, so rows may arrive in any order. A read error
 * is printed and the remaining fields keep whatever was read so far.
 */
public void readData(DataInputStream in1) {
        try {
                sceneFile = in1.readUTF();
                useCache = in1.readBoolean();
                strictParse = in1.readBoolean();
                int inProc = in1.readInt();
                inportTable = new int[inProc][3];
                for (int i = 0; i < inProc; i++) {
                int index = in1.readInt();
                inportTable[index][0] = in1.readInt(); //eventType;
                inportTable[index][1] = in1.readInt(); //refNodeId
                inportTable[index][2] = in1.readInt(); //refFieldId

                }

                int outProc = in1.readInt();
                routeTable = new int[outProc][3];

                for (int i = 0; i < outProc; i++) {
                int index = in1.readInt();
                routeTable[index][0] = in1.readInt(); //eventType;
                routeTable[index][1] = in1.readInt(); //refNodeId
                routeTable[index][2] = in1.readInt(); //refFieldId
                }

        }catch(Exception e) {e.printStackTrace();
        }
}

/**
 * Needs readData to have set sceneFile and the two parse flags first.
 */
public void init() {
        defaultCursor = getCursor();
        // getCursor may return null; a default cursor is kept so _handleSysEv always has one to
        // restore.
        if (defaultCursor == null) defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	// Created before parsing because Parser.parse receives this instance as its Browser and may
	// call back into it.
	renderer = new Renderer();

        try {
                scene = Parser.parse(new URL(getCore().getResourceFolderUrl(), sceneFile), useCache, strictParse, this);
        }catch(Exception e) {
                System.err.println(sceneFile + decodeString(""));
                // An empty scene stands in after a failed parse, so later calls that use scene
                // still have one to work on.
                scene = new X3DScene();
        }

        addMouseListener(this);
        addMouseMotionListener(this);
        addFocusListener(this);
        addKeyListener(this);
        // Registers for the three system event ids that _handleSysEv handles: 1 takes focus, 2
        // stops the instance, 0 runs the per-tick update.
        _enableSysEv(1);
        _enableSysEv(2);
        _enableSysEv(0);

        // Must follow the parse (or its fallback), because inport and route indices refer to
        // positions in this list.
        nodeList = scene.createNodeList();

        // getScene and replaceScene only work when this flag is set.
        licensed = getCore()._isTryout() || getCore()._getLicenseType() == 2 || getCore()._getLicenseType() == 3;

        sceneRegistry.put(Parser.fileName(sceneFile), this);
        // Runs one frame at the current player time, converted from milliseconds to seconds, so
        // the scene holds a valid state before the first paint.
        scene.newFrame(0.001 * getCore().getPlayerTime(), eventState);
        scene.endOfFrame();
        scene.getNode(5).getField(27).set();

        glDisplay = getCore().getDisplay().getClass().getName().equals(decodeString("")) || getCore().getDisplay().getClass().getName().equals(decodeString(""));

}

/**
 * Passes through the software renderer's pixel buffer.
 */
public int[] getPixels() {
	return renderer.getPixels();
}

public void focusGained(FocusEvent e) {
}

/**
 * Drops queued input so nothing pressed before focus moved away stays held down.
 */
public void focusLost(FocusEvent e) {
        eventState.reset();
}

public void mouseClicked(MouseEvent e) {
}

public void mouseEntered(MouseEvent e) {
        mouseOver = true;

}

public void mouseExited(MouseEvent e) {
        mouseOver = false;
}

/**
 * Takes focus first so the key listeners receive keys after a click in the scene.
 */
public void mousePressed(MouseEvent e) {
        requestFocus();
        eventState.queueMouseEvent(e);
        mouseDown = true;
}

public void mouseReleased(MouseEvent e) {
        eventState.queueMouseEvent(e);
        mouseDown = false;
}

public void mouseMoved(MouseEvent e) {
        eventState.queueMouseEvent(e);
}

public void mouseDragged(MouseEvent e) {
        eventState.queueMouseEvent(e);
}

public void keyPressed(KeyEvent e) {
        eventState.queueKeyEvent(e);
}

public void keyReleased(KeyEvent e) {
        eventState.queueKeyEvent(e);
}

public void keyTyped(KeyEvent e) {
}

public boolean isFocusable() {
        return true;
}

/**
 * Looks across every registered instance, so the popup-menu state reacts to the pointer over any
 * 3D scene, not just this one.
 */
private boolean isAnyMouseOver() {
        Enumeration e = sceneRegistry.elements();
        while (e.hasMoreElements()) {
                if (((Scene3DWob) e.nextElement()).mouseOver) {
                return true;

                }
        }

        return false;
}

/**
 * Finds the outport row for a field: the node index is the field's parent's last position in
 * nodeList, and the row must match eventType, node and field number. Returns -1 when the parent is
 * not in the list or no row matches.
 */
private int findRouteIndex(X3DField f, int eventType) {
        int nodeIndex = nodeList.findLast(f.getParent());
        int fieldNumber = f.getIndexInNode();

        if (nodeIndex >= 0) {
                for (int i = 0; i < routeTable.length; i++) {
                        if (
                                routeTable[i][0] == eventType &&
                                routeTable[i][1] == nodeIndex &&
                                routeTable[i][2] == fieldNumber
                        ) return i;
                }
        }

        return -1;
}

/**
 * Runs before each scene render: refreshes every child scene used as a texture, then decides
 * whether this component must repaint.
 */
public void prepareForSceneRender() {
        super.prepareForSceneRender();
        // Several fields can share one Texture3D through findTexture; this set makes sure each
        // shared front and back scene renders only once per call.
        Hash renderedTextures = new Hash();
        for (int i = 0; i < textureFields.getSize(); i++) {
                Texture3D texture = ((X3DField) textureFields.get(i)).getImage();
                if (!renderedTextures.containsKey(texture)) {
                renderedTextures.add(texture);
                if (texture.getFront() != null) texture.getFront().render();
                if (texture.getBack() != null) texture.getBack().render();

                }
                // Setting the field again after update marks it changed so the scene picks up the
                // new texture contents.
                if (texture.needsUpdate()) {
                texture.update();
                ((X3DField) textureFields.get(i)).set();
                }

        }

        // Example: with the last dirty frame 500 ms ago and idleFrames at 2, idleFrames becomes 3;
        // after 5 it stays at 5.
        if ((getCore().getPlayerTime() - lastFrameTime) > 400) idleFrames = Math3D.min(5, ++idleFrames);

        // Repaints when the scene or input is pending, when node 5 field 9 holds 2 and fewer than
        // five idle frames have passed, or on the GL display at least once per second.
        if (
                scene.needsRendering() || eventState.hasPending() ||
                (scene.getNode(5).getInt(9) == 2 && idleFrames <= 4) ||
                (glDisplay && getCore().getPlayerTime() - lastNavTime > 1000)
        ) {
        repaint();
        lastNavTime = getCore().getPlayerTime();
        }

}

/**
 * Runs one frame under renderLock: advances the scene from queued input, decides whether a full
 * render is needed, draws it, and then draws the measuring overlay when that mode is on.
 */
public void paint(Graphics arg) {
synchronized (renderLock) {
        WfGraphics g = (WfGraphics) arg;
        // Input must be merged before newFrame, which reads eventState; when suspended the scene
        // time is not advanced.
        eventState.update();
        if (!suspended) scene.newFrame((double) getCore().getPlayerTime() * 0.001, eventState);

        boolean dirtyFlag = false;
        // equals(null) is false, so the first paint always counts as dirty and stamps
        // lastFrameTime.
        if (scene.needsRendering() || !getBounds().equals(lastBounds)) {
                idleFrames = 0;
                lastFrameTime = getCore().getPlayerTime();
                dirtyFlag = true;
        }
        // Node 5 field 9 overrides the idle count: 0 keeps it at 0, 1 forces 5, and any other
        // value leaves it as counted.
        if (scene.getNode(5).getInt(9) == 0) {
                idleFrames = 0;
        }
        if (scene.getNode(5).getInt(9) == 1) {
                idleFrames = 5;
        }
        // Idle counts 1 to 4 still render fully, so a few extra frames are drawn after motion
        // stops; at 0 or 5 only real changes do.
        if (idleFrames >= 1 && idleFrames <= 4) dirtyFlag = true;

        // Pauses this thread 20 ms per frame while the scene reports it is streaming.
        if (scene.isStreaming) try {Thread.sleep(20);}catch(Exception e) {};
        if (!glDisplay) {
                // The second argument is true when the frame is neither dirty nor running (not
                // dirty, or suspended).
                WfImage image = renderer.render(
                        scene,
                        !dirtyFlag | suspended,
                        idleFrames,
                        getBounds(),
                        eventState.x,
                        eventState.y
                );

                g.drawWfImage(image, 0, 0);
                // endOfFrame pairs with the newFrame call above, so both are skipped while
                // suspended.
                if (!suspended) scene.endOfFrame();
        }else {
                // The bridge is created lazily on the first GL frame and then reused; its
                // fourth-from-last argument is true once idleFrames reaches 4.
                if (glBridge == null) glBridge = new GLBridge();
                glBridge.renderGL(
                        getCore().getDisplay(),
                        g,
                        this,
                        eventState,
                        idleFrames >= 4,
                        suspended
                );
        }

        // Measuring overlay, drawn only when the license type is not 0 and either navigation mode
        // value selects measuring; otherwise measuring is cleared at the end.
        if (getCore()._getLicenseType() != 0 && (scene.navMode == 16 || scene.mouseNavMode == 22)) {
                        int[] pix = getCore()._getTmpIntArray(getBounds().width * getBounds().height);
                        // An all-zero pixel buffer the size of the component, onto which the
                        // measure lines are drawn before it is blitted over the rendered frame.
                        pix = ArrayWrapper.fillInts(pix, getBounds().width * getBounds().height, 0x000000);
                        WfImage measureImage = new WfImage(pix, getBounds().width, getBounds().height, getCore(), 2);
                        cursorShape = new Cursor(scene.getNode(5).getInt(28));

                        // A press, or a multi-click while no measurement is active, starts a new
                        // one by picking between the previous and current pointer positions;
                        // measuring stays true only if that pick hit something.
                        if (eventState.isPressed() || (eventState.isMultiClick() && !measuring)) {
                                //first click
                                measuring = renderer.pickPoint(
                                        eventState.x - eventState.getDeltaX(),
                                        eventState.y - eventState.getDeltaY(),
                                        eventState.x,
                                        eventState.y,
                                        hitPoint
                                );
                        }

                        // The distance comes from the world coordinates of the two points, divided
                        // by 32768 so fixed-point units turn into scene units.
                        if (measuring) {
                                float realLength = 0;
                                boolean interimTouch = true;
                                // On a multi-click the second point is picked into
                                // scene.activeTouchPoint along the span from the current pointer
                                // to the first point, whose fixed-point screen position is shifted
                                // down 15 bits to pixels; interimTouch holds whether that pick
                                // hit.
                                if (eventState.isMultiClick()) {
                                        //later clicks
                                        interimTouch = renderer.pickPoint(
                                                eventState.x,
                                                eventState.y,
                                                hitPoint.screenX >> 15,
                                                hitPoint.screenY >> 15,
                                                scene.activeTouchPoint
                                        );
                                }

                                int diffx = (hitPoint.screenX - scene.activeTouchPoint.screenX);
                                int diffy = (hitPoint.screenY - scene.activeTouchPoint.screenY);
                                float diffxe = scene.activeTouchPoint.worldX - hitPoint.worldX;
                                float diffye = scene.activeTouchPoint.worldY - hitPoint.worldY;
                                float diffze = scene.activeTouchPoint.worldZ - hitPoint.worldZ;

                                // The connecting line and the length are only updated when the
                                // second pick succeeded; the end ticks below are drawn either way.
                                if (interimTouch) {
                                        realLength = Math3D.length(diffxe, diffye, diffze);
                                        realLength *= (1f/32768f);

                                        Math3D.drawLine(scene.activeTouchPoint.screenX, scene.activeTouchPoint.screenY, hitPoint.screenX, hitPoint.screenY, scene.getNode(5).getInt(29), measureImage.getWidth(), measureImage.getHeight(), measureImage.getPixels());

                                }

                                //create perpendicular lines
                                float invLen = 32768f * Math3D.inverseLength(diffx, diffy, 0);
                                // Rescales the screen difference by 32768 times its inverse
                                // length; the ticks then use the swapped pair (-diffy, diffx),
                                // which is perpendicular to the line, at five times those
                                // components on each side of each endpoint.
                                diffx *= invLen;
                                diffy *= invLen;
                                Math3D.drawLine(scene.activeTouchPoint.screenX - 5*diffy, scene.activeTouchPoint.screenY + 5*diffx, scene.activeTouchPoint.screenX + 5*diffy, scene.activeTouchPoint.screenY - 5*diffx, scene.getNode(5).getInt(29), measureImage.getWidth(), measureImage.getHeight(), measureImage.getPixels());
                                Math3D.drawLine(hitPoint.screenX - 5*diffy, hitPoint.screenY + 5*diffx, hitPoint.screenX + 5*diffy, hitPoint.screenY - 5*diffx, scene.getNode(5).getInt(29), measureImage.getWidth(), measureImage.getHeight(), measureImage.getPixels());

                                g.drawWfImage(measureImage, 0, 0);

                                // Uses the scene's own format when it has one, else picks between
                                // the metric and imperial formats based on the prefix of node 5
                                // string field 36.
                                NumberFormat numberFormat = scene.format;
                                if (numberFormat == null) {
                                if (scene.getNode(5).getString(36).startsWith(decodeString(""))) numberFormat = new MetricFormat(true); else numberFormat = new ImperialFormat();

                                }
                                // The shown value is the world length times node 5 float field 37.
                                String labelText = numberFormat.format(realLength * scene.getNode(5).getFloat(37), null, null).toString();
                                Font font = new Font(scene.getNode(5).getString(33), scene.getNode(5).getInt(34), scene.getNode(5).getInt(35));
                                FontMetrics fm = g.getFontMetrics(font);
                                // Shifting the sum of two fixed-point coordinates by 16 bits
                                // averages them and converts to pixels; example: endpoints at 100
                                // and 200 pixels (each shifted up 15 bits) give x = 150. The box
                                // is the text width plus 6 and the text height plus 2.
                                Rectangle rect = new Rectangle(
                                                        (scene.activeTouchPoint.screenX + hitPoint.screenX) >> 16,
                                                        (scene.activeTouchPoint.screenY + hitPoint.screenY) >> 16,
                                                        fm.stringWidth(labelText) + 6,
                                                        fm.getAscent() + fm.getDescent() + 2);
                                // Centers the label horizontally on the midpoint and places it 2
                                // pixels above it.
                                rect.x -= (rect.width / 2);
                                rect.y -= (rect.height + 2);

                                g.setColor(new Color(scene.getNode(5).getInt(31)));
                                g.fillRect(rect.x, rect.y, rect.width, rect.height);
                                g.setFont(font);
                                g.setColor(new Color(scene.getNode(5).getInt(30)));
                                g.drawString(labelText, rect.x + 3, rect.y + 1 + fm.getAscent());
                                g.setColor(new Color(scene.getNode(5).getInt(32)));
                                g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);

                        }
        }else measuring = false;

        // Stored as a copy so the next paint can detect a resize.
        lastBounds = new Rectangle(getBounds());

}
}

/**
 * Looks the resource up in the player's resource manager by the text after the last slash (for
 * example "tex/wood.jpg" gives "wood.jpg"), falls back to opening the URL itself if anything
 * throws, and returns null when both fail.
 */
public synchronized InputStream getResource(URL url) {
InputStream resp = null;
        try {
                resp = getCore()._getResourceManager().getResource(url.getFile().substring(url.getFile().lastIndexOf('/') + 1)).getInputStream();
        }catch(Exception e) {
                try {
                resp = url.openStream();
                }catch(Exception e2) {}
        }
        return resp;
}

/**
 * Opens url[0] in a browser target chosen from params; when several params share the matching
 * prefix, the loop runs from the end so the lowest-indexed one wins, and its value is the text
 * after its first seven characters.
 */
public void loadURL(String[] url, String[] params) {
        String target = decodeString("");
        for (int i = params.length; --i >= 0;) {
                if (params[i].startsWith(decodeString(""))) {
                target = params[i].substring(7);
                }
        }

        try {
                URL loadUrl = new URL(url[0]);
                // Inside an applet the address is resolved against the page's document base, so
                // relative addresses point next to the page.
                if (getCore().getDisplay().getAwtContainer() instanceof Applet) {
                        Applet app = (Applet) getCore().getDisplay().getAwtContainer();

                        loadUrl = new URL(app.getDocumentBase(), url[0]);

                }
                // Any failure here is only printed to standard error.
                getCore().getDisplay().showDocument(loadUrl, target);

        }catch(Exception e) {
                e.printStackTrace();
        }
}

/**
 * Returns a texture for a pair of image addresses; null addresses are treated as empty.
 */
public Texture3D loadTexture(String firstUrl, String secondUrl) {

        if (firstUrl == null) firstUrl = "";
        if (secondUrl == null) secondUrl = "";

        X3DNode texNode = null;

        if (scene != null) {
                // An existing texture node with the same address pair is reused as long as at
                // least one of its images has loaded, so no duplicate image is built.
                texNode = (X3DNode) scene.findAllTextureNodes(scene, new Hash()).get(Texture3D.makeKey(firstUrl, secondUrl));

                if (texNode != null && (texNode.getImage(0).isFirstLoaded() || texNode.getImage(0).isSecondLoaded())) return texNode.getImage(0);
        }

        WfImage firstImage = null;
        WfImage secondImage = null;

        if (Parser.cleanUrl(firstUrl).length() > 0) {
                firstImage = getCore()._getResourceManager().getWFImage(Parser.cleanUrl(firstUrl));
                // The resource manager is asked with the cleaned address first and only retried
                // with the raw one when cleaning changed it.
                if (firstImage == null && Parser.cleanUrl(firstUrl).length() != firstUrl.length()) {
                        firstImage = getCore()._getResourceManager().getWFImage(firstUrl);

                }
                if (firstImage != null) {
                // An image with zero or negative width or height counts as missing, so Texture3D
                // gets null for that side.
                if (firstImage.getWidth() <= 0 || firstImage.getHeight() <= 0) firstImage = null;
                }
        }

        if (Parser.cleanUrl(secondUrl).length() > 0) {
                secondImage = getCore()._getResourceManager().getWFImage(Parser.cleanUrl(secondUrl));
                if (secondImage == null && Parser.cleanUrl(secondUrl).length() != secondUrl.length()) {
                        secondImage = getCore()._getResourceManager().getWFImage(secondUrl);

                }
                if (secondImage != null) {
                if (secondImage.getWidth() <= 0 || secondImage.getHeight() <= 0)  secondImage = null;
                }
        }

        return new Texture3D(firstImage, secondImage);

}

/**
 * Resolves the address against the resource folder first and, if parsing there throws, as an
 * absolute address; returns null when both fail.
 */
public X3DScene loadScene(String firstUrl) {
X3DScene resp = null;

        try {
                resp = Parser.parse(new URL(getCore().getResourceFolderUrl(), firstUrl), false, false, this);
        }catch(Exception _e) {
                try {
                resp = Parser.parse(new URL(firstUrl), false, false, this);
                }catch(Exception e) {
                    System.out.println(decodeString("") + firstUrl);
                }
        }

        return resp;
}

/**
 * Throws instead of returning the scene unless the licensed flag from init is set.
 */
public X3DScene getScene() {
        if (!licensed) throw new RuntimeException(decodeString(""));
        return scene;
}

/**
 * Ignored unless licensed; otherwise resets the idle count so the new scene renders fully right
 * away.
 */
public void replaceScene(X3DScene x3dScene) {
        if (licensed) {
                scene = x3dScene;
                repaint();
                idleFrames = 0;
                lastFrameTime = getCore().getPlayerTime();
        }
}

public boolean isStopped() {
        return stopped;
}

public void displayText(String text) {
        getCore()._displayText(text, 1000);
}

public void showStatus(String text) {
        getCore().getDisplay().showStatus(text);
}

/**
 * Maps a point on this component to coordinates inside a child scene shown as a texture, by
 * picking the shape that carries that texture and reading the hit's u/v. Returns {-1, -1} when
 * nothing is hit or the navigation mode is neither 0 nor 8.
 */
public double[] _translateToChild(double x, double y, Wob child) {
        boolean useGLBridge = getCore().getDisplay().getClass().getName().equals(decodeString("")) || getCore().getDisplay().getClass().getName().equals(decodeString(""));

        double[] coords = new double[]{-1,-1};

        if (textureFields.getSize() > 0 && (scene.navMode == 8 || scene.navMode == 0)) {
                // Only hits nearer than this limit count, and each accepted hit lowers the limit
                // to its own distance, so the nearest textured shape among several wins.
                int maxDist = 63;
                synchronized(renderLock) { //locking this makes sure this runs by itself and not during paint
                // The same child can be the front texture of several fields; each is tried on its
                // enclosing SHAPE node, found by walking up the parents.
                for (int i = 0; i < textureFields.getSize(); i++) {
                        if (child.equals(((X3DField) textureFields.get(i)).getImage().getFront() )) {
                        X3DNode shapeNode = ((X3DField) textureFields.get(i)).getParent();
                        while (shapeNode != null && shapeNode.getType() != X3DNode.SHAPE) shapeNode = shapeNode.getParent();
                        if (shapeNode != null) {
                                if (useGLBridge && glBridge != null) glBridge.pickShape((X3DShapeNode) shapeNode, (int) x, (int) y, renderLock);else renderer.pickShape((X3DShapeNode) shapeNode, (int) x, (int) y, renderLock);

                                if (Math3D.lessThan(renderLock.distance,maxDist)) {
                                        // u and v keep their low 24 bits as a fraction of 2^24; v
                                        // is flipped because the child's y runs downward. Example:
                                        // u and v both 0x400000 give x = 0.25 of the stage width
                                        // and y = 0.75 of the stage height.
                                        coords = new double[] {
                                                ((float) (renderLock.u & 0x00FFFFFF)) / ((float) 0x01000000) * ((SceneWob) child).getStageDimension().width,
                                                (1 - ((float) (renderLock.v & 0x00FFFFFF)) / ((float) 0x01000000)) * ((SceneWob) child).getStageDimension().height
                                        };

                                        maxDist = renderLock.distance;

                                }
                        }
                        }
                }

                }
        }

        return coords;
}

public boolean contains(int x, int y) {
        return super.contains(x, y);
}

public boolean _isFullRepaintRequired() {
        return true;
}

/**
 * Handles the three system event ids enabled in init.
 */
public void _handleSysEv(Event ev) {
        if (ev.id == 1) {
                requestFocus();

        }
        // After id 2, isStopped reports true and this instance no longer counts in isAnyMouseOver.
        if (ev.id == 2) {
                stopped = true;
                sceneRegistry.remove(Parser.fileName(sceneFile));
        }
        // Per-tick update: popup menu state, cursor shape, and sending changed scene fields out
        // through routes and anchors.
        if (ev.id == 0) {

        MenuItem menuItem = getCore().getDisplay().getPopupMenu();
        if (menuItem != null) {
                // The popup menu is enabled only while no mouse button is down here and the
                // pointer is over no registered 3D scene; setEnabled is only called when the state
                // actually changes.
                if (menuItem.isEnabled() != !(mouseDown || isAnyMouseOver())) {
                        menuItem.setEnabled(!(mouseDown || isAnyMouseOver()));
                }
        }

        if (scene != null) {
                // Measuring modes use the cursor id from node 5 field 28; otherwise the default
                // cursor shows, or a hand (or the scene's own cursor id) while over a sensor.
                if (scene.navMode == 16 || scene.mouseNavMode == 22) {
                cursorShape = new Cursor(scene.getNode(5).getInt(28));

                }else{
                cursorShape = defaultCursor;
                if (scene.isOverSensor()) {
                        cursorShape = (scene.sensorCursor == -1)?new Cursor(Cursor.HAND_CURSOR):new Cursor(scene.sensorCursor);
                }

                }
                setCursor(cursorShape);

        Hash.Enum e = scene.changedFields();
        while (e.hasMore()) {
                X3DField f = (X3DField) e.next();
                if (f.getType() == X3DField.BOOL) {
                        // A boolean field changed to true looks for a route with event type 1, one
                        // changed to false for event type 0.
                        int routeIndex = findRouteIndex(f, f.getBoolean()?1:0);
                        if (routeIndex >= 0) {
                        sendPulse(routeIndex);
                        }
                }
                // For anchor nodes, field 6 drives the status line with the anchor's string field
                // 1, and a release while it is true opens the anchor's addresses.
                if  (
                        f.getParent().getType() == X3DNode.ANCHOR &&
                        f.equals(f.getParent().getField(6))
                ) {
                        if (f.getParent().getString(1) != null) {
                        if (f.getBoolean()) {
                                showStatus(f.getParent().getString(1));
                        }else{
                                showStatus("");
                        }
                }

                        if (f.getParent().getBoolean(6) && eventState.isReleased()) {
                                loadURL(f.getParent().getStringArray(3), f.getParent().getStringArray(2));
                        }
                }
        }
        }
        }

}

/**
 * Adds the scene's own usage, the renderer's, and each distinct texture once; texture objects are
 * compared through hash so a texture shared by several fields is counted once.
 */
public int getMemoryUsage() {
        // Cleared so scene.getMemUsed starts from an empty hash on every call.
        memoryHash.clear();
        Hash hash = new Hash();
        int usedBytes = 0;

        for (int i = 0; i < textureFields.getSize(); i++) {
                Texture3D texture = ((X3DField) textureFields.get(i)).getImage();
                if (!hash.containsKey(texture)) {
                hash.add(texture);
                usedBytes += texture.getMemUsed();
                }
        }

        Hash.Enum e = scene.findAllTextureNodes(scene, new Hash()).values();
        while (e.hasMore()) {
                Texture3D texture = ((X3DNode) e.next()).getImage(0);
                if (!hash.containsKey(texture)) {
                usedBytes += texture.getMemUsed();
                }
        }
        return scene.getMemUsed(memoryHash) + renderer.getMemUsed() + usedBytes;

}

/**
 * Prints renderer and scene memory in megabytes (bytes divided by 0x100000, cut to three
 * decimals), then node textures that have an address and are not driven by child scenes, then each
 * distinct scene-driven texture with the names of its front and back scenes.
 */
public void printMemoryUsageInfo(PrintStream ps) {
        memoryHash.clear();
        ps.println(decodeString("") + PlayerTools.cutDecimals((double) renderer.getMemUsed() / (double) 0x100000, 3) + decodeString(""));
        ps.println(decodeString("") + PlayerTools.cutDecimals((double) scene.getMemUsed(memoryHash) / (double) 0x100000, 3) + decodeString(""));

        Hash hash = new Hash();
        for (int i = 0; i < textureFields.getSize(); i++) {
                Texture3D texture = ((X3DField) textureFields.get(i)).getImage();
                if (!hash.containsKey(texture)) {
                hash.add(texture);
                }
        }

        Hash.Enum e = scene.findAllTextureNodes(scene, new Hash()).values();
        while (e.hasMore()) {
                X3DNode node = (X3DNode) e.next();
                String url1 = Parser.fileName(Parser.cleanUrl(node.getString(3)));
                String url2 = Parser.fileName(Parser.cleanUrl(node.getString(4)));
                Texture3D texture = node.getImage(0);

                if (!hash.containsKey(texture) && (url1.length() + url2.length() > 0)) {
                ps.println(decodeString("") + url1 + (url2.length() > 0 ? decodeString("") + url2 : "") + decodeString("") + PlayerTools.cutDecimals((double) texture.getMemUsed() / (double) 0x100000, 3) + decodeString(""));
                }
        }

        e = hash.keys();
        while (e.hasMore()) {
                Texture3D texture = (Texture3D) e.next();
                ps.println(decodeString("") + (texture.getFront() != null?(decodeString("") + texture.getFront().getName()):"") + (texture.getBack() != null?(decodeString("") + texture.getBack().getName()):"") + decodeString("") + PlayerTools.cutDecimals((double) texture.getMemUsed() / (double) 0x100000, 3) + decodeString(""));
                }
}

/**
 * Applies inport number inport using its row in inportTable; numbers outside the table are
 * ignored, and any exception, such as a source of an unexpected type, is printed rather than
 * passed on.
 */
public void processInportEvent(Wob source, int inport) {
        super.processInportEvent(source, inport);

        try {
        if (inport < 0 || inport >= inportTable.length) return;

        // Every valid inport forces a repaint and resets the idle count so the change shows at
        // full quality.
        repaint();
        idleFrames = 0;
        lastFrameTime = getCore().getPlayerTime();

        int nodeindex = inportTable[inport][1];
        int fieldIndex = inportTable[inport][2];
        int eventType = inportTable[inport][0];
        // A negative field index is a scene-wide command: event types below 18 become
        // navigate(eventType + 2, 1), 30 sets the walk speed to the value divided by 100, 41 to 43
        // change the scale in node 2 field 0, 44 and 45 suspend and resume, 46 sets the navigation
        // mode to 16.
        if (fieldIndex < 0) {
                if (eventType < 18) scene.navigate(eventType + 2, 1);
                if (eventType == 30) scene.walkSpeed = (float) ((NumberWob) source).getValue() / 100f; //walkSpeed

                if (eventType == 41 || eventType == 42 || eventType == 43) {
                X3DField field = scene.getNode(2).getField(0);
                float prevScale = 0;
                // The Y component is the overall scale and X and Z are kept as ratios to it.
                // Example: {2, 4, 6} with event 42 and value 5 gives prevScale 1, a viewpoint move
                // of (0, -1, 0) and a result of {2.5, 5, 7.5}; event 41 with value 50 instead
                // gives {2, 4, 6} becoming {2, 4, 6} with X set to 0.5 × 4 = 2.
                float newScale = field.getFloatArray()[1];
                float newXScale = field.getFloatArray()[0] / newScale;
                float newZScale = field.getFloatArray()[2] / newScale;

                if (eventType == 42) {
                newScale = (float) ((NumberWob) source).getValue();
                newScale = Math.max(0.001f, newScale);
                // Only growth moves the viewpoint; a smaller scale gives a negative difference,
                // which is clamped to 0.
                prevScale = newScale - field.getFloatArray()[1];
                if (prevScale < 0) prevScale = 0;
                }

                if (eventType == 41) newXScale = (float) ((NumberWob) source).getValue() / 100;
                if (eventType == 43) newZScale = (float) ((NumberWob) source).getValue() / 100;

                if (prevScale != 0) {
                scene.viewpointMove(0,-prevScale,0);
                }

                field.getFloatArray()[1] = newScale;
                field.getFloatArray()[0] = newXScale * newScale;
                field.getFloatArray()[2] = newZScale * newScale;
                // A move of Float.MIN_VALUE along Z is applied before field.set() so that the
                // field change is registered.
                scene.viewpointMove(0,0,Float.MIN_VALUE);
                field.set();

                }

                if (eventType == 44) suspended = true;
                if (eventType == 45) suspended = false;
                if (eventType == 46) scene.navMode = 16;
        } else {
                        // A field write: the source value is converted according to the target
                        // field's type.
                        X3DNode node = (X3DNode) nodeList.get(nodeindex);
                        X3DField field = node.getField(fieldIndex);

                        if (field.getType() == X3DField.BOOL) {
                        // Boolean fields are set true only for event type 1.
                        field.set(eventType == 1);
                        }else if (field.getType() == X3DField.INT) {
                        // Event type 255 takes the number from the source; any other type writes
                        // the event type itself.
                        if (eventType == 255) {
                                field.set((int) ((NumberWob) source).getValue());

                        }else{
                                field.set(eventType);
                        }

                        }else if (field.getType() == X3DField.TEXTURE) {
                        // Texture changes are ignored when the license type is 0. Event 255 makes
                        // the source the front (interactive) scene and keeps the old back; any
                        // other event makes the source the back and keeps the old front.
                        if (getCore()._getLicenseType() != 0) {
                                Texture3D texture = field.getImage();
                                if (eventType == 255) {
                                //replacing the entire image
                                boolean isArray = node.getParent().getType() == 25;
                                // Under a parent of type 25 the source is not added as a child
                                // here, and the old front is not removed.
                                if (!isArray && !isSceneUsed((SceneWob) source)) {
                                        addInteractiveSceneChild((SceneWob) source);
                                }

                                field.set(findTexture((SceneWob) source, texture.getBack()));
                                // Checked after field.set, so the field already points at its new
                                // texture and the old front only counts as used if another field
                                // still shows it.
                                if (!isArray && texture.getFront() != null && !isSceneUsed(texture.getFront())) {
                                        removeChild(texture.getFront());
                                }

                                }else{
                                field.set(findTexture(texture.getFront(), (SceneWob) source));
                                }

                                // Each field is added to textureFields at most once.
                                if (!textureFields.hasElement(field)) textureFields.add(field);
                        }

                        }else if (field.getType() == X3DField.COLOR) {
                                field.set(((ColorWob) source).getValue());
                        }else if (field.getType() == X3DField.FLOAT) {
                        // Marks node and field pairs whose inputs are percentages and must be
                        // stored as 0 to 1.
                        int zeroToOne = 0 |
                                ((node.getType() == X3DNode.MATERIAL && (field.getIndexInNode() == 0 || field.getIndexInNode() == 3))?1:0) |
                                ((node.getType() == 33 && (field.getIndexInNode() == 0 || field.getIndexInNode() == 3))?1:0) |
                                ((node.getType() == 25 && (field.getIndexInNode() == 0 || field.getIndexInNode() == 4 || field.getIndexInNode() == 5 || field.getIndexInNode() == 7 || field.getIndexInNode() == 9 || field.getIndexInNode() == 10 || field.getIndexInNode() == 11))?1:0) |
                                ((node.getType() == 48 && field.getIndexInNode() == 6)?1:0)
                        ;

                        float percent = (float) ((NumberWob) source).getValue();

                        // Field 5 of type 25 nodes is inverted first; example: 30 becomes 70.
                        if (node.getType() == 25 && field.getIndexInNode() == 5) percent = 100 - percent;

                        if (zeroToOne != 0) {
                                // Negative becomes 0, above 100 becomes 1, otherwise the value is
                                // divided by 100; example: 50 gives 0.5.
                                percent = (percent < 0)?0:(percent > 100)?1:(percent / 100);
                                field.set(percent);
                        }else if (node.getType() == X3DNode.VIEWPOINT && field.getIndexInNode() == 9) { //field of view
                                // The viewpoint's field 9 takes degrees from the source and stores
                                // radians; example: 90 gives about 1.5708.
                                float val = (float) (((NumberWob) source).getValue() * 0.017453292519943295);
                                field.set(val);
                        }else {
                                field.set((float) ((NumberWob) source).getValue());
                        }
                        }
                }
        }catch(Exception ex) {ex.printStackTrace();}
}

/**
 * Returns true when any texture field uses this scene as its front or back; null always gives
 * false.
 */
private boolean isSceneUsed(SceneWob scene) {
        if (scene != null) {
                for (int j = 0; j < textureFields.getSize(); j++) {
                Texture3D texture = ((X3DField) textureFields.get(j)).getImage();
                if (scene.equals(texture.getFront()) || scene.equals(texture.getBack())) {
                        return true;

                }
                }
        }

       return false;
}

/**
 * Returns the existing Texture3D with the same front and back (matching null to null), so fields
 * showing the same pair share one object; otherwise creates a new one.
 */
private Texture3D findTexture(SceneWob front, SceneWob back) {
        for (int j = 0; j < textureFields.getSize(); j++) {
                Texture3D texture = ((X3DField) textureFields.get(j)).getImage();
                if (
                        (front == null && texture.getFront() == null || front != null && front.equals(texture.getFront())) &&
                        (back == null && texture.getBack() == null || back != null && back.equals(texture.getBack()))
                ) {
                return texture;

                }
        }

        return new Texture3D(front, back);
}

/**
 * Returns the scene without the licensed check that getScene applies; GLBridge uses it.
 */
static X3DScene sceneOf(Scene3DWob wob)
{
	return wob.scene;
}

/**
 * XORs each character with one of five seeds chosen by its index modulo 5; since XOR undoes
 * itself, applying it twice returns the input.
 */
private static String decodeString(String input) {
char[] tmp = input.toCharArray();
int seed = 0;
for (int i = tmp.length; --i >= 0;) {
        switch(i % 5) {
                case 0:seed = 106;break;
                case 1:seed = 72;break;
                case 2:seed = 20;break;
                case 3:seed = 88;break;
                default:seed = 85;
        }

        tmp[i] ^= seed;

}
return new String(tmp);
}

/**
 * Wraps the hardware GL renderer and passes frames to the GL player or the GL applet player,
 * picked by the display's class name.
 */
public static final class GLBridge
{
	private GLRenderer_hardware renderer;
	
	public GLBridge()
	{
		renderer = new GLRenderer_hardware();
	}
	
	public void renderGL
	(
		Object display,
		WfGraphics g,
		Scene3DWob wob,
		EventState eventState,
		boolean allowLowPass,
		boolean pauseNavigation
	)
	{
		// Sets up the frame from this wob's scene, bounds and stage size, the pointer position and
		// the two flags before the player draws it.
		renderer.prepare
		(
			Scene3DWob.sceneOf(wob),
			wob.getBounds(),
			wob._getRealScene().getStageDimension(),
			eventState.x,
			eventState.y,
			allowLowPass,
			pauseNavigation
		);
		
		// The display class name decides which player type the display is cast to; any
		// non-matching display takes the applet path.
		if (display.getClass().getName().equals(decodeString("")))
			((GLPlayer) display).updateGLRenderer
			(
				renderer,
				g._getImage(),
				wob._getVisibleTargetAreaInRealScene()
			);
		else
			renderApplet(display, g, wob, eventState, allowLowPass, pauseNavigation);
	}
	
	/**
	 * Uses only display, g and wob; the cast throws if the display is not a GL applet player.
	 */
	public void renderApplet
	(
		Object display,
		WfGraphics g,
		Scene3DWob wob,
		EventState eventState,
		boolean allowLowPass,
		boolean pauseNavigation
	)
	{
		((GLAppletPlayer) display).updateGLRenderer
		(
			renderer, 
			g._getImage(), 
			wob._getVisibleTargetAreaInRealScene()
		);
	}
	
	/**
	 * Fills hitPoint from a pick on one shape in the hardware renderer; _translateToChild passes
	 * renderLock here.
	 */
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

/**
 * Same XOR scheme as the outer decodeString, with its own five seeds.
 */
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
}
