package com.telteno.fspms.api;

import java.util.List;

/**
 * Interface for accessing resources in quarantine.
 *
 * This interface exposes some information about resources put into quarantine.
 */
public interface QuarantineView {
    /**
     * Returns a list of quarantined objects.
     *
     * @param finderIds ids of the quarantined objects to return in the result
     * @return the quarantined objects matching the given finder ids
     */
    List<QuarantinedObject> getQuarantinedObjects(List<Long> finderIds);
}
