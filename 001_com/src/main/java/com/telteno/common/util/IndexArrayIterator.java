/*
 * Returns the given int array's values in order through nextValue, and hasNext turns false at the
 * array's end.
 */
package com.telteno.common.util;

import com.telteno.common.lang.AssertUtils;

public class IndexArrayIterator extends AbstractIndexIterator {

    private int currentElement;
    private final int[] indices;

    public IndexArrayIterator( int[] indices ) {
        AssertUtils.checkParamIsNotNull( indices );
        // The array is kept by reference, so later writes by the caller show up in the iteration.
        this.indices = indices;
        currentElement = 0;
    }

    public boolean hasNext() {
        return currentElement < indices.length;
    }

    protected int nextValue() {
        return indices[currentElement++];
    }
}
