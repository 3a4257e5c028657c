package NortaZo.TelteNo.Administrator.product.editors;

import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;

/**
 * This class represents a BigInteger SNMP variable.
 *  Octet string stored internally.
 */
public final class SnmpBigInteger extends SnmpString
{
    private static final long serialVersionUID = 8992783943819920856L;

	/**
     * Creates the BigInteger variable.
     *
     * @param      value            the value of this variable.
     * @param      restriction      the restriction that applies to this variable.  
     * @param      label            the visible value of this variable.
     */
    public SnmpBigInteger( String value, PolicyRestriction restriction, String label )
    {
        super(value, restriction, label);
    }


    /**
     *   Compares this BigInteger value with snmpVar.
     *   Returns:
     *    0: if both values are empty or equal.
     *    1: if only snmpVar is empty, or this value has more digits.
     *   -1: if this value has fewer digits.
     *   Values of equal length, and variables that are not BigIntegers,
     *   are compared by the string comparison of the superclass.
     */
    public int compareTo(SnmpVar snmpVar)
    {
        // For uninitialized snmpVar we return 0 if this variable is also
        // uninitialized.
        if ( snmpVar == null ||
             snmpVar.getValue() == null || snmpVar.getValue().trim().equals("") )
        {
            if ( getValue() == null || getValue().trim().equals("") )
            {
                return 0;
            }else{
                return 1;
            }
        }

        // Values of other SnmpVar types go to the superclass before any length check, so mixed
        // types are compared as strings.
        if( ! (snmpVar instanceof SnmpBigInteger) )
        {
            return super.compareTo(snmpVar);
        }

        String sv = getValue() == null ? "" : getValue();
        String oov = snmpVar.getValue();

        // Equal strings return 0 here, so the length checks below only ever see differing values.
        if( sv.equals(oov) )
        {
            return 0;
        }

        // A longer decimal string is the larger number
        if( sv.length() > oov.length() )
        {
            return 1;
        }

        if( sv.length() < oov.length() )
        {
            return -1;
        }

        // Reached only for equal-length strings. The length rule above holds only for plain digits
        // without sign or leading zeros: "100" beats "99" on 3 against 2 digits.
        return super.compareTo(snmpVar);

    } // End compareTo
}
