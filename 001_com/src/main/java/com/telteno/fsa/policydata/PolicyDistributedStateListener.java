package com.telteno.fsa.policydata;

import java.util.EventListener;

/**
 * Receives PolicyDistributedStateEvent; the new value comes from getNewPolicyDistribedState().
 */
public interface PolicyDistributedStateListener extends EventListener {

  /**
   * Called when the policy distributed state changes.
   */
  public void policyDistributedStateChanged(PolicyDistributedStateEvent e);

}
