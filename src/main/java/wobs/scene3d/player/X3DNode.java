/*
 * A scene-graph node whose fields are described per type by static tables, filled once in the
 * static block. Each spec reads "index name type [default]". The constructor builds one X3DField
 * at each spec's index, and fieldIndex maps an attribute or container name to that index. Nodes
 * link to a single parent through addChild, and getScene follows these links up to the scene that
 * collects field changes.
 */
package wobs.scene3d.player;

public class X3DNode
{
	/**
	 * Type codes index the tables below, so each must be below 64.
	 */
	public static final int ANCHOR = 0, GROUP = 1, TRANSFORM = 2, APPEARANCE = 3, BOX = 4, INDEXED_FACE_SET = 5,
		COORDINATE = 6, BACKGROUND = 7, TOUCH_SENSOR = 8, MATERIAL = 14, IMAGE_TEXTURE = 17, VIEWPOINT = 21,
		SHAPE = 39, SCENE = 60, SETTINGS = 61;

	/* The node types: name, the field of the parent that takes the node, and the fields as "index name type [default]". */
	private static final String[] names = new String[64];
	private static final String[] containers = new String[64];
	private static final String[][][] fieldSpecs = new String[64][][];

	static
	{
		define(ANCHOR, "Anchor", "children", "0 children 8|1 description 1|2 parameter 3|3 url 3|6 isOver 0 false");
		define(GROUP, "Group", "children", "0 children 8");
		define(TRANSFORM, "Transform", "children", "0 scale 5 1 1 1|1 translation 5 0 0 0|2 rotation 5 0 0 1 0|3 children 8");
		define(APPEARANCE, "Appearance", "appearance", "0 material 8|1 texture 8");
		define(BOX, "Box", "geometry", "0 size 5 2 2 2");
		define(INDEXED_FACE_SET, "IndexedFaceSet", "geometry", "0 coord 8|1 coordIndex 5");
		define(COORDINATE, "Coordinate", "coord", "0 point 5");
		define(BACKGROUND, "Background", "children", "0 skyColor 6 0 0 0");
		define(TOUCH_SENSOR, "TouchSensor", "children", "0 isOver 0 false|1 isActive 0 false");
		define(MATERIAL, "Material", "material", "0 ambientIntensity 7 0.2|1 diffuseColor 6 0.8 0.8 0.8|2 emissiveColor 6 0 0 0|3 shininess 7 0.2|4 specularColor 6 0 0 0|5 transparency 7 0");
		define(IMAGE_TEXTURE, "ImageTexture", "texture", "0 image 4|3 url 1 |4 backUrl 1 ");
		define(VIEWPOINT, "Viewpoint", "children", "0 description 1|1 position 5 0 0 10|2 orientation 5 0 0 1 0|3 centerOfRotation 5 0 0 0|9 fieldOfView 7 0.785398");
		define(SHAPE, "Shape", "children", "0 appearance 8|1 geometry 8");
		define(SCENE, "Scene", null, "0 children 8");
		define(SETTINGS, "PlayerSettings", null, "9 renderMode 2 2|27 loaded 0 false|28 measuringCursor 2 1|29 lineColor 6 1 1 0|30 textColor 6 0 0 0|31 labelBackground 6 1 1 0.88|32 labelBorder 6 0 0 0|33 fontName 1 SansSerif|34 fontStyle 2 0|35 fontSize 2 12|36 unitSystem 1 |37 unitScale 7 1");
	}

	static void define(int type, String name, String container, String fields)
	{
		// Example: "0 scale 5 1 1 1" splits into at most four parts: index 0, name scale, type 5
		// (FLOATS) and the default text "1 1 1", so every value after the type stays one default.
		names[type] = name;
		containers[type] = container;
		String[] specs = fields.split("\\|");
		fieldSpecs[type] = new String[specs.length][];
		for (int i = 0; i < specs.length; i++)
			fieldSpecs[type][i] = specs[i].split(" ", 4);
	}

	/** The type of the node named so in a file, or -1. */
	static int typeOf(String name)
	{
		// Undefined types leave null names in the table.
		return ArrayWrapper.indexOf(names, name);
	}

	static String containerOf(int type)
	{
		return containers[type];
	}

	private final int type;
	private X3DNode parent;
	private final X3DField[] fields;

	public X3DNode(int type)
	{
		this.type = type;
		String[][] specs = fieldSpecs[type];
		// The array is sized from the last spec's index, so specs must be listed in rising index
		// order; skipped indexes, such as 4 and 5 of Anchor, stay null, and getField returns null
		// for them.
		fields = new X3DField[Integer.parseInt(specs[specs.length - 1][0]) + 1];
		for (int i = 0; i < specs.length; i++)
		{
			int index = Integer.parseInt(specs[i][0]);
			fields[index] = new X3DField(this, index, Integer.parseInt(specs[i][2]), specs[i].length > 3 ? specs[i][3] : null);
		}
	}

	/** The index of the field named so, or -1. */
	int fieldIndex(String name)
	{
		String[][] specs = fieldSpecs[type];
		// Returns the field index, not the spec's position: PlayerSettings' fontName gives 33.
		for (int i = 0; i < specs.length; i++)
			if (specs[i][1].equals(name))
				return Integer.parseInt(specs[i][0]);
		return -1;
	}

	void addChild(int fieldIndex, X3DNode child)
	{
		// Sets the new parent and appends the child; its fields are untouched.
		child.parent = this;
		getNodes(fieldIndex).add(child);
	}

	public int getType()
	{
		return type;
	}

	public X3DNode getParent()
	{
		return parent;
	}

	public X3DScene getScene()
	{
		X3DNode node = this;
		// The scene's own parent is null and ends the walk; a node whose root is not an X3DScene
		// gives null.
		while (node.parent != null)
			node = node.parent;
		return (node instanceof X3DScene) ? (X3DScene) node : null;
	}

	public X3DField getField(int index)
	{
		return fields[index];
	}

	public boolean getBoolean(int index)
	{
		return fields[index].getBoolean();
	}

	public int getInt(int index)
	{
		return fields[index].getInt();
	}

	public float getFloat(int index)
	{
		return fields[index].getFloat();
	}

	public String getString(int index)
	{
		return fields[index].getString();
	}

	public String[] getStringArray(int index)
	{
		return fields[index].getStringArray();
	}

	public float[] getFloatArray(int index)
	{
		return fields[index].getFloatArray();
	}

	public Texture3D getImage(int index)
	{
		return fields[index].getImage();
	}

	public ArrayWrapper.Obj getNodes(int index)
	{
		return fields[index].getNodes();
	}

	/** The first node of a node field, or null. */
	public X3DNode getFirstNode(int index)
	{
		return getNodes(index).getSize() > 0 ? (X3DNode) getNodes(index).get(0) : null;
	}

	int getMemUsed()
	{
		// 16 bytes for the node, plus each present field's estimate.
		int bytes = 16;
		for (int i = 0; i < fields.length; i++)
			if (fields[i] != null)
				bytes += fields[i].getMemUsed();
		return bytes;
	}
}
