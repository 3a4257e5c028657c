/*
 * Outcome of a native call. errorCode starts at 0, so a fresh instance reads as success. wasError
 * is true for any non-zero code, negative ones included. MsiPackageImpl.literal also fills one
 * directly.
 */
package com.telteno.fsa.product.msi;

public class MsiError
{
    private int errorCode;
    private String errorMesssage;

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public void setErrorMesssage(String errorMesssage)
    {
        this.errorMesssage = errorMesssage;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMesssage()
    {
        return errorMesssage;
    }

    public boolean wasError()
    {
        return errorCode != 0;
    }
}
