package com.telteno.fsa.policydata;

import java.util.EventObject;

/**
 *  Policy data events.
 *
 * @see     PolicyDataListener
 */
public final class PolicyDataEvent extends EventObject {

    /* Constants for policydata events. */
    /** Combined state(dirty/new) for current policy data changed */
    public static final int CURRENT_POLICY_DATA_CHANGED = 0;
    /** Current policy data started saving */
    public static final int CURRENT_POLICY_DATA_SAVING = 1;
    /** Current policy data saved */
    public static final int CURRENT_POLICY_DATA_SAVED = 2;
    /** Non-current policy data is about to be deleted */
    public static final int POLICY_DATA_DELETING = 3;
    /** Non-current policy data was deleted */
    public static final int POLICY_DATA_DELETED = 4;
    /** Policy data name changed */
    public static final int POLICY_DATA_NAME_CHANGED = 5;
    /** Policydata's dirty flag was changed */
    public static final int CURRENT_POLICY_DATA_SAVED_STATE_CHANGED = 6;
    private final String policyDataID;
    /**
     * One of the constants above, 0 to 6. The constructor does not check the range.
     */
    private final int id;
    
    /** Creates a new instance of PolicyDataEvent */
    PolicyDataEvent(Object source, int id, String policyDataID) {
        super(source);
        this.id = id;
        this.policyDataID = policyDataID;
    }
    
    /**
     * The policy data the event concerns. The source is whatever object the firing code passed in.
     */
    public final String getPolicyDataID() {
        return policyDataID;
    }
    
    public final int getID() {
        return id;
    }
}
