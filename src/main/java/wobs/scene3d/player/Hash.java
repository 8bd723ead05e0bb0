/*
 * Maps arbitrary keys to values in a chained hash table, boxing int and float keys or values so
 * callers can pass primitives. put, get and remove pick a bucket from the key's hash and walk that
 * bucket's Entry chain, comparing the stored hash and then equals. Once count reaches threshold,
 * the next new key makes rehash grow the table before it is inserted. Enum reads the live table
 * through getTable and walks the buckets from last to first.
 */
package wobs.scene3d.player;

public class Hash
{
	private Entry[] table;
	private int count;
	private int threshold;
	// Reused key object for int lookups, so no new key is allocated per call
	private final WF3DInt lookupKey;

	public Hash()
	{
		table = new Entry[11];
		threshold = 8;
		lookupKey = new WF3DInt(0);
	}

	private void rehash()
	{
		Entry oldTable[] = table;
		// Grows to 2n+1 buckets, so the length stays odd: 11 becomes 23 with threshold 17, then 47
		// with threshold 35.
		Entry newTable[] = new Entry[oldTable.length * 2 + 1];
		threshold = (int)((double)newTable.length * 0.75D);
		int i = oldTable.length;
		do
		{
			if(--i < 0)
				break;
			Entry e;
			for(e = oldTable[i]; e != null;)
			{
				Entry old = e;
				e = e.next;
				int index = (old.hash & 0x7fffffff) % newTable.length;
				// Each entry is pushed onto the head of its new chain, so entries that land
				// together come out in reverse order.
				old.next = newTable[index];
				newTable[index] = old;
			}

		} while(true);
		table = newTable;
	}

	public void add(Object elem)
	{
		put(elem, elem);
	}

	public void put(Object key, Object value)
	{
		Entry t[] = table;
		int hash = key.hashCode();
		// Masking off the sign bit keeps the index non-negative: a hash of -5 becomes 0x7ffffffb,
		// which modulo 11 gives bucket 8.
		int index = (hash & 0x7fffffff) % t.length;
		for(Entry entry = t[index]; entry != null; entry = entry.next)
		{
			if(entry.hash != hash || !entry.key.equals(key))
				continue;
			entry.value = value;
			return;
		}

		// Only a new key gets here, because an existing one was replaced above without touching
		// count. With 11 buckets and threshold 8, the ninth new key triggers rehash, and the index
		// must then be recomputed for the longer table.
		if(count >= threshold)
		{
			rehash();
			t = table;
			index = (hash & 0x7fffffff) % t.length;
		}
		t[index] = new Entry(hash, key, value, t[index]);
		count++;
	}

	public void put(int key, Object value)
	{
		// A fresh WF3DInt is stored rather than lookupKey, because every int lookup overwrites
		// lookupKey and a stored key must keep its value.
		put(new WF3DInt(key), value);
	}

	public void put(Object key, int value)
	{
		put(key, new WF3DInt(value));
	}

	public void put(int key, int value)
	{
		put(new WF3DInt(key), new WF3DInt(value));
	}

	public void put(int key, float value)
	{
		put(new WF3DInt(key), Float.valueOf(value));
	}

	public Enum keys()
	{
		return new Enum(this, true);
	}

	public Enum values()
	{
		return new Enum(this, false);
	}

	public Object get(Object key)
	{
		Entry t[] = table;
		int hash = key.hashCode();
		for(Entry e = t[(hash & 0x7fffffff) % t.length]; e != null; e = e.next)
			if(e.hash == hash && e.key.equals(key))
				return e.value;

		return null;
	}

	public Object get(int key)
	{
		return get(lookupKey.setValue(key));
	}

	public int getInt(Object key)
	{
		WF3DInt value = (WF3DInt)get(key);
		// A missing key yields Integer.MIN_VALUE, and a value that is not a WF3DInt throws
		// ClassCastException.
		return value != null ? value.value : 0x80000000;
	}

	public int getInt(int key)
	{
		return getInt(lookupKey.setValue(key));
	}

	public float getFloat(int key)
	{
		Float value = (Float)get(lookupKey.setValue(key));
		return value != null ? value.floatValue() : Float.NaN;
	}

	public void clear()
	{
		Entry tab[] = table;
		for(int index = tab.length; --index >= 0;)
			tab[index] = null;

		count = 0;
	}

	public int size()
	{
		return count;
	}

	public Object remove(Object key)
	{
		Entry tab[] = table;
		int hash = key.hashCode();
		int index = (hash & 0x7fffffff) % tab.length;
		Entry e = tab[index];
		Entry prev = null;
		do
		{
			if(e == null)
				break;
			if(e.hash == hash && e.key.equals(key))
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
		return null;
	}

	public boolean containsKey(Object key)
	{
		// Tests the value, so a key stored with a null value reports false.
		return get(key) != null;
	}

	static Entry[] getTable(Hash hash)
	{
		return hash.table;
	}

	public static class Entry
	{

		public int hash;
		public Object key;
		public Object value;
		public Entry next;

		public Entry(int hash, Object key, Object value, Entry next)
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

		public Entry getNext()
		{
			return next;
		}
	}

	public static final class Enum
	{

		private final Hash hash;
		Entry current;
		int index;
		boolean returnKeys;

		public Enum(Hash hash, boolean keys)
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
			// Skips empty buckets, leaving index one past the next non-empty bucket so that next()
			// stops on it at once.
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
				// If no non-empty bucket remains, index ends at -1 and this read throws
				// ArrayIndexOutOfBoundsException, so hasMore() should come before each call.
				current = Hash.getTable(hash)[index];
			}
			return returnKeys ? current.key : current.value;
		}

		public int nextInt()
		{
			return ((WF3DInt) next()).value;
		}
	}

	public static class WF3DInt
	{

		public int value;

		public WF3DInt(int value)
		{
			this.value = value;
		}

		public WF3DInt setValue(int value)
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
			return o instanceof WF3DInt && ((WF3DInt)o).value == value;
		}
	}
}
