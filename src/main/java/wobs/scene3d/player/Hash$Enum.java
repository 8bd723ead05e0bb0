package wobs.scene3d.player;

public final class Hash$Enum
{

	private final Hash hash;
	Hash$Entry current;
	int index;
	boolean returnKeys;

	public Hash$Enum(Hash hash, boolean keys)
	{
		this.hash = hash;
		current = null;
		index = Hash.getTable(this.hash).length;
		returnKeys = keys;
	}

	public boolean hasMore()
	{
		if(current != null && current.next != null)
			return true;
		for(; index - 1 >= 0 && Hash.getTable(hash)[index - 1] == null; index--);
		return index > 0;
	}

	public Object next()
	{
		if(current != null && current.next != null)
			current = current.next;
		else
		{
			// Walk the buckets downwards to the next non-empty one
			for(; --index >= 0 && Hash.getTable(hash)[index] == null;);
			current = Hash.getTable(hash)[index];
		}
		return returnKeys ? current.key : current.value;
	}

	public int nextInt()
	{
		return ((Hash$WF3DInt) next()).value;
	}
}
