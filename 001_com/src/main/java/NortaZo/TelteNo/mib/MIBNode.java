/*
 * Models one node of a versioned MIB tree: a name, numeric ID, SNMP name, access and status bytes,
 * help text and a property map, plus links to its parent MIBTree and owning MIB. Edits go through
 * takeEdit, which makes a reflection linked back to the original through predecessor, and
 * submitEdit, which validates the copy and either swaps it in place or, when the ID changed,
 * detaches the original and attaches the copy. attach and detach keep the enclosing MIBTable's
 * index array in step whenever the parent is a MIBTableEntry. Numeric OID strings are built from
 * the chain of parent IDs and cached per node until setID clears them, and compareTo orders nodes
 * by those strings through one shared comparator.
 */
package NortaZo.TelteNo.mib;

import NortaZo.util.SimpleHashtable;

import com.telteno.common.jtrace.JTrace;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.StringTokenizer;

public abstract class MIBNode implements Serializable, Cloneable, Comparable {


    /**
     * Created lazily by getOIDComparator and then shared by all nodes; compareTo goes through it.
     */
    private static Comparator oidComparator = null;

    /**
     * OID prefix of the enterprises subtree
     */
    public static final String ENTERPRISES_OID = "1.3.6.1.4.1";

    /**
     * Access byte definations
     */
    public static final byte read_only = 0;
    /**
     * Access byte values double as indexes into accessNames, so getAccessNames maps read_write (1)
     * to "read_write".
     */
    public static final byte read_write = 1;
    public static final byte write_only = 2;
    public static final byte not_accessible = 3;

    /**
     * Access text definations
     */
    public static final String[] accessNames = {
            "read_only", "read_write", "write_only", "not_accessible"
    };

    /**
     * Status byte definations
     */
    public static final byte mandatory = 0;
    /**
     * Status values index statusNames the same way, so getStatusNames returns "deprecated" for
     * deprecated (3).
     */
    public static final byte optional = 1;
    public static final byte obsolete = 2;
    public static final byte deprecated = 3;

    /**
     * Status text definations
     */
    public static final String[] statusNames = {
            "mandatory", "optional", "obsolete", "deprecated"
    };

    /**
     * Alternative _access definations
     */
    public static final  byte _read_write = 2;
    /**
     * These _access values are kept apart from access; isVisible counts _read_write and _read_only
     * as visible, and setVisible only ever stores _read_write or _write_only.
     */
    public static final  byte _read_only = 3;
    public static final  byte _write_only = 4;
    public static final  byte _not_accessible = 5;

    // Serial uid
    private static final long serialVersionUID = 6514869124734409365L;

    private static final boolean DEBUG = false;
    private static final JTrace T = JTrace.CREATE_TRACE();

    // Node most recently reflected or cloned from this one
    protected transient MIBNode descendant = null;

    //--------------------------------------
    //  Definition of instance variables
    //--------------------------------------
    private SimpleHashtable properties = new SimpleHashtable(5);
    /**
     * Created only when setTempProperty first stores a non-null value; being transient and skipped
     * by copyParam, its entries are neither serialized nor carried into reflections or clones.
     */
    private transient SimpleHashtable tempProperties = null;
    private String name = "";
    private MIBTree parent;
    /**
     * Last OID component of this node; setID clears the cached OID strings built from it.
     */
    private long ID = 0;
    /**
     * Version of the MIB in which this node was created; isNewBorn compares it with the MIB's
     * current version.
     */
    int creationVersion = 0;

    /**
     * Set only on a reflection returned by takeEdit, together with takeVersion and predecessor;
     * submitEdit acts only when taken is true and predecessor is set, and resets all three
     * afterwards.
     */
    protected transient boolean taken = false;
    protected transient int takeVersion = -1;
    protected transient MIBNode predecessor = null;


    private String helpText = "";
    /**
     * Owning MIB, taken from the parent in the constructor or copied by copyParam; isValidName,
     * isNewBorn and the auto-ID and renumbering code dereference it through getMIB.
     */
    MIB mib = null;

    /**
     * Cached dotted ID path from the root, filled by getShortNumberedOIDString and cleared by
     * setID on this node.
     */
    private transient String shortNumberedOIDString = null;
    private transient String numberedOIDString = null;
    /**
     * Held as plain strings behind getEditorClassName and getViewerClassName; copyParam carries
     * them over to reflections and clones.
     */
    private String adminEditorClassName = null;
    private String statusViewerClassName = null;

    // Snmp name, access, status and short description
    private String snmpName = "";
    private byte access = read_only;
    private byte status = mandatory;
    private String description = "";

    /**
     * Default _access
     */
    private byte _access = _read_write;


    /**
     * Leaves parent and MIB null; reflectNode and cloneNode create the concrete class through
     * newInstance and then fill its fields with copyParam.
     */
    MIBNode() {

    }

    //--------------------------------------
    //  Definition of constructors
    //--------------------------------------
    public MIBNode(MIBTree parent) {
        // A non-null parent must already belong to a MIB; the new node takes that MIB and stamps
        // its creation version with the MIB's current version. With a null parent, mib stays unset
        // until setMIB is called.
        this.parent = parent;
        if (parent != null) {
            if (parent.getMIB() == null) {
                throw new NullPointerException("internal exception: cannot set MIB root");
            }
            setMIB(parent.getMIB());
            setCreationVersion(getMIB().getCurrentVersion());
        }
    }

    //------------------------------------------------------
    // Reflect Node : Returns  true copy of this node and
    //                sets parent as a parent of returned one
    //------------------------------------------------------
    public MIBNode reflectNode(MIBTree parent, int version) {
        // Builds a same-class copy holding every field copyParam copies, including the original
        // creationVersion, and records it as this node's descendant. Only the copy's parent
        // reference is set; it is not added to the parent's child list.
        MIBNode newNode = null;

        try {
            newNode = (MIBNode) this.getClass().newInstance();
        } catch (Exception e) {
            // Any instantiation failure, such as a concrete class without an accessible
            // no-argument constructor, surfaces as an UNKNOWN_ERROR MIBException.
            throw new MIBException(MIBException.UNKNOWN_ERROR);
        }
        this.copyParam(newNode);
        newNode.parent = parent;

        this.descendant = newNode;

        return newNode;
    }

    //------------------------------------------------------
    // Clone Node : Returns  true copy of this node and
    //              sets parent as a parent of returned one
    //------------------------------------------------------
    public MIBNode cloneNode(MIBTree parent, int version) {
        // Differs from reflectNode by taking the MIB from the new parent when one is given and
        // restamping creationVersion with that MIB's current version, so the clone reports
        // isNewBorn as true there.
        MIBNode newNode = null;
        try {
            newNode = (MIBNode) MIBNode.this.getClass().newInstance();
        } catch (Exception e) {
            throw new MIBException(MIBException.UNKNOWN_ERROR);
        }

        copyParam(newNode);
        newNode.parent = parent;
        if (parent != null) {
            newNode.setMIB(parent.getMIB());
        }

        // Needs a MIB here: the parent's, or else the one copyParam copied from this node.
        newNode.creationVersion = newNode.mib.getCurrentVersion();
        this.descendant = newNode;
        return newNode;
    }

    /**
     * Copies the persistent attributes onto newNode, with the property table replaced by this
     * table's clone. Parent, descendant, the edit fields, temporary properties and cached OID
     * strings are not copied, so the caches rebuild on first use.
     */
    void copyParam(MIBNode newNode) {
        newNode.setMIB(this.mib);
        newNode.properties = (SimpleHashtable) this.properties.clone();
        newNode.creationVersion = this.creationVersion;
        newNode.access = this.access;
        newNode.description = this.description;
        newNode.helpText = this.helpText;
        newNode.ID = this.ID;
        newNode.name = this.name;
        newNode.snmpName = this.snmpName;
        newNode.status = this.status;
        newNode._access = this._access;

        if (this.adminEditorClassName != null) {
            newNode.adminEditorClassName = this.adminEditorClassName;
        } else {
            newNode.adminEditorClassName = null;
        }

        if (this.statusViewerClassName != null) {
            newNode.statusViewerClassName = this.statusViewerClassName;
        } else {
            newNode.statusViewerClassName = null;
        }
    }

    //--------------------------------------
    //  GetDescendant
    //--------------------------------------
    public final MIBNode getDescendant() {
        return this.descendant;
    }

    //---------------------------------------
    // Set a property value or override it
    //---------------------------------------
    public void setProperty(String propName, Object object) {
        // A null value removes the key instead of storing it, so getProperty returning null covers
        // both an absent and a cleared property.
        if (object == null) {
            this.properties.remove(propName);
        } else {
            this.properties.put(propName, object);
        }
    }

    //--------------------------------------
    // Get property object
    //--------------------------------------
    public Object getProperty(String propName) {
        return this.properties.get(propName);
    }

    //---------------------------------------
    // Remove a known property from property
    // list
    //---------------------------------------
    public void removeProperty(String propName) {
        this.properties.remove(propName);
    }

    //---------------------------------------
    // Return enumeration of properties of
    // this PropertyNode
    //---------------------------------------
    public Enumeration enumerateProperties() {
        // Yields keys only; values are fetched with getProperty.
        return this.properties.keys();
    }

    //---------------------------------------
    // Remove all properties
    //---------------------------------------
    public void removeAllProperties() {
        this.properties.clear();
    }

    //--------------------------------------
    // Get name
    //--------------------------------------
    public final String getName() {
        return this.name;
    }

    //--------------------------------------
    // Set name
    //--------------------------------------
    public final void setName(String name) {
        this.name = name;
    }

    public String toString() {
        // Returns the plain node name, not any OID form.
        return this.name;
    }

    //--------------------------------------
    // Check name validity
    //--------------------------------------
    /**
     * Returns true if name is not blank and not used by another sibling
     */
    public boolean isValidName(String name, int version) {
        // Expects a non-null name; a blank or whitespace-only one is rejected at once.
        if (name.trim().equals(""))
            return false;
        else {
            boolean valid = true;
            // Under a parent, the name must differ from every child visible in the given version,
            // skipping this node and its predecessor so an edited reflection does not clash with
            // its original; renaming a node to the name it already has therefore stays valid.
            if (this.getParent() != null) {
                Enumeration e = this.getParent().getChildren(version);
                while (e.hasMoreElements()) {
                    MIBNode node = (MIBNode) e.nextElement();
                    if (!isItMe(node) && node.getName().equals(name)) {
                        valid = false;
                    }
                }
            } else {
                // Without a parent the node is checked only against the MIB's company node.
                if (this.getMIB().getCompany() != null && !isItMe(this.getMIB().getCompany())) {
                    if (this.getMIB().getCompany().getName().equals(name))
                        valid = false;
                }
            }
            return valid;
        }
    }

    /**
     * Returns true if name is not blank and not used by another sibling
     */
    public boolean isValidName(String name) {
        // Uses the MIB's default version for the sibling check.
        return isValidName(name, getMIB().getDefaultVersion());
    }

    /**
     * Returns true if given snmpname is well formed and unique within the company tree
     */
    public boolean isValidSnmpName(String snmpName, int version) {
        // An empty or all-blank SNMP name is accepted, so a node may have none.
        if (snmpName.trim().equals(""))
            return true;

        // The first character must be lowercase: "ifTable" passes, while "IfTable" and "1abc"
        // fail.
        if (Character.isLowerCase(snmpName.charAt(0)) == false) {
            return false;
        }

        // Only letters, digits, '_' and '-' are allowed
        for (int i = 0; i < snmpName.length(); ++i) {
            // Every character that is not a letter or digit must be '_' or '-', so "sys_name-2"
            // passes and "sys.name" fails.
            if (Character.isLetter(snmpName.charAt(i)) == false &&
                    Character.isDigit(snmpName.charAt(i)) == false) {
                if (snmpName.charAt(i) != '_' && snmpName.charAt(i) != '-')
                    return false;
            }
            if (snmpName.charAt(i) == ' ') {
                return false;
            }
        }

        // Uniqueness is checked with the trimmed name across the company subtree through
        // traverseNode; with no company node the name is accepted, otherwise it fails when any
        // other node in that subtree already uses it.
        if (!(this.getMIB().getCompany() != null &&
                !traverseNode(this.getMIB().getCompany(), snmpName.trim(), version)))
            return true;
        else
            return false;
    }


    public boolean isValidSnmpName(String snmpName) {
        return isValidSnmpName(snmpName, getMIB().getDefaultVersion());
    }


    /**
     * Depth-first walk over the children visible in version, descending into each MIBTree child.
     * Returns false at the first node other than this or its predecessor whose SNMP name equals
     * snmpName, true when none does. The starting tree itself is not compared, only its
     * descendants.
     */
    private final boolean traverseNode(MIBTree tree, String snmpName, int version) {
        Enumeration e = tree.getChildren(version);
        while (e.hasMoreElements()) {
            MIBNode child = (MIBNode) e.nextElement();
            if (!isItMe(child) && child.getSnmpName().equals(snmpName)) {
                return false;
            }
            if (child instanceof MIBTree) {
                if (!traverseNode((MIBTree) child, snmpName, version))
                    return false;
            }
        }
        return true;
    }
    //--------------------------------------
    // Get parent
    //--------------------------------------
    public final MIBTree getParent() {
        return this.parent;
    }

    //--------------------------------------
    // Set parent
    //--------------------------------------
    public final void setParent(MIBTree parent) {
        // Changes the reference only; the parent's child list, mib and the cached OID strings stay
        // as they were.
        this.parent = parent;
    }

    //--------------------------------------
    // Get ID
    //--------------------------------------
    public final long getId() {
        return this.ID;
    }

    //--------------------------------------
    // Set ID
    //--------------------------------------
    public final void setID(long ID) {
        // Both cached OID strings depend on the ID, so they are dropped before it changes.
        this.shortNumberedOIDString = null;
        this.numberedOIDString = null;
        this.ID = ID;
    }

    //--------------------------------------
    // Check if given ID is valit
    //--------------------------------------
    public final boolean isValidID(long ID) {
        // IDs below 1, such as 0 or -5, are rejected.
        if (ID < 1)
            return false;      // ID must be at least one or over!
        // 2147483647 (Integer.MAX_VALUE) is accepted without any sibling check.
        if (ID == 2147483647) {
            return true;      // This ID is always accepted
        }
        boolean valid = true;
        // The ID must differ from both the live and the dead children of the parent, so an ID
        // stays taken after its node has been removed.
        if (this.getParent() != null) {
            Enumeration e = this.getParent().getChildren();
            while (e.hasMoreElements()) {
                MIBNode node = (MIBNode) e.nextElement();
                if (!isItMe(node) && node.getId() == ID) {
                    valid = false;
                }
            }
            e = this.getParent().getDeadChildren();
            while (e.hasMoreElements()) {
                MIBNode node = (MIBNode) e.nextElement();
                if (!isItMe(node) && node.getId() == ID) {
                    valid = false;
                }
            }
        } else {
            // For a node without parent, only the MIB's company node is compared.
            if (this.getMIB().getCompany() != null && !isItMe(this.getMIB().getCompany())) {
                if (this.getMIB().getCompany().getId() == ID)
                    valid = false;
            }
        }
        return valid;
    }

    /**
     * Proposes an ID under the parent from the IDs of the last live child and the last dead child.
     * For example, last live 4 and last dead 6 give 7; last live 8 and last dead 6 give 9, or 8
     * when that last live child is this node or its predecessor. With neither kind of child both
     * values stay 0 and the result is 1.
     */
    public final long getAutoID() {
        long id = 1;
        if (this.getParent() != null) {
            long al = 0, dl = 0;
            // Check for active children
            if (this.getParent().getChildrenNumber() > 0) {
                al = this.getParent().getChildAt(this.getParent().getChildrenNumber() - 1).getId();
            }
            // Check for hidden children
            if (this.getParent().getDeadChildrenNumber() > 0) {
                dl = this.getParent().getDeadChildAt(this.getParent().getDeadChildrenNumber() - 1).getId();
            }

            // Compare values
            if (al > dl) {
                // Node might have iseself included
                if (isItMe(this.getParent().getChildAt(this.getParent().getChildrenNumber() - 1))) {
                    id = al;
                } else {
                    id = al + 1;
                }
            } else {
                // Ties land here too: equal values al == dl give dl + 1.
                id = dl + 1;
            }
        } else {
            id = 1;     // Only one root
        }
        return id;
    }


    /**
     * Makes room for the given ID: the node holding it, and every following node
     * whose ID would then collide, is moved up by one.
     */
    public final void renumberID(long id) {

        // If parent is a table entry, shift the table indexes as well
        if (this.getParent() != null && this.getParent() instanceof MIBTableEntry) {
            // When the parent is a table entry, its parent is cast to MIBTable and every index at
            // or above id is raised by one; indexes {1,3,4} with id 3 become {1,4,5}, matching the
            // shift done to the children below.
            MIBTable table = (MIBTable) this.getParent().getParent();
            long[] indexes = table.getIndexes();
            for (int ix = 0; ix < indexes.length; ++ix) {
                if (indexes[ix] >= id) {
                    ++indexes[ix];
                }
            }
            table.setIndexes(indexes);
        }

        MIBNode findNode = null;
        MIBNode node = null;
        // Each node found is moved up only after the node holding the next ID has been fetched, so
        // getChild never finds the node just moved. Children 3, 4 and 5 with id 3 become 4, 5 and
        // 6, and the walk stops at the first free ID.
        if (this.getParent() != null) {
            node = this.getParent().getChild(id);
            while (node != null) {
                findNode = node;
                ++id;
                node = this.getParent().getChild(id);
                findNode.setID(id);
            }
        } else {
            // Nodes without parent are looked up in the MIB by single-component OID and shifted
            // the same way.
            node = this.getMIB().getNode(new long[]{id});
            while (node != null) {
                findNode = node;
                ++id;
                node = this.getMIB().getNode(new long[]{id});
                findNode.setID(id);
            }
        }
    }

    //--------------------------------------
    // Set version
    //--------------------------------------
    public final void setCreationVersion(int version) {
        this.creationVersion = version;
    }

    //--------------------------------------
    // Get version
    //--------------------------------------
    public final int getCreationVersion() {

        return this.creationVersion;
    }

    //--------------------------------------
    // Check whether nodes is born from current version
    //--------------------------------------
    public final boolean isNewBorn() {
        // True only for nodes created or cloned in the MIB's current version; reflections keep the
        // original's creationVersion.
        return this.creationVersion == getMIB().getCurrentVersion();
    }

    //---------------------------------------------
    // takeEdit returns an editable reflection of
    // this node; submitEdit applies it back in
    // place of its predecessor
    //---------------------------------------------
    public MIBNode takeEdit(int takeVersion) {
        // The reflection shares the parent but is not registered as its child. Its predecessor
        // link lets isItMe skip the original during name, SNMP-name and ID checks, and lets
        // submitEdit find the slot to replace.
        MIBNode reflection = this.reflectNode(this.getParent(), takeVersion);
        reflection.taken = true;
        reflection.takeVersion = takeVersion;
        reflection.predecessor = this;
        return reflection;
    }

    public void submitEdit() {

        // Does nothing unless this is a takeEdit reflection still holding its predecessor, so a
        // second call returns at once because the fields are reset at the end.
        if (this.taken && this.predecessor != null) {
            // Name and SNMP name are checked against the version the edit was taken in.
            if (!this.isValidName(getName(), this.takeVersion)) {
                throw new MIBException(MIBException.WRONG_NAME, this);
            }

            if (!this.isValidSnmpName(getSnmpName(), this.takeVersion)) {
                throw new MIBException(MIBException.WRONG_SNMPNAME, this);
            }

            // For a company node a changed ID is allowed only when the edit was taken in the
            // current version; otherwise the MIB simply replaces its company with this reflection.
            if (getParent() == null) {

                // If this is a company node
                if (getId() != this.predecessor.getId() && this.takeVersion != getMIB().getCurrentVersion()) {
                    throw new MIBException(MIBException.UNKNOWN_ERROR, this);
                }

                getMIB().changeCompany((MIBCompany) this);
            } else {

                // If this is not a company node
                if (getId() != this.predecessor.getId()) {
                    // A changed ID means moving the node, which is allowed only in the current
                    // version.
                    if (this.takeVersion != getMIB().getCurrentVersion()) {
                        throw new MIBException(MIBException.UNKNOWN_ERROR, this);
                    }

                    // The indexes are copied before detach, because detach cuts the predecessor's
                    // ID out of the table's array; the copy serves both for rollback and for
                    // swapping in the new ID.
                    long[] oldIndexes = null;
                    if (getParent() instanceof MIBTableEntry) {
                        oldIndexes = ((MIBTable) getParent().getParent()).getIndexes().clone();
                    }
                    // Detach then attach re-inserts the reflection under its new ID, with attach
                    // checking SNMP name, name and ID again; on failure the predecessor is
                    // attached again and the saved indexes restored before the exception is
                    // rethrown.
                    this.predecessor.detach();

                    try {
                        attach();
                    } catch (MIBException e) {
                        this.predecessor.attach();
                        if (oldIndexes != null) {
                            ((MIBTable) getParent().getParent()).setIndexes(oldIndexes);
                        }
                        throw e;
                    }

                    // If parent is a table entry, update the table indexes
                    if (getParent() instanceof MIBTableEntry) {
                        // Starts from the pre-detach indexes and replaces the old ID with the new
                        // one, so {2,5} with ID 5 changed to 7 gives {2,7}.
                        MIBTable table = (MIBTable) getParent().getParent();

                        // Get indexes and search for substituable ID
                        long[] indexes = oldIndexes;
                        for (int ix = 0; ix < indexes.length; ++ix) {
                            if (indexes[ix] == this.predecessor.getId()) {
                                indexes[ix] = getId();
                            }
                        }
                        table.setIndexes(indexes);
                    }

                } else {
                    // With the ID unchanged, the reflection takes the predecessor's position among
                    // the children of takeVersion, and siblings and table indexes stay untouched.
                    getParent().changeChild(this, getParent().indexOf(this.predecessor, this.takeVersion), this.takeVersion);
                }
            }
            // Clearing the edit state keeps a repeated submitEdit from applying again.
            this.taken = false;
            this.takeVersion = -1;
            this.predecessor = null;
        } else {
            return;
        }
    }

    //-------------------------------------------------
    // Attach      (to parent node and retain snmpname)
    //-------------------------------------------------
    public void attach() throws MIBException {
        // The SNMP name is checked first, for company and other nodes alike, using the default
        // version.
        if (!isValidSnmpName(getSnmpName())) {
            throw new MIBException(MIBException.WRONG_SNMPNAME, this);
        }

        // A node without parent must be a MIBCompany, or the cast throws ClassCastException.
        if (getParent() == null) {
            // If node is Company node
            getMIB().changeCompany((MIBCompany) this);
        } else {
            // if node is not Company node

            if (!isValidName(getName())) {
                throw new MIBException(MIBException.WRONG_NAME, this);
            }

            if (!isValidID(getId())) {
                throw new MIBException(MIBException.WRONG_ID, this);
            }

            // A MIBTable parent takes at most one child; adding a second fails with
            // TOO_MANY_ENTRIES.
            if (getParent() instanceof MIBTable) {
                if (getParent().getChildrenNumber() >= 1) {
                    throw new MIBException(MIBException.TOO_MANY_ENTRIES, this);
                }
            }

            // Reached only after every check has passed, so a failed attach leaves the parent
            // unchanged.
            getParent().addChild(this);
        }
    }

    //-------------------------------------------------
    // Detach      (from parent node and retain snmpname)
    //-------------------------------------------------
    public void detach() {
        // A company node cannot be detached, nor can the last child of a MIBTable; both throw
        // before anything changes.
        if (getParent() == null)
            throw new MIBException(MIBException.NOT_ENOUGHT_COMPANIES, this);
        if (getParent() instanceof MIBTable && getParent().getChildrenNumber() <= 1)
            throw new MIBException(MIBException.NOT_ENOUGHT_ENTRIES, this);

        // If this is a table entry, remove id from inexes table
        if (getParent() instanceof MIBTableEntry) {
            // The first occurrence of this node's ID is cut out by copying the parts before and
            // after it into an array one shorter, so {2,5,9} with ID 5 gives {2,9}; when the ID is
            // absent the array stays as it is.
            MIBTable table = (MIBTable) getParent().getParent();
            long[] indexes = table.getIndexes();
            int indexesLength = indexes.length;
            if (indexesLength > 0) {
                for (int i = 0; i < indexesLength; ++i) {
                    if (indexes[i] == this.ID) {
                        long[] newIndices = new long[indexesLength - 1];
                        if (i > 0)
                            System.arraycopy(indexes, 0, newIndices, 0, i);
                        if (i < indexesLength - 1)
                            System.arraycopy(indexes, i + 1, newIndices, i, indexesLength - i - 1);
                        table.setIndexes(newIndices);
                        break;
                    }
                }
            }
        }
        getParent().removeChild(this);
    }

    //--------------------------------------
    // Get help text
    //--------------------------------------
    public final String getHelpText() {
        return this.helpText;
    }

    //--------------------------------------
    // Set helt text
    //--------------------------------------
    public final void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    //--------------------------------------
    // Set MIB
    //--------------------------------------
    void setMIB(MIB mib) {
        this.mib = mib;
    }

    //--------------------------------------
    // Get MIB
    //--------------------------------------
    public final MIB getMIB() {
        return this.mib;
    }

    //--------------------------------------
    // Get numbered OID
    //--------------------------------------
    public String getShortNumberedOIDString() {
        // Built recursively from the parent's cached string plus this ID: a root with ID 9999 and
        // a child with ID 3 give "9999.3", while a root alone gives just its own ID.
        if (this.shortNumberedOIDString == null) {
            if (getParent() != null) {
                this.shortNumberedOIDString = this.getParent().getShortNumberedOIDString() + '.' + Long.toString(getId());
            } else {
                this.shortNumberedOIDString = Long.toString(getId());
            }
        }
        return this.shortNumberedOIDString;
    }

    public String getNumberedOidString() {
        if (numberedOIDString == null) {
            // Prefixes the enterprises subtree, so the child above becomes "1.3.6.1.4.1.9999.3".
            this.numberedOIDString = ENTERPRISES_OID + '.' + getShortNumberedOIDString();
        }
        return this.numberedOIDString;
    }

    /* Returns the dotted path of node names from the root to this node
     */
    public String getOID() {
        // Uses names rather than IDs and is rebuilt on each call, so a leaf "leaf" under "group"
        // under root "top" gives "top.group.leaf".
        MIBNode n = this;
        String oid = this.getName();

        while (n.parent != null) {
            n = n.parent;
            oid = n.getName() + '.' + oid;
        }

        return oid;
    }


    /**
     * Returns an array of MIB objects from this to the root MIB object.
     */
    public final MIBNode[] getPathToRoot() {
        // Two passes: the first counts the chain up through parent, and the second fills the array
        // from the end, so index 0 holds the root and the last index holds this node; a root gives
        // a one-element array.
        int count = 0;
        MIBNode n;

        for (n = this; n != null; n = n.parent) {
            ++count;
        }

        MIBNode[] path = new MIBNode[count];

        int i = count - 1;
        for (n = this; n != null; n = n.parent) {
            path[i--] = n;
        }

        return path;
    }

    //--------------------------------------
    // Get editor name
    //--------------------------------------
    public final String getEditorClassName() {
        return this.adminEditorClassName;
    }

    //--------------------------------------
    // Set editor name
    //--------------------------------------
    public final void setEditorClassName(String editorClassName) {
        this.adminEditorClassName = editorClassName;
    }

    //--------------------------------------
    // Get viewer class name
    //--------------------------------------
    public final String getViewerClassName() {
        return this.statusViewerClassName;
    }

    //--------------------------------------
    // Set viewer name
    //--------------------------------------
    public final void setViewerClassName(String viewerClassName) {
        this.statusViewerClassName = viewerClassName;
    }

    //--------------------------------------
    // Get SNMP name;
    //--------------------------------------
    public final String getSnmpName() {
        return this.snmpName;
    }

    //--------------------------------------
    // Set SNMP name
    //--------------------------------------
    public final void setSnmpName(String snmpName) {
        this.snmpName = snmpName;
    }

    //--------------------------------------
    // Get access byte
    //--------------------------------------
    public final byte getAccess() {
        return this.access;
    }

    //--------------------------------------
    // Set access byte
    //--------------------------------------
    public final void setAccess(byte access) {
        this.access = access;
    }

    //--------------------------------------
    // Get access text
    //--------------------------------------
    public final String getAccessNames() {
        // Indexes accessNames by the stored byte, so the value must lie between 0 and 3 or
        // ArrayIndexOutOfBoundsException is thrown.
        return MIBNode.accessNames[this.access];
    }

    //--------------------------------------
    // Get status byte
    //--------------------------------------
    public final byte getStatus() {
        return this.status;
    }

    //--------------------------------------
    // Set status byte
    //--------------------------------------
    public final void setStatus(byte status) {
        this.status = status;
    }

    //--------------------------------------
    // Get status text
    //--------------------------------------
    public final String getStatusNames() {
        // Same rule as getAccessNames: the status byte must lie between 0 and 3.
        return MIBNode.statusNames[this.status];
    }

    //-----------------
    // GetDescription
    //-----------------
    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }


    //-----------------
    // Set/Is visible
    //-----------------
    public final boolean isVisible() {
        // Visibility lives in _access: _read_write and _read_only count as visible, every other
        // value as hidden.
        return this._access == _read_write || this._access == _read_only;
    }

    public final void setVisible(boolean visible) {
        if (visible) {
            this._access = _read_write;
        } else {
            // Hiding stores _write_only, so a later setVisible(true) restores _read_write even if
            // the node was _read_only before.
            this._access = _write_only;
        }
    }


    //-----------------
    // Identify myself
    //-----------------
    private final boolean isItMe(MIBNode node) {
        // Compares by identity with this node and, for a reflection in edit, with its original, so
        // the validation checks ignore both.
        return (node == this.predecessor || node == this);
    }


    //-------------------------------------------------------
    // Read MIBNode
    //-------------------------------------------------------
    private final void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Transient fields are not restored from the stream, and the properties table is recreated
        // when the stream held none.
        in.defaultReadObject();
        this.numberedOIDString = null;
        if (this.properties == null)
            this.properties = new SimpleHashtable(5);
    }


    public final int compareTo(Object o) {
        // Any argument that is not a MIBNode sorts before this node, since 1 is returned.
        if (!(o instanceof MIBNode))
            return 1;
        // Orders by dotted numeric OIDs component by component rather than as text, so "9.10"
        // sorts after "9.2".
        return getOIDComparator().compare(getShortNumberedOIDString(), ((MIBNode) o).getShortNumberedOIDString());
    }

    public static Comparator getOIDComparator() {
        if (oidComparator == null) {
            oidComparator = new Comparator() {
                public final int compare(Object o1, Object o2) {
                    // Accepts either two long[] OIDs or two dotted strings; the type of the first
                    // argument picks the branch and the second is cast to match.
                    if (o1 instanceof long[]) {
                        long[] oid1 = (long[]) o1;
                        long[] oid2 = (long[]) o2;

                        int oid1len = oid1.length;
                        int oid2len = oid2.length;

                        int i;

                        for (i = 0; i < oid1len && i < oid2len; ++i) {
                            if (oid1[i] < oid2[i]) {
                                return -1;
                            } else if (oid1[i] > oid2[i]) {
                                return 1;
                            }
                        }

                        // When one array is a prefix of the other the shorter sorts first, so
                        // {1,3} comes before {1,3,6}; equal lengths with no differing component
                        // give 0.
                        if (oid1len == oid2len) {
                            return 0;
                        } else if (i == oid1len) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } else {
                        String oid1 = (String) o1;
                        String oid2 = (String) o2;

                        StringTokenizer st1 = new StringTokenizer(oid1, ".");
                        StringTokenizer st2 = new StringTokenizer(oid2, ".");

                        // Each dotted part is parsed as an int and compared numerically; a
                        // non-numeric part raises IllegalArgumentException naming that part.
                        while (st1.hasMoreTokens() && st2.hasMoreTokens()) {
                            String id1s = st1.nextToken();
                            String id2s = st2.nextToken();

                            int id1, id2;

                            try {
                                id1 = Integer.parseInt(id1s);
                            } catch (NumberFormatException ex) {
                                throw new IllegalArgumentException("invalid OID part: " + id1s);
                            }

                            try {
                                id2 = Integer.parseInt(id2s);
                            } catch (NumberFormatException ex) {
                                throw new IllegalArgumentException("invalid OID part: " + id2s);
                            }

                            if (id1 > id2) {
                                return 1;
                            } else if (id1 < id2) {
                                return -1;
                            }
                        }

                        // The same prefix rule for strings: "1.3" sorts before "1.3.6".
                        if (st1.hasMoreTokens()) {
                            return 1;
                        } else if (st2.hasMoreTokens()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }

                // Equal only to the shared comparator instance itself.
                public final boolean equals(Object obj) {
                    return obj == oidComparator;
                }
            };
        }

        return oidComparator;
    }


    /**
     * Returns a temporary property. Temporary properties are transient and
     * are not serialized.
     */
    public final Object getTempProperty(String propertyName) {
        // Returns null while nothing has been stored, without creating the table.
        if (tempProperties != null) {
            return tempProperties.get(propertyName);
        } else {
            return null;
        }
    }

    /**
     * Sets a temporary property, or removes it if the value is null.
     * Temporary properties are transient and are not serialized.
     */
    public final void setTempProperty(String propertyName, Object propertyValue) {
        // The table is created with a small initial size on the first non-null value; a null value
        // only removes the key and never creates the table.
        if (propertyValue != null) {
            if (tempProperties == null) {
                tempProperties = new SimpleHashtable(2);
            }
            tempProperties.put(propertyName, propertyValue);
        } else if (tempProperties != null) {
            tempProperties.remove(propertyName);
        }
    }

    /**
     * Removes a temporary property.
     */
    public void removeTempProperty(String propertyName) {
        if (tempProperties != null) {
            tempProperties.remove(propertyName);
        }
    }


    public boolean isShowing()
    {
        // Walks from this node up through each ancestor and returns false at the first hidden one,
        // so a visible leaf under a hidden group is not showing.
        MIBNode node = this;
        while (node != null)
        {
            if (!node.isVisible())
                return false;
            node = node.getParent();
        }
        return true;
    }
}
