/*
 * Checked exception carrying an MsiError. Its message is the error's message, which is null if
 * none was set.
 */
package com.telteno.fsa.product.msi;

public final class MsiException extends Exception
{
    private MsiError msiError;

    public MsiException(MsiError msiError)
    {
        super(msiError.getErrorMesssage());
        this.msiError = msiError;
    }

    public MsiError getMsiError()
    {
        return msiError;
    }
}
