/*
 * Drives three pages (rule type, user message and target domain) over an array of rule rows. start
 * resets the pages, loads the current values and shows the dialog. finish writes the chosen values
 * into every row and stores the rows in the target domain's application-control table. When the
 * root domain was chosen, it then removes the rules with the same digests from the selected
 * domain. defaults supplies the choice restrictions for the rule-type fields.
 */
package com.telteno.fsavns.app.wizard;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsavns.app.Application;
import com.telteno.fsavns.app.editor.AppConstants;

import java.util.List;

/**
 * Wizard for creating rules for reported applications or editing one rule: what the application
 * may do as a client and as a server, the message shown to the user, and the domain that gets the
 * rule (the selected one or the root domain).
 */
public final class RuleWizard extends WizardDialog {
	private final FsaInternalApi fsa;
	/**
	 * Indexed by AppConstants field ids. The client and server rule entries supply both the combo
	 * choices and the restrictions of the values written back in finish.
	 */
	private final SnmpVar[] defaults;
	private final RuleTypePage ruleTypePage;
	private final UserMessagePage userMessagePage;
	private final TargetDomainPage targetDomainPage;
	/**
	 * True when one existing rule is edited: it can then be finished from any page.
	 */
	private final boolean single;
	/**
	 * Set by start and walked by finish and storeRows, so start must run before finish.
	 */
	private Row[] rows = null;

	public RuleWizard(FsaInternalApi fsa, SnmpVar[] defaults, boolean single) {
		super(fsa.getGUIManager().getMainWindow(), ResourceUtils.getResourceString(single ? "editTitle" : "createTitle"));
		this.fsa = fsa;
		this.defaults = defaults;
		this.single = single;
		ruleTypePage = new RuleTypePage();
		userMessagePage = new UserMessagePage();
		targetDomainPage = new TargetDomainPage();
		addPage(ruleTypePage, "ruleTypePage");
		addPage(userMessagePage, "userMessagePage");
		addPage(targetDomainPage, "targetDomainPage");
	}

	/**
	 * Writes the application's own fields into a new rule row.
	 */
	public void fillRow(Row row, Application application) {
		row.setFieldAt(new SnmpDisplayString(application.getExeName()), AppConstants.EXE_NAME);
		row.setFieldAt(new SnmpDisplayString(application.getDigest()), AppConstants.DIGEST_ID);
		row.setFieldAt(new SnmpDisplayString(application.getDescription()), AppConstants.DESCRIPTION_ID);
		row.setFieldAt(new SnmpDisplayString(application.getPublisher()), AppConstants.PUBLISHER_ID);
		row.setFieldAt(new SnmpDisplayString(application.getVersion()), AppConstants.VERSION_ID);
	}

	/**
	 * Shows the wizard for the given rows (one row an application). When it finishes, the rows
	 * carry the chosen values and are stored in the chosen domain's table.
	 */
	public void start(Row[] rows, List<Application> applications, int clientRuleType, int serverRuleType,
			String message, int messageMode) {
		// Clearing first matters because RuleTypePage.fill only appends; reopening the wizard
		// would otherwise duplicate the choices.
		clear();
		this.rows = rows;
		ruleTypePage.setValues(defaults[AppConstants.CLIENT_RULE_ID], clientRuleType,
				defaults[AppConstants.SERVER_RULE_ID], serverRuleType);
		userMessagePage.setMessageMode(message, messageMode);
		Domain current = fsa.getGUIManager().getSelectedDomain();
		// This is a reference comparison: the root option is preselected only when the selected
		// domain is the root domain object itself.
		targetDomainPage.setRootSelected(current == fsa.getDomainManager().getRootDomain());
		super.start();
	}

	public boolean isFinishEnabled() {
		return single || isLastPage();
	}

	/**
	 * @return true when the rules went to the selected domain, false when to the root domain
	 */
	public boolean addToThisDomain() {
		return targetDomainPage.isThisDomain();
	}

	public void finish() {
		final int messageType = userMessagePage.getMessageType();
		for (Row row : rows) {
			row.setFieldAt(new SnmpInt(ruleTypePage.getClientRuleType(),
					defaults[AppConstants.CLIENT_RULE_ID].getPolicyRestriction()), AppConstants.CLIENT_RULE_ID);
			row.setFieldAt(new SnmpInt(ruleTypePage.getServerRuleType(),
					defaults[AppConstants.SERVER_RULE_ID].getPolicyRestriction()), AppConstants.SERVER_RULE_ID);
			// The show-message flag is off only for the no-message choice. The message text is
			// kept only for a customized message and is empty otherwise.
			row.setFieldAt(new SnmpInt(messageType == UserMessagePage.NO_MESSAGE
					? AppConstants.DO_NOT_SHOW_MESSAGE_VALUE : AppConstants.SHOW_MESSAGE_VALUE), AppConstants.SHOW_MESSAGE_ID);
			row.setFieldAt(new SnmpString(messageType == UserMessagePage.CUSTOMIZED_MESSAGE
					? userMessagePage.getMessage() : ""), AppConstants.MESSAGE_ID);
		}
		final Domain current = fsa.getGUIManager().getSelectedDomain();
		final Domain root = fsa.getDomainManager().getRootDomain();
		final Domain target = addToThisDomain() ? current : root;
		storeRows(target, false);
		// When the selected domain is itself the root, target equals current and nothing is
		// removed.
		if (target != current) {
			// a rule moved to the root domain leaves the selected domain
			storeRows(current, true);
		}
		super.finish();
	}

	/**
	 * Puts the rows into the domain's table, replacing the rules for the same digests, or only
	 * removes those rules.
	 */
	private void storeRows(Domain domain, boolean removeOnly) {
		final MIB mib = fsa.getMIBManager().getMib(AppConstants.APPLICATION_CONTROL_OID);
		// The table node is resolved for the MIB version this domain reports.
		final int mibVersion = fsa.getStatusManager().getDomainMibVersion(mib, domain);
		final MIBTable mibTable = (MIBTable) mib.getNode(AppConstants.APPLICATION_CONTROL_OID, mibVersion);
		final RITable table = (RITable) fsa.getPolicyManager().getPolicy(domain, mibTable);
		for (Row row : rows) {
			final String digest = row.fieldAt(AppConstants.DIGEST_ID).getValue();
			int index = -1;
			// Finds the first local row with the same digest. Inherited rows are skipped, so a
			// rule inherited from a parent domain is never replaced or removed here, and a new
			// local row is added instead.
			for (int i = 0; i < table.size() && index == -1; i++) {
				// equals is called on the digest taken from the wizard's row, so that digest must
				// not be null.
				if (!table.isRowInheritedAt(i) && digest.equals(table.rowAt(i).fieldAt(AppConstants.DIGEST_ID).getValue()))
					index = i;
			}
			// The search runs afresh for each row, so an index shifted by an earlier removal does
			// no harm.
			if (removeOnly) {
				if (index != -1)
					table.removeRowAt(index);
				continue;
			}
			// The fields are copied into an array because createRow builds the table's row from an
			// array of fields.
			final SnmpVar[] fields = new SnmpVar[row.size()];
			for (int i = 0; i < fields.length; i++)
				fields[i] = row.fieldAt(i);
			if (index != -1)
				table.setRowAt(table.createRow(fields), index);
			else
				table.addRow(table.createRow(fields));
		}
		// The edited table is handed back for this domain only after all rows are processed.
		fsa.getPolicyManager().setPolicy(domain, mibTable, table);
	}

	public void clear() {
		// userMessagePage is not cleared here; setMessageMode in start sets its content instead.
		ruleTypePage.clear();
		targetDomainPage.clear();
	}
}
