/*
 * Records a string table error's line number together with a localized and a non-localized
 * message. Each getter formats its message with the line number through the "errorMessage"
 * resource, and toString returns the localized form.
 */
package NortaZo.TelteNo.mib;

import com.telteno.common.util.ResourceUtils;

public final class StringTableError
{
	private final int lineNumber;
	private final String localizedMessage;
	private final String notLocalizedMessage;

	public StringTableError(int line, String notLocalizedMessage, String localizedMessage)
	{
		this.lineNumber=line;
		this.localizedMessage = localizedMessage;
		this.notLocalizedMessage = notLocalizedMessage;
	}

	public int getLineNumber()
	{
		return lineNumber;
	}
	
	public String getLocalizedMessage()
	{
		return ResourceUtils.getResourceString("errorMessage", localizedMessage, Integer.valueOf(lineNumber));
	}
	
	public String getNotLocalizedMessage()
	{
		return ResourceUtils.getDefaultResourceString("errorMessage", notLocalizedMessage, Integer.valueOf(lineNumber));
	}
    
    public String toString()
    {
        return getLocalizedMessage();
    }

}
