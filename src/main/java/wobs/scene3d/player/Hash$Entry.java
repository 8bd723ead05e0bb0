package wobs.scene3d.player;

public class Hash$Entry
{

	public int hash;
	public Object key;
	public Object value;
	public Hash$Entry next;

	public Hash$Entry(int hash, Object key, Object value, Hash$Entry next)
	{
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
	}

	public boolean hasNext()
	{
		return next != null;
	}

	public Hash$Entry getNext()
	{
		return next;
	}
}
