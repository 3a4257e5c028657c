/*
 * Turns an FSMS numeric response code, or a response string that could not be read as a code, into
 * an FIOException. The exception carries the code and two messages. The public constructors lead
 * to the private three-argument one. That constructor calls getMessage twice, once for the
 * default-resource text and once for the localized text, and passes both to the package-private
 * constructor that stores the code. getResponseCode later returns the stored code.
 */
package com.telteno.fsa.comm.http;

import com.telteno.common.io.FIOException;
import com.telteno.common.util.ResourceUtils;

public class FSMSResponseCodeException extends FIOException {

    /**
     * Holds -1 when the exception was built from a response string.
     */
    private final int code;

    /**
     * Chooses a resource key and argument. A non-null response string takes priority and gives
     * CODE_UNKNOWN with that string. An invalid code within 0..MAXIMAL_CODE gives
     * COMMAND_NOT_RETURNS, and one outside that range gives CODE_UNKNOWN. A valid code is looked
     * up in the switch.
     */
    private static String getMessage(final int code,
                                     final boolean invalidCode,
                                     final String fsmsResponseCodeString,
                                     final boolean localized)
    {
        final String message;
        if(fsmsResponseCodeString != null) {
            message = getResourceString("CODE_UNKNOWN", fsmsResponseCodeString,
                                        localized);
        }
        else {
            if(invalidCode) {
                if(code >= 0 &&
                        code <= FSMSResponseCode.MAXIMAL_CODE)
                {
                    message = getResourceString("COMMAND_NOT_RETURNS", Integer
                                                .toString(code), localized);
                }
                else {
                    message = getResourceString("CODE_UNKNOWN", Integer
                                                .toString(code), localized);
                }
            }
            else
            {
                // Each known code maps to the resource key of the same name, with the code as its
                // argument. For example, code 2 gives FSMS_ADM_BUSY with "2". FSMS_ADM_OK (0), 6
                // and any unlisted value fall to the default and give CODE_UNKNOWN.
                switch(code){

                    case FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED:
                        message = getResourceString("FSMS_ADM_NOT_SUPPORTED",
                                                    Integer.toString(code),
                                                    localized);
                        break;

                    case FSMSResponseCode.FSMS_ADM_BUSY:
                        message = getResourceString("FSMS_ADM_BUSY",
                                                    Integer.toString(code),
                                                    localized);
                        break;

                    case FSMSResponseCode.FSMS_ADM_ERROR:
                        message = getResourceString("FSMS_ADM_ERROR",
                                                    Integer.toString(code),
                                                    localized);
                        break;

                    case FSMSResponseCode.FSMS_ADM_CONFLICT:
                        message = getResourceString("FSMS_ADM_CONFLICT",
                                                    Integer.toString(code),
                                                    localized);
                        break;

                    case FSMSResponseCode.FSMS_ADM_NOT_FOUND:
                        message = getResourceString("FSMS_ADM_NOT_FOUND",
                                                    Integer.toString(code),
                                                    localized);
                        break;

                    case FSMSResponseCode.FSMS_ADM_INVALID_ZIP:
                        message = getResourceString("FSMS_ADM_INVALID_ZIP",
                                                    Integer.toString(code),
                                                    localized);
                        break;

                    case FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED:
                        message = getResourceString("FSMS_ADM_NOT_INITIALIZED",
                                                    Integer.toString(code),
                                                    localized);
                        break;

                    case FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID:
                        message = getResourceString("FSMS_ADM_SESSION_NOT_VALID",
                                                    Integer.toString(code),
                                                    localized);
                        break;

                    case FSMSResponseCode.FSMS_ADM_POLLINGID_INVALID:
                        message = getResourceString("FSMS_ADM_POLLINGID_INVALID",
                                                    Integer.toString(code),
                                                    localized);
                        break;

                    default:
                        message = getResourceString("CODE_UNKNOWN",
                                                    Integer.toString(code),
                                                    localized);
                }
            }
        }
        return message;
    }

    /**
     * Wraps the single argument in a one-element array for the resource lookup. localized selects
     * ResourceUtils.getResourceString; otherwise getDefaultResourceString is used.
     */
    private static String getResourceString(final String id,
                                            final Object arg,
                                            final boolean localized)
    {
        if(localized) {
            return ResourceUtils.getResourceString(id, new Object[] {arg});
        }
        else {
            return ResourceUtils.getDefaultResourceString(
                    id, new Object[] {arg});
        }
    }

    /**
     * Marks the code invalid and uses -1. Because the string is non-null, the message always comes
     * from the CODE_UNKNOWN key with that string.
     */
    public FSMSResponseCodeException(final String fsmsResponseCodeString) {
        this(true, -1, fsmsResponseCodeString);
    }

    /**
     * Treats the code as one the server actually returned, so the switch in getMessage picks the
     * message.
     */
    public FSMSResponseCodeException(final int code) {
        this(false, code);
    }

    public FSMSResponseCodeException(final boolean invalidCode,
                                     final int code)
    {
        this(invalidCode, code, null);
    }

    private FSMSResponseCodeException(final boolean invalidCode,
                                      final int code,
                                      final String fsmsResponseCodeString)
    {
        // The message is built once with localized set to false and once with it set to true. The
        // two results become the plain and the localized message.
        this(code,
                getMessage(code, invalidCode, fsmsResponseCodeString, false),
                getMessage(code, invalidCode, fsmsResponseCodeString, true));
    }

    /**
     * Package-private entry point that accepts ready-made messages and only stores the code.
     */
    FSMSResponseCodeException(final int code,
                              final String message,
                              final String localizedMessage)
    {
        super(message, localizedMessage);
        this.code = code;
    }

    public final int getResponseCode() {
        return this.code;
    }
}
