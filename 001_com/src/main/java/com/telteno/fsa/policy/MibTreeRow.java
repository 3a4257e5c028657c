package com.telteno.fsa.policy;

import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.jtrace.JTrace;

/**
 * Represents a MIB table row of MibTreeTable. The row is named after
 * its index column values.
 */
final class MibTreeRow extends MibTreeNode {
	static final JTrace T = JTrace.CREATE_TRACE();
	
	/** MIBTable index columns. */
	private int[] indexColumns = null;
	/** Row name. */
	private String name = null;

	/**
	 * Constructor.
	 * @param parent The tree table owning this MibTreeRow.
	 * @param node Table entry node.
	 * @param value Table's row value.
	 * @param indexColumns MIBTable index columns.
	 * @param fsa FSA API.
	 */
	public MibTreeRow(MibTreeNode parent, MIBNode node, ExtendedVar value, int[] indexColumns, FsaPrivateApi fsa) {
		// Passing the row value marks the cache valid, so getValue returns this row rather than
		// doing a policy lookup.
		super(parent, node, value, fsa);
		this.indexColumns = indexColumns;
	}

	public final String toString() {
		// Null until construct has run on a visible table entry.
		return name;
	}

	/**
	 * Create row name.
	 * @param row Table row.
	 */
	private void makeRowName(Row row) {
		// Joins the index column values with ", ", e.g. "10, abc", and shows a null field as
		// empty. indexColumns must hold at least one entry.
		SnmpVar field = row.fieldAt(indexColumns[0]);
		StringBuffer name = new StringBuffer(field != null ? field.toString() : "");
		int indexNum = indexColumns.length;
		for (int i=1; i<indexNum; i++) {
			field = row.fieldAt(indexColumns[i]);
			name.append(", ");
			name.append(field != null ? field.toString() : "");
		}
		this.name = name.toString();
	}

	/**
	 * Create children nodes. Can be used when table has been changed.
	 */
	final void construct() {
		removeChildren();
		MIBTableEntry tableEntry = (MIBTableEntry)node;
		if (tableEntry.isVisible()) {
			Row row = (Row)getValue();
			int childCount = tableEntry.getChildrenNumber();
			for (int field=0; field<childCount; field++) {
				// The same index selects both the entry child and the row field. Hidden leaves are
				// skipped but still advance the index.
				MIBLeaf mibleaf = (MIBLeaf)tableEntry.getChildAt(field);
				if (mibleaf.isVisible()) {
					MibTreeNode leafNode = new MibTreeNode(this, mibleaf, 
						row.fieldAt(field), fsa);
					this.add(leafNode);
				}
			}
			makeRowName(row);
		}
	}
}
