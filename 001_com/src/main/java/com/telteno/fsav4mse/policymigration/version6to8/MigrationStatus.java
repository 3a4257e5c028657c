/*
 * Lists the migration states; each state's display text is the resource string keyed by the
 * constant's name.
 */
package com.telteno.fsav4mse.policymigration.version6to8;

import com.telteno.common.util.ResourceUtils;

enum MigrationStatus {
    NOT_PERFORMED,
    NO_POLICIES_TO_MIGRATE,
    NOT_PERFORMED_BUT_ASKED,
    ALREADY_PERFORMED;

    String getStatusString() {
        return ResourceUtils.getResourceString(name());
    }
}
