package wobs.scene3d.player;

public class IntHash$IntEntry
{

	public int key;
	public int value;
	public IntHash$IntEntry next;

	public IntHash$IntEntry(int key, int value, IntHash$IntEntry next)
	{
		this.key = key;
		this.value = value;
		this.next = next;
	}

	public boolean hasNext()
	{
		return next != null;
	}

	public IntHash$IntEntry getNext()
	{
		return next;
	}
}
