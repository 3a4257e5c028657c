package com.telteno.fspmwr.comm.item.status;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.CommdirItemFormatException;

/**
 * 
 * Defines exception to be thrown when format of STATUS item is wrong.
 * 
 */
public class StatusItemFormatException extends CommdirItemFormatException {

    /**
     * Each code is also the resource key for its description. For example, 7 looks up key "7".
     */
    public final static int EXCEPTION_TYPE_STREAM_NOT_FOUND = 1;
    public final static int EXCEPTION_TYPE_STREAM_CORRUPTED = 2;
    public final static int EXCEPTION_TYPE_EXPECT = 3;
    public final static int EXCEPTION_TYPE_UNEXPECT = 4;
    public final static int EXCEPTION_TYPE_ABSENT_VERSION = 5;
    public final static int EXCEPTION_TYPE_INVALID_VERSION = 6;
    public final static int EXCEPTION_TYPE_INVALID_VALUE = 7;
    public final static int EXCEPTION_TYPE_SYNTAX_ERROR = 8;
    public final static int EXCEPTION_TYPE_INCOMPLETE_IPF = 9;
    public final static int EXCEPTION_TYPE_INVALID_SNMPTYPE = 10;
    public final static int EXCEPTION_TYPE_INTERNAL_ERROR = 11;
    public final static String NAME = "StatusItemFormatException";

    /**
     * Creates an instance of StatusItemFormatException class.
     *
     * @param type The key to description property of exception.
     * @param lineNumber Line number where the format error has occured.
     */
    public StatusItemFormatException(int type, int lineNumber) {
        // The line number is always message argument 0, and any parameters follow from argument 1.
        super(type, NAME, ResourceUtils.getResourceString(String.valueOf(type), new Object[]{String.valueOf(lineNumber)}));
    }

    /**
     * Creates an instance of StatusItemFormatException class.
     * The description gets the line number followed by the parameter.
     * @param type The key to description property of exception.
     * @param param Parameter of description.
     * @param lineNumber Line number where the format error has occured.
     */
    public StatusItemFormatException(int type, Object param, int lineNumber) {
        super(type, NAME, ResourceUtils.getResourceString(String.valueOf(type), new Object[]{String.valueOf(lineNumber), param}));
    }

    /**
     * Creates an instance of StatusItemFormatException class.
     * The description gets the line number followed by all parameters.
     * @param type The key to description property of exception.
     * @param params Parameters of description.
     * @param lineNumber Line number where the format error has occured.
     */
    public StatusItemFormatException(int type, Object[] params, int lineNumber) {
        // The message is set after super because the argument array has to be built first. Params
        // {a, b} with line 12 give {"12", a, b}.
        super(type, NAME);
        final Object[] o = new Object[params.length + 1];
        o[0] = String.valueOf(lineNumber);
        System.arraycopy(params, 0, o, 1, params.length);
        message = ResourceUtils.getResourceString(String.valueOf(type), o);
    }
}
