/*
 * Receives the value-change events the manager fires.
 */
package com.telteno.fsa.policydata;

import java.util.EventListener;

public interface PolicyDataValueChangeListener extends EventListener {
    void policyDataValueChanged(PolicyDataValueChangeEvent event);
}
