/*
 * Sets up the security-level pickers and id-to-name status mappers at startup, and relays
 * security-levels table changes to listeners of the rules table. init marks the active security
 * level MIB leaf as required. It then creates a row chooser and a mapper for the active level, a
 * mapper for the optional status leaf, and both for the optional minimum level. Each of these
 * reads the security-levels table from the root domain. Finally the handler subscribes to that
 * table, so policyChanged re-fires every change under the rules table OID.
 */
package com.telteno.fsavns.securitylevel;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.common.app.Context;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.IdToNameMapper;
import com.telteno.fsa.RowFilter;
import com.telteno.fsa.extension.AbstractCoreExtension;
import com.telteno.fsa.extension.RequiredExtension;
import com.telteno.fsa.policy.PolicyChangeEvent;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fsa.policy.PolicyData;
import com.telteno.fsa.policy.handlers.TableRowChooser;
import com.telteno.fsa.status.handlers.IdToNameStatusMapper;
import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsavns.InternetShieldContext;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SecurityLevelValueHandler extends AbstractCoreExtension
	implements PolicyChangeListener, RequiredExtension
{
	/**
	 * Block filtering mode value.
	 */
	private static final String BLOCK_FILTERING_MODE = "2";

	private final FirewallProductContext productContext = createFirewallProductContext();

	@Override
	public void init(Context context)
	{
		super.init(context);
		
			// Runs before the choosers are created, so the MIB leaf is already marked required
			// when they are installed.
			patchActiveSecurityLevel();
		
		String securityLevelsTableOid = productContext.getSecurityLevelsTableOid();

		// Create active security level row chooser
		new SecurityLevelTableRowChooser(fsa,
			productContext.getActiveSecurityLevelOid(), securityLevelsTableOid);
				
		// Create active security level mapper
		new SecurityLevelIdToNameStatusMapper(fsa,
			productContext.getActiveSecurityLevelOid(), securityLevelsTableOid);
		
		// The status and minimum OIDs may be null for this product context; when one is null,
		// nothing is created for it.
		if(productContext.getActiveSecurityLevelStatusOid() != null){
			// Create active security level status mapper
			new SecurityLevelIdToNameStatusMapper(fsa,
				productContext.getActiveSecurityLevelStatusOid(), securityLevelsTableOid);	
		}
		
				
				
		if(productContext.getMinimumSecurityLevelOid() != null){
			// Create minimum security level row chooser
			new SecurityLevelTableRowChooser(fsa,
				productContext.getMinimumSecurityLevelOid(), securityLevelsTableOid);
				
			// Create minimum security level mapper
			new SecurityLevelIdToNameStatusMapper(fsa,
				productContext.getMinimumSecurityLevelOid(), securityLevelsTableOid);
		}
				
		// Registers this object for security-levels table changes so that policyChanged can
		// forward them.
		fsa.getPolicyManagerPrv().addPolicyChangeListener(null,
			securityLevelsTableOid, null, this, true);
	}
	
	private void patchActiveSecurityLevel(){
		
		// Make active security level mandatory in every mib version,
		// when the mib is available.
		MIB mib = fsa.getMIBManager().getMib("1.3.6.1.4.1.2213.25");
		if (mib != null) {
			// Visits versions from 0 up to, but not including, getLatestVersion().
			for (int version = 0; version < mib.getLatestVersion(); ++version) {
				MIBNode activeSecurityLevelNode = mib.getNode("1.3.6.1.4.1.2213.25.1.30.30", version);
				// A missing node (null) or a non-leaf node fails the instanceof test and is
				// skipped.
				if (activeSecurityLevelNode instanceof MIBLeaf) {
					((MIBLeaf)activeSecurityLevelNode).setRequired(true);
				}
			}
		}
	}
	
	
	protected FirewallProductContext createFirewallProductContext()
	{
		return new InternetShieldContext(fsa);
	}

	/**
	 * Forward security levels table changes
	 * as rules table changes.
	 *
	 * @param event the policy change event
	 */
	@Override
	public void policyChanged(PolicyChangeEvent event)
	{
		Domain domain = event.getDomain();
		PolicyData policyData = event.getPolicyData();

		// Keeps the event's domain and data and changes only the OID, so rules-table listeners
		// refresh when a security level is edited.
		fsa.getPolicyManagerPrv().firePolicyChanged(domain, productContext.getRulesTableOid(), policyData);
	}

	private final class SecurityLevelTableRowChooser extends TableRowChooser
	{
	    SecurityLevelTableRowChooser(FsaPrivateApi fsa, String leafOid, String tableOid)
			{
				super(fsa, leafOid, tableOid, 10, 20, RowFilter.ALL_ROWS);
				// Installs this chooser for the given leaf and table.
				install(fsa, leafOid, tableOid, this);
			}

		@Override
		protected RITable getTable(Domain domain, PolicyData policyData)
		{
			// Ignores the requested domain; security levels are always read from the root domain.
			return super.getTable(fsa.getDomainManager().getRootDomain(), policyData);
		}

		@Override
		protected boolean isValid(IdToNameMapper.IdNameTable idNameTable, String id)
		{
			// A level passes only if the base check accepts it and it is not a block level. For
			// example, a row with id "Block" and filtering mode "2" puts "block" into the set, so
			// isValid(table, "block") returns false.
			return super.isValid(idNameTable, id) &&
				!getBlockSecurityLevels(idNameTable).contains(id);
		}

		/**
		 * Builds the set again on every call from the current rows. It uses getId, so every id in
		 * the set is lower case.
		 */
		private Set<String> getBlockSecurityLevels(IdToNameMapper.IdNameTable idNameTable)
		{
			Set<String> blockSecurityLevelIds = new HashSet<String>(4);
			for (Row row : idNameTable.getRows())
			{
				if (isBlockSecLevel(row))
				{
					blockSecurityLevelIds.add(getId(row));
				}
			}
			return blockSecurityLevelIds;
		}

		@Override
		protected String getId(Row row)
		{
			// Lower-cases with a fixed locale so that ids compare the same on every default
			// locale.
			return super.getId(row).toLowerCase(Locale.ENGLISH);
		}

		@Override
		protected String getName(Row row)
		{
			String name = super.getName(row);
			if (isBlockSecLevel(row))
			{
				// Block levels get their name wrapped in the "blockSecLevelName" resource pattern,
				// with the original name as its argument.
				name = ResourceUtils.getResourceString(
						"blockSecLevelName", new Object[]{name});
			}
			return name;
		}

		private boolean isBlockSecLevel(Row row)
		{
			String filteringMode = row.fieldAt(SecurityLevelConstants.FilteringModeIndex).getValue();
			// A row is a block level when its filtering mode field equals "2"; any other value,
			// including null, is not a block level.
			return ObjectUtils.equal(filteringMode, BLOCK_FILTERING_MODE);
		}

	}

	private final class SecurityLevelIdToNameStatusMapper
			extends IdToNameStatusMapper
	{
		SecurityLevelIdToNameStatusMapper(FsaPrivateApi fsa,
				String leafOid, String tableOid)
		{
			super(fsa, leafOid, tableOid, 10, 20);
		}

		@Override
		protected RITable getTable(Domain domain, PolicyData policyData)
		{
			return super.getTable(fsa.getDomainManager().getRootDomain(), policyData);
		}
	}
}
