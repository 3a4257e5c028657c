/*
 * Listener that receives a PolicyDataValueChangeEvent for a changed policy value.
 */
package com.telteno.fsa.policy;

import java.util.EventListener;

public interface PolicyDataValueChangeListener extends EventListener {

    public void policyDataValueChanged(final PolicyDataValueChangeEvent event);
}
