/*
 * Models a trap type as a subtree placed under a product's trap root, with the type number stored
 * as the node ID. attach checks placement, a count limit and the SNMP name before adding the node.
 * The two OID methods build dotted paths from the ancestor chain and skip the trap root.
 * readObject moves the legacy typeNo field into the node ID for older serialized data.
 */
package NortaZo.TelteNo.mib;

import com.telteno.common.jtrace.JTrace;

import java.io.IOException;
import java.io.ObjectInputStream;

final class MIBTrapType extends MIBTree
{
    /** debug flag */
    private static final boolean DEBUG = false;

    /** tracer */
	private static final JTrace T = JTrace.CREATE_TRACE();

	private static final long serialVersionUID = -8509484573343577889L;

    MIBTrapType(MIBTree parent)
    {
        super(parent);

        if(parent != null && !(parent instanceof MIBTrapRoot))
            throw new MIBException(MIBException.TRAPTYPE_INVALID_PLACE);
    }

    public MIBTrapType(MIB mib)
    {
        super(mib);
    }

    MIBTrapType()
    {

    }

    /** legacy field, moved into the node ID on deserialization */
    private int typeNo = -1;

    public final long getTypeNo()
    {
        return getId();
    }

    public final void setTypeNo(long typeNo)
    {
        setID(typeNo);
    }

    public final long getAutoNumber()
    {
        return getAutoID();
    }

    public final boolean isValidTypeNo(long typeNo)
    {
        return isValidID(typeNo);
    }

    public final boolean isValidName(String name, int version) { return true; }

    public String getNumberedOidString()
    {
        // Begins at the grandparent, so the trap root's ID never appears, and prepends each
        // further ancestor up to a null parent. Example: type 3 under a trap root, under product
        // 5, whose parent is node 7 with no parent, gives "1.3.6.1.4.1.7.5.3"; the prefix is the
        // SNMP enterprises arc.
        String oid = '.'+Long.toString(getId());
        MIBNode n = getParent().getParent();
        while(n != null)
        {
            oid = '.' + Long.toString(n.getId()) + oid;
            n = n.getParent();
        }
        return "1.3.6.1.4.1"+oid;
    }

    /**
     * Works like getNumberedOidString but with names, and also skips the trap root. Example:
     * "top.product.type".
     */
    public String getOID()
    {
        String oid = getName();
        MIBNode n = getParent().getParent();
        while(n != null)
        {
            oid = n.getName() + '.' + oid;

            n = n.getParent();
        }
        return oid;
    }

    public void attach() throws MIBException
    {
        setParent(getMIB().getCompany().getProduct().getTrapRoot());

        if(!(getParent() instanceof MIBTrapRoot))
        {
            throw new MIBException(MIBException.TRAPTYPE_INVALID_PLACE, this);
        }

        // The limit counts every child of the trap root, traps included, so ten existing children
        // of any kind block a new type.
        if(getParent().getChildrenNumber() >= 10)
        {
            throw new MIBException(MIBException.TOO_MANY_TRAP_TYPES, this);
        }

        if(getSnmpName().trim().equals(""))
        {
            throw new MIBException(MIBException.WRONG_SNMPNAME, this);
        }

        if(!isValidSnmpName(getSnmpName()))
        {
            throw new MIBException(MIBException.WRONG_SNMPNAME, this);
        }

        if(!isValidTypeNo(getTypeNo()))
        {
            throw new MIBException(MIBException.WRONG_TYPENO, this);
        }

        getParent().addChild(this);
    }

    /**
     * @return the SNMP name
     */
    public final String toString()
    {
        return getSnmpName();
    }

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();

		if(typeNo != -1)
		{
			setTypeNo(typeNo);
			typeNo = -1;
		}
	}
}
