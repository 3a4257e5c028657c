/*
 * Event for PolicyDataListener callbacks, carrying a policy data and an int kind code taken from
 * the constants below.
 */
package com.telteno.fsa.policy;

import java.util.EventObject;

public final class PolicyDataEvent extends EventObject
{
    /**
     * Kind codes 0 to 6 are passed as id; the constructor does not check that id is one of them,
     * so getID returns whatever was given.
     */
    public static final int CURRENT_POLICY_DATA_CHANGED = 0;
    public static final int CURRENT_POLICY_DATA_SAVING = 1;
    public static final int CURRENT_POLICY_DATA_SAVED = 2;
    public static final int POLICY_DATA_DELETING = 3;
    public static final int POLICY_DATA_DELETED = 4;
    public static final int POLICY_DATA_NAME_CHANGED = 5;
    public static final int CURRENT_POLICY_DATA_SAVED_STATE_CHANGED = 6;

    private final PolicyData policyData;
    private final int id;

    public PolicyDataEvent (Object source, int id, PolicyData policyData)
    {
        super (source);
        this.id = id;
        this.policyData = policyData;
    }

    public PolicyData getPolicyData() {
        return policyData;
    }

    public int getID() {
        return this.id;
    }
}
