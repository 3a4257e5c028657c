package com.telteno.fsa.comm.http;

import com.telteno.common.util.ResourceUtils;

/**
 * Thrown when the server reports a package conflict.
 * 
 *
 */
public final class HttpStatusConflictException extends FSMSResponseCodeException {
    
    /**
     * Flag, that indicates an exception of a startPD packages conflict.
     */
    public static final int START_PD = 0;
    
    /**
     * Flag, that indicates an exception of a cancelPD packages conflict.
     */
    public static final int CANCEL_PD = 1;
    
    /**
     * Flag, that indicates an exception of a access packages conflict.
     */
    public static final int ACCESS_PACKAGE = 2;
    
    /**
     * Flag, that indicates an exception of a close package conflict.
     */
    public static final int CLOSE_PACKAGE = 3;
    
    /**
     * Any value other than the four constants throws IllegalArgumentException, which propagates
     * out of the constructor.
     */
    private static String getMessage(int extendedCode, boolean localized) {
        switch(extendedCode) {
        case START_PD:
            return getResourceString("startPD", localized);
            
        case CANCEL_PD:
            return getResourceString("cancelPDWithoutStartPD", localized);
            
        case ACCESS_PACKAGE:
            return getResourceString("accessPackage", localized);

        case CLOSE_PACKAGE:
            return getResourceString("closePackage", localized);
        }
        
        throw new IllegalArgumentException("unknown extendedCode: " + extendedCode);
    }
    
    /**
     * The same key produces both the default-language message and the localized one, each with the
     * cause string for "responseCode" as its argument.
     */
    private static String getResourceString(String id, boolean localized) {
        if (localized) {
            return ResourceUtils.getResourceString(id,
                        new Object[] { ResourceUtils.getCauseString("responseCode") });
        } else {
            return ResourceUtils.getDefaultResourceString(id,
                    new Object[] { ResourceUtils.getDefaultCauseString("responseCode") });
        }
    }
    
    /**
     * The argument selects the conflict message; the response code passed to the superclass is
     * always 4.
     */
    public HttpStatusConflictException(int code) {
        super(4, getMessage(code, false), 
                getMessage(code, true));
    }
    
}
