/*
 * Returns every int from firstIndex to lastIndex inclusive, so (2, 4) gives 2, 3, 4; a firstIndex
 * above lastIndex gives nothing.
 */
package com.telteno.common.util;

public class IndexRangeIterator extends AbstractIndexIterator {

	private int currentIndex;
	private final int lastIndex;

	public IndexRangeIterator( int firstIndex, int lastIndex ) {
		this.lastIndex = lastIndex;
		currentIndex = firstIndex;
	}

	public boolean hasNext() {
		return currentIndex <= lastIndex;
	}

	protected int nextValue() {
		return currentIndex++;
	}
}
