package NortaZo.TelteNo.mib;

import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.ResourceUtils;

/**
 * Provides MIB table entry node in MIB.
 * MIB table entry is a special object needed only internally and instances
 * of this class should not be created apart MIB table. In MIB tables there
 * must be exactly one MIB table entry which is first child of MIB table.
 * @see MIB
 * @see MIBTable
 */
public final class MIBTableEntry extends MIBTree {
    /**
     * For controlling serialization.
     */
    private static final long serialVersionUID = -298030155924570724L;

    private static final boolean DEBUG = false;
    private static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Creates new <code>MIBTableEntry</code> with specified parent.
     */
    MIBTableEntry(MIBTree parent) {
	super(parent);
	// The entry always has sub-identifier 1 under its table.
	setID(1);
    }

    /**
     * Creates new <code>MIBTableEntry</code> with specified MIB as parent.
     */
    MIBTableEntry (MIB mib) {
	super(mib);
	setID(1);
    }

    MIBTableEntry() {
	setID(1);
    }

    /**
     * Override for adding different type of children.
     */
    final void addChild (MIBNode node) {
	// Only leaves may be columns; MIBTable and the string table loader cast every entry child to
	// MIBLeaf.
	if (!(node instanceof MIBLeaf))
		throw new RuntimeException(ResourceUtils.getResourceString("error1"));
	super.addChild(node);
    }
}
