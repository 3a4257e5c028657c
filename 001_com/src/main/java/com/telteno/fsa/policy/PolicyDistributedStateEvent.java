/*
 * Event that carries the new policy-distributed flag; its constructor is package-private, so only
 * this package creates it.
 */
package com.telteno.fsa.policy;

import java.util.EventObject;

public final class PolicyDistributedStateEvent extends EventObject {

    private final boolean newState;

    PolicyDistributedStateEvent(final Object source, final boolean newState) {
        super(source);
        this.newState = newState;
    }

    public boolean getNewPolicyDistribedState() {
        return newState;
    }
}
