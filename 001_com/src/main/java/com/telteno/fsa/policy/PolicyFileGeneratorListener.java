/*
 * Callback that receives each PolicyFileGeneratorEvent through its single valueChanged method.
 */
package com.telteno.fsa.policy;

import java.util.EventListener;

interface PolicyFileGeneratorListener extends EventListener {
    void valueChanged(PolicyFileGeneratorEvent pfge);
}
