package com.telteno.common.awt;

/**
 * Convenience base class for filters that delegate some part of 
 * functionality to the delegate.
 */
public abstract class DelegatingTextFilter implements TextFilter {

    /**
     * Null means no extra restriction: both isAllowed() methods then return true.
     */
    private final TextFilter delegate;

    /**
     * Create a new instance using the given delegate if a null is not given.
     * @param delegate The delegate to use.
     */
    protected DelegatingTextFilter(TextFilter delegate) {
        this.delegate = delegate;
    }

    /**
     * Return if the proposed content should be allowed.
     * @param proposed The proposed contents.
     * @return True if the content is allowed.
     */
    public boolean isAllowed(String proposed) {
        return (delegate == null || delegate.isAllowed(proposed));
    }
    
    /**
     * Return if the given character is allowed.
     * @param ch The character to test.
     * @return True if the character is allowed.
     */
    public boolean isAllowed(char ch) {
        return (delegate == null || delegate.isAllowed(ch));
    }
}
