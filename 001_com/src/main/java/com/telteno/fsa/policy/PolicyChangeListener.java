/*
 * Callback interface for policy changes; PolicyChangeSupport calls it with one PolicyChangeEvent
 * shared by every matching listener of a single fire.
 */
package com.telteno.fsa.policy;

import java.util.EventListener;

public interface PolicyChangeListener extends EventListener
{
    void policyChanged (PolicyChangeEvent e);
}
