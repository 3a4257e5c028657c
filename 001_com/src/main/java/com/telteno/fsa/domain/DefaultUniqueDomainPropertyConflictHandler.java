package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;
import com.telteno.fsa.AbstractCoreModule;

import java.util.Map;

/**
 * Default uniqueness domain property conflict handler. It returns the same
 * fixed conflict resolution for every conflict.
 * 
 * @see UniqueDomainPropertyConflictHandler
 */
public final class DefaultUniqueDomainPropertyConflictHandler
            extends AbstractCoreModule
            implements UniqueDomainPropertyConflictHandler {

    public static final ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /**
     * This handler keeps no state, so nothing needs setting up or clearing around a uniqueness
     * check.
     */
    public void startPropertyUniquenessCheck() {
        //do nothing;
    }

    public int handleUniquePropertyConflict(DomainProperty uniqueProperty,
                                            Domain domainAlreadyInSet,
                                            Domain domainBeingAdded,
                                            Map alreadyProcessed,
                                            UpdateDomainsOperation op) {
        // The same code is returned for every conflict. None of the arguments are read, so the
        // outcome never depends on the property or the domains involved.
        return CONFLICT_NOT_RESOLVED;
    }

    public void finishPropertyUniquenessCheck() {
        //do nothing;
    }

}
