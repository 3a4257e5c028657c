/*
 * Drives a five-page dialog that builds or edits one rule row: rule type, remote hosts, services,
 * advanced options, and finally a summary with a comment. start() resets every page, loads the
 * services policy table for the root domain, and fills the pages either from an edited row or with
 * defaults for a new rule. The caller reads the choices back with fillRow, which writes each
 * page's value into a fixed field index of the row. getOverview gathers the text of the first four
 * pages for the summary page. Alert and dial-up fields take part only when the product context
 * supports them.
 */
package com.telteno.fsavns.rule.wizard;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsavns.FirewallProductContext;

public final class RuleWizard extends WizardDialog
{
    /**
     * fsa.
     */
    private final FsaInternalApi fsa;
    /**
     * Context.
     */
    private final FirewallProductContext productContext;
    private RuleTypeWizardPage ruleTypePage = null;
    private RemoteHostsWizardPage remoteHostsPage = null;
    private ServicesWizardPage servicesPage = null;
    private AdvancedOptionsWizardPage advancedOptionsPage = null;
    private SummaryPage summaryPage = null;
    /**
     * Default values indexed like row fields. Entries 3, 7, 10 and 11 supply policy restrictions
     * in fillRow, and entries 7 and 10 supply starting values for a new rule, so the array must
     * reach index 11 when dial-up is supported.
     */
    private SnmpVar[] defaults = null;
    private String securityLevel = null;
    /**
     * Field 2 of the row: it is copied from the edited row, or set to SnmpInt("1") for a new rule,
     * and fillRow writes it back unchanged.
     */
    private SnmpVar enabledState = null;
    /**
     * Holds the result of the last next() call in finish(); false means a page refused to advance.
     */
    boolean isNextChecked = true;
    /**
     * Set by start() when no row is given; it decides isFinishEnabled.
     */
    boolean newRule = false;

    /**
     * Creates a new instance of RuleWizard
     */
    public RuleWizard(FsaInternalApi fsa,
                      FirewallProductContext productContext,
                      SnmpVar[] defaults)
    {
        super(fsa.getGUIManager().getMainWindow(), ResourceUtils.getResourceString("title"));
        this.fsa = fsa;
        this.productContext = productContext;
        this.defaults = defaults;

        ruleTypePage = new RuleTypeWizardPage();
        remoteHostsPage = new RemoteHostsWizardPage(fsa.getGUIManager());
        servicesPage = new ServicesWizardPage(fsa.getGUIManager());
        advancedOptionsPage = new AdvancedOptionsWizardPage(productContext);
        summaryPage = new SummaryPage();
        // These names are the keys that getWizardPage looks up, as getRemoteHosts does with
        // "remoteHostsPage".
        addPage(ruleTypePage, "ruleTypePage");
        addPage(remoteHostsPage, "remoteHostsPage");
        addPage(servicesPage, "servicesPage");
        addPage(advancedOptionsPage, "advancedOptionsPage");
        addPage(summaryPage, "summaryPage");
    }

    public void start(Row editedRow, String securityLevel)
    {
        // The pages are cleared first so that a reused wizard keeps nothing from the previous
        // rule.
        clear();
        this.securityLevel = securityLevel;
        final MIB mib = fsa.getMIBManager().getMib(productContext.getServicesTableOid());
        final Domain root = fsa.getDomainManager().getRootDomain();
        int rootMibVersion = fsa.getStatusManager().getDomainMibVersion(mib, root);
        // The services table node is fetched at the MIB version reported for the root domain, and
        // its policy table supplies the services page's choices.
        final MIBTable mibTable = (MIBTable) mib.getNode(productContext.getServicesTableOid(), rootMibVersion);
        final RITable table = (RITable) fsa.getPolicyManager().getPolicy(root, mibTable);
        servicesPage.setupServices(table);
        final MIBTree trapsRoot = mibTable.getMIB().getCompany().getProduct().getTrapRoot();
        if (productContext.isSendAlertSupported())
            advancedOptionsPage.setAlertTraps(trapsRoot);
        // A null row means a new rule, which gets services "all:both" and starting values from
        // defaults. Otherwise, fields 2 to 12 of the row are copied into the pages.
        newRule = (editedRow == null);
        if (!newRule)
        {//edit existing rule
            // If field 3 cannot be read as a number, the rule type stays at allow, which clear()
            // selected.
            try
            {
                ruleTypePage.setSelectedIndex(((SnmpInt) editedRow.fieldAt(3)).getIntValue());
            }
            catch (FNumberFormatException ex)
            {
                // keep the default rule type
            }
            remoteHostsPage.setRemoteAddress(editedRow.fieldAt(4).getValue());
            servicesPage.setServicesAsString(editedRow.fieldAt(5).getValue());
            advancedOptionsPage.setFlags(editedRow.fieldAt(12));
            if (productContext.isSendAlertSupported())
            {
                advancedOptionsPage.setAlertSeverity(editedRow.fieldAt(7));
                advancedOptionsPage.setAlertTrap(editedRow.fieldAt(8), trapsRoot);
                advancedOptionsPage.setAlertComment(editedRow.fieldAt(9));
                advancedOptionsPage.setAlertOnInbound(editedRow.fieldAt(10));
            }
            if (productContext.isDialUpOnlySupported())
            {
                advancedOptionsPage.setDialUpState(editedRow.fieldAt(11));
            }
            summaryPage.setComment(editedRow.fieldAt(6));
            enabledState = editedRow.fieldAt(2);
        }
        else
        {
            //add new rule
            //build default services string
            servicesPage.setServicesAsString("all:both");
            // Only severity and alert-on-inbound get starting values, taken from defaults at the
            // same indexes, 7 and 10, that they occupy in a row.
            if (productContext.isSendAlertSupported())
            {
                advancedOptionsPage.setAlertSeverity(defaults[7]);
                advancedOptionsPage.setAlertOnInbound(defaults[10]);
            }
            enabledState = new SnmpInt("1");
        }
        super.start();
    }

    public boolean isFinishEnabled()
    {
        // An existing rule can be finished from any page; a new rule can only be finished from the
        // last page.
        return !newRule || isLastPage();
    }

    /**
     * Calls next() until the last page is reached or a call returns false, so each page's checks,
     * such as the empty-hosts error, still run. For example, starting on the first page with hosts
     * left empty, the loop stops at the remote hosts page and super.finish() is not called.
     */
    public void finish()
    {
        isNextChecked = true;
        while (isNextChecked && !isLastPage())
            isNextChecked = next();
        if (isLastPage())
            super.finish();
    }

    /**
     * Writes these field indexes: 0 security level, 2 enabled state, 3 rule type, 4 remote hosts,
     * 5 services, 6 comment, 7 to 10 alert settings, 11 dial-up state, 12 flags. Typed integer
     * fields take their policy restriction from the matching defaults entry.
     */
    public void fillRow(Row fillingRow)
    {
        fillingRow.setFieldAt(new SnmpDisplayString(securityLevel), 0);
        fillingRow.setFieldAt(new SnmpInt(ruleTypePage.getSelectedIndex(),
                defaults[3].getPolicyRestriction()), 3);

        fillingRow.setFieldAt(enabledState, 2);
        fillingRow.setFieldAt(new SnmpDisplayString(remoteHostsPage.getRemoteAddress()), 4);
        fillingRow.setFieldAt(new SnmpDisplayString(servicesPage.getServicesAsString()), 5);
        fillingRow.setFieldAt(new SnmpString(summaryPage.getComment()), 6);
        if (productContext.isSendAlertSupported())
        {
            fillingRow.setFieldAt(new SnmpInt(advancedOptionsPage.getAlertSeverity(),
                    defaults[7].getPolicyRestriction()), 7);

            final int alertTrapNumber = (int) advancedOptionsPage.getAlertTrap();
            // A trap value of -1 leaves field 8 null instead of holding a number.
            fillingRow.setFieldAt(alertTrapNumber != -1 ? new SnmpInt(alertTrapNumber) : null, 8);

            fillingRow.setFieldAt(new SnmpString(advancedOptionsPage.getAlertComment()), 9);
            fillingRow.setFieldAt(new SnmpInt(advancedOptionsPage.getAlertOnInbound(),
                    defaults[10].getPolicyRestriction()), 10);
        }
        if (productContext.isDialUpOnlySupported())
        {
            fillingRow.setFieldAt(new SnmpInt(advancedOptionsPage.getDialUpState(),
                    defaults[11].getPolicyRestriction()), 11);
        }
        fillingRow.setFieldAt(new SnmpDisplayString(advancedOptionsPage.getFlags()), 12);
    }

    public String getOverview()
    {
        final StringBuilder overview = new StringBuilder();
        // The rule type and remote hosts texts already end in a newline, so this extra newline
        // leaves a blank row between pages in the summary grid.
        overview.append(ruleTypePage.toString());
        overview.append('\n');
        overview.append(remoteHostsPage.toString());
        overview.append('\n');
        overview.append(servicesPage.toString());
        overview.append('\n');
        overview.append(advancedOptionsPage.toString());
        return overview.toString();
    }

    public String getRemoteHosts()
    {
        // Reads the page through its registered name; it is the same object as remoteHostsPage.
        return ((RemoteHostsWizardPage) getWizardPage("remoteHostsPage")).getRemoteAddress();
    }

    public void cancel()
    {
        clear();
        super.cancel();
    }

    public void clear()
    {
        ruleTypePage.clear();
        remoteHostsPage.clear();
        servicesPage.clear();
        advancedOptionsPage.clear();
        summaryPage.clear();
    }


}
