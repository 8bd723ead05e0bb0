package wobs.scene3d.player;

public class Hash$WF3DInt
{

	public int value;

	public Hash$WF3DInt(int value)
	{
		this.value = value;
	}

	public Hash$WF3DInt setValue(int value)
	{
		this.value = value;
		return this;
	}

	public int hashCode()
	{
		return value;
	}

	public boolean equals(Object o)
	{
		return o instanceof Hash$WF3DInt && ((Hash$WF3DInt)o).value == value;
	}
}
