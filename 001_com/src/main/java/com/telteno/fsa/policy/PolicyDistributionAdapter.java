/*
 * Empty implementations of both PolicyDistributionListener callbacks, so subclasses override only
 * what they need.
 */
package com.telteno.fsa.policy;

public abstract class PolicyDistributionAdapter
						implements PolicyDistributionListener {

	public void policyWillBeDistributed(PolicyDistributionEvent evt) throws InterruptedException {};

  	public void policyDistributionComplete(PolicyDistributionEvent evt) {};

}
