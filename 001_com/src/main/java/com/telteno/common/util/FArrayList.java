package com.telteno.common.util;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

/**
 * A List kept in one array. Only data[0] to data[size-1] hold elements, and every removal nulls
 * the freed slots. Structural changes bump modCount so AbstractList iterators can detect
 * concurrent change; set() does not bump it.
 */
public class FArrayList
extends AbstractList
implements RandomAccess, Cloneable
{
    /**
     * The default capacity.
     */
    private static final int DEFAULT_CAPACITY = 10;

    /**
     * The delta of the capacity increment.
     */
    private int delta;


    /**
     * The backing array. Its length is the capacity. Slots at index size and beyond stay null, so
     * setSize can grow into them and they keep no stale references.
     */
    private Object data[];

    /**
     * The number of elements in data array.
     * NB! The relevant elements are <b>always</b> from data[0] to data[size-1].
     * This invariant has to be hold on all methods of this class.
     */
    private int size;


    /**
     * Constructs a new vector with a capacity of 10.
     */
    public FArrayList() {
        this(DEFAULT_CAPACITY);
    }

    /**
     * Constructs a new vector of a specified initial capacity.
     * @param initialCapacity the initial capacity of the vector to be build
     */
    public FArrayList(int initialCapacity) {
        data = new Object[initialCapacity];
        size = 0;
    }

    /**
     * If delta is zero or negative, the capacity grows by half; if positive, it grows by delta on
     * each enlargement.
     */
    public FArrayList(int initialCapacity, int delta) {
        this(initialCapacity);
        this.delta = delta;
    }
    

    /**
     * Constructs a new vector containing elements of the given collection
     *
     * @param c collection of elements to be in the vector
     */
    public FArrayList(Collection c) {
        // Capacity is size plus 10%, rounded down: 20 elements give 22 slots, 5 give 5, and 0 give
        // 0, so the first add then grows to 1.
        size = c.size();
        // Reserve additional 10% space.
        data = new Object[size * 110 / 100];
        c.toArray(data);
    }


    public FArrayList(FArrayList list) {
        size = list.size;
        // Reserve additional 10% space.
        data = new Object[size * 110 / 100];
        System.arraycopy(list.data, 0, data, 0, size);
    }



    /**
     * Trims the capacity of this vector to its current size if needed.
     */
    public final void trimToSize() {
        // Counted as a structural change even though no element moves.
        ++modCount;
        int oldCapacity = data.length;
        if (size < oldCapacity) {
                Object oldData[] = data;
                data = new Object[size];
                System.arraycopy(oldData, 0, data, 0, size);
        }
    }

    /**
     * <p>
     * <b>CAUTION!</b> This method does <b>not</b> increase the size of the
     * vector. It only grows the internal buffer so that no new allocations
     * are needed while the size stays between <i>size()</i> and
     * <i>capacity()</i>.
     * </p>
     *
     * Ensures that the capacity of this vector is at least minCapacity.
     * If it is not, the internal buffer is enlarged so that minCapacity is
     * satisfied.
     *
     * @param minCapacity defines the minimum capacity that the vector must hold.
     */
    public final void ensureCapacity(int minCapacity) {
        ++modCount;
        ensureCapacityHelper(minCapacity);
    }

    /**
     * Grows to the larger of the step and minCapacity. With delta 0, capacity 10 grows to 16; with
     * delta 5 it grows to 15; with either, a request for 40 gives 40. Only the first size elements
     * are copied, so the new tail is null.
     */
    private void ensureCapacityHelper(int minCapacity) {
        int oldCapacity = data.length;
        if (minCapacity > oldCapacity) {
            Object oldData[] = data;
            int newCapacity = (delta <= 0
                               ? (oldCapacity * 3) / 2 + 1
                               : oldCapacity + delta);

            if (newCapacity < minCapacity) newCapacity = minCapacity;
            data = new Object[newCapacity];
            System.arraycopy(oldData, 0, data, 0, size);
        }
    }

    /**
     * Sets the size of the vector to a given newSize. The new vector
     * may be either bigger or smaller than the old one. If newSize
     * is smaller than old one, the elements beyond the newSize are
     * forgotten. If newSize is greater, new elements are filled by nulls.
     * and possible capacity of the vector is ajusted corespondingly.
     *
     * @param newSize defines the new size of the vector
     */
    public final void setSize(int newSize) {
        ++modCount;
        // Growing adds no values: the slots from size to newSize are already null, either freshly
        // allocated or nulled by earlier removals.
        if (newSize > size) {
            ensureCapacityHelper(newSize);
        } else {
            for(int i = newSize; i < size; i++) {
                data[i] = null;
            }
        }
        size = newSize;
    }

    /**
     * Returns the physical capacity of the vector.
     * @return the capacity of the vector
     */
    public final int capacity() {
        return data.length;
    }

    /**
     * Returns the amount of the elements in this vector
     *
     * @return the amount of elements in this vector
     */
    public final int size() {
        return size;
    }

    /**
     * Checks if this vector is empty.
     *
     * @return true if the size of this vector is zero, false otherwise.
     */
    public final boolean isEmpty() {
        return size == 0;
    }

    /**
     * Checks whether the given object is present in this vector.
     *
     * @return True if object is present in this vector, otherwise false is returned.
     */
    public final boolean contains(Object elem) {
        return indexOf(elem, 0) >= 0;
    }


    /**
     * Returns the index of the first occurence of the given object in this
     * vector.
     *
     * @param elem the object that have to be searched
     * @return the index of element or -1 if not found
     */
    public final int indexOf(Object elem) {
        if (elem == null) {
            for (int i = 0 ; i < size ; i++)
                if (data[i] == null)
                    return i;
        } else {
            for (int i = 0 ; i < size; i++)
                if (elem.equals(data[i]))
                    return i;
        }
        return -1;
    }

    /**
     * Returns the index of the next occurence of the given object in this
     * vector. Search for it is started from the given index.
     *
     * @param elem the object that have to be searched
     * @param index the index from where search is started
     * @return the index of element or -1 if not found
     */
    public final int indexOf(Object elem, int index) {
        // The search starts at index and does not check it. An index at or beyond size finds
        // nothing and returns -1.
        if (elem == null) {
            for (int i = index; i < size; i++)
                if (data[i] == null)
                    return i;
        } else {
            for (int i = index; i < size; i++)
                if (elem.equals(data[i]))
                    return i;
        }
        return -1;
    }

    /**
     * Returns the index of the last occurence of the given object in this
     * vector.
     *
     * @param elem the object that have to be searched
     * @return the index of element or -1 if not found
     */
    public final int lastIndexOf(Object elem) {
        if (elem == null) {
            for (int i = size - 1; i >= 0; i--)
                if (data[i] == null)
                    return i;
        } else {
            for (int i = size - 1; i >= 0; i--)
                if (elem.equals(data[i]))
                    return i;
        }
        return -1;
    }

    /**
     * Returns the index of the last occurence of the given object in this
     * vector.
     *
     * @param elem the object that have to be searched
     * @param index the last possible index for the elem
     * @return the index of element or -1 if not found
     */
    public final int lastIndexOf(Object elem, int index) {
        if (elem == null) {
            // The search walks down from index, which must be below the capacity. Slots at size
            // and beyond are null, so searching for null may match there.
            for (int i = index; i >= 0; i--)
                if (data[i] == null)
                    return i;
        } else {
            for (int i = index; i >= 0; i--)
                if (elem.equals(data[i]))
                    return i;
        }
        return -1;
    }

    /**
     * Returns the first element of this vector.
     *
     * @return the first element of this vector
     */
    public final Object firstElement() {
        return data[0];
    }

    /**
     * Returns the last element of this vector.
     *
     * @return the last element of this vector
     */
    public final Object lastElement() {
        return data[size - 1];
    }


    /* Overrides from Object class */

    /**
     * Creates a clone of this vector (does not clone the elements itself).
     *
     * @return the clone of this vector
     */
    public final Object clone() {
        try {
            // super.clone copies delta and size. The clone gets its own array trimmed to exactly
            // size, and modCount restarts at 0 because it has no iterators.
            FArrayList l = (FArrayList) super.clone();
            l.data = new Object[size];
            System.arraycopy(data, 0, l.data, 0, size);
            l.modCount = 0;
            return l;
        } catch (CloneNotSupportedException e) {
            // this shouldn't happen, since we are Cloneable
            throw new InternalError();
        }
    }

    /**
     * Returns a new array that contains all of the elements in this vector.
     * @return the array of elements in this vector
     */
    public final Object[] toArray() {
        Object[] result = new Object[size];
        System.arraycopy(data, 0, result, 0, size);
        return result;
    }

    /**
     * Returns an array that contains all of the elements in this vector.
     * If the vector fits in a, a is used. Otherwise a new array (with the
     * same component type) is created and returned.
     *
     * @param a Type indicator to which this vector elements can be casted
     * @return the array containing the elements of this vector
     */
    public final Object[] toArray(Object[] a) {
        if (a.length < size)
            a = (Object[])Array.newInstance(a.getClass().getComponentType(), size);

        System.arraycopy(data, 0, a, 0, size);

        // The null right after the last element lets a caller that knows the list has no nulls
        // find where it ends.
        if (a.length > size)
            a[size] = null;

        return a;
    }

    /**
     * Stores the vector elements into supplied array starting from supplied
     * index. <b>CAUTION!</b> The target array has to be allocated with
     * big enough size to accept all elements starting from offset index.
     * No exception is thrown from this method is there is not enough space
     * in array, instead ArrayIndexOutOfBound exception is thrown from system
     * copy array operation.
     *
     * @param a the array in which to store the elements of the vector
     * @param offset index of the first element to be filled in the target array.
     */
    public final void toArray(Object[] a, int offset) {
        System.arraycopy(data, 0, a, offset, size);
    }

    /**
     * Sorts the vector and assumes that the vector contains
     * comparable objects.
     */
    public final void sort() {
        ++modCount;
        Arrays.sort(data, 0, size);
    }

    /**
     * Sorts the vector by given comparator.
     *
     * @param c comparator for comparing two objects
     */
    public final void sort(Comparator c) {
        ++modCount;
        Arrays.sort(data, 0, size, c);
    }

    /**
     * Searches object from ordered vector
     * and assumes that the vector is sorted order.
     *
     * @return object index with positive index or negative index that indicates
     *         correct insertion point. The insertion point can be converted to
     *         real insertion point with -(index+1).
     */
    public final int binarySearch(Object key) {
        int low  = 0;
        // The list must already be sorted by the elements' natural ordering, and every element
        // must be Comparable. For 10,20,30 and key 25, low ends at 2 and the result is -3, so the
        // insertion point is -(-3+1) = 2.
        int high = size - 1;
        Object[] data = this.data;

        while (low <= high) {
            int mid = (low + high) / 2;
            Object midVal = data[mid];
            int cmp = ((Comparable)midVal).compareTo(key);

            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }

        return -(low + 1); // key not found
    }

    /**
     * Searches object from ordered vector by using specified comparator
     * and assumes that the vector is sorted order.
     *
     * @return object index with positive index or negative index there
     *         object would be inserted (ie. position where the object
     *         would go, if it would be in vector.
     *
     */
    public final int binarySearch(Object key, Comparator c) {
        // A null comparator falls back to natural ordering.
        if (c == null)
            return binarySearch(key);

        int low  = 0;
        int high = size - 1;
        Object[] data = this.data;

        while (low <= high) {
            int mid = (low + high) / 2;
            Object midVal = data[mid];
            int cmp = c.compare(midVal, key);

            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }

        return -(low + 1); // key not found
    }



    //*************************************************************************
    // Implementation for java.util.List interface
    //*************************************************************************

    public final Object get(int index) {
        rangeCheck(index);
        return data[index];
    }

    public final Object set(int index, Object element) {
        rangeCheck(index);
        Object oldValue = data[index];
        data[index] = element;
        return oldValue;
    }

    public final boolean add(Object o) {
        ++modCount;
        ensureCapacityHelper(size + 1);
        data[size++] = o;
        return true;
    }

    public final boolean remove(Object obj) {
        // Only the first element equal to obj (or the first null) is removed.
        int index = indexOf(obj);
        if (index >= 0) { // Do nothing if does not contain

            ++modCount;

            int j = size - index - 1;
            if (j > 0)
                System.arraycopy(data, index + 1, data, index, j);
            --size;
            data[size] = null; // let gc to do its work

            return true;
        }
        return false;
    }

    public final void add(int index, Object obj) {
        int newcount = size + 1;
        // index == size is allowed and appends. The message shows the valid range [0, size].
        if (index < 0  ||  index >= newcount) {
            throw new IndexOutOfBoundsException(
                index + " is out of range [0, " + size + "]");
        }

        ++modCount;
        if (newcount > data.length)
            ensureCapacityHelper(newcount);

        // This shifts the tail right by one. It is a no-op when appending, because size - index is
        // 0.
        System.arraycopy(data, index, data, index + 1, size - index);

        data[index] = obj;
        ++size;
    }

    public final Object remove(int index) {

        rangeCheck(index);

        ++modCount;
        Object oldValue = data[index];

        int numMoved = size - index - 1;
        if (numMoved > 0)
            System.arraycopy(data, index + 1, data, index, numMoved);
        data[--size] = null; // Let gc to do its work

        return oldValue;
    }

    /**
     * Removes the elements at the given indexes in a single pass.
     * The indexes are expected to be in ascending order and without
     * duplicates.
     */
    public final void remove(int[] indexes) {
        // Each kept block is copied once. It moves left by i, the number of slots already removed
        // before it. With size 6 and indexes {1,3}, data[2] moves to 1, then data[4..5] move to
        // 2..3, and the new size is 4. rangeCheck runs against the old size, which stays unchanged
        // until the end.
        ++modCount;
        int size = this.size;
        Object[] data = this.data;
        int indexesLength = indexes.length;
        int indexOtLastIndex = indexesLength - 1;

        for (int i = 0;  i < indexesLength;  i++) {
            int index = indexes[i];
            rangeCheck(index);

            int nextIndex;
            if (i < indexOtLastIndex) {
                nextIndex = indexes[i + 1];
            } else {
                nextIndex = size;
            }

            // Shift the block between this and the next removed index back
            int numMoved = nextIndex - index - 1;
            if (numMoved > 0) {
                System.arraycopy(data, index + 1, data, index - i, numMoved);
            }
        }

        // Clear data that has been moved back
        int newSize = size - indexesLength;
        // This nulls the vacated tail slots so the slots at size and beyond remain null.
        while (size > newSize) {
            --size; // Let gc to do its work
            data[size] = null; // Let gc to do its work
        }
        this.size = size;
    }

    private void rangeCheck(int index) {
        if (index >= size || index < 0) {
            throw new IndexOutOfBoundsException(
                index + " is out of range [0, " + (size - 1) + "]");
        }
    }



    //*************************************************************************
    // Implementation for java.util.AbstractCollection methods
    //*************************************************************************


    public final void clear() {
        // modCount is not bumped here.
        for (int i = 0; i < size; i++) {
            data[i] = null;
        }
        this.size = 0;
    }

    /**
     * The method dispatches by trying casts: FArrayList copies the array directly, a RandomAccess
     * List uses get, and anything else uses the iterator.
     */
    public final boolean addAll(Collection c) {
        try {
            return addAll((List) c);
        } catch (ClassCastException ex) {
            return addAllFromAbstractCollection(c);
        }
    }


    public final boolean addAll(List list) {
        try {
            return addAll((FArrayList) list);
        } catch (ClassCastException ex) {
            if (list instanceof RandomAccess) {
                int numNew = list.size();
                if (numNew != 0) {
                    ++modCount;
                    int newSize = size + numNew;
                    ensureCapacityHelper(newSize);
                    // Filling from the end is safe because every target slot lies beyond the
                    // current size.
                    for (int i = numNew; --i >= 0;) {
                        data[size + i] = list.get(i);
                    }
                    size = newSize;
                    return true;
                }
                return false;
            } else {
                return addAllFromAbstractCollection(list);
            }
        }
    }

    public final boolean addAll(FArrayList list) {
        int numNew = list.size;
        if (numNew != 0) {
            ++modCount;
            int newSize = size + numNew;
            ensureCapacityHelper(newSize);
            for (int i = numNew; --i >= 0;) {
                data[size + i] = list.data[i];
            }
            size = newSize;
            return true;
        }
        return false;
    }

    /**
     * Exactly c.size() elements are taken from the iterator. size grows as each one is stored.
     */
    private boolean addAllFromAbstractCollection(Collection c) {
        int numNew = c.size();
        if (numNew != 0) {
            ++modCount;
            ensureCapacityHelper(size + numNew);
            Iterator e = c.iterator();
            for (int i = 0; i < numNew; ++i) {
                data[size++] = e.next();
            }
            return true;
        }
        return false;
    }

    public final boolean addAll(int index, Collection c) {
        if (index < 0  ||  index > size) {
            throw new IndexOutOfBoundsException(
                index + " is out of range [0, " + size + "]");
        }

        ++modCount;
        int numNew = c.size();
        // The tail is opened up by numNew before copying in. An empty collection still bumps
        // modCount and returns false.
        ensureCapacityHelper(size + numNew);
        int numMoved = size - index;
        if (numMoved > 0) {
            System.arraycopy(data, index, data, index + numNew, numMoved);
        }

        Iterator e = c.iterator();
        for (int i = 0;  i < numNew;  ++i) {
            data[index++] = e.next();
        }

        size += numNew;
        return numNew != 0;
    }

    /**
     * fromIndex and toIndex are not checked. toIndex must be at most size and fromIndex at most
     * toIndex.
     */
    public final void removeRange(int fromIndex, int toIndex) {
        ++modCount;
        int numMoved = size - toIndex;
        System.arraycopy(data, toIndex, data, fromIndex, numMoved);
        int newElementCount = size - (toIndex - fromIndex);
        while (size != newElementCount) {
            data[--size] = null; // Let gc to do its work
        }
    }

    /**
     * Any List with equal elements in the same order is equal. A null element matches only null.
     */
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        }
        try {
            FArrayList list = (FArrayList) obj;
            int thisSize = size;
            if (thisSize == list.size) {
                Object[] thisData = data;
                Object[] listData = list.data;

                Object thisDataItem;
                Object listDataItem;
                // This walks from the last element down. The loop continues while the pair is
                // identical or equal, and it returns true once every index has passed.
                int i = thisSize;
                do {
                    if (--i < 0) {
                        return true;
                    }
                    thisDataItem = thisData[i];
                    listDataItem = listData[i];

                } while ((thisDataItem == listDataItem)
                           || (thisDataItem != null
                           && thisDataItem.equals(listDataItem)));
                return false;
            }
        } catch (ClassCastException ex) {
            try {
                List list = (List) obj;
                int thisSize = size;
                if (thisSize == list.size()) {
                    if (list instanceof RandomAccess) {
                        Object[] thisData = data;
                        for (int i = 0; i < thisSize; i++) {
                            Object thisDataItem = thisData[i];
                            Object listDataItem = list.get(i);
                            if ((thisDataItem != listDataItem)
                                    && ((thisDataItem == null)
                                    || !thisDataItem.equals(listDataItem))) {
                                return false;
                            }
                        }
                        return true;
                    } else {
                        Iterator iterator = list.iterator();
                        Object[] thisData = data;
                        for (int i = 0; i < thisSize; i++) {
                            Object thisDataItem = thisData[i];
                            Object listDataItem = iterator.next();
                            if ((thisDataItem != listDataItem)
                                    && ((thisDataItem == null)
                                    || !thisDataItem.equals(listDataItem))) {
                                return false;
                            }
                        }
                        return true;
                    }
                }
            } catch (ClassCastException ex2) {
                // ignore
            }
        }
        // Not a list or not of the same size
        return false;
    }

    public final int hashCode() {
        int hashCode = 1;
        Object[] data = this.data;
        int size = this.size;
        for (int i = 0;  i < size;  ++i) {
            Object obj = data[i];
            // This is the same formula as java.util.List.hashCode, so this list hashes the same as
            // any List it equals.
            hashCode = 31 * hashCode + (obj == null ? 0 : obj.hashCode());
        }
        return hashCode;
    }

}
