package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;

import java.text.MessageFormat;

/** 
 * Holds error message information about a single Windows NT host 
 *
 * @see WindowsHost
 */
final class ErrorMessage
{
    private WindowsHost winHost = null;
	private String ntErrorCode = null;
    private String message = null;
    private int errorCode = -1;
    private String trapMessage = null;
    private int errorType = 0;

	private String[] parameters = null;
	private String description = null;
	private String ntErrorMessage = null;
    
	private String errorAndTrapMessage = null;
    
    /**
     * Creates an error message. The error message is localized according to error code.
     *
     * @param host	host on which this error message is associated with
     * @param errorCodeString the error code of the error
     * @param ntErrorCode native NT error code
     * @param parameters extra parameters for the error messages (Strings)
     * @param description extra descriptions for the error message
     * @param ntErrorMessage original NT error message, used when the localized NT error message is empty.
     */
    ErrorMessage(WindowsHost host, String errorCodeString, String ntErrorCode, String[] parameters, String description, String ntErrorMessage)
    {
        this.winHost = host;
        this.ntErrorCode = ntErrorCode;
		this.parameters = parameters;
		this.description = description;
		this.ntErrorMessage = ntErrorMessage;
        // If the code is not a number, the raw code string stays as the message, errorCode stays
        // -1 and errorType stays 0.
        message = errorCodeString;
        errorType = 0;
        try
        {
            errorCode = IntegerUtils.parseInt(errorCodeString);
            // The message is localized before the type lookup, so a type resource that is not
            // numeric still leaves the localized message in place.
            message = ResourceUtils.getResourceString("message_" + errorCode);
            // Code 0 never has a type lookup, so its errorType stays 0 and it is never fatal.
            if (errorCode != 0)
            {
                errorType = IntegerUtils.parseInt(ResourceUtils.getResourceString("type_" + errorCode));
            }
        }
        catch (FNumberFormatException e)
        {
            // Ignore
        }
    }
    
    /**
     * Returns the host on which this error occured.
     * @return host on which this error occured.
     */
    WindowsHost getWindowsHost()
    {
        return winHost;
    }

    /**
     * Returns the WINS name of the host on which this error occured.
     *
     * @return WINS name of the host on which this error occured.
     */
    String getWINName()
    {
        return winHost.getWINSName();
    }

	/**
	 * Returns extra parameters for the error message.
	 * @return extra parameters for the error message.
	 */
	String[] getParameters()
	{
		return parameters;
	}
    
	/**
	 * Returns the error message.
	 * @return the error message.
	 */
	String getErrorMessage()
	{
		if (parameters != null)
		{
	        // The message is a MessageFormat pattern: "{0}" placeholders are filled from
	        // parameters, and single quotes act as escapes. For example "Cannot reach {0}" with
	        // {"HOST1"} gives "Cannot reach HOST1".
	        MessageFormat format = new MessageFormat(message);
	        return format.format(parameters);
		}
		else
		{
			return message;
		}
	}

	/**
	 * Returns the error description.
	 * @return the error description.
	 */
	String getErrorDescription()
	{
		return description;
	}
    
	/**
	 * Returns the Windows NT error.
	 * @return the Windows NT error.
	 */
	String getWinNTError()
	{
        return localizeNTErrorCode(ntErrorCode, ntErrorMessage);
	}
    
    void setMessage(String message)
    {
        this.message = message;
    }

	String getMessage()
	{
		// Built once and cached. Calling setMessage or setTrapMessage afterwards does not change
		// what this returns.
		if (errorAndTrapMessage == null)
		{
			errorAndTrapMessage = getErrorMessage();
			if (getTrapMessage() != null)
			{
				errorAndTrapMessage += ": " + getTrapMessage();
			}
		}
		return errorAndTrapMessage;
	}

	String getErrorCode()
	{
	    return ntErrorCode;
	}
    
    int getIntErrorCode()
    {
        return errorCode;
    }

    boolean isFatalError()
    {
        // Only positive types count as fatal; 0 and negative types do not.
        return errorType > 0;
    }

    String getTrapMessage()
    {
        return trapMessage;
    }

    void setTrapMessage(String trapMessage)
    {
        this.trapMessage = trapMessage;
    }

    String getPlatformName()
    {
        String name = winHost.getPlatformName();
        // A null or blank platform name falls back to the localized "unknownPlatform" text.
        if (name == null || name.trim().length() ==0)
        {
            name = ResourceUtils.getResourceString("unknownPlatform");
        }
        return name;
    }

    int getErrorType()
    {
        return errorType;
    }
    
    @Override
    public String toString()
    {
        // Any null field appears as the text "null".
        return new StringBuilder(getWINName()).append(' ')
                                              .append(getPlatformName()).append(' ')
                                              .append(message).append(' ')
                                              .append(trapMessage).append(' ')
                                              .append(ntErrorCode).append(' ')
                                              .append(errorType).append(' ')
                                              .append(ntErrorMessage).toString();
    }
    
    static String localizeNTErrorCode(final String errorCode, final String englishErrorMessage)
    {
        String message = ResourceUtils.getOptionalResourceString("ntErrorCode_" + errorCode);
        // A localized entry that is present but blank is replaced by the English message, when one
        // is given.
        if (message == null || message.trim().length() != 0 || englishErrorMessage == null)
        {
            return message;
        }
        else
        {
            return englishErrorMessage;
        }
    }
    
    static String localizeMessage(final String errorCode)
    {
        String message = ResourceUtils.getOptionalResourceString("message_" + errorCode);
        // A localized entry that is present but blank falls back to the raw error code.
        if (message == null || message.trim().length() != 0)
        {
            return message;
        }
        else
        {
            return errorCode;
        }
    }
}
