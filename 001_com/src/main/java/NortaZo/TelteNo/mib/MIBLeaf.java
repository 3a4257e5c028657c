package NortaZo.TelteNo.mib;

import NortaZo.TelteNo.policy.PolicyRestriction;
import NortaZo.TelteNo.policy.SnmpVar;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;
import NortaZo.util.SimpleVector;

import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.ResourceUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;

/**
 *
 * Leaf Node in MIB tree
 */
public final class MIBLeaf extends MIBNode {
    static final boolean DEBUG=false;
    static final JTrace T  = JTrace.CREATE_TRACE();

	private static final long serialVersionUID = -1437313088833226025L;

    /**
     * The three name arrays run in parallel and are indexed by type. They must keep the same order
     * and length, which gives valid types 0 to 9.
     */
    public final static String[] snmpTypeNames =
        {"INTEGER","DisplayString","IpAddress","Counter","Gauge",
         "TimeTicks","OCTET STRING","OBJECT IDENTIFIER","Opaque","NULL"};

    public final static String[] internalTypeNames =
        {"Integer","DisplayString","IpAddress","Counter","Gauge",
         "Timeticks","String","OID","Opaque","Null"};

    /**
     * Resolved once, when the class is initialised.
     */
    public final static String[] typeNames = {
            ResourceUtils.getResourceString("Integer"), ResourceUtils.getResourceString("DisplayString"),
            ResourceUtils.getResourceString("IPAddress"), ResourceUtils.getResourceString("Counter"),
            ResourceUtils.getResourceString("Gauge"), ResourceUtils.getResourceString("TimeTicks"),
            ResourceUtils.getResourceString("OctetString"), ResourceUtils.getResourceString("OID"), ResourceUtils.getResourceString("Opaque"),
            ResourceUtils.getResourceString("NULL")};

    /**
     * Stored as a byte. The default of 1 is DisplayString in the arrays above.
     */
    private byte type = 1;
    private boolean useUnicode = false;

    private boolean required = true;
    
    private boolean showRestrictionEditor = true;

    private SnmpVar defVal = null;
    private PolicyRestriction restriction = null;
    private String snmpDefVal = null;
    SimpleVector defColumn = new SimpleVector(0);


    /**
     * Creates a new MIBLeaf node with some parent node.
     *
     * @param parent Parent node in MIB
     */
    public MIBLeaf(MIBTree parent) {
        super(parent);
    }

    /**
     * Creates nes MIBLeaf node in MIB
     *
     * @param mib MIB object
     */
    public MIBLeaf(MIB mib) {
        // No parent node, so the MIB has to be set directly.
        super((MIBTree)null);
        setMIB(mib);
    }

    /**
     * Creates a new MIBLeaf node
     */
    MIBLeaf() {
    }


    /**
     * Copies all parameters of this MIBLeaf to another MIBLeaf.
     *
     * @param mibNode A MIBLeaf node whose paramaters are copied from this node.
     */
    void copyParam(MIBNode mibNode) {
        super.copyParam(mibNode);

        MIBLeaf node = (MIBLeaf)mibNode;
        // The copy gets the same default-value instance, so the two leaves share it.
        node.setDefVal(getDefVal());
        node.setSnmpDefVal(snmpDefVal);
        node.setRequired(required);
        node.setType(type);
        node.setUseUnicode(useUnicode);
        node.setShowRestrictionEditor(showRestrictionEditor);
        // The copy gets defColumn.clone() instead of this leaf's reference.
        node.defColumn = (SimpleVector)defColumn.clone();
    }

    /**
     * Returns the type of primitive value this object contains
     *
     * @return Type
     */
    public final int getType() {
        return type;
    }

    /**
     * Sets the type of primitive value this object contains
     */
    public final void setType(int type) {
        // Narrowed to a byte, so values above 127 wrap. Only 0 to 9 work with the name lookups,
        // which throw ArrayIndexOutOfBoundsException otherwise.
        this.type = (byte)type;
    }

    /**
     * Return the type name as string of primitive value this object contains
     *
     * @return Type name in string format
     */
    public final String getTypeName() {
        return typeNames[type];
    }

    /**
     * Return the internal type name as string of primitive value this object contains
     *
     * @return Internal type name in string format
     */
    public final String getInternalTypeName() {
        return internalTypeNames[type];
    }

    /**
     * Returns the internal type name in ASCII, as it is written to policy files.
     */
    public final byte[] getInternalTypeNameBytes() {
        return internalTypeNames[type].getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Return the SNMP type name as string of primitive value this object contains
     *
     * @return SNMP type name in string format
     */
    public final String getSNMPTypeName() {
        return snmpTypeNames[type];
    }

    /**
     * Checks if this MIBLeaf node is index field of entry or not
     *
     * @return true when this MIBLeaf node is index field of entry, otherwise return false
     */
    public final boolean isIndex() {
        if (getParent() == null) {
            return false;
        }

        if (!(getParent() instanceof MIBTableEntry)) {
            return false;
        }

        // Assumes a MIBTableEntry's parent is a MIBTable; any other parent makes the cast throw.
        MIBTable table = (MIBTable)getParent().getParent();
        if (table == null) {
            return false;
        }

        long[] indexes = table.getIndexes();
        for (int i=0;i<indexes.length;i++) {
            // The leaf is an index when its own ID appears in the table's index list.
            if (indexes[i] == getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * Returns if this field has multiline representation
     *
     * @return true if has
     */
    public final boolean hasMultilineRepresentation() {
        Object obj = getProperty("multiLine_f");
        if (obj instanceof Boolean) {
            // Only a Boolean value counts. A missing property or any other type gives false.
            return (Boolean)obj;
        }
        return false;
    }

    /**
     *
     * Sets multiline representation as true or false
     *
     * @param multiline true to add prop. false to remove prop.
     */
    public final void setMultilineRepresentation(boolean multiline) {
        setProperty("multiLine_f",
                    multiline ? Boolean.TRUE : Boolean.FALSE) ;
    }

    /**
     * Returns true if this MIBLeaf node contains strings using unicode format, otherwise false
     *
     * @return Is the string UniCode based
     */
    public final boolean getUseUnicode() {
        return useUnicode;
    }

    /**
     * Sets the UniCode based string attribute true or false.
     *
     * @param useUnicode New UniCode based string attribute.
     */
    public final void setUseUnicode(boolean useUnicode) {
        this.useUnicode = useUnicode;
    }

    /**
     * Checks if this MIBLeaf node can have null value or not.
     *
     * @return true when required, otherwise false
     */
    public final boolean isRequired() {
        return required;
    }

    /**
     * Sets the required attribute.
     *
     * @param b required attribute.
     */
    public final void setRequired(boolean b) {
        required = b;
    }

    /**
     * Returns true when this MIBLeaf node 
     * should be used as a leaf by Policy Restriction Editor
     *
     * @return true if should be used
     */
    public final boolean getShowRestrictionEditor() {
        // type 9 is NULL
        return (showRestrictionEditor && type != SnmpVarTypes.NULLType);
    }

    /**
     * Sets the showRestrictionEditor attribute.
     *
     * @param b new showRestrictionEditor attribute.
     */
    public final void setShowRestrictionEditor(boolean b) {
        showRestrictionEditor = b;
    }

    /**
     * Returns default value
     *
     * @return Default value
     */
    public final NortaZo.TelteNo.policy.impl.SnmpVar getDefVal() {
        // The field's declared type is the policy interface. The cast throws if it holds a
        // different implementation.
        return (NortaZo.TelteNo.policy.impl.SnmpVar)defVal;
    }

    /**
     * Sets default value .
     *
     * @param var Default value
     */
    public final void setDefVal(NortaZo.TelteNo.policy.impl.SnmpVar var) {
        defVal = var;
    }

    /**
     * Returns the restriction of the default value
     *
     * @return restriction, or null when there is no default value
     */
    public final NortaZo.TelteNo.policy.impl.PolicyRestriction getRestriction() {
    	// The restriction is kept on the default value itself, so it is null when there is no
    	// default value.
    	if(defVal == null) {
    		return null;
    	}    	
        return ((NortaZo.TelteNo.policy.impl.SnmpVar)defVal).getPolicyRestriction();
    }

    /**
     * Returns third party extension default value from SNMPName
     *
     * @return Default value as String
     */
    public final String getSnmpDefVal() {
        return snmpDefVal;
    }

    /**
     * sets third party extension default value from SNMPName
     *
     * @param b Default value
     */
    public final void setSnmpDefVal(String b) {
        snmpDefVal = b;
    }

    public final SimpleVector getDefColumn() {
        return defColumn;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException	{
		in.defaultReadObject();
		// Older streams kept the restriction in its own field. It is moved onto the default value
		// and the field is cleared so it is not applied twice. Without a default value it stays in
		// the field.
		if(restriction != null && defVal != null) {
			((NortaZo.TelteNo.policy.impl.SnmpVar)defVal).setPolicyRestriction(
				(NortaZo.TelteNo.policy.impl.PolicyRestriction)restriction);
			restriction = null;
		}
		// Streams without defColumn get an empty vector, so getDefColumn returns non-null after
		// deserialization.
		if(defColumn == null) {
			defColumn = new SimpleVector(0);
		}
		Object multiLineProp = getProperty("multiLine_f");
		// Only fills in a missing property and keeps any stored value. OCTET STRING and Opaque
		// default to multiline unless unicode is used; every other type defaults to single line.
		if(multiLineProp == null) {
		    // types 6 (OCTET STRING) and 8 (Opaque) default to multiline unless unicode
		    if(type == SnmpVarTypes.OctetStringType || type == SnmpVarTypes.OpaqueType) {
                if(!useUnicode) {
		            setProperty("multiLine_f", Boolean.TRUE);
		        } else {
		            setProperty("multiLine_f", Boolean.FALSE);
		        }  
		    } else {
		        setProperty("multiLine_f", Boolean.FALSE);
		    }
		}
	}
}
