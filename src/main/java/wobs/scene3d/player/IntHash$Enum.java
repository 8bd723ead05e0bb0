package wobs.scene3d.player;

public final class IntHash$Enum
{

	private final IntHash hash;
	IntHash$IntEntry current;
	int index;
	boolean returnKeys;

	public IntHash$Enum(IntHash hash, boolean keys)
	{
		this.hash = hash;
		current = null;
		index = IntHash.getTable(this.hash).length;
		returnKeys = keys;
	}

	public boolean hasMore()
	{
		if(current != null && current.next != null)
			return true;
		for(; index - 1 >= 0 && IntHash.getTable(hash)[index - 1] == null; index--);
		return index > 0;
	}

	public int next()
	{
		if(current != null && current.next != null)
			current = current.next;
		else
		{
			// Walk the buckets downwards to the next non-empty one
			for(; --index >= 0 && IntHash.getTable(hash)[index] == null;);
			current = IntHash.getTable(hash)[index];
		}
		return returnKeys ? current.key : current.value;
	}
}
