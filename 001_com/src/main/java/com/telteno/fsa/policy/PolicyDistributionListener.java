/*
 * Listener told through a PolicyDistributionEvent that distribution has completed.
 */
package com.telteno.fsa.policy;

import java.util.EventListener;

public interface PolicyDistributionListener extends EventListener {

    public void policyDistributionComplete(final PolicyDistributionEvent event);
}
