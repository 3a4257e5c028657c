/*
 * Converts one row of a table for a domain, also given the original and converted policy lists,
 * and returns the resulting row; CopyTable can take one.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.report.Policy;

import java.util.List;

interface RowConverter {
    Row convert(FsaInternalApi fsa, Domain domain, RITable table, Row row,
            List<Policy> originalAllPolicies, List<Policy> convertedAllPolicies);
}
