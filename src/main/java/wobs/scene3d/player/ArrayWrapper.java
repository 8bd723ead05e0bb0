/*
 * Growable int, float, boolean and Object arrays that keep a logical size apart from the backing
 * array's length, plus static helpers that work on any Java array through reflection. Each
 * subclass keeps its data in its own public array field, and the base-class methods reach that
 * field through instanceof checks, with any non-Int, non-Float, non-Bool instance handled as Obj.
 * When add finds the array full it calls ensureCapacity, which goes through grow and allocateArray
 * and swaps in a longer array, so a reference taken to the old array no longer sees later writes.
 * The shared size field counts the used slots: set and fill can move it forward, while truncate
 * and clear only lower it.
 */
package wobs.scene3d.player;

import java.lang.reflect.Array;

public abstract class ArrayWrapper {

    /**
     * The field initializer gives ints an empty array before the constructor body runs, so
     * allocate always has a non-null array to grow.
     */
    public static class Int extends ArrayWrapper {


        /**
         * With initialSize 0 the empty array is kept as it is; size starts at 0 either way.
         */
        public Int (int initialSize) {
            allocate (initialSize);
            }

        public int[] ints = new int[0];

        /**
         * Writes straight into the backing array without growing it, so index must be below
         * ints.length. Writing past the end of the used slots raises size to index + 1; for
         * example, size 2 and set(5, x) gives size 6, with slots 2 to 4 keeping whatever they held
         * before.
         */
        public void set (int index, int i) {
            ints[index] = i;
            if (size <= index)
                size = index + 1;
            }


        public int get (int pos) {
            return ints[pos];
            }


        /**
         * Grows only when every slot is used; grow then chooses max(size + 1, 3 * length / 2 + 1),
         * so a full array of length 4 becomes length 7.
         */
        public void add (int i) {
            if (size >= ints.length)
                ensureCapacity (size + 1);

            ints[size++] = i;
            }

        /**
         * fillInts writes i into indexes 0 to uptoIndex - 1 and grows the array first if it is
         * shorter. size is raised to uptoIndex but never lowered, so filling fewer slots than are
         * in use keeps the later values counted.
         */
        public void fill (int uptoIndex, int i) {
            ints = ArrayWrapper.fillInts (ints, uptoIndex, i);
            if (size < uptoIndex)
                size = uptoIndex;
            }

        /**
         * Hashes only the used slots, as a base-31 polynomial, so arrays that equals treats as
         * equal get the same code whatever their capacity.
         */
        public int hashCode () {
            int code = 0;
            for (int i = 0; i < size; i++)
                code = code * 31 + ints[i];
            return code;
            }

        /**
         * True only for another Int with the same size and the same values in its first size
         * slots; slots past size and the backing length are ignored.
         */
        public boolean equals (Object object) {
            if ((object instanceof ArrayWrapper.Int)
                    && (((ArrayWrapper.Int ) object).size == size)) {
                for (int i = 0; i < size; i++)
                    if (ints[i] != ((ArrayWrapper.Int ) object).ints[i])
                        return false;
                return true;
                }
            return false;
            }

        }


    /**
     * floats has no initializer, so it is null until the constructor's allocate creates an array
     * of initialSize.
     */
    public static class Float extends ArrayWrapper {

        public float[] floats;

        public Float (int initialSize) {
            allocate (initialSize);
            }


        /**
         * Same rules as Int.set: index must fit the backing array, and size jumps to index + 1
         * when it was not larger.
         */
        public void set (int index, float f) {
            floats[index] = f;
            if (size <= index)
                size = index + 1;
            }


        public float get (int pos) {
            return floats[pos];
            }

        public void add (float f) {
            if (size >= floats.length)
                ensureCapacity (size + 1);

            floats[size++] = f;
            }


        /**
         * Fills the whole backing array, including slots past size, and leaves size unchanged.
         * fillFloats gets a length the array already has, so it returns the same array and the
         * discarded result loses nothing.
         */
        public void fill (float f) {
            ArrayWrapper.fillFloats (floats, floats.length, f);
            }

        }



    /**
     * bools starts null, and the constructor's allocate creates the array.
     */
    public static class Bool extends ArrayWrapper {

        public boolean[] bools;

        public Bool (int initialSize) {
            allocate (initialSize);
            }


        /**
         * index must fit the backing array; size is raised to index + 1 if it was not larger.
         */
        public void set (int index, boolean b) {
            bools[index] = b;
            if (size <= index)
                size = index + 1;
            }


        public boolean get (int pos) {
            return bools[pos];
            }

        public void add (boolean b) {
            if (size >= bools.length)
                ensureCapacity (size + 1);

            bools[size++] = b;
            }



        /**
         * Like Float.fill, this covers every backing slot and does not touch size.
         */
        public void fill (boolean b) {
            ArrayWrapper.fillBooleans (bools, bools.length, b);
            }

        }

    /**
     * Comparisons in the search and remove methods go through the argument's equals, so the object
     * passed to them must not be null.
     */
    public static class Obj extends ArrayWrapper {


        public Obj (int initialSize) {
            allocate (initialSize);
            }

        /**
         * Non-null from the start, so allocate grows this array using its own component type.
         */
        public Object[] objects = new Object[0];

        /**
         * index must fit the backing array; size jumps to index + 1 when it was not larger.
         */
        public void set (int index, Object obj) {
            objects[index] = obj;
            if (size <= index)
                size = index + 1;
            }

        public final Object get (int pos) {
            return objects[pos];
            }


        /**
         * Grows only when every slot is used, through the same 1.5-fold rule as the other lists.
         */
        public void add (Object obj) {
            if (size >= objects.length)
                ensureCapacity (size + 1);

            objects[size++] = obj;
            }


        /**
         * Shifts the size - pos - 1 later elements down one slot, then nulls the old last slot so
         * the array keeps no extra reference to it. For example, size 4 and removeAt(1) moves the
         * elements at 2 and 3 to 1 and 2, clears slot 3 and leaves size 3.
         */
        public void removeAt (int pos) {
            ArrayWrapper.arrayCopy (objects, pos + 1, objects, pos, Math3D.clampToZero (size - pos - 1));
            size--;
            objects[size] = null;
            }


        /**
         * Removes only the first element that equals o; does nothing when none matches.
         */
        public void removeElement (Object o) {
            int pos = findFirst (o);
            if (pos >= 0)
                removeAt (pos);
            }


        /**
         * Scans down from size - 1 and stops at the first match. When nothing matches, the loop
         * runs out at -1, which is returned.
         */
        public int findLast (Object object) {
            int i = size;
            while (--i >= 0)
                if (object.equals (objects[i]))
                    break;
            return i;
            }


        /**
         * Scans up from index 0 over the used slots only; -1 when nothing matches.
         */
        public int findFirst (Object object) {
            int i = -1;
            while (++i < size)
                if (object.equals (objects[i]))
                    return i;
            return -1;
            }


        public boolean hasElement (Object object) {
            return findFirst (object) >= 0;
            }


        /**
         * Builds an array of component type c with length size and copies the used slots into it.
         * Each element must be assignable to c, or System.arraycopy throws ArrayStoreException.
         */
        public Object copyToArray (Class c) {
            return ArrayWrapper.arrayCopy (objects, 0, Array.newInstance (c, getSize()), 0, getSize());
            }

        }


    public int getSize () {
        return size;
        }

    /**
     * Drops every element. For Obj the slots are also nulled; the backing array keeps its length.
     */
    public void clear () {
        truncate (size);
        }

    /**
     * number is how many elements to drop from the end, not a new length. For example, size 5 and
     * truncate(2) gives size 3 and, for Obj, nulls slots 3 and 4. A number larger than size
     * empties the list, because size never goes below 0.
     */
    public void truncate (int number) {
        
        if (this instanceof Obj) {
            for (int idx = Math.max (0, size - number); idx < size; idx++) {
                ((Obj ) this).objects[idx] = null;
                }
            }

        size = Math.max (0, size - number);
        }


    /**
     * Length of the backing array, which is at least size.
     */
    protected int capacity () {
        if (this instanceof Int) {
            return ((ArrayWrapper.Int ) this).ints.length;
            }
        else if (this instanceof Float) {
            return ((ArrayWrapper.Float ) this).floats.length;
            }
        else if (this instanceof Bool) {
            return ((ArrayWrapper.Bool ) this).bools.length;
            }
        else
            return ((ArrayWrapper.Obj ) this).objects.length;
        }

    /**
     * grow always asks for at least 3 * length / 2 + 1, which is more than the current length, so
     * every call here replaces the array; add only calls it when the array is full.
     */
    protected void ensureCapacity (int minimumCapacity) {
        if (this instanceof Int) {
            ((ArrayWrapper.Int ) this).ints = (int[] ) grow (((ArrayWrapper.Int ) this).ints, minimumCapacity);
            }
        else if (this instanceof Float) {
            ((ArrayWrapper.Float ) this).floats = (float[] ) grow (((ArrayWrapper.Float ) this).floats, minimumCapacity);
            }
        else if (this instanceof Bool) {
            ((ArrayWrapper.Bool ) this).bools = (boolean[] ) grow (((ArrayWrapper.Bool ) this).bools, minimumCapacity);
            }
        else
            ((Obj ) this).objects = (Object[] ) grow (((Obj ) this).objects,minimumCapacity);
        }

    static Class objectArrayClass;
    /**
     * Filled in by wrap on its first call through classForName and reused on later calls.
     */
    static Class intArrayClass;
    static Class floatArrayClass;
    static Class booleanArrayClass;

    /**
     * Makes the backing array at least arrayLength long and keeps its contents. It never shrinks
     * the array and never changes size. A null Float or Bool array is created fresh with the
     * requested length.
     */
    public void allocate (int arrayLength) {
        if (this instanceof Int) {
            ((ArrayWrapper.Int ) this).ints = growInts (((ArrayWrapper.Int ) this).ints, arrayLength);
            }
        else if (this instanceof Float) {
            ((ArrayWrapper.Float ) this).floats = growFloats (((ArrayWrapper.Float ) this).floats, arrayLength);
            }
        else if (this instanceof Bool) {
            ((ArrayWrapper.Bool ) this).bools = growBooleans (((ArrayWrapper.Bool ) this).bools, arrayLength);
            }
        else {
            ((Obj ) this).objects = (Object[] ) allocateArray (((Obj ) this).objects, objectArrayClass, arrayLength);
            }
        }


    /**
     * Adopts the given array itself as the backing array, so writes through the wrapper reach the
     * caller's array until a grow replaces it. The array's class is compared with classes resolved
     * once by name and cached. size is set to the full array length, so every slot counts as used.
     */
    public static final ArrayWrapper wrap (Object array) {
        ArrayWrapper arrw = null;

        if (array.getClass ().equals (intArrayClass == null ? intArrayClass=classForName (decryptString ("")) : intArrayClass)) {
            arrw = new Int (0);
            ((Int ) arrw).ints = (int[] ) array;
            }
        else if (array.getClass ().equals (floatArrayClass == null ? floatArrayClass=classForName (decryptString ("")) : floatArrayClass)) {
            arrw = new Float (0);
            ((Float ) arrw).floats = (float[] ) array;
            }
        else if (array.getClass ().equals (booleanArrayClass == null ? booleanArrayClass=classForName (decryptString ("")) : booleanArrayClass)) {
            arrw = new Bool (0);
            ((Bool ) arrw).bools = (boolean[] ) array;
            }
        else {
            arrw = new Obj (0);
            ((Obj ) arrw).objects = (Object[] ) array;
            }
        arrw.size = Array.getLength (array);
        return arrw;
        }


    /**
     * Reads through reflection, so primitive elements are boxed before element.equals is applied.
     * For example, an int array {3, 5} and Integer.valueOf(5) give 1. element must not be null.
     */
    public static final int indexOf (Object array, Object element) {
        int i = -1;
        while (++i < Array.getLength (array))
            if (element.equals (Array.get (array, i)))
                return i;
        return -1;
        }


    /**
     * Same comparison as indexOf but scans from the end, so the highest matching index is
     * returned, or -1.
     */
    public static final int lastIndexOf (Object array, Object element) {
        int i = Array.getLength (array);
        while (--i >= 0)
            if (element.equals (Array.get (array, i)))
                return i;
        return -1;
        }

    public static final boolean contains (Object array, Object element) {
        return indexOf (array, element) >= 0;
        }


    /**
     * Makes a new array one slot longer with the same component type, copies the old contents in
     * and stores element in the last slot; the array passed in is left unchanged.
     */
    public static final Object append (Object array, Object element) {
        Object nuArray = allocateArray (array, array.getClass ().getComponentType (), Array.getLength (array) + 1);
        Array.set (nuArray, Array.getLength (array), element);
        return nuArray;
        }


    /**
     * New array of the same component type and length, filled by copyInto; elements themselves are
     * shared, not copied.
     */
    public static final Object copyOf (Object array) {
        return copyInto (array, Array.newInstance (array.getClass ().getComponentType (), Array.getLength (array)));
        }


    /**
     * Offsets are decremented first so the pre-increments in the loop start at the given offsets,
     * and length counts down to zero. For example, sourceOffset 2, targetOffset 1 and length 3
     * copy elements 2 to 4 into 1 to 3. Returning target lets callers such as toArray return the
     * new array in one expression.
     */
    public static final Object arrayCopy (Object source, int sourceOffset, Object target, int targetOffset, int length) {
        // Copying within the same int array to a lower offset is done forward, element by element
        if ((source == target) && (source instanceof int[]) && (targetOffset <= sourceOffset)) {
            sourceOffset--;
            targetOffset--;
            while (--length >= 0) {
                ((int[] ) target)[++targetOffset] = ((int[] ) source)[++sourceOffset];
                }
            }
        else {
            System.arraycopy (source, sourceOffset, target, targetOffset, length);
            }
        return target;
        }

    /**
     * Copies all of source to the start of target, which must be at least as long.
     */
    public static final Object copyInto (Object source, Object target) {
        return arrayCopy (source, 0, target, 0, Array.getLength (source));
        }


    /**
     * Returns a new array trimmed to size, of the subclass's element type; Obj gives a plain
     * Object[], while copyToArray gives a typed one.
     */
    public Object toArray () {
        if (this instanceof ArrayWrapper.Int)
            return arrayCopy (((Int ) this).ints, 0, new int[getSize ()], 0, getSize ());
        else if (this instanceof ArrayWrapper.Float)
            return arrayCopy (((Float ) this).floats, 0, new float[getSize ()], 0, getSize ());
        else if (this instanceof ArrayWrapper.Bool)
            return arrayCopy (((Bool ) this).bools, 0, new boolean[getSize ()], 0, getSize ());
        else
            return arrayCopy (((Obj ) this).objects, 0, new Object[getSize ()], 0, getSize ());
        }


    /**
     * New length is max(minimumLength, 3n/2 + 1) for input length n; for example, n = 10 gives 16
     * and n = 0 gives 1. input must not be null, because its class gives the component type.
     */
    public static final Object grow (Object input, int minimumLength) {
        return allocateArray (input, input.getClass ().getComponentType(), Math.max (minimumLength, (3 * Array.getLength (input) / 2) + 1));
        }


    /**
     * Unlike grow, this asks for exactly minimumLength, so a long-enough array is returned as it
     * is, and a null input gets a new array.
     */
    public static final int[] growInts (int[] input, int minimumLength) {
        return (int[] ) allocateArray (input, Integer.TYPE, minimumLength);
        }


    /**
     * A null input gets a new byte array, and one already long enough comes back as it is.
     */
    public static final byte[] growBytes (byte[] input, int minimumLength) {
        return (byte[] ) allocateArray (input, Byte.TYPE, minimumLength);
        }


    public static final boolean[] growBooleans (boolean[] input, int minimumLength) {
        return (boolean[] ) allocateArray (input, Boolean.TYPE, minimumLength);
        }


    public static final float[] growFloats (float[] input, int minimumLength) {
        return (float[] ) allocateArray (input, java.lang.Float.TYPE, minimumLength);
        }


    /**
     * Three cases: a null input gets a new array of elementClass; a shorter input gets a new array
     * of the input's own component type with its contents copied to the start, and elementClass is
     * then ignored; otherwise the input itself is returned, so the result never shrinks.
     */
    public static final Object allocateArray (Object input, Class elementClass, int minimumLength) {
        Object nu = input;
        if (input == null)
            nu = Array.newInstance (elementClass, minimumLength);
        else if (minimumLength > Array.getLength (input)) {
            Object handy = input;
            nu = Array.newInstance (input.getClass ().getComponentType(), minimumLength);
            copyInto (handy, nu);
            }
        return nu;
        }


    /**
     * The result is at least size long, and only indexes below size are written.
     */
    public final static int[] fillInts (int[] emptyOrNull, int size, int number) {
        int[] nuArray = growInts (emptyOrNull, size);
        int i = -1;
        // Unrolled by eight, the remainder is filled one by one
        int i1 = size - 8 - 1;
        while (i < i1) {
            nuArray[++i] = number;
            nuArray[++i] = number;
            nuArray[++i] = number;
            nuArray[++i] = number;
            nuArray[++i] = number;
            nuArray[++i] = number;
            nuArray[++i] = number;
            nuArray[++i] = number;
            }
        while (i < size - 1)
            nuArray[++i] = number;
        return nuArray;
        }


    /**
     * Fills a block width wide and height tall in a row-major buffer whose rows are scan apart;
     * row yi starts at offset + (y + yi) * scan, so any x position has to be folded into offset.
     * For example, offset 2, y 1, scan 10, width 3 and height 2 fill indexes 12 to 14 and 22 to
     * 24.
     */
    public final static int [] fillRect (int[] rgb, int offset, int y, int width, int height, int scan, int pixel) {
        for (int yi = 0; yi < height; yi++) {
            // i0 starts one before the row and is pre-incremented. The four-wide loop runs while
            // at least one slot of the row is unfilled past i8, and the second loop finishes the
            // remaining 0 to 3 slots up to the row's last index.
            int i0 = offset + ((y + yi) * scan) - 1;
            int i8 = i0 + width - 4;
            while (i0 < i8) {
                rgb[++i0] = pixel;
                rgb[++i0] = pixel;
                rgb[++i0] = pixel;
                rgb[++i0] = pixel;
                }
            while (i0 < i8 + 4)
                rgb[++i0] = pixel;
            }
        return rgb;
        }

    /**
     * Grows the array if it is shorter than size, then writes indexes size - 1 down to 0; any
     * slots past size keep their values.
     */
    public final static boolean [] fillBooleans (boolean[] emptyOrNull, int size, boolean theBool) {
        boolean[] nuArray = growBooleans (emptyOrNull, size);
        int i = size;
        while (--i >= 0)
            nuArray[i] = theBool;
        return nuArray;
        }


    /**
     * Same scheme as fillBooleans: grow if needed, then write from size - 1 down to 0.
     */
    public final static float[] fillFloats (float[] emptyOrNull, int size, float theFloat) {
        float[] nuArray = growFloats (emptyOrNull, size);
        int i = size;
        while (--i >= 0)
            nuArray[i] = theFloat;
        return nuArray;
        }

    /**
     * Grows with growBytes and writes only indexes below size.
     */
    public final static byte[] fillBytes (byte[] emptyOrNull, int size, byte theByte) {
        byte[] nuArray = growBytes (emptyOrNull, size);
        int i = size;
        while (--i >= 0)
            nuArray[i] = theByte;
        return nuArray;
        }

    /**
     * Returns a new array without the first element equal to element, or the input array itself
     * when nothing matches. Each stored element's own equals is called, so null slots must not
     * come before the match.
     */
    public static final Object removeFirst (Object array, Object element) {
        int len = Array.getLength (array);
        for (int idx = 0; idx < len; idx++)
            if (Array.get (array, idx).equals (element))
                return removeIndex (array, idx);
        return array;
        }

    /**
     * Copies the elements before index, then the n - index - 1 elements after it one slot lower.
     * For example, length 5 and index 2 copy 0 and 1, then copy 3 and 4 into 2 and 3.
     */
    public static final Object removeIndex (Object array, int index) {
        Object nuArray = Array.newInstance (array.getClass ().getComponentType (), Array.getLength (array) - 1);
        arrayCopy (array, 0, nuArray, 0, index);
        arrayCopy (array, index + 1, nuArray, index, Array.getLength (nuArray) - index);
        return nuArray;
        }


    /**
     * A null array counts as length 0 instead of failing.
     */
    public final static int lengthOf (Object array) {
        return (array == null) ? 0 : Array.getLength (array);
        }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, which is unchecked, so
     * wrap can call this from an expression without a throws clause.
     */
    static Class classForName (String className) {
        try {
            return Class.forName (className);
            }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError (cnfe.getMessage());
            }
        }

    // XOR-decodes a string with a key that repeats every five characters
    private static String decryptString (String enc0) {
        int i;
        char[] scrambled0 = enc0.toCharArray ();
        int len = scrambled0.length;

        // Position i modulo 5 picks the value XORed into each character; the result has the same
        // length as enc0.
        for (i = 0; i < len; i++) {
            switch (i % 5) {
                case 0: scrambled0[i] ^= 123;
                    break;
                case 1: scrambled0[i] ^= 125;
                    break;
                case 2: scrambled0[i] ^= 65;
                    break;
                case 3: scrambled0[i] ^= 17;
                    break;
                default: scrambled0[i] ^= 31;
                    break;
                }
            }

        return new String (scrambled0);
        }


    /**
     * Number of used slots, from index 0. Slots from size up to capacity() hold old or default
     * values, and they are nulled for Obj only by truncate, clear and removeAt.
     */
    protected int size;

    }
