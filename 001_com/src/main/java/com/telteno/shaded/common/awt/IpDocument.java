package com.telteno.shaded.common.awt;

public class IpDocument extends FPlainDocument
{
    /**
     *
     * Create document containing valid IP-address.
     * Value determined with scrolling and pasting maybe invalid.
     *
     * @param maxLength the maximum number of characters allowed.
     */
    public IpDocument(int maxLength)
    {
        super(maxLength, false);
    }

    /**
     * Specifies that any number or dot and space are allowed.
     */
    public boolean isAllowed(char c)
    {
        // Only digits, dots and spaces pass, and the superclass check must also accept the
        // character.
        return (Character.isDigit(c) || c == '.' || c == ' ') && super.isAllowed(c);
    }
}
