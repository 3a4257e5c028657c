/*
 * Keeps a growable sequence of primitive ints in a backing array whose first size slots are live,
 * and offers both the boxed List<Integer> API and int-typed methods that avoid boxing. The boxed
 * overrides delegate to the int versions: get to getInt, add to add or insert, and set to the int
 * set. Every growth path goes through ensureCapacity. Slots past size keep stale values and are
 * ignored by every read, search, sort and comparison. binarySearch relies on the live elements
 * being in ascending order, for example after sort(), and no locking is done.
 */
package com.telteno.common.util;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.RandomAccess;

/**
 * Non-synchronized ArrayList-like List implementation that stores only 32bit values.
 *
 */
public final class IntList extends AbstractList<Integer> implements RandomAccess {

    /**
     * Backing storage whose length is what capacity() reports; only indices 0..size-1 hold list
     * elements.
     */
    private int[] data;
    /**
     * Count of live elements, kept between 0 and data.length by every mutator.
     */
    private int size;

    public IntList() {
        // Starts with room for five values before the first growth.
        this(5);
    }

    public IntList(int initialCapacity) {
        // A negative capacity makes the array allocation throw NegativeArraySizeException.
        data = new int[initialCapacity];
        size = 0;
    }

    public IntList(IntList intList) {
        int size = intList.size;
        // The copy's capacity equals the source's size, so spare room in the source is not carried
        // over and the next add grows the array.
        data = new int[size];
        this.size = size;
        System.arraycopy(intList.data, 0, data, 0, size);
    }

    public IntList(int[] values) {
        // Cloning keeps this list independent of later writes to the caller's array.
        data = values.clone();
        size = values.length;
    }

    public int getInt(int i) {
        if (i >= 0 && i < size) {
            return data[i];
        }
        // For an empty list the message reads "0 is out of [0,-1]".
        throw new IndexOutOfBoundsException(i + " is out of [0," + (size - 1) + "]");
    }

    @Override
    public Integer get(int index) {
        return getInt(index);
    }

    public int set(int i, int value) {
        if (i >= 0 && i < size) {
            int prevValue = data[i];
            data[i] = value;
            return prevValue;
        }
        throw new IndexOutOfBoundsException(i + " is out of [0," + (size - 1) + "]");
    }

    @Override
    public Integer set(int index, Integer element) {
        // A null element fails on unboxing with NullPointerException before any index check.
        return set(index, element.intValue());
    }

    public void add(int value) {
        int newSize = size + 1;
        ensureCapacity(newSize);
        // ensureCapacity has just made data.length greater than size, so slot size can be written.
        data[size] = value;
        size = newSize;
    }

    public void insert(int i, int value) {
        // i == size is accepted and appends, unlike getInt and set, whose upper bound is size-1.
        if (i >= 0 && i <= size) {
            int newSize = size + 1;
            ensureCapacity(newSize);
            // Shifts data[i..size-1] one slot right; System.arraycopy copies overlapping ranges as
            // if through a temporary array. Example: [4,7,9] with insert(1,5) moves 7 and 9 to
            // slots 2..3, then writes 5, giving [4,5,7,9].
            System.arraycopy(data, i, data, i+1, size-i);
            data[i] = value;
            size = newSize;
            return;
        }
        throw new IndexOutOfBoundsException(i + " is out of [0," + size + "]");
    }

    @Override
    public boolean add(Integer value) {
        add(value.intValue());
        return true;
    }

    @Override
    public void add(int index, Integer value) {
        insert(index, value);
    }

    @Override
    public Integer remove(int i) {
        // getInt validates the index before size changes, so a bad index leaves the list
        // untouched.
        int number = getInt(i);
        --size;
        if (i < size) {
            // After the decrement, size-i is the number of elements right of the removed slot.
            // Example: size 4 and remove(1) make size 3 and move data[2..3] into [1..2]. Removing
            // the last element needs no copy.
            System.arraycopy(data, i+1, data, i, size-i);
        }
        return number;
    }

    public void move(int from, int to) {
        if (from < 0 || from >= size) {
            throw new IndexOutOfBoundsException(from + " is out of [0," + (size - 1) + "]");
        }
        if (to < 0 || to >= size) {
            throw new IndexOutOfBoundsException(to + " is out of [0," + (size - 1) + "]");
        }
        if (from != to) {
            int[] data = this.data;
            int valueBeingMoved = data[from];
            int valuesToMove, source, dest;
            // Moving right shifts the elements between the two positions one slot left, and moving
            // left shifts them one slot right; the saved value then fills slot to.
            if (from < to) {
                valuesToMove = to - from;
                source = from + 1;
                dest = from;
            } else  {
                valuesToMove = from - to;
                source = to;
                dest = to + 1;
            }
            // Example with [10,20,30,40,50]: move(1,3) saves 20, copies 30 and 40 into slots 1..2,
            // then sets slot 3, giving [10,30,40,20,50]. move(3,1) saves 40, copies 20 and 30 into
            // slots 2..3, then sets slot 1, giving [10,40,20,30,50].
            System.arraycopy(data, source, data, dest, valuesToMove);
            data[to] = valueBeingMoved;
        }
    }

    /**
     * Linear scan from the front, so with duplicates the lowest index is returned.
     */
    public int indexOf(int value) {
        int size = this.size;
        int[] data = this.data;
        for (int i = 0; i < size; ++i) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int indexOf(Object o) {
        // Non-Integer arguments, including null and a Long of the same value, never match.
        if (o instanceof Integer) {
            return indexOf(((Integer)o).intValue());
        } else {
            return -1;
        }
    }

    /**
     * Needs the live elements in ascending order. A miss returns -(insertion point + 1). Example:
     * [1,3,5] with key 4 gives mid 1 (3 < 4, low=2), then mid 2 (5 > 4, high=1), and the loop ends
     * with -(2+1) = -3.
     */
    public int binarySearch(int key) {
        int low = 0;
        int high = size-1;
        int[] data = this.data;
        while (low <= high) {
            int mid = (low + high) / 2;
            int midVal = data[mid];
            if (midVal < key) {
                low = mid + 1;
            } else if (midVal > key) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        return -(low + 1); // key not found
    }

    public void sort() {
        // Sorts only the live prefix in ascending order.
        Arrays.sort(this.data, 0, this.size);
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public void clear() {
        // Only resets the count; the array and its capacity are kept for reuse.
        size = 0;
    }

    public int capacity() {
        return data.length;
    }

    public void ensureCapacity(int newSize) {
        int capacity = data.length;
        if (newSize > capacity) {
            // Grows by at least five slots, or straight to newSize when more is needed. Example:
            // capacity 5 and newSize 6 give 10, and capacity 0 with newSize 1 gives 5.
            int[] newData = new int[Math.max(capacity + 5, newSize)];
            System.arraycopy(data, 0, newData, 0, capacity);
            data = newData;
        }
    }

    @Override
    public boolean equals(Object obj) {
        int thisSize = this.size;
        // Another IntList is compared array to array over the live range only, so differing
        // capacities or stale slots do not matter.
        if (obj instanceof IntList) {
            IntList that = (IntList)obj;
            if (that.size == thisSize) {
                int[] thisData = this.data;
                int[] thatData = that.data;
                for (int i = thisSize; --i >= 0; ) {
                    if (thatData[i] != thisData[i]) {
                        return false;
                    }
                }
                return true;
            }
        } else if (obj instanceof List) {
            // Any other List is equal when it has the same size and each element, in order, is an
            // Integer with the same value; a null or non-Integer element makes them unequal.
            List that = (List)obj;
            if (that.size() == thisSize) {
                int[] thisData = this.data;
                int i = 0;
                for (Object element : that) {
                    if (!(element instanceof Integer && thisData[i++] == ((Integer)element).intValue())) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the 31-based formula of List.hashCode, and Integer hashes to its own value, so
        // equal IntLists and List<Integer>s hash alike. Example: [1,2] gives 31*1+1=32, then
        // 31*32+2=994.
        int hashCode = 1;
        int[] data = this.data;
        int size = this.size;
        for (int i = 0; i < size; ++i) {
            int value = data[i];
            hashCode = 31*hashCode + (value);
        }
        return hashCode;
    }

    public int[] toIntArray() {
        int size = this.size;
        int[] data = this.data;
        // The result has exactly size elements and is detached from this list.
        int[] intArr = new int[size];
        System.arraycopy(data, 0, intArr, 0, size);
        return intArr;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("[");
        int[] data = this.data;
        // maxIndex is -1 for an empty list, so the loop is skipped and the result is "[]";
        // elements are joined by commas without spaces, as in "[1,2,3]".
        int maxIndex = size-1;
        for (int i = 0; i <= maxIndex; ++i) {
            buf.append(data[i]);
            if (i < maxIndex) {
                buf.append(',');
            }
        }
        buf.append(']');
        return buf.toString();
    }
}
