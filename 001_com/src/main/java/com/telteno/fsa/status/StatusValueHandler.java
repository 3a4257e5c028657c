package com.telteno.fsa.status;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;

/**
 * The status value handler is an interface which makes it possible to
 * use custom status value visualization for showing oid values from
 * clients. It also provides a method to look up the value of an oid
 * for a host.
 *
 * The custom status visualizers are registered to the status manager, which
 * has a default status value handler for the oids without a custom one.
 */
public interface StatusValueHandler {

    /**
     * Implementations must accept a null oid: LocalTimeEditor's update() passes null for it.
     */
    public String getVisualRepresentation(MIBLeaf oid, SnmpVar value);

    public ExtendedVar getValue(Host host, String leafOid);

}
