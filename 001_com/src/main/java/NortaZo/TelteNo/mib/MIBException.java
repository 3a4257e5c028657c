package NortaZo.TelteNo.mib;

import com.telteno.common.util.ResourceUtils;

/**
 *
 * MIBException represents the unchecked exception which is thrown by the MIB
 * object on error.
 */
public class MIBException extends RuntimeException {
    //// Error codes: ////

    /** Unknown error */
    public static final int UNKNOWN_ERROR = 0;
    /** Wrong ID parameter passed to MIB method */
    public static final int WRONG_ID = 1;
    /** Wrong Name parameter passed to MIB method */
    public static final int WRONG_NAME = 2;
    /** Wrong SNMPName parameter passed to MIB method */
    public static final int WRONG_SNMPNAME = 3;
    /** Too many entries on the some list (Product/Company) */
    public static final int TOO_MANY_ENTRIES = 4;
    /** Not enought entries on the some list (Product/Company) */
    public static final int NOT_ENOUGHT_ENTRIES = 5;
    /** MIBProduct node is located in invalid place */
    public static final int PRODUCT_INVALID_PLACE = 6;
    /** MIBCompany node is located in invalid place */
    public static final int COMPANY_INVALID_PLACE = 7;

    /** Too few companys in MIB */
    public static final int NOT_ENOUGHT_COMPANIES = 8;

    /** MIBTrapRoot is located not in MIBCompany at index 1 */
    public static final int TRAPROOT_INVALID_PLACE = 9;

    /** MIBTrapType which is located in invalid place */
    public static final int TRAPTYPE_INVALID_PLACE = 10;

    /** MIBTrap which is located in invalid place */
    public static final int TRAP_INVALID_PLACE = 11;
    /** MIB contains trap type with wrong index */
    public static final int WRONG_TYPENO = 12;
    /** MIB contains trap with wrong index */
    public static final int WRONG_TRAPNO = 13;

    /** MIB contains node with invalid type */
    public static final int INVALID_NODE_TYPE = 14;
    /** MIB contains too many trap types */
    public static final int TOO_MANY_TRAP_TYPES = 15;

    /** Convertation from some type to another was failed */
    public static final int CONVERTATION_ERROR = 16;


    /** Error code */
    private int errorCode = -1;

    /** Error description */
    private String errDesc = "";

    /** Error source */
    private Object source = null;

    /**
     *
     * MIBException with unknown error code
     */
    public MIBException() {
    }

    /**
     *
     * MIBException with error code
     *
     * @param errno Error code
     */
    public MIBException(int errno) {
        errorCode = errno;
        // The description is looked up under "error" plus the code, e.g. code 4 gives key
        // "error4".
        errDesc = ResourceUtils.getResourceString("error"+errno);
    }

    /**
     *
     * MIBException with error code and message
     *
     * @param errno Error code
     * @param s Message
     */
    public MIBException(int errno, String s) {
        // errDesc stays at its initial value here, so toString does not return this message; only
        // getMessage does.
        super(s);
        errorCode = errno;
    }

    /**
     *
     * MIBException with additional source information
     *
     * @param errorCode Error code
     * @param source Source of the error
     */
    public MIBException(int errorCode, Object source) {
        super();
        this.errorCode = errorCode;

        // A null or blank source gives the plain description. Otherwise the code's text and the
        // source string are formatted through the "errorDescription" resource.
        if (source == null || source.toString().trim().equals("")) {
            errDesc = ResourceUtils.getResourceString("error"+errorCode);
        } else {
            errDesc = ResourceUtils.getResourceString("errorDescription",
                                    ResourceUtils.getResourceString("error"+errorCode),
                                    source.toString());
        }
        this.source = source;
    }

    /**
     *
     * Returns the error code
     *
     * @return errno error code
     */
    public int getErrno() {
        // Returns -1 when the no-argument constructor was used.
        return errorCode;
    }

    /**
     *
     * MIBException description
     */
    public String toString() {
        // Returns only the description: no class name and no getMessage text.
        return errDesc;
    }

    /**
     *
     * Returns the source of the error
     *
     * @return source
     */
    public Object getSource() {
        return source;
    }
}
