/*
 * Callback that FTableHeader invokes after its sort order or directions change.
 */
package com.telteno.common.awt.table;

import java.util.EventListener;

public interface SortingChangeListener extends EventListener {

	public void sortingChanged(SortingChangeEvent event);
}
