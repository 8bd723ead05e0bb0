package wobs.scene3d.player;

public class Hash
{
	private Hash$Entry[] table;
	private int count;
	private int threshold;
	// Reused key object for int lookups, so no new key is allocated per call
	private final Hash$WF3DInt lookupKey;

	public Hash()
	{
		table = new Hash$Entry[11];
		threshold = 8;
		lookupKey = new Hash$WF3DInt(0);
	}

	private void rehash()
	{
		Hash$Entry oldTable[] = table;
		Hash$Entry newTable[] = new Hash$Entry[oldTable.length * 2 + 1];
		threshold = (int)((double)newTable.length * 0.75D);
		int i = oldTable.length;
		do
		{
			if(--i < 0)
				break;
			Hash$Entry e;
			for(e = oldTable[i]; e != null;)
			{
				Hash$Entry old = e;
				e = e.next;
				int index = (old.hash & 0x7fffffff) % newTable.length;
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
		Hash$Entry t[] = table;
		int hash = key.hashCode();
		int index = (hash & 0x7fffffff) % t.length;
		for(Hash$Entry entry = t[index]; entry != null; entry = entry.next)
		{
			if(entry.hash != hash || !entry.key.equals(key))
				continue;
			entry.value = value;
			return;
		}

		if(count >= threshold)
		{
			rehash();
			t = table;
			index = (hash & 0x7fffffff) % t.length;
		}
		t[index] = new Hash$Entry(hash, key, value, t[index]);
		count++;
	}

	public void put(int key, Object value)
	{
		put(new Hash$WF3DInt(key), value);
	}

	public void put(Object key, int value)
	{
		put(key, new Hash$WF3DInt(value));
	}

	public void put(int key, int value)
	{
		put(new Hash$WF3DInt(key), new Hash$WF3DInt(value));
	}

	public void put(int key, float value)
	{
		put(new Hash$WF3DInt(key), Float.valueOf(value));
	}

	public Hash$Enum keys()
	{
		return new Hash$Enum(this, true);
	}

	public Hash$Enum values()
	{
		return new Hash$Enum(this, false);
	}

	public Object get(Object key)
	{
		Hash$Entry t[] = table;
		int hash = key.hashCode();
		for(Hash$Entry e = t[(hash & 0x7fffffff) % t.length]; e != null; e = e.next)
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
		Hash$WF3DInt value = (Hash$WF3DInt)get(key);
		return value != null ? value.value : 0x80000000;
	}

	public int getInt(int key)
	{
		return getInt(lookupKey.setValue(key));
	}

	public float getFloat(int key)
	{
		Float value = (Float)get(lookupKey.setValue(key));
		return value != null ? value.floatValue() : (0.0F / 0.0F);
	}

	public void clear()
	{
		Hash$Entry tab[] = table;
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
		Hash$Entry tab[] = table;
		int hash = key.hashCode();
		int index = (hash & 0x7fffffff) % tab.length;
		Hash$Entry e = tab[index];
		Hash$Entry prev = null;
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
		return get(key) != null;
	}

	static Hash$Entry[] getTable(Hash hash)
	{
		return hash.table;
	}
}
