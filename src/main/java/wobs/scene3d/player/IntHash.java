/*
 * Maps int keys to int values with the same chained table and growth rule as Hash, but stores
 * primitives directly in IntEntry nodes and uses the key itself as its hash. Float values are kept
 * as their raw bits, and Integer.MIN_VALUE marks a missing key in get and remove. Enum walks the
 * buckets from last to first and returns ints.
 */
package wobs.scene3d.player;

public class IntHash
{
	/**
	 * Returned by get and remove when the key is absent, so a stored Integer.MIN_VALUE looks the
	 * same as no entry; only containsKey tells them apart.
	 */
	private static final int EMPTY_VALUE = 0x80000000;
	private IntEntry table[];
	private int count;
	private int threshold;

	public IntHash()
	{
		table = new IntEntry[11];
		threshold = 8;
	}

	private void rehash()
	{
		IntEntry oldTable[] = table;
		IntEntry newTable[] = new IntEntry[oldTable.length * 2 + 1];
		threshold = (int)((double)newTable.length * 0.75D);
		int i = oldTable.length;
		do
		{
			if(--i < 0)
				break;
			IntEntry e;
			for(e = oldTable[i]; e != null;)
			{
				IntEntry old = e;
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
		IntEntry t[] = table;
		// The key is its own hash. Masking the sign bit keeps the index non-negative, so key -1
		// becomes 0x7fffffff, which modulo 11 is bucket 1.
		int index = (key & 0x7fffffff) % t.length;
		for(IntEntry entry = t[index]; entry != null; entry = entry.next)
		{
			if(entry.key != key)
				continue;
			entry.value = value;
			return;
		}

		// Growth happens only for a new key: with 11 buckets and threshold 8, the ninth key
		// rehashes the table to 23 buckets with threshold 17.
		if(count >= threshold)
		{
			rehash();
			t = table;
			index = (key & 0x7fffffff) % t.length;
		}
		t[index] = new IntEntry(key, value, t[index]);
		count++;
	}

	// Floats are stored as their raw int bits
	public void put(int key, float value)
	{
		put(key, Float.floatToIntBits(value));
	}

	public Enum keys()
	{
		return new Enum(this, true);
	}

	public Enum values()
	{
		return new Enum(this, false);
	}

	public int get(int key)
	{
		IntEntry e = findEntry(key);
		return e != null ? e.value : EMPTY_VALUE;
	}

	public float getFloat(int key)
	{
		IntEntry e = findEntry(key);
		// Reinterprets the stored bits, so it gives back a float only for values stored through
		// put(int, float). A missing key returns NaN.
		return e != null ? Float.intBitsToFloat(e.value) : Float.NaN;
	}

	public IntHash clear()
	{
		IntEntry tab[] = table;
		for(int index = tab.length; --index >= 0;)
			tab[index] = null;

		count = 0;
		// Returns itself so a cleared map can be used in the same expression. The table keeps its
		// grown length.
		return this;
	}

	public int size()
	{
		return count;
	}

	public int remove(int key)
	{
		IntEntry tab[] = table;
		int index = (key & 0x7fffffff) % tab.length;
		IntEntry e = tab[index];
		IntEntry prev = null;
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
		return EMPTY_VALUE;
	}

	public boolean containsKey(int key)
	{
		return findEntry(key) != null;
	}

	private IntEntry findEntry(int key)
	{
		IntEntry t[] = table;
		for(IntEntry e = t[(key & 0x7fffffff) % t.length]; e != null; e = e.next)
			if(e.key == key)
				return e;

		return null;
	}

	static IntEntry[] getTable(IntHash h)
	{
		return h.table;
	}

	public static class IntEntry
	{

		public int key;
		public int value;
		public IntEntry next;

		public IntEntry(int key, int value, IntEntry next)
		{
			this.key = key;
			this.value = value;
			this.next = next;
		}

		public boolean hasNext()
		{
			return next != null;
		}

		public IntEntry getNext()
		{
			return next;
		}
	}

	public static final class Enum
	{

		private final IntHash hash;
		IntEntry current;
		int index;
		boolean returnKeys;

		public Enum(IntHash hash, boolean keys)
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
			// Leaves index one past the next non-empty bucket, which next() then reads. Once no
			// non-empty bucket remains, next() throws ArrayIndexOutOfBoundsException.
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
}
