package com.telteno.common.awt;

/**
 * Closable interface.
 * Main interface is canClose.
 */
public interface Closable 
{
    /**
     * Method called when trying to close.
     * @return True if closing may proceed
     */
    public boolean canClose();

}// interface Closable
