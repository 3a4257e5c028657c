package com.telteno.common.awt;

import java.util.List;

import javax.swing.MutableComboBoxModel;

/**
 * A list model that also tracks one selected item; the element storage is the inherited list.
 */
public final class FComboBoxModel
        extends FListModel
        implements MutableComboBoxModel
{
    private Object selectedItem = null;

    /**
     * Constructs an empty FComboBoxModel object.
     */
    public FComboBoxModel()
    {
        super();
        selectedItem = null;
    }


    /**
     * Constructs an empty FComboBoxModel object with the specified
     * initial capacity.
     */
    public FComboBoxModel(final int size)
    {
        super(size);
        selectedItem = null;
    }


    /**
     * Constructs a FComboBoxModel object intialized with
     * the specified List.
     */
    public FComboBoxModel(final List list)
    {
        this(list, null);
    }


    /**
     * Constructs a FComboBoxModel object intialized with
     * the specified List, with a given initial selected item.
     */
    public FComboBoxModel(final List list, final Object initialSelection)
    {
        super(list);
        Object selection = initialSelection;

        // With no initial selection given, the first element is selected; an empty list leaves it
        // null. A given selection is kept even if it is not in the list.
        if (selection == null && list.size() > 0)
            selection = list.get(0);

        selectedItem = selection;
    }


    /**
     * Constructs a FComboBoxModel object intialized with
     * the specified object array.
     */
    public FComboBoxModel(final Object[] array)
    {
        this(array, null);
    }


    /**
     * Constructs a FComboBoxModel object intialized with
     * the specified object array, with a given initial selected item.
     */
    public FComboBoxModel(final Object[] array, final Object initialSelection)
    {
        super(array);
        Object selection = initialSelection;

        if (selection == null && array.length > 0)
            selection = array[0];

        this.selectedItem = selection;
    }


    /**
     * Set the selected item.  The implementation of this  method should notify
     * all registered <CODE>ListDataListeners</CODE> that the contents
     * have changed.
     *
     * @param anObject The combo box value or null for no selection.
     */
    public final void setSelectedItem(Object anObject)
    {
        // Compared with equals, null-safe; an equal object changes nothing and fires nothing. The
        // -1, -1 range marks a selection change, not an element change.
        if ((selectedItem != null && !selectedItem.equals(anObject)) ||
                selectedItem == null && anObject != null)
        {
            selectedItem = anObject;
            fireContentsChanged(this, -1, -1);
        }
    }


    // implements javax.swing.ComboBoxModel
    public final Object getSelectedItem()
    {
        return selectedItem;
    }


    /**
     * Add the object at the end of a list.
     *
     * @param object Put it in the data model.
     */
    public final void addElement(Object object)
    {
        list.add(object);
        int index = list.size() - 1;
        fireIntervalAdded(this, index, index);
        // The first element added to an empty, unselected model becomes selected. This is fired
        // after intervalAdded, so listeners already see the element.
        if (index == 0 && selectedItem == null && object != null)
            setSelectedItem(object);
    }


    /**
     * Remove the specified object from the list.
     *
     * @param object If <CODE>object</CODE> is in the list, then it is removed.
     *               Nothing is done if the object is not in the list.
     */
    public final void removeElement(Object object)
    {
        int index = list.indexOf(object);
        if (index != -1)
            removeElementAt(index);
    }


    /**
     * Insert the specified object at the specified location.
     *
     * @param object This is the object to insert.
     * @param index  Specify where to put it.
     */
    public final void insertElementAt(Object object, int index)
    {
        // Inserting never changes the selection, even into an empty list.
        list.add(index, object);
        fireIntervalAdded(this, index, index);
    }


    /**
     * Remove the object at the specified index.
     *
     * @param index Remove the object at this index.
     */
    public void removeElementAt(int index)
    {
        // Matched by identity. The selection moves before removal, so listeners still find the
        // neighbour in the list. For example, with [a, b, c] and b selected, removing index 1
        // selects a; removing the only element selects null.
        if (list.get(index) == selectedItem)
        {
            if (index == 0)
                setSelectedItem(list.size() == 1 ? null : list.get(index + 1));
            else
                setSelectedItem(list.get(index - 1));
        }

        list.remove(index);
        fireIntervalRemoved(this, index, index);
    }


    /**
     * Remove all elements from the list and notifies the listeners
     */

    public void removeAllElements()
    {
        // An empty list fires nothing.
        if (list.size() > 0)
        {
            // Taken before clear, which sets the size to 0.
            int lastIndex = list.size() - 1;
            list.clear();
            // Cleared directly, so listeners get only the interval-removed event, with no separate
            // contents-changed event.
            selectedItem = null;
            fireIntervalRemoved(this, 0, lastIndex);
        }
    }
}
