/*
 * Signals master.idx data that breaks the expected line layout.
 */
package com.telteno.fspms.filters;

import com.telteno.common.lang.FException;

public class InvalidMasterIndexFormat extends FException {
	public InvalidMasterIndexFormat() {}
	public InvalidMasterIndexFormat(String msg) {
		super(msg);
	}
}
