package com.telteno.common.awt;

import com.telteno.common.util.FArrayList;

import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 Provides additional functionalities to AbstractListModel.
 @see javax.swing.AbstractListModel
 */
public class FListModel extends AbstractListModel {

    /**
     Default constructor.
     */
    public FListModel() {
        super();
        list = new FArrayList();
    }

    /**
     Constructs an empty list with the given capacity.
     @param listCapacity
     Initial capacity of the list.
     */
    public FListModel(final int listCapacity) {
        super();
        list = new FArrayList(listCapacity);
    }

    /**
     Constructs #FListModel with #list.
     @param list - List to use to store elements.
     */
    public FListModel(final List list) {
        super();
        // The list is kept as given, not copied. Changes made to it directly reach listeners only
        // when one of the fire methods below is called.
        this.list = list;
    }

    /**
     Constructs #FListModel from provided Object array.
     @param array - array to convert.
     */
    public FListModel(final Object[] array) {
        super();
        // Arrays.asList returns a fixed-size list backed by the array. Setting an element through
        // getList() writes into the array. Adding or removing throws
        // UnsupportedOperationException.
        list = Arrays.asList(array);
    }

    /**
     Returns underlying element list.

     @return
     - #List that holds the list elements.
     */
    public final List getList() {
        return list;
    }


    /**
     Number of data elements in this ListModel.
     @return Number of data elements in this ListModel.
     */
    public final int getSize() {
        return list.size();
    }

    /**
     Returns element of list at requested index.
     @param index Requested index.
     @return Element of list at requested index.
     */
    public final Object getElementAt(final int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getSize() - 1.
        return list.get(index);
    }

    /**
     Return index of an element from list.
     @param object Object to look for.
     @return Index of an element from list.
     */
    public final int getIndexOf(final Object object) {
        // Matches with equals and returns -1 when the object is not in the list.
        return list.indexOf(object);
    }

    /**
     A convenience method to call #super.fireContentsChanged()
     with list size as upper boundary.
     */
    public final void fireContentsChanged() {
        // Reports the whole list as changed, e.g. 0 to 4 for five elements. With an empty list the
        // range is 0 to -1.
        super.fireContentsChanged(this, 0, getSize() - 1);
    }

    /**
     A convenience method to call #super.fireContentsChanged()
     with given affectedIndex.
     @param affectedIndex Index at which content has changed.
     */
    public final void fireContentsChanged(final int affectedIndex) {
        super.fireContentsChanged(this, affectedIndex, affectedIndex);
    }

    /**
     * A convenience method to call #super.fireContentsChanged()
     * with given fromIndex and toIndex.
     *
     * @param fromIndex From index.
     * @param toIndex To index.
     */
    public final void fireContentsChanged(final int fromIndex, final int toIndex) {
        super.fireContentsChanged(this, fromIndex, toIndex);
    }

    /**
     A convenience method to call #super.fireIntervalAdded()
     with given addedIndex as both upper and lower bound.
     @param addedIndex Index at which item has been added.
     */
    public final void fireItemAdded(int addedIndex) {
        // Call this after the element is already in the list, because listeners read the model
        // when they get the event.
        super.fireIntervalAdded(this, addedIndex, addedIndex);
    }

    /**
     A convenience method to call #super.fireIntervalAdded()
     with given indexes.
     @param fromIndex From Index of the fired event.
     @param toIndex To Index of the fired event.
     */
    public final void fireIntervalAdded(final int fromIndex, final int toIndex) {
        super.fireIntervalAdded(this, fromIndex, toIndex);
    }

    /**
     A convenience method to call #super.fireIntervalRemoved()
     with given removedIndex as both upper and lower bounds.
     @param removedIndex Index from which item has been removed.
     */
    public final void fireItemRemoved(int removedIndex) {
        // Call this after the element has been removed from the list.
        super.fireIntervalRemoved(this, removedIndex, removedIndex);
    }

    /**
    A convenience method to call #super.fireIntervalRemoved()
    with given indexes.
     @param fromIndex From Index of the fired event.
     @param toIndex To Index of the fired event.
    */
    public final void fireIntervalRemoved(int fromIndex, int toIndex) {
        super.fireIntervalRemoved(this, fromIndex, toIndex);
    }

    /** Holds the actual element list. */
    final List list;
}
