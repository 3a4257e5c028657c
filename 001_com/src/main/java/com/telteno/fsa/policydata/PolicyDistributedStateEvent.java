/*
 * Carries an event source and the new policy-distribution state as a boolean; only code in the
 * same package can construct one.
 */
package com.telteno.fsa.policydata;

import java.util.EventObject;

public final class PolicyDistributedStateEvent extends EventObject {

    private final boolean newState;

    PolicyDistributedStateEvent(Object source, boolean newPolicyState) {
      super(source);
      this.newState = newPolicyState;
    }

    /**
     * Returns the new state of policy distribution.
     */
    public final boolean getNewPolicyDistribedState() {
      return newState;
    }

}
