/*
 * Signals a malformed or unreadable alert item with one of thirteen numeric type codes. Each
 * constructor turns the code into its decimal string, uses that string as the resource key for the
 * localized message, and can fill it with one or more parameters.
 */
package com.telteno.fspmwr.comm.item.alert;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.CommdirItemFormatException;

/**
 *
 * AlertItemFormatException class represents exceptions related to formats of alert items.
 * <p>
 * For localizable texts in this class, refer to {@link ResourceUtils} class.
 * </p>
 *
 * @see CommdirItemFormatException
 **/
public class AlertItemFormatException extends CommdirItemFormatException {
    /**
     * Codes run from 1 to 13 with no gaps. The decimal text of a code, such as "5" for
     * MISSING_ENTRY, is the key looked up in ResourceUtils.
     */
    public static final int EXCEPTION_TYPE_STREAM_NOT_FOUND = 1;
    public static final int EXCEPTION_TYPE_STREAM_CORRUPTED = 2;
    public static final int EXCEPTION_TYPE_MISSING_ALERT_SECTION = 3;
    public static final int EXCEPTION_TYPE_UNSUPPORTED_ENCODING = 4;
    public static final int EXCEPTION_TYPE_MISSING_ENTRY = 5;
    public static final int EXCEPTION_TYPE_INVALID_ALERT_FORMAT = 6;
    public static final int EXCEPTION_TYPE_CANNOT_PARAMETERIZE = 7;
    public static final int EXCEPTION_TYPE_INVALID_TIME = 8;
    public static final int EXCEPTION_TYPE_INVALID_SEVERITY = 9;
    public static final int EXCEPTION_TYPE_INVALID_ALERT_COUNT = 10;
    public static final int EXCEPTION_TYPE_INVALID_NUMBER_FORMAT = 11;
    public static final int EXCEPTION_TYPE_INTERNAL_ERROR = 12;
    public static final int EXCEPTION_TYPE_INVALID_OID = 13;
    /**
     * The name of this exception
     */
    public static final String NAME = "AlertItemFormatException";

    public AlertItemFormatException(int exceptionType) {
        super(exceptionType, NAME, ResourceUtils.getResourceString(String.valueOf(exceptionType)));
    }

    /**
     * The single parameter is wrapped in a one-element array, so this acts like the array form
     * called with {parameter}.
     */
    public AlertItemFormatException(int exceptionType, Object parameter) {
        super(exceptionType, NAME, ResourceUtils.getResourceString(String.valueOf(exceptionType), new Object[]{parameter}));
    }

    public AlertItemFormatException(int exceptionType, Object[] parameters) {
        super(exceptionType, NAME, ResourceUtils.getResourceString(String.valueOf(exceptionType), parameters));
    }

}
