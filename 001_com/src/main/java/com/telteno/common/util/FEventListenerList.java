package com.telteno.common.util;

import java.util.EventListener;

/**
 * Copy-on-write list of listeners. Each change builds a new array, so an array returned by
 * getListenerList can be iterated without locking while listeners are added or removed.
 */
public final class FEventListenerList {
    
    /**
     * Shared empty listener array.
     */
    private static final Object[] NULL_ARRAY = new Object[]{};

    /**
     * The registered listeners. The array is replaced, never modified in place.
     */
    private Object[] listenerList = NULL_ARRAY;

    public final Object[] getListenerList() {
        return listenerList;
    }

    public final int getListenerCount() {
        return listenerList.length;
    }

    /**
     * Adds the listener to the list.
     * @param l the listener to add
     */
    public final synchronized void add(EventListener l) {
        // The shared empty array is recognised by identity and never written to.
        if (listenerList == NULL_ARRAY) {  // Add the first event listener
            listenerList = new Object[] { l };
        } else {
            // Copy into a new array one element longer
            int i = listenerList.length;
            Object[] tmp = new Object[i + 1];
            System.arraycopy(listenerList, 0, tmp, 0, i);

            tmp[i] = l;
            listenerList = tmp;
        }
    }

    public final synchronized boolean remove(EventListener l) {
        // The listener is matched by identity, searching from the end, so only the most recently
        // added copy is removed. Removing the last listener returns to the shared empty array.
        for (int i = listenerList.length; --i >= 0; ) {
            if (listenerList[i] == l) {
                int newLen = listenerList.length - 1;
                Object[] tmp;
                if (newLen == 0) {
                    tmp = NULL_ARRAY;
                } else {
                    tmp = new Object[newLen];
                    System.arraycopy(listenerList, 0, tmp, 0, i);
                    // Only need to copy data if needed
                    if (i < tmp.length) {
                        System.arraycopy(listenerList, i + 1, tmp, i, newLen - i);
                    }
                }
                listenerList = tmp;
                return true;
            }
        }
        return false;
    }
}
