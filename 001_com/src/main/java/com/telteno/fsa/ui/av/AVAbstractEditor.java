package com.telteno.fsa.ui.av;

import com.telteno.fsa.FsaPrivateApi;

/**
 * Abstract AV policy editor class.
 */
abstract class AVAbstractEditor
{
    /**
     * Set once at construction; subclasses use fsa to reach the managers their editors need.
     */
    final FsaPrivateApi fsa;

    final int nestingLevel;
    
    /**
     *
     * @param fsa
     * @param nestingLevel AV editor nesting level
     */
    AVAbstractEditor(FsaPrivateApi fsa, int nestingLevel)
    {
        this.fsa = fsa;
        this.nestingLevel = nestingLevel;
    }

    /**
     * AVCustomEditor starts its editor on the first call and restarts it on later calls.
     */
    abstract void update();

    abstract void requestFocus();

    abstract void clearAll();

    abstract String getHelp();

    abstract void dispose();
}
