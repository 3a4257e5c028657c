/*
 * Callback used during a row import to report conflicts and ask how to resolve them. Conflicts
 * within the import data are only reported. A conflict with an existing table row needs an answer:
 * one of the three shared ConflictResolveAction constants. Because the constructor is private, no
 * other instances exist, so answers can be compared by identity.
 */
package com.telteno.fsa.policy.editors;

import NortaZo.TelteNo.policy.impl.Row;

/**
 * Handles import errors in a called object.
 *
 */
public interface ImportErrorHandler {
    
    /**
     * Action chosen to resolve a conflicting row.
     * 
     */
    final static class ConflictResolveAction {
	private String name;
	
	private ConflictResolveAction(String name) {
	    this.name = name;
	}
	
	/**
	 * Returns the constant's name, such as REPLACE.
	 */
	public String toString() {
	    return name;
	}
    }
    

    /** Conflict resolve action for updating existing row. */
    final static ConflictResolveAction REPLACE = new ConflictResolveAction("REPLACE");

    /** Conflict resolve action for preserving existing row. */
    final static ConflictResolveAction SKIP = new ConflictResolveAction("SKIP");

    /** Conflict resolve action for cancelling operation. */
    final static ConflictResolveAction CANCEL_IMPORT = new ConflictResolveAction("CANCEL_IMPORT");

    
    /**
     * Notify the handler of conflicts inside the imported row data.
     * 
     * @param rows
     *            the conflicting rows that are to be inserted.
     */
    public void rowConflictsInImportSource(String[] rows);

    /**
     * Callback for an imported row that conflicts with a row in the table.
     */
    public ConflictResolveAction rowConflictsWithTable(Row tableRow, Row importedRow);
}
