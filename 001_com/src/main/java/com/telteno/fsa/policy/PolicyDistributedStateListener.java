/*
 * Listener told through a PolicyDistributedStateEvent that the distributed flag changed.
 */
package com.telteno.fsa.policy;

import java.util.EventListener;

public interface PolicyDistributedStateListener extends EventListener {

    public void policyDistributedStateChanged(final PolicyDistributedStateEvent event);
}
