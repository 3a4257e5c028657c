package com.telteno.fsavns.rule.editor;

/**
 * States of the user-defined rules. The declared order fixes each constant's ordinal and compareTo
 * result.
 */
enum UdrState
{
    /**
     * Inherited state
     */
    UDR_INHERITED,

    /**
     * Normal state
     */
    UDR_NORMAL,

    /**
     * Forced-First state
     */
    UDR_FORCED_FIRST,

    /**
     * Forced-Last state
     */
    UDR_FORCED_LAST;
}
