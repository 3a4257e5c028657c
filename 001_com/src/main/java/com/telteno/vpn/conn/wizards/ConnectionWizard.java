/*
 * Edits one VPN connection row of a MIB table through a chain of wizard pages and writes the
 * answers back into the same row. The caller hands over the table and row with init, picks a flow
 * with setStartWizardType, and optionally a topology with setWizardType. start then copies row
 * fields into the pages: connection type, ISAKMP and IPSec settings, comment, services and flags.
 * finish walks forward to the last page and then saves with saveConnectionProperties. The field
 * row, the MIB table and the dfwMIBExist flag are shared by all of these steps. dfwMIBExist
 * decides whether the services page, rule sets and alert traps take part at all.
 */
package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTree;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.awt.WizardDialog;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.net.DNSName;
import com.telteno.shaded.common.net.EmailAddress;
import com.telteno.shaded.common.net.IP;
import com.telteno.shaded.common.net.X500DN;
import com.telteno.shaded.common.util.Resources;
import com.telteno.vpn.VPN;
import com.telteno.vpn.conn.ConnectionsTableConstants;
import com.telteno.vpn.conn.Templates;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Base wizard that ties the individual pages to a single Row. The int constants below are the
 * connection topology values that setWizardType switches on.
 */
abstract class ConnectionWizard extends WizardDialog
        implements ConnectionsTableConstants, Debug {
    //constants for connect type mode
    static final int gatewayToGateway = 0;
    /**
     * The constructors and getters treat currentConnectionType as one of these three values, and
     * its starting value of 1 is hostToHost.
     */
    static final int hostToHost       = 1;
    /**
     * Only this value makes setWizardType tell the flags page that the connection is
     * host-to-gateway.
     */
    static final int hostToGateway    = 2;

    // Connection wizard pages
    ConnectionTypeWizardPage connectTypePage = null;
    /**
     * The rule type page takes the place of the connection type page when currentWizardType is not
     * 1, both when loading field 9 in start and when reading it back in saveConnectionProperties.
     */
    final RuleTypeConnectionWizardPage ruleTypePage =
        new RuleTypeConnectionWizardPage("");
    /**
     * Receives the ISAKMP mode, proposal, PFS, group, key and lifetimes from row fields 14 to 20
     * in start, and hands them back to saveConnectionProperties.
     */
    final ISAKMPSettingsWizardPage isakmpSettingsWizardPage =
        new ISAKMPSettingsWizardPage("",
                                     Resources.get("ISAKMPSettingsWizardPageHelp"));
    /**
     * Receives the IPSec proposal list, the SA-alive choice and the lifetime settings. Its
     * proposal list is rebuilt each time setWizardType runs.
     */
    final IPSecWizardPage            ipSecPage       = new IPSecWizardPage("");
    /**
     * Used only when the DFW MIB exists: its help, init, subtitle, clear and services string are
     * all guarded by dfwMIBExist.
     */
    final ServicesWizardPage         servicesPage    = new ServicesWizardPage("");
    /**
     * Holds the local and remote flags, the rule set table and the alert traps. Its help text
     * changes with the start wizard type.
     */
    final FlagsWizardPage            flagsPage       = new FlagsWizardPage("");
    /**
     * Carries the free-text comment stored in field 27 and the closing help text chosen by the
     * wizard type.
     */
    final EndConnectionWizardPage    endPage         =
        new EndConnectionWizardPage("");
    //----------------------------------------------------------------------
    // Variables
    //----------------------------------------------------------------------

    //domain dialog Width/Height
    protected Dimension domainDialogSize;

    /**
     * The connection row being edited. start reads it and saveConnectionProperties writes into it
     * in place. It is null until init runs, so init must come before start, setWizardType or any
     * save.
     */
    protected Row row            = null;

    //
    // The MIBTable where row is a part of.
    //
    protected MIBTable table = null;
    /**
     * Supplies the main frame, session properties, policy and domain managers, and the VPN and DFW
     * MIB lookups.
     */
    protected AbstractExtension owner      = null;
    /**
     * Every getEntry and getChildAt lookup in this class uses this version, so field leaves,
     * defaults and restrictions always come from the newest MIB version.
     */
    protected int latestMIBVersion   = 0;
    /**
     * Stays null when the DFW MIB is absent or the node lookup fails. The flags page only gets a
     * rule set table, or has rule sets enabled for types 2 and 3, when this is non-null.
     */
    protected MIBTable dfwRuleSetTable    = null;
    protected MIBTree dfwTrapRoot = null;
    /**
     * Connection number passed as text into the connection type page help for existing
     * connections.
     */
    protected int num = 0;
    /**
     * When true, the flags go through Templates instead of field 26, and template-specific titles
     * and help are chosen.
     */
    protected boolean template = false;
    //
    // True when a new connection is being created
    //
    protected boolean newConnection    = false;
    //determine if DFW MIB exist
    protected boolean dfwMIBExist = false;
    /**
     * Tracing handle. It is not assigned in this class.
     */
    JTrace T;

    //----------------------------------------------------------------------
    //--------------Wizard to get VPN connection parameters-----------------
    //--------------from MIBTable Row and from the user---------------------
    //----------------------------------------------------------------------
     ConnectionWizard(AbstractExtension owner)
    {
        // The wizard is parented to the owner's main frame, so owner must be non-null here.
        super(owner.getGUIManager().getMainFrame(), null);
        this.owner = owner;
        //check if DFW MIB exist
        dfwMIBExist = VPN.getDfwMIB(owner) != null;

        // Created here instead of at its declaration because it needs dfwMIBExist, which is only
        // known after the DFW MIB lookup above.
        connectTypePage = new ConnectionTypeWizardPage("",dfwMIBExist);
        flagsPage.setHelp(Resources.get(FlagsWizardPage.class,"HelpForVPN"));
        ruleTypePage.setHelp(Resources.get(RuleTypeConnectionWizardPage.class,"Help"));

        // Services help is only set when the DFW MIB exists, which matches every other use of
        // servicesPage.
        if (this.dfwMIBExist) {
            servicesPage.setHelp(Resources.get(ServicesWizardPage.class, "Help"));
        }


        // Restores the size saved by dispose from the session properties. It falls back to 400 by
        // 400 when nothing is stored.
        int width = owner.getSessionManager().getIntProperty("vpnplus.domainDialog.width", 400);
        int height = owner.getSessionManager().getIntProperty("vpnplus.domainDialog.height", 400);
        domainDialogSize = new Dimension(width, height);
    }



    //
    // Init table, row and owner.
    //
    public void init(MIBTable table,Row row,int num,boolean template,boolean newConnection)
    {
        // Stores the editing context. start, setWizardType and saveConnectionProperties all depend
        // on these values, so init has to run before any of them.
        this.num          = num;
        this.row          = row;
        this.table        = table;
        this.template     = template;
        this.newConnection= newConnection;

        // In case there is several MIB versions, find the latest
        latestMIBVersion = table.getMIB().getLatestVersion();

        //if DFW MIB exist then initialise needed things
        if (this.dfwMIBExist) {
            // Looks up the DFW MIB again rather than keeping the constructor's result. It is only
            // reached when the constructor found the MIB to be present.
            MIB dfwMib        = VPN.getDfwMIB(owner);
            // The cast assumes that node is a MIBTable. If the node is missing, dfwRuleSetTable
            // stays null and rule sets stay disabled.
            dfwRuleSetTable   = (MIBTable) dfwMib.getNode("1.3.6.1.4.1.2213.35.1.21");
            // Alert traps come from the trap root of the DFW MIB's own latest version, not from
            // latestMIBVersion, which belongs to the connection table.
            flagsPage.setAletTraps(dfwMib.getCompany().getProduct().getTrapRoot(dfwMib.getLatestVersion()));
            // The services page is given the owner only when DFW is present, so it is never
            // initialised otherwise.
            servicesPage.init(owner);
        }
    }


    //----------------------------------------------------------------------
    //--------------Initiate Advanced Data fields according to MIB table----
    //----------------------------------------------------------------------

    public void start() {
        //conneciton type
        SnmpVar value = null;
        // currentWizardType is still its starting value of 1 unless setStartWizardType was called
        // first. The connection type is skipped only when editing an existing type 3 entry.
        if (this.currentWizardType != 3 || this.newConnection) {
           // Field 9 is read as an SnmpInt. Type 1 loads it into the connection type page, and any
           // other type loads it into the rule type page, the same split that
           // saveConnectionProperties uses.
           value = row.fieldAt(9); //connection type
           if (value != null) {
               if (this.currentWizardType == 1) {
                   connectTypePage.setConnectionType(((SnmpInt) value).getIntValue());
               } else {
                   ruleTypePage.setConnectionType(((SnmpInt) value).getIntValue());
               }
           }
        }

        //if not DFW connection
        if (this.currentWizardType == 1 || this.newConnection) {
            //
            // ISAKMP SETTINGS
            //
            // ISAKMP MODE
            value = row.fieldAt(15);
            // Each choice list comes from the PolicyChoice restriction of the column leaf in the
            // latest MIB version. The array is sized from size(), so the enumeration must yield
            // exactly that many entries.
            MIBLeaf leaf = (MIBLeaf) table.getEntry(latestMIBVersion).getChildAt(15, latestMIBVersion);
            PolicyChoice choiceRestr = (PolicyChoice) leaf.getRestriction();
            SnmpVar[] choices = new SnmpVar[choiceRestr.size()];
            int i = 0;
            Enumeration choiceEnum = choiceRestr.choices();
            while (choiceEnum.hasMoreElements()) {
                choices[i] = (SnmpVar)choiceEnum.nextElement();
                i++;
            }
            // The choices are added before the selection is set, so setMode can pick an entry that
            // is already in the list.
            isakmpSettingsWizardPage.addMode(choices);
            if (value != null) {
                isakmpSettingsWizardPage.setMode((SnmpVar)value);
            }
            // ISAKMP PROPOSAL
            //  Define Custom proposal value
            value = row.fieldAt(14);
            leaf = (MIBLeaf) table.getEntry(latestMIBVersion).getChildAt(14, latestMIBVersion);

            // Builds a placeholder entry whose value is the leaf's default value and whose visible
            // text is the localized custom-proposal label. It stands for "use the default" in the
            // proposal list.
            SnmpVar addValue = new SnmpString(leaf.getDefVal().toString(), null,
                                              Resources.get(ConnectionWizard.class,
                                                            "ipSecPageProposalAddValue"));
            //  Define Custom proposal choices
            MIB vpnMIB = VPN.getVpnMIB(owner);
            if (vpnMIB != null) {
                // When the VPN MIB or this node is missing, no proposal list is added, but the
                // selection below is still applied.
                MIBNode defProposalNode = vpnMIB.getNode(ikeDefaultPhaseIProposalOID);
                choiceRestr = null;
                if (defProposalNode != null) {
                    choiceRestr = (PolicyChoice) ((MIBLeaf)defProposalNode).getDefVal().getPolicyRestriction();
                    // One extra slot is added so the placeholder can sit at index 0. For example,
                    // three default proposals give an array of four, with the placeholder first.
                    choices = new SnmpVar[choiceRestr.size() + 1];
                    i = 0;
                    choices[i++] = addValue;
                    choiceEnum = choiceRestr.choices();
                    while (choiceEnum.hasMoreElements()) {
                        choices[i] = (SnmpVar)choiceEnum.nextElement();
                        i++;
                    }
                    isakmpSettingsWizardPage.addProposal(choices);
                }
            }


            if (value != null) {
                // A row value equal to the default is shown as the placeholder entry. Any other
                // value is selected as it stands.
                if (value.getValue().equals(leaf.getDefVal().toString())) {
                    isakmpSettingsWizardPage.setProposal(addValue);
                }else {
                    isakmpSettingsWizardPage.setProposal((SnmpVar)value);
                }
            }

            // ISAKMP PFS
            value = row.fieldAt(17);
            leaf = (MIBLeaf) table.getEntry(latestMIBVersion).getChildAt(17, latestMIBVersion);
            choiceRestr = (PolicyChoice) leaf.getRestriction();
            choices = new SnmpVar[choiceRestr.size()];
            i = 0;
            choiceEnum = choiceRestr.choices();
            while (choiceEnum.hasMoreElements()) {
                choices[i] = (SnmpVar)choiceEnum.nextElement();
                i++;
            }
            // Same pattern as the mode: fill the list from the leaf restriction, then select the
            // row's value if there is one.
            isakmpSettingsWizardPage.addPFS(choices);
            if (value != null) {
                isakmpSettingsWizardPage.setPFS((SnmpVar)value);
            }

            // ISAKMP GROUP
            value = row.fieldAt(18);
            leaf = (MIBLeaf) table.getEntry(latestMIBVersion).getChildAt(18, latestMIBVersion);
            choiceRestr = (PolicyChoice) leaf.getRestriction();
            choices = new SnmpVar[choiceRestr.size()];
            i = 0;
            choiceEnum = choiceRestr.choices();
            while (choiceEnum.hasMoreElements()) {
                choices[i] = (SnmpVar)choiceEnum.nextElement();
                i++;
            }
            isakmpSettingsWizardPage.addIKEgroup(choices);
            if (value != null) {
                isakmpSettingsWizardPage.setIKEgroup((SnmpVar)value);
            }

            // ISAKMP Pre-Shared key
            value = row.fieldAt(16);
            if (value != null) {
                isakmpSettingsWizardPage.setPreSharedKey((SnmpVar)value);
            }

            // ISAKMP LIFETIME Kbytes
            isakmpSettingsWizardPage.setLifetimeKByte(Resources.get(
                    ConnectionWizard.class,
                    "ipSecPageProposalAddValue"));
            value = row.fieldAt(20);
            if (value != null) {
                isakmpSettingsWizardPage.setLifetimeKByte((SnmpVar)value);
            }
            // The allowed range is taken from the leaf default's restriction. If the leaf has no
            // default, no restriction is set.
            SnmpVar defVal = ((MIBLeaf)table.getEntry(latestMIBVersion).getChildAt(20, latestMIBVersion)).getDefVal();
            if (defVal != null) {
                isakmpSettingsWizardPage.setLifetimeKByteRestriction(defVal.getPolicyRestriction());
            }

            // ISAKMP LIFETIME Seconds
            value = row.fieldAt(19);
            // Seconds uses an if/else where the KByte lifetime uses set-then-override, but the
            // result is the same: the row value, or the placeholder when it is null.
            if (value != null) {
                isakmpSettingsWizardPage.setLifetimeSec((SnmpVar)value);
            } else {
                isakmpSettingsWizardPage.setLifetimeSec(Resources.get(
                        ConnectionWizard.class,
                        "ipSecPageProposalAddValue"));
            }
            defVal = ((MIBLeaf)table.getEntry(latestMIBVersion).getChildAt(19,
                   latestMIBVersion)).getDefVal();
            if (defVal != null) {
                isakmpSettingsWizardPage.setLifetimeSecRestriction(defVal.getPolicyRestriction());
            }
            //
            // IPSEC SETTINGS
            //
            // IPSEC SAALIVE
            value = row.fieldAt(23);
            // IPSec settings follow the same list-then-select pattern as ISAKMP, reading fields 23
            // to 25. The IPSec proposal is not loaded here; setWizardType loads it.
            leaf = (MIBLeaf) table.getEntry(latestMIBVersion).getChildAt(23, latestMIBVersion);
            choiceRestr = (PolicyChoice) leaf.getRestriction();
            choices = new SnmpVar[choiceRestr.size()];
            i = 0;
            choiceEnum = choiceRestr.choices();
            while (choiceEnum.hasMoreElements()) {
                choices[i] = (SnmpVar)choiceEnum.nextElement();
                i++;
            }
            ipSecPage.addSAAlive(choices);
            if (value != null) {
                ipSecPage.setSAAlive((SnmpVar)value);
            }

            // IPSEC LIFETIME Kbytes
            ipSecPage.setLifetimeKByte(Resources.get(
                    ConnectionWizard.class,
                    "ipSecPageProposalAddValue"));
            value = row.fieldAt(25);
            if (value != null) {
                ipSecPage.setLifetimeKByte((SnmpVar)value);
            }
            defVal = ((MIBLeaf)table.getEntry(latestMIBVersion).getChildAt(25,
                   latestMIBVersion)).getDefVal();
            if (defVal != null) {
                ipSecPage.setLifetimeKByteRestriction(defVal.getPolicyRestriction());
            }

            // IPSEC LIFETIME Seconds
            value = row.fieldAt(24);
            if (value != null) {
                ipSecPage.setLifetimeSec((SnmpVar)value);
            } else {
                ipSecPage.setLifetimeSec(Resources.get(
                        ConnectionWizard.class,
                        "ipSecPageProposalAddValue"));
            }
            defVal = ((MIBLeaf)table.getEntry(latestMIBVersion).getChildAt(24,
                   latestMIBVersion)).getDefVal();
            if (defVal != null) {
                ipSecPage.setLifetimeSecRestriction(defVal.getPolicyRestriction());
            }
        }
        // D F W
        //if there is DFW MIB and If DFW connection or editing DFW rules
        if (this.dfwMIBExist && (this.currentWizardType != 1 || this.newConnection)) {
            // Rule sets are turned on for the DFW and UDC flows. A new connection in the type 1
            // flow still gets the rule set table, but with rule sets disabled.
            this.flagsPage.setRuleSetEnabled((this.currentWizardType != 1) ? true : false);
            if (dfwRuleSetTable != null) {
                // The table given to the page is the policy of the root domain for the DFW rule
                // set table, cast to RITable.
                this.flagsPage.setRuleSetsTable(
                        (RITable)owner.getPolicyManager().getPolicy(
                        owner.getDomainManager().getRootDomain(),dfwRuleSetTable));
            }
        } else {
            // Without the DFW MIB, or when editing an existing type 1 connection, rule sets are
            // always disabled.
            this.flagsPage.setRuleSetEnabled(false);
        }
        //ENDPOINTS COMMENT
        value = row.fieldAt(27);
        if (value != null) {
            // The comment is copied as text through toString.
            endPage.setComment(value.toString());
        }

        //connection inside DFW/UDC(user definable connection) and only when not for editing UDC or new UDC
        if (this.currentWizardType != 3 && this.dfwMIBExist) {
            //ServicesWizardPage
            value = row.fieldAt(28);
            if (value != null) {
                // Services are stored as a single string in field 28, which matches what
                // saveConnectionProperties writes back.
                servicesPage.setServicesAsString(value.toString());
            }
        }
        //If template type connection
        if (this.template && this.currentWizardType != 3) {
            // Template rows keep local and remote flags through Templates. A plain row keeps only
            // local flags, in field 26.
            value = Templates.getLocalFlags(row);
            if (value != null) {
                flagsPage.setLocalFlags(value.toString());
            }

            value = Templates.getRemoteFlags(row);
            if (value != null) {
                flagsPage.setRemoteFlags(value.toString());
            }
        } else {  //not template
            //Flags page
            value = row.fieldAt(26);
            if (value != null) {
                flagsPage.setLocalFlags(value.toString());
            }
        }
        //Call super.start()
        super.start();
    }
    //----------------------------------------------------------------------
    //--------------END------OF-----Initiate Advanced Data fields according to MIB table----
    //----------------------------------------------------------------------

    private int currentConnectionType = 1;

    /**
     * Switches the topology: it sets help texts, the page links after connectType and before
     * isakmpSettingsWizardPage, and the subtitle. It then rebuilds the IPSec proposal list for
     * that topology while keeping the current selection when possible. An unknown value skips the
     * switch, but the proposal list is still rebuilt from the gateway list.
     */
    public final void setWizardType(int connectionType) {
        currentConnectionType = connectionType;

        // An empty string is passed into the connection type help when the wizard is not in
        // template mode.
        String templateStr = "";
        if (this.template) {
            templateStr = Resources.get(ConnectionWizard.class,"template");
        }
        flagsPage.setConnectionsType((connectionType == ConnectionWizard.hostToGateway) ? true : false);
        // Gateway and host-to-gateway connections use the gateway phase II proposal list, and only
        // hostToHost switches to the hosts list.
        long[] ikeDefaultPhaseIIProposalListOID = ikeDefaultPhaseIIProposalListForGatewayOID;
        switch(connectionType) {
            case ConnectionWizard.gatewayToGateway:
                 ipSecPage.setHelp(Resources.get(ConnectionWizard.class,"ipSecPageHelpGG"));
                if (newConnection) {
                    connectTypePage.setHelp(Resources.get(ConnectionWizard.class,"connectTypePageHelpNew"));
                } else {
                    connectTypePage.setHelp(Resources.get(ConnectionWizard.class,
                                             "connectTypePageHelpGG", templateStr, ""+this.num));
                }
               endPage.setHelp(Resources.get(ConnectionWizard.class,(this.template) ?
                                                "endPageHelpTemplateGG" : "endPageHelpGG"),
                               Resources.get(ConnectionWizard.class,"gatewayConnectionEndPageControlTitle"));
               // Gateway-to-gateway goes from connectType to connectEndpoint1 and back from the
               // ISAKMP page to connectEndpoint2. The endpoint pages in between are not wired
               // here.
               setNextPageName("connectType", "connectEndpoint1");
               setPrevPageName("isakmpSettingsWizardPage", "connectEndpoint2");
               setSubTitleType(Resources.get(ConnectionWizard.class,(this.template) ?
                                   "gatewaytoGatewayTemplateTitle" : "gatewaytoGatewayTitle"));
               break;
            case ConnectionWizard.hostToHost:
                 ikeDefaultPhaseIIProposalListOID = ikeDefaultPhaseIIProposalListForHostsOID;
                 ipSecPage.setHelp(Resources.get(ConnectionWizard.class,"ipSecPageHelpHH"));

                if (newConnection) {
                    connectTypePage.setHelp(Resources.get(ConnectionWizard.class,"connectTypePageHelpNew"));
                } else {
                    connectTypePage.setHelp(Resources.get(ConnectionWizard.class,
                                             "connectTypePageHelpHH", templateStr, ""+this.num));
                }
                endPage.setHelp(Resources.get(ConnectionWizard.class,(this.template) ?
                                                "endPageHelpTemplateHH" : "endPageHelpHH"),
                                Resources.get(ConnectionWizard.class,"hostConnectionEndPageControlTitle"));
                // Host-to-host uses a single connectEndpoints page on both sides.
                setNextPageName("connectType", "connectEndpoints");
                setPrevPageName("isakmpSettingsWizardPage", "connectEndpoints");
                setSubTitleType(Resources.get(ConnectionWizard.class,(this.template) ?
                                   "hosttoHostTemplateTitle" : "hosttoHostTitle"));
                break;
            case ConnectionWizard.hostToGateway:
                 ipSecPage.setHelp(Resources.get(ConnectionWizard.class,"ipSecPageHelpHG"));
                if (newConnection) {
                    connectTypePage.setHelp(Resources.get(ConnectionWizard.class,"connectTypePageHelpNew"));
                } else {
                    connectTypePage.setHelp(Resources.get(ConnectionWizard.class,
                                             "connectTypePageHelpHG", templateStr, ""+this.num));
                }

                endPage.setHelp(Resources.get(ConnectionWizard.class, (this.template) ?
                                                "endPageHelpTemplateHG" : "endPageHelpHG"),
                                Resources.get(ConnectionWizard.class,"hostConnectionEndPageControlTitle"));
                // Host-to-gateway goes through connectLocalHG forward and connectRemoteHG
                // backward.
                setNextPageName("connectType", "connectLocalHG");
                setPrevPageName("isakmpSettingsWizardPage", "connectRemoteHG");
                setSubTitleType(Resources.get(ConnectionWizard.class,(this.template) ?
                                 "hosttoGatewayTemplateTitle" : "hosttoGatewayTitle"));
                break;
        }
        SnmpVar rowValue = null;
         //  Define Custom proposal value
        rowValue = row.fieldAt(21);
        // The page's current selection is captured before addProposal replaces the list, so a
        // choice made earlier can survive a topology change.
        SnmpVar wizardValue = ipSecPage.getProposal();

        MIBLeaf leaf = (MIBLeaf) table.getEntry(latestMIBVersion).getChildAt(21, latestMIBVersion);

        // Placeholder for "use the default", built the same way as the ISAKMP placeholder but from
        // the leaf for field 21.
        SnmpVar addValue = new SnmpString(leaf.getDefVal().toString(),
                                          null, Resources.get(ConnectionWizard.class,
                                                              "ipSecPageProposalAddValue"));
        //  Define Custom proposal choices
        MIB vpnMIB = VPN.getVpnMIB(owner);
        if (vpnMIB != null)
        {
            MIBNode defProposalNode = vpnMIB.getNode(ikeDefaultPhaseIIProposalListOID);
            PolicyChoice choiceRestr = null;
            if (defProposalNode != null)
            {
                choiceRestr = (PolicyChoice) ((MIBLeaf)defProposalNode).getDefVal().getPolicyRestriction();
                SnmpVar[] choices = new SnmpVar[choiceRestr.size() + 1];
                // Placeholder at index 0, then the topology's proposals. For example, a selection
                // whose value is "p2" is swapped for the list's own "p2" entry, so setProposal
                // finds an object that is in the list.
                choices[0] = addValue;
                int i = 1;
                boolean enabledWizardValue = false;
                Enumeration choiceEnum = choiceRestr.choices();
                while (choiceEnum.hasMoreElements()) {
                    choices[i] = (SnmpVar)choiceEnum.nextElement();
                    if (!enabledWizardValue && wizardValue != null) {
                        if (wizardValue.getValue().equals(choices[i].getValue())) {
                            wizardValue = choices[i];
                            enabledWizardValue = true;
                        }
                    }
                    i++;
                }
                ipSecPage.addProposal(choices);
                // If the previous selection is not in the new list, it is dropped and the row
                // value takes over. When the MIB or node is missing, the previous selection is
                // kept unchanged.
                if (!enabledWizardValue) {
                    wizardValue = null;
                }
            }
        }
        if (wizardValue != null) {
            ipSecPage.setProposal((SnmpVar)wizardValue);
        } else {
            if (rowValue != null) {
                // A stored value equal to the default maps to the placeholder, the same as in
                // start.
                if (rowValue.getValue().equals(leaf.getDefVal().toString())) {
                    ipSecPage.setProposal(addValue);
                } else {
                    ipSecPage.setProposal((SnmpVar)rowValue);
                }
            }
        }
    }

    /**
     * Start flow: 1 is the VPN flow with connection type, ISAKMP and IPSec pages, 2 uses DFW help
     * and the rule type page, and 3 uses UDC help and goes straight to flags. It defaults to 1
     * until setStartWizardType is called.
     */
    private int currentWizardType = 1;

    /**
     * Sets the flow and rewires the pages that follow startConnectionPage. Call it after init,
     * because it reads template, newConnection and dfwRuleSetTable. Any other value only stores
     * the type.
     */
    public void setStartWizardType(int type) {
        currentWizardType = type;
        switch (type) {
            case 1:
                flagsPage.setTemplateType(this.template);
                flagsPage.setHelp(Resources.get(FlagsWizardPage.class,"HelpForVPN"));
                flagsPage.setRuleSetEnabled(false);
                setNextPageName("startConnectionPage", "newConnectionPage");
                setPrevPageName("newConnectionPage", "startConnectionPage");

                setNextPageName("newConnectionPage", "connectType");
                setPrevPageName("connectType", "newConnectionPage");
                // Reapplies the last topology, so the navigation and proposals after connectType
                // are rebuilt for the VPN flow.
                setWizardType(currentConnectionType);
                break;
            case 2:
                flagsPage.setTemplateType(this.template);
                flagsPage.setHelp(Resources.get(FlagsWizardPage.class,"HelpForDFW"));
                // Rule sets are only enabled when the DFW rule set table was found during init.
                flagsPage.setRuleSetEnabled((dfwRuleSetTable != null) ? true : false);

                setNextPageName("startConnectionPage", "ruleType");
                setPrevPageName("ruleType", "startConnectionPage");
                // Without the DFW MIB, the services page is taken out of the chain and
                // endpointsDFW links directly to flags in both directions.
                setNextPageName("endpointsDFW", (dfwMIBExist) ? "services" : "flags");
                setPrevPageName((dfwMIBExist) ? "services" : "flags", "endpointsDFW");
                setPrevPageName("flags", (dfwMIBExist) ? "services" : "endpointsDFW");
                if (this.template) {
                    setSubTitleType(Resources.get(ConnectionWizard.class,"DFWTemplateTitle"));

                    // A template DFW rule gets end page help only when it is new. Editing a
                    // template keeps whatever help was set before.
                    if (newConnection) {
                        endPage.setHelp(Resources.get(ConnectionWizard.class,
                                                       (newConnection) ? "endPageHelpTemplateDFWnew" : "endPageHelpTemplateDFWedit"),
                                        Resources.get(ConnectionWizard.class,"dfwRuleEndPageControlTitle"));
                    }
                } else {
                    setSubTitleType(Resources.get(ConnectionWizard.class,"DFWTitle"));
                    endPage.setHelp(Resources.get(ConnectionWizard.class, (newConnection) ?
                                                    "endPageHelpDFWnew" : "endPageHelpDFWedit"),
                                    Resources.get(ConnectionWizard.class,"dfwRuleEndPageControlTitle"));
                }
                break;
            case 3:
                // The UDC flow never uses template flags, even in template mode, which matches the
                // template-and-not-type-3 checks in start and saveConnectionProperties.
                flagsPage.setTemplateType(false);
                flagsPage.setHelp(Resources.get(FlagsWizardPage.class,"HelpForUDC"));
                flagsPage.setRuleSetEnabled((dfwRuleSetTable != null) ? true : false);
                // The UDC flow jumps from the start page straight to the flags page.
                setNextPageName("startConnectionPage", "flags");
                setPrevPageName("flags", "startConnectionPage");
                if (this.template) {
                    setSubTitleType(Resources.get(ConnectionWizard.class,"userDefinableTemplateTitle"));
                    endPage.setHelp(Resources.get(ConnectionWizard.class, (newConnection) ?
                                                    "endPageHelpTemplateUDnew" : "endPageHelpTemplateUDedit"),
                                    Resources.get(ConnectionWizard.class,
                                                  "userDefinableConnectionEndPageControlTitle"));
                } else {
                    setSubTitleType(Resources.get(ConnectionWizard.class,"userDefinableTitle"));
                    endPage.setHelp(Resources.get(ConnectionWizard.class,(newConnection) ?
                                                    "endPageHelpUDnew" : "endPageHelpUDedit"),
                                    Resources.get(ConnectionWizard.class,"userDefinableConnectionEndPageControlTitle"));
                }
                break;
        }
    }

    public final Row getRow() {
        return this.row;
    }

    //
    // Sets main title and sub title as title parameter
    //
    public final void setSubTitleType(String title) {
        // Every page gets the same subtitle. The services page is skipped without the DFW MIB.
        connectTypePage.setSubTitle(title);
        isakmpSettingsWizardPage.setSubTitle(title);

        ipSecPage.setSubTitle(title);
        if (this.dfwMIBExist) {
            servicesPage.setSubTitle(title);
        }
        flagsPage.setSubTitle(title);
        endPage.setSubTitle(title);
        ruleTypePage.setSubTitle(title);
    }

    boolean isNextChecked = true;
    //----------------------------------------------------------------------
    public boolean isFinishEnabled() {
        // Editing an existing connection may finish on any page. A new connection can only finish
        // from the last page.
        return !newConnection || isLastPage();
    }

    void saveConnectionProperties()
    {
        // The 1-based page selection chooses the matching entry in field 9's own choice list.
        int connectingType = gatewayToGateway;
        if (this.currentWizardType == 1) {
            connectingType = connectTypePage.getConnectionType();
        } else {
            connectingType = ruleTypePage.getConnectionType();
        }
        // Field 9 must already hold a value, because its restriction supplies the choice list.
        SnmpVar value = row.fieldAt(9);
        PolicyChoice choiceRestr = (PolicyChoice) value.getPolicyRestriction();
        SnmpVar[] choices = new SnmpVar[choiceRestr.size()];
        int i = 0;
        Enumeration choiceEnum = choiceRestr.choices();
        while (choiceEnum.hasMoreElements()) {
            choices[i] = (SnmpVar)choiceEnum.nextElement();
            i++;
        }

        // The UDC flow always stores the fourth choice, index 3, when there are more than three
        // choices.
        if (this.currentWizardType == 3 && choiceRestr.size() > 3) {
                row.setFieldAt(new SnmpInt(choices[3].getValue(),
                                           choiceRestr,
                                           choices[3].getVisibleValue()),
                        9);
        } else if (connectingType <= choiceRestr.size()) {
            // For example, connection type 2 with four choices stores choices[1]. A type greater
            // than the number of choices leaves field 9 unchanged.
            row.setFieldAt(new SnmpInt(choices[connectingType-1].getValue(),
                                       choiceRestr,
                                       choices[connectingType-1].getVisibleValue()),
                    9);
        }


        // ISAKMP and IPSec fields are written only in the VPN flow. Other flows keep the row's
        // existing values.
        if (this.currentWizardType == 1) {
            //
            // ISAKMP SETTINGS
            //
            // ISAKMP MODE
            value = isakmpSettingsWizardPage.getMode();
            row.setFieldAt(value, 15);
            // ISAKMP PROPOSAL
            value = isakmpSettingsWizardPage.getProposal();
            row.setFieldAt(value, 14);

            // ISAKMP PFS
            value = isakmpSettingsWizardPage.getPFS();
            row.setFieldAt(value, 17);

            // ISAKMP GROUP
            value = isakmpSettingsWizardPage.getIKEgroup();
            row.setFieldAt(value, 18);

            // ISAKMP Pre-Shared key
            String svalue = isakmpSettingsWizardPage.getPreSharedKey();
            // The pre-shared key is always written as a display string, even when the page returns
            // an empty one.
            value = new SnmpDisplayString(svalue, null, null);
            row.setFieldAt(value, 16);

            // ISAKMP LIFETIME Kbytes
            svalue = isakmpSettingsWizardPage.getLifetimeKByte();
            // A null lifetime clears the field. Otherwise the text is wrapped in an SnmpInt that
            // carries the leaf default's restriction, or no restriction if the leaf has no
            // default.
            if (svalue != null) {
                SnmpVar defValue = ((MIBLeaf)table.getEntry(latestMIBVersion).getChildAt(20,
                         latestMIBVersion)).getDefVal();
                value = new SnmpInt(svalue,
                                    defValue == null ? null : defValue.getPolicyRestriction(),
                                    null);
            } else {
                value = null;
            }
            row.setFieldAt(value, 20);

            // ISAKMP LIFETIME Seconds
            svalue = isakmpSettingsWizardPage.getLifetimeSec();
            if (svalue != null) {
                SnmpVar defValue = ((MIBLeaf)table.getEntry(latestMIBVersion).getChildAt(19,
                         latestMIBVersion)).getDefVal();
                value = new SnmpInt(svalue,
                                    defValue == null ? null : defValue.getPolicyRestriction(),
                                    null);
            } else {
                value = null;
            }
            row.setFieldAt(value, 19);
            //
            // IPSEC SETTINGS
            //
            // IPSEC Proposal
            value = ipSecPage.getProposal();
            // The selected proposal is stored as it stands, which may be the placeholder entry
            // whose value is the leaf default.
            row.setFieldAt(value, 21);

            // IPSEC SAAlive
            value = ipSecPage.getSAAlive();
            row.setFieldAt(value, 23);

            // IPSEC LIFETIME Kbytes
            svalue = ipSecPage.getLifetimeKByte();
            if (svalue != null) {
                SnmpVar defValue = ((MIBLeaf)table.getEntry(latestMIBVersion).getChildAt(25,
                         latestMIBVersion)).getDefVal();
                value = new SnmpInt(svalue,
                                    defValue == null ? null : defValue.getPolicyRestriction(),
                                    null);
            } else {
                value = null;
            }
            row.setFieldAt(value, 25);

            // IPSEC LIFETIME Seconds
            svalue = ipSecPage.getLifetimeSec();
            if (svalue != null) {
                SnmpVar defValue = ((MIBLeaf)table.getEntry(latestMIBVersion).getChildAt(24,
                         latestMIBVersion)).getDefVal();
                value = new SnmpInt(svalue,
                                    defValue == null ? null : defValue.getPolicyRestriction(),
                                    null);
            } else {
                value = null;
            }
            row.setFieldAt(value, 24);
        }
        //ENDPOINTS COMMENT
        String svalue = endPage.getComment();
        // The comment is written on every save, whatever the flow.
        value = new SnmpDisplayString(svalue, null, null);
        row.setFieldAt(value, 27);
        //connection inside DFW/UDC(user definable connection) and only when not for editing UDC
        if (this.currentWizardType != 3 && this.dfwMIBExist) {
            //ServicesWizardPage
            svalue = servicesPage.getServicesAsString();
            value = new SnmpDisplayString(svalue, null, null);
            row.setFieldAt(value, 28);
        }
        //If template type connection
        if (this.template && this.currentWizardType != 3) {
            //flags on local site
            Templates.setLocalFlags(row, new SnmpDisplayString(flagsPage.getLocalFlags(), null, null));

            //flags on remote site
            Templates.setRemoteFlags(row, new SnmpDisplayString(flagsPage.getRemoteFlags(), null, null));
        } else  { //not template
            //Flags page on local site
            value = new SnmpDisplayString(flagsPage.getLocalFlags(), null, null);
            // Plain rows store only local flags, and the remote flags on the page are ignored.
            row.setFieldAt(value, 26);
        }
    }


    //Override finish....
    public void finish() {
        // next() may refuse to advance, for example on a page that fails its checks. The loop then
        // stops and nothing is saved.
        isNextChecked = true;

        // Walks forward page by page so every remaining page runs its own next handling before the
        // save.
        while (isNextChecked && !isLastPage()) {
            isNextChecked = next();
        }
        // Saving happens only after the last page is reached. The pages are cleared afterwards so
        // this instance can be reused.
        if (isLastPage()) {
            //Saving..
            saveConnectionProperties();
            clear();
            super.finish();
        }
    }

    public final void setDomainDialogSize(Dimension size) {
        domainDialogSize = size;
    }

    public final Dimension getDomainDialogSize() {
        return domainDialogSize;
    }

    //Override dispose...to Save WizardDialog Size
    public void dispose() {
        // Stores the current dialog size for the next session, matching the keys the constructor
        // reads.
        owner.getSessionManager().setIntProperty("vpnplus.domainDialog.width", domainDialogSize.width);
        owner.getSessionManager().setIntProperty("vpnplus.domainDialog.height", domainDialogSize.height);
        super.dispose();
    }

    //Override cancel
    public final void cancel()     {
        // Pages are reset before the dialog closes, so a cancel writes nothing to the row.
        clear();
        super.cancel();
    }


    /**
     * Resets the pages that hold entered data. The services page is cleared only when the DFW MIB
     * exists.
     */
    public void clear() {
        ruleTypePage.clear();
        ipSecPage.clear();
        isakmpSettingsWizardPage.clear();
        if (dfwMIBExist) {
            servicesPage.clear();
        }
        flagsPage.clear();
        endPage.clear();
    }

    /**
     * Index 0 holds the local endpoint and index 1 the remote one. getEndpoints returns this same
     * array, so changes through it are shared.
     */
    private String [] enpoints = new String[2];
    public void setLocalEndpoint(String endpoint) {
        enpoints[0] = endpoint;
    }

    public void setRemoteEndpoint(String endpoint) {
        enpoints[1] = endpoint;
    }

    public String[] getEndpoints() {
        return enpoints;
    }

    /**
     * Builds a text summary from each page's toString: the connection type, plus ISAKMP and IPSec
     * for type 1 connections, or the rule type, then services, then flags. Pages are separated by
     * newlines, and flags always end the text.
     */
    public String getOverview() {
        StringBuffer overview = new StringBuffer("");
        switch(this.currentWizardType) {
            case 1:
                overview.append(connectTypePage.toString());
                int connectionType = connectTypePage.getConnectionType();
                // The ISAKMP and IPSec summaries are added only when the connection type page
                // reports 1.
                if (connectionType == 1) {

                    overview.append("\n");
                    overview.append(this.isakmpSettingsWizardPage.toString());
                    overview.append("\n");
                    overview.append(this.ipSecPage.toString());
                }
                break;
            case 2:
                overview.append(this.ruleTypePage.toString());
                break;
        }
        if (this.currentWizardType != 3 && this.dfwMIBExist) {
            overview.append("\n");
            overview.append(this.servicesPage.toString());
        }
        // Adds a separator before the flags only if something came before them. In the UDC flow
        // without services, the flags text stands alone.
        if (overview.length() > 0) {
            overview.append("\n");
        }
        overview.append(this.flagsPage.toString());
        return overview.toString();
    }

    /**
     * Checks an identity string against the enabled kinds: IP, DNS name or e-mail, and X.500 name.
     * With list mode on, each whitespace-separated item must match one enabled kind. Empty or
     * whitespace-only input yields true, because there are no tokens to reject.
     */
    static boolean checkVPNIdentities(String IdentitiesStr,
                               boolean ipEnable,
                               boolean FQDNEnable,
                               boolean dnX500Enable,
                               boolean listEnabled) {

            //check single identities
            if (dnX500Enable ) {
                // A valid X.500 name or list passes at once, before the space rule, so a single
                // X.500 name that contains spaces is still accepted.
                if ((listEnabled && X500DN.isValidList(IdentitiesStr)) ||
                    (!listEnabled && X500DN.isValid(IdentitiesStr))) {
                        return true;
                }
            }
            //spaces are not allowed if list disabled
            if (!listEnabled && (IdentitiesStr.trim().indexOf(" ") != -1) ) {
                return false;
            }

            // StringTokenizer splits on whitespace, so each item is checked on its own against the
            // enabled kinds.
            StringTokenizer st = new StringTokenizer(IdentitiesStr);
            String item = null;
            while (st.hasMoreTokens())  {
                item = st.nextToken();
                // An item passes if any enabled kind accepts it. The first item that no enabled
                // kind accepts ends the check with false.
                if (!((ipEnable && IP.isValid(item, true, false)) ||
                      (FQDNEnable && (DNSName.isValid(item) || EmailAddress.isValid(item))) ||
                      (dnX500Enable && X500DN.isValid(item)))) {

                    return false;
                }
            }
            return true;

    }

    /**
     * Gives the pages access to the same owner that init and the MIB lookups use.
     */
    final AbstractExtension getContext() {
        return owner;
    }

}
