package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.util.Resources;
import com.telteno.vpn.VPN;

/**
 * Wizard for adding/editing Client rules.
 */
public final class DFWRulesWizard extends ConnectionWizard
{
    /**
     * Built with false as its second argument, unlike any other use of this page type in this
     * class.
     */
    private final HostConnectionEndpointsWizardPage endpointsDFWPage
        = new HostConnectionEndpointsWizardPage(Resources.get(ConnectionWizard.class,
                                                              "DFWTemplateTitle"), false);

    /**
     * Constructor for add/edit Client rule.
     *
     * @param owner
     */
    public DFWRulesWizard(AbstractExtension owner)
    {
        super(owner);

        // Only the help text is passed through; EndConnectionWizardPage.setHelp ignores the title
        // argument.
        endPage.setHelp(
            Resources.get(ConnectionWizard.class, "endPageHelpDFWedit"),
            Resources.get(ConnectionWizard.class, "dfwRuleEndPageControlTitle"));

        // Pages are shown in the order added. The services page appears only when dfwMIBExist is
        // true.
        addPage(ruleTypePage, "ruleType");
        addPage(endpointsDFWPage, "endpointsDFW");
        if (dfwMIBExist)
            addPage(servicesPage, "services");
        addPage(flagsPage, "flags");
        addPage(endPage, "end");
    }

    /**
     * Initializes the wizard.
     *
     * @param table the table in which the wizard should create and add the rule
     * @param row the row that the wizard should edit or null if the wizard is not
     *                          used for editing an existing rule
     * @param ruleType the type of the rule that the wizard should create or is currently editing
     * @param isTemplate true if the wizard is used for editing a template, false otherwise
     */
    public void init(MIBTable table, Row row, int ruleType, boolean isTemplate)
    {
        // Always passes false as the last superclass argument; callers choose only table, row,
        // rule type and template mode.
        super.init(table, row, ruleType, isTemplate, false);

        setStartWizardType(2);
    }

    /* (non-Javadoc)
     * @see ConnectionWizard#start()
     */
    public final void start()
    {
        // A rule can be built only while a single Host is the current domain.
        Domain currentDomain = owner.getDomainManager().getCurrentDomain();
        if (currentDomain instanceof Host)
        {
            //Set 'this' Host in list of existing Host's here.
            if (VPN.getIPorDNSList((Host)currentDomain) !=  null)
            {
                // The current host is offered as the first endpoint only if VPN reports an IP or
                // DNS list for it.
                endpointsDFWPage.setEndpoint1(currentDomain);
            }

            // first endpoint host
            SnmpVar field = row.fieldAt(2);

            if (field != null)
            {
                // Column 2 holds the first endpoint and column 6 the second; null fields leave the
                // page defaults.
                endpointsDFWPage.selectEndpoint1(field.toString());
            }

            // second endpoint host
            field = row.fieldAt(6);

            if (field != null)
            {
                endpointsDFWPage.setEndpoint2String(field.toString());
            }

            super.start();
        }
        else
        {
            // For any non-host domain the wizard shows an error and finishes without starting.
            String errorMsg = Resources.get(ConnectionWizard.class, "errorMessageNoHost");
            owner.getGUIManager().showErrorMessage(errorMsg);
            setFinished(false);
        }
    }

    /* (non-Javadoc)
     * @see ConnectionWizard#saveConnectionProperties()
     */
    public final void saveConnectionProperties()
    {
        // save Host's, Rule's types, services and flags
        SnmpVar field = new SnmpDisplayString(endpointsDFWPage.getEndpointsString()[0], null, null);
        // Column layout: 2 is endpoint 1, 1 is identity type, 6 is endpoint 2.
        // getEndpointsString() must return at least two entries.
        row.setFieldAt(field, 2);
        // The identity type reuses the policy restriction of column 1's default value, so it is
        // checked against the same choices.
        PolicyChoice pc = (PolicyChoice)((MIBLeaf)table.getEntry().getChildAt(
                                1)).getDefVal().getPolicyRestriction();
        field = new SnmpInt(endpointsDFWPage.getIdentityType(), pc, null);
        row.setFieldAt(field, 1);
        field = new SnmpDisplayString(endpointsDFWPage.getEndpointsString()[1], null, null);
        row.setFieldAt(field, 6);

        // Endpoint columns are written before the superclass saves the remaining pages.
        super.saveConnectionProperties();
    }

    /* (non-Javadoc)
     * @see ConnectionWizard#clear()
     */
    public final void clear()
    {
        endpointsDFWPage.clear();
        super.clear();
    }

    /* (non-Javadoc)
     * @see ConnectionWizard#getOverview()
     */
    public final String getOverview()
    {
        StringBuffer buf = new StringBuffer("");

        // The end page splits this text on newlines and tabs, so the newline puts the endpoint
        // summary on its own row.
        buf.append( endpointsDFWPage.toString() );
        buf.append( "\n" );

        buf.append(super.getOverview());

        return buf.toString();
    }
}
