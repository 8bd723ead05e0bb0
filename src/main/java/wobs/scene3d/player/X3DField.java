/*
 * One typed field of an X3DNode, holding its value as an Object whose class follows the type:
 * Boolean, Integer (also for colours), Float, float[], String[], String, Texture3D, or a node
 * list. The parser fills values through read, which records nothing. The set methods store a value
 * and report the field to its scene's change set.
 */
package wobs.scene3d.player;

import java.util.StringTokenizer;

public class X3DField
{
	/**
	 * The type codes that X3DNode's field specs use.
	 */
	public static final int BOOL = 0, STRING = 1, INT = 2, STRINGS = 3, TEXTURE = 4, FLOATS = 5, COLOR = 6, FLOAT = 7, NODES = 8;

	private final X3DNode parent;
	private final int index;
	private final int type;
	private Object value;

	X3DField(X3DNode parent, int index, int type, String text)
	{
		this.parent = parent;
		this.index = index;
		this.type = type;
		// A node field always starts as an empty list; other fields start null unless their spec
		// gives default text.
		if (type == NODES)
			value = new ArrayWrapper.Obj(1);
		else if (text != null)
			read(text);
	}

	/** Takes the value from its X3D text form, without recording a change. */
	void read(String text)
	{
		switch (type)
		{
			case BOOL: value = Boolean.valueOf(text.trim()); break;
			case INT: value = new Integer(Math3D.parseInt(text.trim())); break;
			case FLOAT: value = new Float(text.trim()); break;
			case FLOATS: value = floats(text); break;
			// Three numbers are clamped to 0..1, scaled to 0..255 and packed as 0xRRGGBB: "1 0.5
			// 0" gives 255, 128 (127.5 rounded) and 0, that is 0xFF8000.
			case COLOR:
				float[] rgb = floats(text);
				int color = 0;
				for (int i = 0; i < 3; i++)
					color = color << 8 | Math.round(255 * Math.max(0, Math.min(1, rgb[i])));
				value = new Integer(color);
				break;
			case STRINGS:
				ArrayWrapper.Obj strings = new ArrayWrapper.Obj(1);
				// Each double-quoted run becomes one string, so "a" "b c" gives a and b c; text
				// with no quote is kept as one trimmed string, and an unclosed quote ends the
				// scan.
				if (text.indexOf('"') < 0)
					strings.add(text.trim());
				for (int start = text.indexOf('"'), end; start >= 0 && (end = text.indexOf('"', start + 1)) > start; start = text.indexOf('"', end + 1))
					strings.add(text.substring(start + 1, end));
				value = strings.copyToArray(String.class);
				break;
			default: value = text;
		}
	}

	private static float[] floats(String text)
	{
		// Blanks and commas both separate numbers, so "1,2 3" gives three floats.
		StringTokenizer tokens = new StringTokenizer(text, " \t\r\n,");
		float[] floats = new float[tokens.countTokens()];
		for (int i = 0; i < floats.length; i++)
			floats[i] = Float.parseFloat(tokens.nextToken());
		return floats;
	}

	public X3DNode getParent()
	{
		return parent;
	}

	public int getIndexInNode()
	{
		return index;
	}

	public int getType()
	{
		return type;
	}

	public boolean getBoolean()
	{
		// A null value reads as false.
		return Boolean.TRUE.equals(value);
	}

	public int getInt()
	{
		return ((Integer) value).intValue();
	}

	public float getFloat()
	{
		return ((Float) value).floatValue();
	}

	public String getString()
	{
		return (String) value;
	}

	public String[] getStringArray()
	{
		return (String[]) value;
	}

	public float[] getFloatArray()
	{
		return (float[]) value;
	}

	public Texture3D getImage()
	{
		return (Texture3D) value;
	}

	ArrayWrapper.Obj getNodes()
	{
		return (ArrayWrapper.Obj) value;
	}

	/** Records the field as changed in its scene. */
	public void set()
	{
		X3DScene scene = parent.getScene();
		// A node not linked under a scene records nothing.
		if (scene != null)
			scene.fieldChanged(this);
	}

	public void set(boolean b)
	{
		value = Boolean.valueOf(b);
		set();
	}

	public void set(int i)
	{
		value = new Integer(i);
		set();
	}

	public void set(float f)
	{
		value = new Float(f);
		set();
	}

	public void set(Texture3D texture)
	{
		value = texture;
		set();
	}

	int getMemUsed()
	{
		// A rough estimate: 16 bytes per field, plus 4 per float or 2 per character.
		if (value instanceof float[])
			return 16 + 4 * ((float[]) value).length;
		if (value instanceof String)
			return 16 + 2 * ((String) value).length();
		return 16;
	}
}
