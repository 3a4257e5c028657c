/*
 * Replaces a status value that holds an ID with the matching name from a policy table. The
 * constructor registers the instance as the status handler for leafOid. getValue then fetches the
 * raw value through the default handler and looks the ID up in the ID-to-name map built for the
 * host and the current policy data.
 */
package com.telteno.fsa.status.handlers;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.SnmpVarTypes;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.IdToNameMapper;
import com.telteno.fsa.RowFilter;

/**
 * Status view mapper for any mappings ID => name.
 */
public class IdToNameStatusMapper extends IdToNameMapper implements StatusValueHandler {

	protected final String leafOid;

    /**
     * Constructor with {@link RowFilter#ALL_ROWS} for obtaining table rows.
     */
	public IdToNameStatusMapper(FsaPrivateApi fsa, String leafOid, String tableOid, int idColumnId,
	        int nameColumnId) {
	    
        super(fsa, tableOid, idColumnId, nameColumnId, RowFilter.ALL_ROWS);
	    
		this.leafOid = leafOid;
		// Registration happens inside the constructor, after leafOid is set, so creating an
		// instance is enough to take over that leaf.
		fsa.getStatusManagerPrv().setStatusValueHandler(leafOid, this);
	}

	public String getVisualRepresentation(MIBLeaf mibNode, SnmpVar value) {
		return value != null ? value.toString() : "";
	}

	public ExtendedVar getValue(Host host, String oid) {
		if (host != null) {
			SnmpVar value = (SnmpVar) fsa.getStatusManager().getDefaultStatusValueHandler()
					.getValue(host, oid);
			final String id = this.getId(value);
			// Use IdToName mapper to get the name for the current id value.
			String name = this.getIdNameTable(host,
                    fsa.getPolicyManager().getCurrentPolicyData()).getIdToNameMap().get(id);
			if (name != null) {
				// The replacement is a string var that keeps the original ID, restriction and
				// validity; with no map entry the raw value is returned unchanged.
				value = SnmpVar.createSnmpVar(SnmpVarTypes.StringType, id, getRestriction(value), name, isValid(value));
			}

			return value;
		} else
			return null;
	}

	/**
	 * A null raw value counts as valid.
	 */
	private boolean isValid(SnmpVar value) {
		if (value == null)
			return true;
		return value.isValid();
	}
}
