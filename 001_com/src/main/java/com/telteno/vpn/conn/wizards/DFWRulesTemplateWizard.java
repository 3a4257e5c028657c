/*
 * Runs the connection wizard over a DFW rule template, with rule type, endpoint, optional
 * services, flags and end pages. start fills the endpoint page from the row, and
 * saveConnectionProperties writes it back into the same row before the shared save logic runs.
 * Endpoints are kept both as lists of domain ids in row properties and as display strings in
 * fields 2 and 6.
 */
package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.util.SimpleVector;

import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.util.Resources;

/**
 * Wizard for editing DFW Rule Template information
 *
 */
public final class DFWRulesTemplateWizard extends ConnectionWizard {

    private final HostConnectionTemplateEndpointsWizardPage endpointsDFWPage =
            new HostConnectionTemplateEndpointsWizardPage(
            Resources.get(ConnectionWizard.class, "DFWTemplateTitle"), false);

    public DFWRulesTemplateWizard(AbstractExtension owner) {
        super(owner);
        endPage.setHelp(Resources.get(ConnectionWizard.class, "endPageHelpTemplateDFWedit"), 
                Resources.get(ConnectionWizard.class, "dfwRuleEndPageControlTitle"));
        addPage(ruleTypePage, "ruleType");
        addPage(endpointsDFWPage, "endpointsDFW");
        // The services page is added only when the DFW MIB is present.
        if (dfwMIBExist) {
            addPage(servicesPage, "services");
        }
        addPage(flagsPage, "flags");
        addPage(endPage, "end");
    }

    public void init(MIBTable table, Row row, int num, boolean isTemplate) {
        super.init(table, row, num, isTemplate, false);
        setStartWizardType(2);
    }

    @Override
    public final void start() {
        // Domain ids stored as a long[] property are resolved through the domain manager, and ids
        // with no matching domain are dropped. Without the property, field 2 is shown as plain
        // text instead.
        Object endpointIDObj = row.getProperty("VPNplus@LocalIdentity");
        if (endpointIDObj != null) {
            long[] endpointID = (long[]) endpointIDObj;
            SimpleVector domains = new SimpleVector();
            for (int i = 0; i < endpointID.length; i++) {
                Domain domain =
                        owner.getDomainManager().findDomain(endpointID[i]);
                if (domain != null) {
                    domains.add(domain);
                }
            }
            endpointsDFWPage.setEndpoint1(domains);
        } else {
            SnmpVar value = row.fieldAt(2);
            if (value != null) {
                endpointsDFWPage.setEndpoint1String(value.toString());
            }
        }
        // The same lookup for the remote side, falling back to field 6.
        endpointIDObj = row.getProperty("VPNplus@RemoteIdentity");
        if (endpointIDObj != null) {
            long[] endpointID = (long[]) endpointIDObj;
            SimpleVector domains = new SimpleVector();
            for (int i = 0; i < endpointID.length; i++) {
                Domain domain =
                        owner.getDomainManager().findDomain(endpointID[i]);
                if (domain != null) {
                    domains.add(domain);
                }
            }
            endpointsDFWPage.setEndpoint2(domains);
        } else {
            SnmpVar value = row.fieldAt(6);
            if (value != null) {
                endpointsDFWPage.setEndpoint2(value.toString());
            }
        }
        super.start();
    }

    /**
     * Stores ids and strings for both endpoints, then sets the IpDns property, which
     * DomainTemplatesTableModel checks to label the row as a DFW rule.
     */
    final void saveConnectionProperties() {
        long[] endpointID;
        SnmpVar value;
        endpointID = endpointsDFWPage.getEndpoint1();
        row.setProperty("VPNplus@LocalIdentity", endpointID);
        value = new SnmpDisplayString(endpointsDFWPage.getEndpoint1String(),
                null, null);
        row.setFieldAt(value, 2);
        endpointID = endpointsDFWPage.getEndpoint2();
        row.setProperty("VPNplus@RemoteIdentity", endpointID);
        value = new SnmpDisplayString(endpointsDFWPage.getEndpoint2String(),
                null, null);
        row.setFieldAt(value, 6);
        row.setProperty("VPNplus@IpDns", Boolean.TRUE);
        super.saveConnectionProperties();
    }

    /**
     * Clears the endpoint page before the shared pages.
     */
    public final void clear() {
        endpointsDFWPage.clear();
        super.clear();
    }

    /**
     * The endpoint page summary, a line break, then the inherited overview.
     */
    public final String getOverview() {
        final StringBuffer overview = new StringBuffer("");
        overview.append(endpointsDFWPage.toString());
        overview.append("\n");
        overview.append(super.getOverview());
        return overview.toString();
    }
}
