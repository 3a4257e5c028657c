/*
 * Contract for building host table properties from a name and an OID or alias, and for registering
 * OIDs cached per domain.
 */
package com.telteno.fspmc.ui.av.hostproperty;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.util.Oid;

import java.util.Collection;

public interface HostPropertyFactory {

    ItemProperty<Host> createHostProperty(String name, String oidOrAlias, String columnId) throws UnknownHostPropertyException;

    void addCachedOids(String domainId, Collection<Oid> oids) throws UnknownHostPropertyException;
}
