package wobs.scene3d.player;

public class IntHash
{
	private static final int EMPTY_VALUE = 0x80000000;
	private IntHash$IntEntry table[];
	private int count;
	private int threshold;

	public IntHash()
	{
		table = new IntHash$IntEntry[11];
		threshold = 8;
	}

	private void rehash()
	{
		IntHash$IntEntry oldTable[] = table;
		IntHash$IntEntry newTable[] = new IntHash$IntEntry[oldTable.length * 2 + 1];
		threshold = (int)((double)newTable.length * 0.75D);
		int i = oldTable.length;
		do
		{
			if(--i < 0)
				break;
			IntHash$IntEntry e;
			for(e = oldTable[i]; e != null;)
			{
				IntHash$IntEntry old = e;
				e = e.next;
				int index = (old.key & 0x7fffffff) % newTable.length;
				old.next = newTable[index];
				newTable[index] = old;
			}

		} while(true);
		table = newTable;
	}

	public void add(int elem)
	{
		put(elem, elem);
	}

	public void put(int key, int value)
	{
		IntHash$IntEntry t[] = table;
		int index = (key & 0x7fffffff) % t.length;
		for(IntHash$IntEntry entry = t[index]; entry != null; entry = entry.next)
		{
			if(entry.key != key)
				continue;
			entry.value = value;
			return;
		}

		if(count >= threshold)
		{
			rehash();
			t = table;
			index = (key & 0x7fffffff) % t.length;
		}
		t[index] = new IntHash$IntEntry(key, value, t[index]);
		count++;
	}

	// Floats are stored as their raw int bits
	public void put(int key, float value)
	{
		put(key, Float.floatToIntBits(value));
	}

	public IntHash$Enum keys()
	{
		return new IntHash$Enum(this, true);
	}

	public IntHash$Enum values()
	{
		return new IntHash$Enum(this, false);
	}

	public int get(int key)
	{
		IntHash$IntEntry e = findEntry(key);
		return e != null ? e.value : 0x80000000;
	}

	public float getFloat(int key)
	{
		IntHash$IntEntry e = findEntry(key);
		return e != null ? Float.intBitsToFloat(e.value) : (0.0F / 0.0F);
	}

	public IntHash clear()
	{
		IntHash$IntEntry tab[] = table;
		for(int index = tab.length; --index >= 0;)
			tab[index] = null;

		count = 0;
		return this;
	}

	public int size()
	{
		return count;
	}

	public int remove(int key)
	{
		IntHash$IntEntry tab[] = table;
		int index = (key & 0x7fffffff) % tab.length;
		IntHash$IntEntry e = tab[index];
		IntHash$IntEntry prev = null;
		do
		{
			if(e == null)
				break;
			if(e.key == key)
			{
				if(prev == null)
					tab[index] = e.next;
				else
					prev.next = e.next;
				count--;
				return e.value;
			}
			prev = e;
			e = e.next;
		} while(true);
		return 0x80000000;
	}

	public boolean containsKey(int key)
	{
		return findEntry(key) != null;
	}

	private IntHash$IntEntry findEntry(int key)
	{
		IntHash$IntEntry t[] = table;
		for(IntHash$IntEntry e = t[(key & 0x7fffffff) % t.length]; e != null; e = e.next)
			if(e.key == key)
				return e;

		return null;
	}

	static IntHash$IntEntry[] getTable(IntHash h)
	{
		return h.table;
	}
}
