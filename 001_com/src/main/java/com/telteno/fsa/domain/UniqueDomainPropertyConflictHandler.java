package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ModuleIdUtils;

import java.util.Map;

/**
 * This interface should be used to resolve property conflict on full sync of the domains tree.
 */
public interface UniqueDomainPropertyConflictHandler extends Module
{
    /**
     * Returned by the <code>handleUniquePropertyConflict</code> to indicate that the conflict was
     * successfully handled and needs to add the domain to the tree.
     */
    int CONFLICT_RESOLVED_ADD_DOMAIN = 0;

    /**
     * Returned by the <code>handleUniquePropertyConflict</code> to indicate that the conflict was
     * successfully handled and needs to ignore the domain and continue to parse the tree.
     */
    int CONFLICT_RESOLVED_SKIP_DOMAIN = 1;

    /**
     * Returned by the <code>handleUniquePropertyConflict</code> to indicate that the conflict was not handled.
     */
    int CONFLICT_NOT_RESOLVED = 2;

    /**
     * This module ID should be used to identify the module that implements this interface
     */
    ModuleID MODULE_ID = ModuleIdUtils.getMyModuleId();

    /**
     * Indicates that the current check process is starting. If any state should be created to handle it,
     * this is a good time to do it.
     */
    void startPropertyUniquenessCheck();

    /**
     * This method is called when a conflict is found.
     *
     * @return one of the CONFLICT_xxx values.
     */
    int handleUniquePropertyConflict(DomainProperty propDesc, Domain curDom, Domain prevDomain,
        Map originalProperties, UpdateDomainsOperation updateOperation);

    /**
     * Indicates that the uniqueness check process has just finished and the state from
     * <code>startPropertyUniquenessCheck()</code> should be discarded.
     */
    void finishPropertyUniquenessCheck();
}
