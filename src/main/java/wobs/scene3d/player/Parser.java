/*
 * Loads an X3D XML file into an X3DScene and keeps every scene it builds in a static cache, keyed
 * by the url text. parse reads the DOM and finds the first Scene element. It hands that element to
 * readNodes, which walks the elements depth first and builds a node for each one its parent can
 * take. It copies that element's attributes into fields with readFields, then recurses into its
 * children. The scene's own nodes 0 to 5 exist before any file node is added, so the file's nodes
 * start at index 6, and isFirstOfType relies on that.
 */
package wobs.scene3d.player;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/** Reads a scene file in the X3D XML encoding. */
public class Parser
{
	/**
	 * Shared by every call and filled by each successful parse even when useCache is false, so a
	 * later call with useCache can return that scene.
	 */
	private static final Hash cache = new Hash();

	/**
	 * Reads the scene at the url through the browser. With useCache, a scene already read from the
	 * same url is handed back; with strictParse, an unknown element or attribute fails the parse,
	 * otherwise it is skipped.
	 */
	public static X3DScene parse(URL url, boolean useCache, boolean strictParse, Browser browser) throws Exception
	{
		if (useCache && cache.containsKey(url.toString()))
			return (X3DScene) cache.get(url.toString());

		InputStream in = browser.getResource(url);
		if (in == null)
			throw new FileNotFoundException(url.toString());

		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// Any external entity or DTD the file names resolves to empty text, so the parser never
		// opens it.
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Element root;
		// The stream is closed whether or not parsing throws.
		try
		{
			root = builder.parse(in).getDocumentElement();
		}
		finally
		{
			in.close();
		}

		// getElementsByTagName searches the whole tree, so a Scene at any depth is found; only the
		// first one is read.
		NodeList content = root.getElementsByTagName("Scene");
		if (content.getLength() == 0)
			throw new Exception("no Scene in " + url);

		X3DScene scene = new X3DScene();
		// File content goes under node 2, the Transform the scene made to hold it.
		readNodes((Element) content.item(0), scene.getNode(2), scene, strictParse, browser);
		cache.put(url.toString(), scene);
		return scene;
	}

	private static void readNodes(Element element, X3DNode parent, X3DScene scene, boolean strictParse, Browser browser) throws Exception
	{
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (!(child instanceof Element))
				continue;

			Element nodeElement = (Element) child;
			int type = X3DNode.typeOf(nodeElement.getTagName());
			// Example: a Box inside a Shape has no containerField, so its type's container,
			// geometry, is looked up in the Shape; that gives field 1, a node field, and the Box
			// is appended there.
			String container = nodeElement.hasAttribute("containerField") ? nodeElement.getAttribute("containerField") : (type >= 0 ? X3DNode.containerOf(type) : null);
			int fieldIndex = (container == null) ? -1 : parent.fieldIndex(container);
			// An unknown element name, a container the parent lacks, or a container that is not a
			// node field fails a strict parse; otherwise the element is skipped together with its
			// whole subtree.
			if (fieldIndex < 0 || parent.getField(fieldIndex).getType() != X3DField.NODES)
			{
				if (strictParse)
					throw new Exception("unknown element " + nodeElement.getTagName());
				continue;
			}

			// Each node is both linked to its parent and appended to the scene list, so the list
			// follows document order.
			X3DNode node = (type == X3DNode.SHAPE) ? new X3DShapeNode() : new X3DNode(type);
			parent.addChild(fieldIndex, node);
			scene.add(node);
			readFields(node, nodeElement, strictParse);

			// The scene navigates and shows the file's first Viewpoint and Background.
			if ((type == X3DNode.VIEWPOINT || type == X3DNode.BACKGROUND) && isFirstOfType(scene, node))
				readFields(scene.getNode(type == X3DNode.VIEWPOINT ? 1 : 3), nodeElement, strictParse);

			// url and backUrl were already read by readFields above, so the texture comes from the
			// file's values; set records a change because the node is already linked under the
			// scene.
			if (type == X3DNode.IMAGE_TEXTURE)
				node.getField(0).set(browser.loadTexture(node.getString(3), node.getString(4)));

			// Recursing only after the node is set up keeps a parent ahead of its children in the
			// scene list.
			readNodes(nodeElement, node, scene, strictParse, browser);
		}
	}

	private static void readFields(X3DNode node, Element element, boolean strictParse) throws Exception
	{
		// Example: on a Transform, translation="1 2 3" is read into field 1, but children names a
		// node field and is not taken as text; DEF and containerField pass even in strict mode.
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Attr attribute = (Attr) attributes.item(i);
			int index = node.fieldIndex(attribute.getName());
			if (index >= 0 && node.getField(index).getType() != X3DField.NODES)
				node.getField(index).read(attribute.getValue());
			else if (strictParse && !attribute.getName().equals("DEF") && !attribute.getName().equals("containerField"))
				throw new Exception("unknown attribute " + element.getTagName() + " " + attribute.getName());
		}
	}

	private static boolean isFirstOfType(X3DScene scene, X3DNode node)
	{
		// The node was appended to the list before this call, so the scan from the first file node
		// always stops at or before it.
		int i = 6;
		while (scene.getNode(i).getType() != node.getType())
			i++;
		return scene.getNode(i) == node;
	}

	/** The last path segment: a scene's name in the registry. */
	public static String fileName(String path)
	{
		// "models/room.x3d" gives "room.x3d"; with no slash, lastIndexOf is -1 and the whole path
		// comes back.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** A url attribute's text without quotes and blanks. */
	public static String cleanUrl(String url)
	{
		// Example: a text of "a b.png" with its quotes gives ab.png, because quotes, apostrophes
		// and all whitespace are dropped; null gives an empty result.
		if (url == null)
			return "";
		StringBuffer clean = new StringBuffer();
		for (int i = 0; i < url.length(); i++)
			if (url.charAt(i) != '"' && url.charAt(i) != '\'' && !Character.isWhitespace(url.charAt(i)))
				clean.append(url.charAt(i));
		return clean.toString();
	}
}
