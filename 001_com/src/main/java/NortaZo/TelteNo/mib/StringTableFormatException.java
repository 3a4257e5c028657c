package NortaZo.TelteNo.mib;

import com.telteno.common.lang.FException;
import com.telteno.common.util.ResourceUtils;

public final class StringTableFormatException extends FException
{
	/**
	 * Constructs an exception with the specified detail message and cause.
	 * @param lineNumber the line number of the erroneous string table row
	 * @param notLocalizedMessage the not localized detail message
	 * @param cause the associated Throwable, may be null
	 * @param localizedMessage the localized detail message
	 */
	public StringTableFormatException(int lineNumber, String notLocalizedMessage, Throwable cause, String localizedMessage)
	{
		// Both messages use StringTableError's "errorMessage" resource, so they read the same as a
		// StringTableError for that line.
		super(ResourceUtils.getDefaultResourceString(StringTableError.class, "errorMessage", notLocalizedMessage, Integer.valueOf(lineNumber)), 
				cause, ResourceUtils.getResourceString(StringTableError.class, "errorMessage", localizedMessage,Integer.valueOf(lineNumber)));
	}
	
}
