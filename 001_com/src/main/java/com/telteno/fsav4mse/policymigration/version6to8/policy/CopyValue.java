/*
 * Value mapping rule that copies one source leaf's value to each target leaf. mapValue asserts
 * there is exactly one source value and returns a clone of it for each target.
 */
package com.telteno.fsav4mse.policymigration.version6to8.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsav4mse.policymigration.version6to8.PolicyUtils;

import java.util.List;

class CopyValue extends AbstractValueMappingRule {

    CopyValue(String sourceOid, List<String> targetOids) {
        super(sourceOid, targetOids);
    }

    @Override
    protected SnmpVar mapValue(FsaInternalApi fsa, Domain domain, List<SnmpVar> oldValues) {
        AssertUtils.assertTrue(oldValues.size() == 1);
        return PolicyUtils.clone(oldValues.get(0));
    }
}
