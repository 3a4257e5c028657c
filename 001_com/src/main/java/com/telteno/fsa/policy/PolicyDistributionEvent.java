/*
 * Event object that carries only its source; the constructor is package-private, so only the
 * policy package creates these events.
 */
package com.telteno.fsa.policy;

import java.util.EventObject;

/**
 * Tells the {@link PolicyDistributionListener}s that policy distribution is complete.
 */
public final class PolicyDistributionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * @param source the policy manager
     * @param id the event id; 0, the only one, means the distribution is complete
     */
    PolicyDistributionEvent(Object source, int id) {
        super(source);
    }
}
