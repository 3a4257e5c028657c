/*
 * Exception carrying a message, a localized message and a flag that tells the handler whether to
 * show an error.
 */
package com.telteno.fspmc.ui.common.login;

import com.telteno.common.lang.FException;

public final class CheckPropertiesException
    extends FException
{
    private boolean showErrorMessage;

    public CheckPropertiesException()
    {
        // The no-argument form is silent, with empty messages and no dialog.
        this("", "", false); // No message, not shown
    }

    public CheckPropertiesException(String message, String localizedMessage)
    {
        // The two-message form always requests that the error be shown.
        this(message, localizedMessage, true);
    }

    public CheckPropertiesException(String message, String localizedMessage, boolean showErrorMessage)
    {
        super(message, localizedMessage);

        this.showErrorMessage = showErrorMessage;
    }

    public boolean isShowErrorMessage()
    {
        return showErrorMessage;
    }
}
