/*
 * Unit tests that pin down the behaviour of Hash, IntHash and the ArrayWrapper helpers: replacing
 * and removing entries, enumeration counts, marker values for missing numbers, growth past the
 * initial capacity, and array search and copy.
 */
package wobs.scene3d.player;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules of Hash, IntHash and ArrayWrapper that the scene model rests on. */
public class CollectionsTest {

	@Test
	public void hashKeepsEveryEntryThroughRehashingAndEnumeratesEachOnce() {
		Hash hash = new Hash();
		for (int i = 0; i < 100; i++)
			hash.put(i, "v" + i);
		hash.put(7, "seven");
		// Keys 0 to 99; putting 7 again replaces its value, so the size stays 100.
		assertEquals(100, hash.size());
		assertEquals("seven", hash.get(7));
		// A WF3DInt key finds the entry that was put under a plain int.
		assertEquals("v99", hash.get(new Hash.WF3DInt(99)));
		assertEquals("v3", hash.remove(new Hash.WF3DInt(3)));
		assertFalse(hash.containsKey(new Hash.WF3DInt(3)));
		int seen = 0;
		for (Hash.Enum e = hash.keys(); e.hasMore(); e.next())
			seen++;
		// 100 entries, less the removed 3.
		assertEquals(99, seen);
		hash.clear();
		assertFalse(hash.values().hasMore());
	}

	@Test
	public void hashGivesMarkersForMissingNumbers() {
		Hash hash = new Hash();
		hash.put(1, 5);
		hash.put(2, 1.5f);
		assertEquals(5, hash.getInt(1));
		// A missing int reads as 0x80000000, and a missing float reads as NaN.
		assertEquals(0x80000000, hash.getInt(3));
		assertEquals(1.5f, hash.getFloat(2), 0);
		assertTrue(Float.isNaN(hash.getFloat(4)));
		Hash ints = new Hash();
		ints.put("k", 4);
		assertEquals(4, ints.values().nextInt());
	}

	@Test
	public void intHashStoresIntsAndFloatBitsAndMarksMissingKeys() {
		IntHash hash = new IntHash();
		for (int i = -50; i < 50; i++)
			hash.put(i, i * 2);
		hash.put(1000, 2.5f);
		// 100 keys from -50 to 49, plus 1000.
		assertEquals(101, hash.size());
		assertEquals(-100, hash.get(-50));
		assertEquals(2.5f, hash.getFloat(1000), 0);
		assertEquals(0x80000000, hash.get(77));
		assertTrue(Float.isNaN(hash.getFloat(77)));
		assertEquals(98, hash.remove(49));
		assertFalse(hash.containsKey(49));
		int sum = 0;
		for (IntHash.Enum e = hash.keys(); e.hasMore();)
			sum += e.next() == 1000 ? 0 : 1;
		// After removing 49, 100 keys remain, and the count skips 1000.
		assertEquals(99, sum);
		assertEquals(0, hash.clear().size());
	}

	@Test
	public void objectArraysGrowFindAndRemove() {
		ArrayWrapper.Obj list = new ArrayWrapper.Obj(1);
		for (int i = 0; i < 5; i++)
			list.add("" + (i % 3));
		assertEquals(5, list.getSize());
		assertEquals(0, list.findFirst("0"));
		assertEquals(3, list.findLast("0"));
		assertEquals(-1, list.findLast("9"));
		// The list starts as 0, 1, 2, 0, 1; removing index 0 and then the first 2 leaves 1, 0, 1.
		list.removeAt(0);
		list.removeElement("2");
		assertArrayEquals(new String[] {"1", "0", "1"}, (String[]) list.copyToArray(String.class));
		assertFalse(list.hasElement("2"));
		list.clear();
		assertEquals(0, list.getSize());
	}

	@Test
	public void arrayHelpersFillCopyAndSearch() {
		// A null array is replaced by a new one of the requested length.
		int[] filled = ArrayWrapper.fillInts(null, 21, 7);
		assertEquals(21, filled.length);
		for (int i = 0; i < filled.length; i++)
			assertEquals(7, filled[i]);
		ArrayWrapper.Int ints = new ArrayWrapper.Int(2);
		// Filling 5 elements grows the list past its initial capacity of 2.
		ints.fill(5, 9);
		assertArrayEquals(new int[] {9, 9, 9, 9, 9}, (int[]) ints.toArray());
		float[] copy = (float[]) ArrayWrapper.copyOf(new float[] {1, 2});
		assertArrayEquals(new float[] {1, 2}, copy, 0);
		assertEquals(1, ArrayWrapper.indexOf(new String[] {"a", "b", null}, "b"));
		assertEquals(-1, ArrayWrapper.indexOf(new String[] {"a", null}, "c"));
		assertArrayEquals(new int[] {1, 3}, (int[]) ArrayWrapper.removeIndex(new int[] {1, 2, 3}, 1));
	}
}
