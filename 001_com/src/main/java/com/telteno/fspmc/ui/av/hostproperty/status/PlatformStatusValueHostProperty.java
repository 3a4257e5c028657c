/*
 * Shows a host's extended platform name, but only when the single watched OID, FSMA_VERSION_OID,
 * has status. It combines the numeric platform code with the platform version, type and
 * architecture status values through Platform.getExtendedPlatformName.
 */
package com.telteno.fspmc.ui.av.hostproperty.status;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.Oid;
import com.telteno.fsa.mib.FsmaOids;
import com.telteno.fsa.product.Platform;
import com.telteno.fspmc.FspmcApi;

import java.util.Collection;
import java.util.Collections;

public final class PlatformStatusValueHostProperty extends AbstractStatusInfoHostProperty {

    public PlatformStatusValueHostProperty(final FspmcApi fspmc, final String name, final String id) {
        super(fspmc, name, id);
    }

    @Override
    protected Collection<Oid> getProductOids() {
        // With a single OID, the installed-product path runs only when this one status is
        // non-empty. Otherwise the base class shows NA.
        return Collections.singleton(FsmaOids.FSMA_VERSION_OID);
    }

    @Override
    protected String getValueForInstalledProduct(final Host host,
                                                 final Oid installedProductOid) {

        try {
            // The platform code is required. If it is missing or not an integer, an exception is
            // thrown and the whole value becomes null, which the base class renders as "".
            final int os = getIntStatusValue(host, FsmaOids.PLATFORM_OID);
            final SnmpVar osVersionVar = getStatusValue(host, FsmaOids.PLATFORM_VERSION_OID);
            // Version, type and architecture are optional and are passed on as null when their
            // status is missing or empty.
            final String osVersion = osVersionVar != null ? osVersionVar.getValue() : null;
            final SnmpVar osTypeVar = getStatusValue(host, FsmaOids.PLATFORM_TYPE_OID);
            final String osType = osTypeVar != null ? osTypeVar.getValue() : null;
            final SnmpVar osArchVar = getStatusValue(host, FsmaOids.PLATFORM_ARCH_OID);
            final String osArch = osArchVar != null ? osArchVar.getValue() : null;

            return Platform.getExtendedPlatformName(os, osVersion,
                    Platform.Type.fromWindowsType(osType),
                    Platform.Architecture.fromWindowsArch(osArch));
        } catch (FNumberFormatException ex) {
            return null;
        }
    }
}
