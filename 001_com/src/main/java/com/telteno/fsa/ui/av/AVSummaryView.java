/*
 * Builds and maintains a scrolling antivirus summary panel. It shows either a roll-up for the
 * selected domains or details for one selected host, depending on the selection in the policy
 * domain view. createUI builds both panels once and stacks them in the same grid cell. updateUI
 * chooses which panel to show and fills its rows from several sources: per-host status values
 * looked up by OID, policy data state, alert summaries, connection status and the server's virus
 * definition header. initUI registers listeners that call updateUI or narrower updaters, and
 * dispose removes them unless the application is exiting. Domain figures come from recursive walks
 * over SuperDomain children that count hosts into small counter objects, and every percentage is
 * truncated to one decimal place.
 */
package com.telteno.fsa.ui.av;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.SnmpCounter;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Module;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.alert.Alert;
import com.telteno.fsa.alert.AlertSummaryInfo;
import com.telteno.fsa.alert.AlertSummaryListener;
import com.telteno.fsa.alert.AlertView;
import com.telteno.fsa.autoreg.AutoregEvent;
import com.telteno.fsa.autoreg.AutoregListener;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusEvent;
import com.telteno.fsa.comm.service.connstatus.HostConnectionStatusListener;
import com.telteno.fsa.domain.PolicyDomainView;
import com.telteno.fsa.policydata.PolicyDataAdapter;
import com.telteno.fsa.policydata.PolicyDataEvent;
import com.telteno.fsa.policydata.PolicyDataListener;
import com.telteno.fsa.policydata.PolicyDataManagerPrv;
import com.telteno.fsa.policydata.PolicyDistributedStateEvent;
import com.telteno.fsa.policydata.PolicyDistributedStateListener;
import com.telteno.fsa.report.AbstractReportConsts;
import com.telteno.fsa.status.BatchStatusChangeEvent;
import com.telteno.fsa.status.BatchStatusChangeListener;
import com.telteno.fsa.status.InitialParsingAdapter;
import com.telteno.fsa.status.InitialParsingEvent;
import com.telteno.fsa.status.InitialParsingListener;
import com.telteno.fsa.status.StatusManagerPrv;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fsav.DBWatcher;
import com.telteno.fsav.DBWatcherListener;
import com.telteno.shaded.common.awt.EmptyIcon;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FMenuItem;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.Link;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.w3c.dom.Element;

/**
 * State lives in the row fields created once by createUI. The update methods only change texts,
 * icons, colours and visibility of those rows; they never add or remove components. The view
 * registers itself as an alert summary listener, so alertSummaryInfoUpdated is its alert callback.
 */
public final class AVSummaryView extends AVView implements AlertSummaryListener, AbstractReportConsts, Debug {

    public static final String VIEW_ID = "AV.SummaryView";

    static final JTrace T = JTrace.CREATE_TRACE();

    private static Icon warnIcon = Resources.createIcon("warning.gif");

    private static Icon errorIcon = Resources.createIcon("critical-warning.gif");
    
    /**
     * Blank icon built from the critical-warning icon's dimensions. It is used for every good
     * state, so a row keeps the same icon slot whether it shows a warning, an error or nothing.
     */
    static Icon okIcon = new EmptyIcon(errorIcon.getIconHeight(), errorIcon.getIconWidth());

    private static Icon infoAlertIcon = Alert.InfoIcon;
    private static Icon warningAlertIcon = Alert.WarnIcon;
    private static Icon errorAlertIcon = Alert.ErrorIcon;
    private static Icon fatalErrorAlertIcon = Alert.FatalErrorIcon;
    private static Icon securityAlertIcon = Alert.SecurityAlertIcon;
    
    /**
     * Localized not-available text. It is shown when a figure cannot be computed, for example for
     * an empty selection or a host without the relevant software.
     */
    private static final String NA  = Resources.get("NA");

    private static final String NONE  = Resources.get("none");
    private static final String YES  = Resources.get("yes");
    private static final String NO   = Resources.get("no");
    
    private static final String Unknown                           = Resources.get("unknown");

    
    // --------------------------- OID -----------------------------------------------
    
    private static final String ACTIVE_PROTOCOL_OID     = "1.3.6.1.4.1.2213.11.1.14.2";
    /**
     * updateCommunicationDirectoryOnHost reads either this OID or the management server OID below,
     * depending on the host's active protocol value.
     */
    private static final String MANAGEMENT_FILE         = "1.3.6.1.4.1.2213.11.1.14.4.1.1";
    private static final String MANAGEMENT_SERVER       = "1.3.6.1.4.1.2213.11.1.14.4.2.1";
    

    /**
     * The host's status value is compared as a string with the comm manager's last serial number
     * to decide whether the host has the latest policy file.
     */
    private static final String POLICY_FILE_COUNTER_OID = "1.3.6.1.4.1.2213.11.2.14.5";
    /**
     * getStatusTimeStamp parses this status value as seconds since the epoch.
     */
    private static final String LAST_CONNECTION_OID     = "1.3.6.1.4.1.2213.11.2.14.8";


    /**
     * isInstalled counts antivirus as installed whenever any status value exists for this OID on a
     * host; the value itself is never read.
     */
    private static final String ANTIVIRUS_INSTALLED_OID        = "1.3.6.1.4.1.2213.12.2.1";
    private static final String REAL_TIME_SCANNING_OID         = "1.3.6.1.4.1.2213.12.2.111.10";
    private static final String REALTIME_INFECTED_FILES_OID        = "1.3.6.1.4.1.2213.12.2.111.15.3";
    private static final String REALTIME_INFECTED_BOOT_SECTOR_OID  = "1.3.6.1.4.1.2213.12.2.111.15.4";
    private static final String MANUAL_INFECTED_FILES_OID        = "1.3.6.1.4.1.2213.12.2.112.15.3";
    private static final String MANUAL_INFECTED_BOOT_SECTOR_OID  = "1.3.6.1.4.1.2213.12.2.112.15.4";
    private static final String EMAIL_INFECTED_ATTACHMENTS_OID   = "1.3.6.1.4.1.2213.12.2.113.100.15.3";
    private static final String OUTGOING_EMAIL_INFECTED_ATTACHMENTS_OID  = "1.3.6.1.4.1.2213.12.2.113.110.15.3";

    
    /**
     * Every OID whose numeric status getFoundInfectCount adds up per host. Adding an OID here adds
     * it to both the host and the domain virus-found figures, and addListeners copies the whole
     * list into batchOids.
     */
    private static final List INFECTED_OIDS;
    
    static {
        // Filled once at class load; nothing in this class changes the list afterwards.
        INFECTED_OIDS = new ArrayList();
        INFECTED_OIDS.add(REALTIME_INFECTED_FILES_OID);
        INFECTED_OIDS.add(MANUAL_INFECTED_FILES_OID);
        INFECTED_OIDS.add(REALTIME_INFECTED_BOOT_SECTOR_OID);
        INFECTED_OIDS.add(MANUAL_INFECTED_BOOT_SECTOR_OID);
        INFECTED_OIDS.add(EMAIL_INFECTED_ATTACHMENTS_OID);
        INFECTED_OIDS.add(OUTGOING_EMAIL_INFECTED_ATTACHMENTS_OID);
    } 

    
    /**
     * The host's status string for this OID has the same year-month-day_serial form as the server
     * header version and is parsed by parseDBTimeStamp. A host without it is counted as
     * oldVersion.
     */
    private static final String DATABASE_VERSION_OID           = "1.3.6.1.4.1.2213.12.2.125";

    /**
     * As with the antivirus OID, only the presence of a status value counts as installed.
     */
    private static final String INTERNET_SHIELD_INSTALLED_OID      = "1.3.6.1.4.1.2213.25.2.1";
    private static final String INTERNET_SHIELD_LEVEL_OID          = "1.3.6.1.4.1.2213.25.1.30.30";
    /**
     * This display string is the attack name that getLatestAttack tallies per host.
     */
    private static final String LATEST_ATTACK_OID                  = "1.3.6.1.4.1.2213.25.2.30.10.20";


    // ---------------------------------------------------------------------------------
    
    private FScrollPane scrollPane;
    /**
     * Outer container returned by getContainer: the title panel above the scroll pane, framed by a
     * gradient border.
     */
    private FPanel      component;
    private FPanel      mainPanel;

    /**
     * domainPanel and hostPanel occupy the same grid cell of mainPanel, and updateUI keeps exactly
     * one of them visible.
     */
    private FPanel      domainPanel;
    private FPanel      pmPanel;
    private FPanel      hostPanel;
    
    /**
     * updateTitleLabel changes its title text. It also holds the manual refresh-alerts link when
     * one is created.
     */
    private AVViewTitlePanel    titlePanel;
    
    private PolicyDataListener  polisyDataListener;
    private BatchStatusChangeListener batchStatusListener;
    /**
     * The same set instance is passed to addBatchStatusChangeListener and to
     * removeBatchStatusChangeListener, so it must stay filled between those two calls.
     */
    private Set batchOids = new HashSet();
    private InitialParsingListener initialParsingListener;
    private HostConnectionStatusListener hostConnectionStatusListener;


    private PolicyDistributedStateListener policyDistributionListener;
    private AutoregListener autoregListener;

    /**
     * Kept so that removeListeners can unregister the exact instance added for the outdated-age
     * session property.
     */
    private PropertyChangeListener virusDBOutdatedAgePropertyChangeListener;
    
    /**
     * Domain-panel rows come first and host-panel rows follow. Each row is created once; later
     * code only changes its value, description, icon, link visibility or visibility.
     */
    private AVSummaryRow asministrationStatusDomainRow;
    private Link distributePolicyDomainLink;
    private Link saveChangesDomainLink;
    private AVSummaryRow virusDefinitionOnServerDomainRow;
    private AVSummaryRow virusDefinitionOnServerTimestampDomainRow;
    private AVSummaryRow autoRegDomainRow;
    private FLabel domainGeneralLabel;
    private AVSummaryRow latestPolicyDomainRow;
    private AVSummaryRow disconnectedDomainRow;
    private AVSummaryRow securityAlertDomainRow;
    private AVSummaryRow fatalErrorAlertDomainRow;
    private AVSummaryRow errorAlertDomainRow;
    private AVSummaryRow warningAlertDomainRow;
    private AVSummaryRow infoAlertDomainRow;
    private FLabel virusInstallationDomainGeneralLabel;
    private AVSummaryRow realTimeDomainRow;
    private AVSummaryRow realTimeUnknownDomainRow;
    private AVSummaryRow virusFoundDomainRow;
    private AVSummaryRow virusDefinitionsLatestDomainRow;
    private AVSummaryRow virusDefinitionsRecentDomainRow;
    private AVSummaryRow virusDefinitionsOutdatedDomainRow;
    private AVSummaryRow virusDefinitionUnknownDomainRow;
    private AVSummaryRow recentDomainAttackRow;

    private FLabel internetShieldDomainGeneralLabel;
    private AVSummaryRow  asministrationStatusHostRow;
    private Link distributePolicyHostLink;
    private Link saveChangesHostLink;
    private AVSummaryRow  virusDefinitionOnServerHostRow;
    private AVSummaryRow  virusDefinitionOnServerTimestampHostRow;
    private AVSummaryRow  autoRegHostRow;
    private AVSummaryRow  computerIdentityHostRow;
    private AVSummaryRow  managementServerHostRow;
    private AVSummaryRow  lastConnectionHostRow;
    private AVSummaryRow  policyFileIsLastestHostRow;
    private AVSummaryRow  disconnectedHostRow;
    private AVSummaryRow  securityAlertHostRow;
    private AVSummaryRow  fatalErrorAlertHostRow;
    private AVSummaryRow  errorAlertHostRow;
    private AVSummaryRow  warningAlertHostRow;
    private AVSummaryRow  infoAlertHostRow;
    private AVSummaryRow  virusProtectionHostRow;
    private AVSummaryRow  virusFoundHostRow;
    private AVSummaryRow  realTimeHostRow;
    private AVSummaryRow  virusDefinitionHostRow;
    private AVSummaryRow  internetShieldHostRow;
    private AVSummaryRow  internetShieldLevelHostRow;
    private AVSummaryRow  recentAttackHostRow;

    private DBWatcherListener dbWatcherListener;

    /**
     * Server virus database version string read from header.ini. It stays null until the file has
     * been read successfully.
     */
    private String databaseVersion = null;
    /**
     * Seconds since the epoch parsed from databaseVersion, or -1 when not parsed.
     * updateDatabaseVersion treats -1 as a missing version.
     */
    private long databaseTimestampFromVersion=-1;
    
    /**
     * Age limit in seconds from the session property. It is -1 when the property does not parse as
     * a long, and then every non-negative age counts as out of date.
     */
    private long outdatedAge;

    
    
    /**
     * Builds all components immediately; registering listeners and the first read of the database
     * version wait until initUI.
     */
    AVSummaryView(FsaPrivateApi fsa) {
        super(fsa);
        createUI();
    }

    public String getID() {
        return VIEW_ID;
    }

    /**
     * Builds every row for both panels up front. In read-only mode, rows that depend on write
     * access are hidden, left without links or never inserted. The row index passed to
     * insertToPanel sets the vertical order inside each grid.
     */
    private void createUI() {
        
        mainPanel = new FPanel (new FGridBagLayout ());
        mainPanel.setOpaque (false);
        
        domainPanel = new FPanel (new FGridBagLayout ());
        domainPanel.setOpaque (false);
        
        pmPanel = new FPanel (new FGridBagLayout ());
        pmPanel.setOpaque (false);
        
        Link refreshAlertsLink;
        // The manual refresh link is created only when fast alert summary info is unavailable.
        // Otherwise updateUI asks the alert manager to refresh on every redraw, and the title
        // panel receives null instead of a link.
        if (!fsa.getAlertManagerPrv().isFastAlertSummaryInfoAvailable()) {
            refreshAlertsLink = new Link(
                    Resources.get("refreshAlertsLink"));
            refreshAlertsLink.setToolTipText(
                    Resources.get("refreshAlertsLink.tooltip"));
            refreshAlertsLink.setForeground(AVLF.titleLinkForeground);
            refreshAlertsLink.setRolloverForeground(AVLF.titleLinkRolloverForeground);
            refreshAlertsLink.setFont(AVLF.titleLinkFont);
            
            refreshAlertsLink.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    AVSummaryView.this.refreshAlertSummary();
                }
            });
        } else {
            refreshAlertsLink = null;
        }
        titlePanel = new AVViewTitlePanel(Resources.get("title", ""), refreshAlertsLink);

        
        
        asministrationStatusDomainRow = new AVSummaryRow(Resources.get("administrationStatusLabel")); 
        
        saveChangesDomainLink = new Link(Resources.get("saveChangesLink"));
        saveChangesDomainLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fsa.getPolicyDataManagerPrv().saveCurrentPolicyData();
            }
        });

        distributePolicyDomainLink = new Link(Resources.get("distributePolicyLink"));
        distributePolicyDomainLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fsa.getPolicyManagerPrv().distributePolicies();
            }
        });

        // In read-only sessions the administration status row and its save and distribute links
        // start hidden. updatePolicyDataLabel returns early in that mode, so they stay hidden.
        if (fsa.getSessionManagerPrv().isReadOnlyMode()) {
            distributePolicyDomainLink.setVisible(false);
            saveChangesDomainLink.setVisible(false);
            asministrationStatusDomainRow.setVisible(false);
        }

        ActionListener showInstallationView;

        // Stays null in read-only sessions. Rows built with it then carry no link action, and
        // later code checks it before calling setLink.
        showInstallationView = null;

        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {

            showInstallationView = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
                    guiManager.setCurrentView(guiManager.getInstallationView());
                }
            };

        }
        
        virusDefinitionOnServerDomainRow = new AVSummaryRow(Resources.get("virusDefinitionsOnServerLabel"), Resources.get("updateVirusDefinitionsHostLink"), showInstallationView);
        virusDefinitionOnServerTimestampDomainRow = new AVSummaryRow(null, false);

        virusDefinitionOnServerHostRow = new AVSummaryRow(Resources.get("virusDefinitionsOnServerLabel"), Resources.get("updateVirusDefinitionsHostLink"), showInstallationView);
        virusDefinitionOnServerTimestampHostRow = new AVSummaryRow(null, false);

        ActionListener addHostToDomainActionListener = null;

        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            // Reuses the menu action: it looks up the menu item registered under the link's action
            // command and fires a new event from that item. Clicking the link therefore behaves
            // like choosing that menu entry.
            addHostToDomainActionListener = new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    FMenuItem item = (FMenuItem)fsa.getGUIManagerPrv().getMenuItem(e.getActionCommand());
                    ActionEvent ae = new ActionEvent(item, ActionEvent.ACTION_PERFORMED, e.getActionCommand(), e.getModifiers());
                    item.fireActionPerformed(ae);
                }
            };
        }
        
        // The action command is set only when a listener exists, because the listener uses that
        // command as the key to find the menu item.
        autoRegDomainRow = new AVSummaryRow(Resources.get("autoRegHostLabel"), Resources.get("addHostTodomainLink"), addHostToDomainActionListener);
        if (addHostToDomainActionListener != null) {
            autoRegDomainRow.setActionCommand("Edit.ImportAutoregs");
        }

        
        autoRegHostRow = new AVSummaryRow(Resources.get("autoRegHostLabel"), Resources.get("addHostTodomainLink"), addHostToDomainActionListener);
        if (addHostToDomainActionListener != null) {
            autoRegHostRow.setActionCommand("Edit.ImportAutoregs");
        }

        ActionListener centralManagementActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fsa.getGUIManagerPrv().getAVStatusView().setPolicyFileTimestampTab();
            }
        };

        
        latestPolicyDomainRow = new AVSummaryRow(Resources.get("hostHavingLatestPolicyLabel"), Resources.get("viewLatestPolicyLink"), centralManagementActionListener);

        ActionListener viewDisconnectedActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fsa.getGUIManagerPrv().getAVStatusView().setDisconnectedTab();
            }
        };

        disconnectedDomainRow = new AVSummaryRow(Resources.get("disconnectedHostsLabel"), Resources.get("viewDiscconectedLink"), viewDisconnectedActionListener);
        // Stays hidden until updateDisconnectedHosts finds at least one disconnected host.
        disconnectedDomainRow.setLinkVisible(false);


        
        // Shared by the domain and host security alert rows. The other severity rows are built
        // without a label and show only a value beside their icon description.
        ActionListener viewAlertBySeverityActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AlertView alertView = fsa.getGUIManagerPrv().getAlertView();
                fsa.getGUIManagerPrv().setCurrentView(alertView);
                alertView.resortBySeverity();
            }
        };
        
        securityAlertDomainRow = new AVSummaryRow(Resources.get("alertSummaryLabel"), Resources.get("viewAlertsBySeverityLink"), viewAlertBySeverityActionListener);
        securityAlertDomainRow.setValueDescription(Resources.get("securityAlertLabel"), securityAlertIcon);
        fatalErrorAlertDomainRow = new AVSummaryRow(null);
        fatalErrorAlertDomainRow.setValueDescription(Resources.get("fatalErrorAlertLabel"), fatalErrorAlertIcon);
        errorAlertDomainRow = new AVSummaryRow(null);
        errorAlertDomainRow.setValueDescription(Resources.get("errorAlertLabel"), errorAlertIcon);
        warningAlertDomainRow = new AVSummaryRow(null);
        warningAlertDomainRow.setValueDescription(Resources.get("warningAlertLabel"), warningAlertIcon);
        infoAlertDomainRow = new AVSummaryRow(null);
        infoAlertDomainRow.setValueDescription(Resources.get("infoAlertLabel"), infoAlertIcon);

        
        realTimeDomainRow = new AVSummaryRow(Resources.get("realTimeScanningEnabledLabel"));

        ActionListener showOverallProtectionActionListener = null;

        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {

            showOverallProtectionActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fsa.getGUIManagerPrv().getAVStatusView().setSelectedPage("overall_protection");
                }
            };

            realTimeDomainRow.setLink(Resources.get("viewHostOverallProtectionLink"), showOverallProtectionActionListener);
        }

        // The unknown rows stay hidden until the count of antivirus hosts without the relevant
        // status is positive; the red description colour marks them.
        realTimeUnknownDomainRow = new AVSummaryRow(null);
        realTimeUnknownDomainRow.setVisible(false);
        realTimeUnknownDomainRow.setValueDescriptionColor(Color.red);
        
        
        ActionListener visurProtectionActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fsa.getGUIManagerPrv().getAVStatusView().setSelectedPage("virusProtection");
            }
        };
        
        virusFoundDomainRow = new AVSummaryRow(Resources.get("virusFoundLabel"), Resources.get("viewHostInfectionStatusLink"), visurProtectionActionListener);
        
        virusDefinitionsLatestDomainRow = new AVSummaryRow(Resources.get("virusDefinitionLabel"));

        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {

            ActionListener operationViewActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fsa.getGUIManagerPrv().setCurrentView(fsa.getGUIManagerPrv().getAVOperationsView());
                }
            };

            virusDefinitionsLatestDomainRow.setLink(Resources.get("updateVirusDefinitionsLink"), operationViewActionListener);
        }
        
        virusDefinitionsRecentDomainRow = new AVSummaryRow(null);
        virusDefinitionsOutdatedDomainRow = new AVSummaryRow(null);
        virusDefinitionUnknownDomainRow = new AVSummaryRow(null);
        virusDefinitionUnknownDomainRow.setVisible(false);
        virusDefinitionUnknownDomainRow.setValueDescriptionColor(Color.red);


        ActionListener showInternetShield = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fsa.getGUIManagerPrv().getAVStatusView().setSelectedPage("inetShield");
            }
        };
        
        recentDomainAttackRow = new AVSummaryRow(Resources.get("recentAttackLabel"), Resources.get("viewISStatusLink"), showInternetShield);
        
        
        
        
        // Places the save and distribute links side by side in column 3 of the administration
        // status row, where updatePolicyDataLabel toggles them.
        FPanel administrationLinkPanel = new FPanel(new FGridBagLayout());
        administrationLinkPanel.setOpaque(false);
        
        
        administrationLinkPanel.add(saveChangesDomainLink, FGridBagLayout.getSharedConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,0,0,0,10,0,0));
        administrationLinkPanel.add(distributePolicyDomainLink, FGridBagLayout.getSharedConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,0,0,0,0,0,0));

        Link autodiscoverWindowsDomainLink = null;
        ActionListener autodiscoverWindowsActionListener = null;
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            autodiscoverWindowsActionListener = new ActionListener() {

                public final void actionPerformed(ActionEvent e) {
                    FMenuItem item = (FMenuItem)fsa.getGUIManagerPrv().getMenuItem(e.getActionCommand());
                    ActionEvent ae = new ActionEvent(item, ActionEvent.ACTION_PERFORMED, e.getActionCommand(), e.getModifiers());
                    item.fireActionPerformed(ae);
                } 
            };
            
            autodiscoverWindowsDomainLink = new Link(Resources.get("autodiscoverWindowsHostsLink"));
            autodiscoverWindowsDomainLink.setActionCommand("Edit.Autodiscover");
            autodiscoverWindowsDomainLink.addActionListener(autodiscoverWindowsActionListener);
        }

        // Heading at row 0; in read-only mode the autodiscover link is null.
        AVSummaryRow.insertBoldLabel(Resources.get("policyManagerGeneralLabel"), autodiscoverWindowsDomainLink, domainPanel, 0);
        asministrationStatusDomainRow.insertToPanel (domainPanel, 1);
        domainPanel.add(administrationLinkPanel, FGridBagLayout.getSharedConstraints(3,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,5,10,0,10,0,0));
        
        
        virusDefinitionOnServerDomainRow.insertToPanel(domainPanel, 2);
        virusDefinitionOnServerTimestampDomainRow.insertToPanel(domainPanel, 3);
        // Not inserted in read-only mode. GridBagLayout gives a row without components no height,
        // so the gap at row 4 does not show.
        if (!fsa.getSessionManagerPrv().isReadOnlyMode())
        autoRegDomainRow.insertToPanel(domainPanel, 4);
        
        // Each separator takes a whole grid row between two sections.
        AVSummaryRow.insertSeparator(domainPanel, 5);
        
        // updateUI replaces this empty text with the host count of the selection.
        domainGeneralLabel = AVSummaryRow.insertBoldLabel("",domainPanel, 6);

        
        if (!fsa.getSessionManagerPrv().isReadOnlyMode())
        latestPolicyDomainRow.insertToPanel(domainPanel, 7);

        disconnectedDomainRow.insertToPanel(domainPanel, 8);
        
        securityAlertDomainRow.insertToPanel(domainPanel, 9);
        fatalErrorAlertDomainRow.insertToPanel(domainPanel, 10);
        errorAlertDomainRow.insertToPanel(domainPanel, 11);
        warningAlertDomainRow.insertToPanel(domainPanel, 12);
        infoAlertDomainRow.insertToPanel(domainPanel, 13);

        AVSummaryRow.insertSeparator(domainPanel, 14);
        
        Link link = null;
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            link = new Link(Resources.get("isInstallSoftwareLink"));
            link.addActionListener(showInstallationView);
        }
        // Starts with a count of zero; virusProtectionInstalled later replaces it with the number
        // of selected hosts that have antivirus status.
        virusInstallationDomainGeneralLabel = AVSummaryRow.insertBoldLabel(Resources.get("virusProtectionLabel", new Integer(0)), link, domainPanel, 15);
        
        realTimeDomainRow.insertToPanel(domainPanel, 16);
        realTimeUnknownDomainRow.insertToPanel(domainPanel, 17);

        virusFoundDomainRow.insertToPanel(domainPanel, 18);

        virusDefinitionsLatestDomainRow.insertToPanel(domainPanel, 19);
        
        virusDefinitionsRecentDomainRow.insertToPanel(domainPanel, 20);
        virusDefinitionsOutdatedDomainRow.insertToPanel(domainPanel, 21);
        virusDefinitionUnknownDomainRow.insertToPanel(domainPanel, 22);

        
        AVSummaryRow.insertSeparator(domainPanel, 23);
        
        Link showInstallationLink = null;
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
        showInstallationLink = new Link(Resources.get("isInstallSoftwareLink"));
        showInstallationLink.addActionListener(showInstallationView);

        }
        internetShieldDomainGeneralLabel = AVSummaryRow.insertBoldLabel(Resources.get("internetShieldGeneralLabel"), showInstallationLink, domainPanel, 24); 
        recentDomainAttackRow.insertToPanel(domainPanel, 25);
        
        
        
        // Host panel row indices have gaps (8, 10, 13, 14). GridBagLayout gives empty rows no
        // height, so the gaps only reserve positions.
        hostPanel = new FPanel(new FGridBagLayout ());
        hostPanel.setOpaque (false);

        ActionListener viewHostPropertyActionListener = new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                fsa.getGUIManagerPrv().getAVStatusView().setSelectedPage("hostProperties");
            }
        };

        // The computer identity row links to the host properties page of the status view; its
        // value is set from the host identity in updateUI.
        computerIdentityHostRow     = new AVSummaryRow(Resources.get("computerIdentityLabel"), false, Resources.get("viewHostPropertiesLink"), viewHostPropertyActionListener);

        managementServerHostRow     = new AVSummaryRow(Resources.get("managementServerLabel"), false);
        lastConnectionHostRow       = new AVSummaryRow(Resources.get("lastConnectionLabel"), false);
        policyFileIsLastestHostRow  = new AVSummaryRow(Resources.get("policyFileIsLastestLabel"), false);

        disconnectedHostRow =  new AVSummaryRow(Resources.get("connectionStatus.label"), false);
        


        securityAlertHostRow = new AVSummaryRow(Resources.get("alertSummaryLabel"), Resources.get("viewAlertsBySeverityLink"), viewAlertBySeverityActionListener);
        securityAlertHostRow.setValueDescription(Resources.get("securityAlertLabel"), securityAlertIcon);
        fatalErrorAlertHostRow = new AVSummaryRow(null);
        fatalErrorAlertHostRow.setValueDescription(Resources.get("fatalErrorAlertLabel"), fatalErrorAlertIcon);
        errorAlertHostRow = new AVSummaryRow(null);
        errorAlertHostRow.setValueDescription(Resources.get("errorAlertLabel"), errorAlertIcon);
        warningAlertHostRow = new AVSummaryRow(null);
        warningAlertHostRow.setValueDescription(Resources.get("warningAlertLabel"), warningAlertIcon);
        infoAlertHostRow = new AVSummaryRow(null);
        infoAlertHostRow.setValueDescription(Resources.get("infoAlertLabel"), infoAlertIcon);


        virusProtectionHostRow = new AVSummaryRow(Resources.get("virusProtectionGeneralInstalledInHostLabel"));
        if (showInstallationView!=null) {
            virusProtectionHostRow.setLink(Resources.get("installSoftwareToHostLink"), showInstallationView);
        }
        virusFoundHostRow = new AVSummaryRow(Resources.get("virusFoundLabel"));
        if (visurProtectionActionListener!=null) {
           virusFoundHostRow.setLink(Resources.get("viewHostInfectionStatusHostLink"), visurProtectionActionListener);
        }
        realTimeHostRow = new AVSummaryRow(Resources.get("realTimeScanningEnabledLabel"));
        if (showOverallProtectionActionListener!=null) {
           realTimeHostRow.setLink(Resources.get("viewHostOverallProtectionLink"), showOverallProtectionActionListener);
        }
        virusDefinitionHostRow = new AVSummaryRow(Resources.get("virusDefinitionLabel"));
        if (showInstallationView!=null) {
           virusDefinitionHostRow.setLink(Resources.get("updateVirusDefinitionsLink"), showInstallationView);
        }
        internetShieldHostRow = new AVSummaryRow(Resources.get("internetShieldInstalledInHostLabel"));
        if (showInstallationView!=null) {
            internetShieldHostRow.setLink(Resources.get("installSoftwareToHostLink"), showInstallationView);
        }
        // Built with a null link text and a null listener, so the level row never shows a link.
        internetShieldLevelHostRow = new AVSummaryRow(Resources.get("internetShieldLevelHostRow"), null, null);
        recentAttackHostRow = new AVSummaryRow(Resources.get("recentAttackHostLabel"), Resources.get("viewISStatusLink"), showInternetShield);

        asministrationStatusHostRow = new AVSummaryRow(Resources.get("administrationStatusLabel"));

        saveChangesHostLink = new Link(Resources.get("saveChangesLink"));
        saveChangesHostLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fsa.getPolicyDataManagerPrv().saveCurrentPolicyData();
            }
        });

        distributePolicyHostLink = new Link(Resources.get("distributePolicyLink"));
        distributePolicyHostLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fsa.getPolicyManagerPrv().distributePolicies();
            }
        });

        if (fsa.getSessionManagerPrv().isReadOnlyMode()) {
            distributePolicyHostLink.setVisible(false);
            saveChangesHostLink.setVisible(false);
            asministrationStatusHostRow.setVisible(false);
        }

        FPanel administrationLinkHostPanel = new FPanel(new FGridBagLayout());
        administrationLinkHostPanel.setOpaque(false);

        administrationLinkHostPanel.add(saveChangesHostLink, FGridBagLayout.getSharedConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,0,0,0,10,0,0));
        administrationLinkHostPanel.add(distributePolicyHostLink, FGridBagLayout.getSharedConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,0,0,0,0,0,0));

        Link autodiscoverWindowsHostLink = null;
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            autodiscoverWindowsHostLink = new Link(Resources.get("autodiscoverWindowsHostsLink"));
            autodiscoverWindowsHostLink.setActionCommand("Edit.Autodiscover");
            autodiscoverWindowsHostLink.addActionListener(autodiscoverWindowsActionListener);
        }
        AVSummaryRow.insertBoldLabel(Resources.get("policyManagerGeneralLabel"), autodiscoverWindowsHostLink, hostPanel, 0);
        asministrationStatusHostRow.insertToPanel(hostPanel, 1);
        hostPanel.add(administrationLinkHostPanel, FGridBagLayout.getSharedConstraints(3,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,5,10,0,10,0,0));

        virusDefinitionOnServerHostRow.insertToPanel(hostPanel, 2);
        virusDefinitionOnServerTimestampHostRow.insertToPanel(hostPanel, 3);

        if (!fsa.getSessionManagerPrv().isReadOnlyMode())
        autoRegHostRow.insertToPanel(hostPanel, 4);

        AVSummaryRow.insertSeparator(hostPanel, 5);
        AVSummaryRow.insertBoldLabel(Resources.get("hostGeneralLabel"), hostPanel, 6);
        computerIdentityHostRow.insertToPanel(hostPanel, 7);

        managementServerHostRow.insertToPanel(hostPanel, 9);

        lastConnectionHostRow.insertToPanel(hostPanel, 11);
        if (!fsa.getSessionManagerPrv().isReadOnlyMode())
        policyFileIsLastestHostRow.insertToPanel(hostPanel, 12);
        disconnectedHostRow.insertToPanel(hostPanel, 15);

        securityAlertHostRow.insertToPanel(hostPanel, 16);
        fatalErrorAlertHostRow.insertToPanel(hostPanel, 17);
        errorAlertHostRow.insertToPanel(hostPanel, 18);
        warningAlertHostRow.insertToPanel(hostPanel, 19);
        infoAlertHostRow.insertToPanel(hostPanel, 20);

        AVSummaryRow.insertSeparator(hostPanel, 21);
        AVSummaryRow.insertBoldLabel(Resources.get("virusProtectionHostLabel"), hostPanel, 22);
        virusProtectionHostRow.insertToPanel(hostPanel, 23);
        
        virusFoundHostRow.insertToPanel(hostPanel, 24);
        realTimeHostRow.insertToPanel(hostPanel, 25);
        virusDefinitionHostRow.insertToPanel(hostPanel, 26);

        AVSummaryRow.insertSeparator(hostPanel, 27);
        AVSummaryRow.insertBoldLabel(Resources.get("internetShieldGeneralForHostLabel"), hostPanel, 28);
        internetShieldHostRow.insertToPanel(hostPanel, 29);
        internetShieldLevelHostRow.insertToPanel(hostPanel, 30);
        recentAttackHostRow.insertToPanel(hostPanel, 31);


        // Both panels start hidden; the first updateUI while this view is current makes one of
        // them visible.
        hostPanel.setVisible(false);
        domainPanel.setVisible (false);

        FPanel helpPanel = new FPanel (new FGridBagLayout ());
        helpPanel.setOpaque (false);
        mainPanel.add (domainPanel, FGridBagLayout.getSharedConstraints (
            0, 0, 4, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, 0, 0, 0, 0));
        
        // Added at the same grid cell as domainPanel. This works only because updateUI always
        // hides one of the two.
        mainPanel.add (hostPanel, FGridBagLayout.getSharedConstraints (
            0, 0, 4, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, 0, 0, 0, 0));
        
        // Row 7 with weight 1 in both directions takes all the leftover space, which keeps the
        // visible summary panel pinned to the top-left corner.
        mainPanel.add (helpPanel, FGridBagLayout.getSharedConstraints (
            0, 7, 4, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 0, 0, 0, 0, 0));
        
        // The scroll pane and its viewport are both non-opaque so that the gradient border of
        // component shows through.
        scrollPane = new FScrollPane(mainPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
        
        component = new FPanel(new FGridBagLayout());
        FancyBorder fancyBorder = new FancyBorder(1, 
                AVLF.panelGradientColor1, AVLF.panelGradientColor2, 
                AVLF.panelGradientAltColor, true);
        component.setBorder(fancyBorder);
        component.setOpaque(false);
        component.add(titlePanel, FGridBagLayout.getSharedConstraints(
                0, 0, GridBagConstraints.REMAINDER, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                0, 0, 0, 0, 0, 0));
        component.add(scrollPane, FGridBagLayout.getSharedConstraints(
                0, 1, GridBagConstraints.REMAINDER, 1, 1.0, 1.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                0, 0, 0, 0, 0, 0));
        
    }

    /**
     * Registers listeners before the first read of the database version. The read's change flag is
     * ignored here; the header values are simply in place for the next updateUI.
     */
    void initUI(Element rootNode) {
        super.initUI(rootNode);
        addListeners();
        readDBVersion();
    }

    final JComponent getContainer() {
        return component;
    }

    void updateEditor() {
        // NOP
    }

    void updateTitleLabel(String number) {
        titlePanel.setTitle(Resources.get("title", number));
    }

    /**
     * When the application is exiting, the listeners are left registered; in every other case each
     * listener added by addListeners is removed.
     */
    void dispose(boolean exiting) {
        super.dispose(exiting);
        if (!exiting) {
            removeListeners();
        }
    }

    /**
     * Reads header.ini from the comm manager's package location and reports whether the version
     * string or its parsed timestamp changed. refreshAll and the database watcher redraw only when
     * it returns true. An IOException leaves both fields at their previous values, so the method
     * then returns false.
     */
    private boolean readDBVersion() {
        long oldDatabaseTimestampFromVersion = this.databaseTimestampFromVersion;
        String oldDatabaseVersion = this.databaseVersion;
        PackageLocation pl = null;
        try {
            pl = fsa.getCommManagerPrv().getPackageLocation(24, null, "header.ini");
            IniFile ini = new IniFile(pl.openInputStream());
            this.databaseVersion = ini.getString("FSAV_Database_Version", "Version");
            this.databaseTimestampFromVersion = parseDBTimeStamp(databaseVersion);
        } catch (IOException io)  {
        }


        // The timestamp is checked first. A version that moves from unparseable (-1) to parseable
        // returns true here without comparing the strings.
        if (oldDatabaseTimestampFromVersion != this.databaseTimestampFromVersion) {
            return true;
        }

        // Two non-null versions are compared by content; one null and one non-null counts as a
        // change; both null counts as no change.
        if (oldDatabaseVersion!=null && this.databaseVersion!=null) {
            if (!oldDatabaseVersion.equals(this.databaseVersion)) {
                return true;
            } else {
                return false;
            }
        } else {
            if (oldDatabaseVersion==null && this.databaseVersion==null) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Mirrors addListeners, including its read-only checks, so each remove matches an earlier add.
     * The database watcher listener is removed only if that module exists and a listener was
     * created.
     */
    private void removeListeners() {
        SessionManagerPrv sessionManager = fsa.getSessionManagerPrv();
        StatusManagerPrv statusManager = fsa.getStatusManagerPrv();
        
        if (!sessionManager.isReadOnlyMode()) {
            PolicyDataManagerPrv policyDataManager = fsa.getPolicyDataManagerPrv();
            policyDataManager.removePolicyDataListener(polisyDataListener);
            policyDataManager.removePolicyDistributedStateListener(policyDistributionListener);

            fsa.getAutoregManagerPrv().removeAutoregListener(autoregListener);
            
        }
        // Passes null for the domain and the same batchOids set that was used at registration.
        statusManager.removeBatchStatusChangeListener(null /*all domains*/, batchOids, batchStatusListener);
        statusManager.removeInitialParsingListener(initialParsingListener);
        
        fsa.getAlertManagerPrv().removeAlertSummaryListener(this);
        
        sessionManager.removePropertyChangeListener("fsa.ui.av.virusdb.outdatedAge", 
                virusDBOutdatedAgePropertyChangeListener);
        
        fsa.getCommManagerPrv().getHostConnectionStatusService()
                .removeHostConnectionStatusListener(hostConnectionStatusListener);
        
        Module module = fsa.getContext().getModule(DBWatcher.moduleID);
        if (dbWatcherListener != null && module != null) {
            DBWatcher dbWatcher = (DBWatcher)module;
            dbWatcher.removeDBWatcherListener(dbWatcherListener);    
        }
    }
    
    /**
     * Public hook that redraws only when the server database version actually changed. Even then,
     * updateUI returns early unless this is the current view.
     */
    public void refreshAll() {
        if (readDBVersion()) {
            updateUI();
        }
    }
    
    void subdomainCountChanged() {
        updateUI();
    }

    void domainPropertiesChanged() {
        super.domainPropertiesChanged();
        updateUI();
    }

    /**
     * Registers every listener this view needs and stores each one in a field that removeListeners
     * later passes back. The alert, parsing, connection, batch status and property listeners are
     * always added. The policy data and auto-registration listeners are added only with write
     * access, and the database watcher listener only if that module is loaded.
     */
    private void addListeners() {
        // alerts
        fsa.getAlertManagerPrv().addAlertSummaryListener(this);
        
        // parsing
        fsa.getStatusManagerPrv().addInitialParsingListener(
                initialParsingListener = new InitialParsingAdapter() {
                    public void initialParsingComplete(InitialParsingEvent event) {
                        updateUI();
                    }
                });
        
        // connection status
        fsa.getCommManagerPrv().getHostConnectionStatusService()
                .addHostConnectionStatusListener(hostConnectionStatusListener = new HostConnectionStatusListener() {
            
                    public void hostsDisconnected(HostConnectionStatusEvent event) {
                        updateDisconnectedHosts();
                    }
                    
                    public void hostsConnected(HostConnectionStatusEvent event) {
                        updateDisconnectedHosts();
                    }
                });

        // status
        batchOids.add(POLICY_FILE_COUNTER_OID);
        batchOids.add(LAST_CONNECTION_OID);
        batchOids.add(ANTIVIRUS_INSTALLED_OID);
        batchOids.add(LATEST_ATTACK_OID);
        batchOids.add(INTERNET_SHIELD_INSTALLED_OID);
        batchOids.add(REAL_TIME_SCANNING_OID);
        
        batchOids.add(DATABASE_VERSION_OID);
        batchOids.add(INTERNET_SHIELD_LEVEL_OID);
        batchOids.add(ACTIVE_PROTOCOL_OID);
        batchOids.add(MANAGEMENT_SERVER);
        batchOids.add(MANAGEMENT_FILE);

        // The set holds every OID read by the status-based updaters, so a change to any of them
        // triggers batchStatusChanged.
        batchOids.addAll(INFECTED_OIDS);
        fsa.getStatusManagerPrv().addBatchStatusChangeListener(null /*all domains*/, batchOids, 
            batchStatusListener = new BatchStatusChangeListener() {
                // Recomputes the figures that depend on host status: latest policy, antivirus
                // count, virus found, definitions, internet shield and the management row. It does
                // not touch alerts, connections or the server database rows. Unlike updateUI, it
                // does not check isCurrentView.
                public void batchStatusChanged(BatchStatusChangeEvent event) {
                    PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
                    Domain[] domains = pdv.getSelectedDomainsWithoutDescendants();
                    
                    int hostCount = fsa.getDomainManagerPrv().getHostsCount(domains);
                    
                    updateLatestPolicy(domains, hostCount);
                    // The antivirus host count becomes the base for the definition and real-time
                    // percentages in updateVirusDefinitions.
                    int avHosts = virusProtectionInstalled(domains, hostCount);
                    
                    updateVirusFound(domains, hostCount);                    
                    updateVirusDefinitions(domains, avHosts, hostCount);
                    updateInternetShield(domains, hostCount);
                
                    // The management server row exists only in the host panel, so it is refreshed
                    // only when a single host is selected.
                    if (domains!=null && domains.length==1 && domains[0].isHost()) {
                        updateCommunicationDirectoryOnHost((Host)domains[0]);                
                    }
                }
            });

        // Reads outdatedAge once now and subscribes to later changes of the session property.
        addVirusDBOutdatedAgePropertyChangeListener();
        
        // policy data (distribution state)
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            // Changes to either the save state or the distribution state redraw the administration
            // rows in both panels.
            fsa.getPolicyDataManagerPrv().addPolicyDataListener(
                    polisyDataListener = new PolicyDataAdapter() {
                        public void currentPolicyDataSavedStateChanged(PolicyDataEvent event) {
                            updatePolicyDataLabel();
                        }
                    });
            
            fsa.getPolicyDataManagerPrv().addPolicyDistributedStateListener(
                    policyDistributionListener = new PolicyDistributedStateListener() {
                        public void policyDistributedStateChanged(PolicyDistributedStateEvent event) {
                            updatePolicyDataLabel();
                        }
                    });
        }

        // auto registrations
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            fsa.getAutoregManagerPrv().addAutoregListener(
                    autoregListener = new AutoregListener() {
                        public void autoregCountChanged(AutoregEvent event) {
                            // Uses the count carried by the event rather than querying the
                            // auto-registration manager again.
                            updateAutoRegLabel(event.getAutoregCount());
                        }
                    });
        }

        // DBWatcher is optional. Without the module no listener is registered and
        // dbWatcherListener stays null, which removeListeners checks.
        Module module = fsa.getContext().getModule(DBWatcher.moduleID);
        if (module != null) {
            DBWatcher dbWatcher = (DBWatcher)module;
            dbWatcher.addDBWatcherListener(
                    dbWatcherListener = new DBWatcherListener() {
                        public void dbWasUpdated() {
                            if (readDBVersion()) {
                                updateUI();
                            }
                        }
            });    
        }

    }

    void viewChanged() {
        updateUI();
    }

    /**
     * Updates the row in both panels, so whichever panel is shown next is already current.
     */
    private void updateAutoRegLabel(int hosts) {
        updateAutoRegForDomain(hosts);
        updateAutoRegForHost(hosts);
    }

    /**
     * With 0 pending registrations the row shows the ok icon and hides its link. A count of 1 uses
     * the singular label; any larger count uses the plural label. Any non-zero count shows the
     * warning icon and the link. Nothing changes in read-only mode, where the row is not in the
     * panel.
     */
    private void updateAutoRegForDomain(int hosts) {
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            if (hosts == 0) {
                autoRegDomainRow.setIcon(okIcon);
                autoRegDomainRow.setLinkVisible(false);
                // The zero case sets value and description in one call and uses the plural label.
                autoRegDomainRow.setValue(new Integer(hosts), Resources.get("autoRegHostsValueLabel"));
            } else {
                autoRegDomainRow.setIcon(warnIcon);
                autoRegDomainRow.setLinkVisible(true);
                autoRegDomainRow.setValue(new Integer(hosts));
                if (hosts == 1) {
                    autoRegDomainRow.setValueDescription(Resources.get("autoRegHostValueLabel"));
                } else {
                    autoRegDomainRow.setValueDescription(Resources.get("autoRegHostsValueLabel"));
                }
            }
        }
    }

    /**
     * Applies the same rules as updateAutoRegForDomain to the host panel's copy of the row.
     */
    private void updateAutoRegForHost(int hosts) {
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            if (hosts == 0) {
                autoRegHostRow.setIcon(okIcon);
                autoRegHostRow.setLinkVisible(false);
                autoRegHostRow.setValue(new Integer(hosts), Resources.get("autoRegHostsValueLabel"));
            } else {
                autoRegHostRow.setIcon(warnIcon);
                autoRegHostRow.setLinkVisible(true);
                autoRegHostRow.setValue(new Integer(hosts));
                if (hosts == 1) {
                    autoRegHostRow.setValueDescription(Resources.get("autoRegHostValueLabel"));
                } else {
                    autoRegHostRow.setValueDescription(Resources.get("autoRegHostsValueLabel"));
                }
            }
        }
    }
    
    /**
     * Called from the connection status listener. A single selected host updates the host row; any
     * other selection updates the domain count.
     */
    private void updateDisconnectedHosts() {
        PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
        Domain[] domains = pdv.getSelectedDomainsWithoutDescendants();
        if (domains!=null && domains.length==1 && domains[0].isHost()) {
            disconnectHost((Host)domains[0]);                    
        } else {
            updateDisconnectedHosts(domains);
        }
    }

    /**
     * Fills the host panel's antivirus rows. Without antivirus status, every dependent row shows
     * not available with the ok icon. With it, the method feeds this one host into the same
     * counter objects used for domains, so exactly one counter of each object ends at 1.
     */
    private void updateVirusDefinitionsOnHost(Host host) {
        boolean installAV = isInstalled(host, ANTIVIRUS_INSTALLED_OID);
        if (installAV) {
            virusProtectionHostRow.setValueDescription(YES);    
        } else {
            virusProtectionHostRow.setValueDescription(NO);    
        }
        
        if (installAV) {
            long foundInfectCount = getFoundInfectCount(host);

            if (foundInfectCount == 0) {
                virusFoundHostRow.setIcon(okIcon);
            } else {
                virusFoundHostRow.setIcon(errorIcon);
            }

            virusFoundHostRow.setValue(Resources.get("virusFoundValueNumberLabel", new Long(foundInfectCount)), Resources.get("virusFoundValueLabel"));
            
            // Current time in seconds, matching the second-based timestamps that parseDBTimeStamp
            // produces.
            VirusDefinition virusDefinition = virusDefinitionsLatest(host, new VirusDefinition(), System.currentTimeMillis() / 1000L);

            // Falls back to an empty string when the host has no version status, so the resource
            // texts still get an argument.
            String dbv = "";
            SnmpDisplayString hostDatabaseTimestampSnmp = 
                (SnmpDisplayString)fsa.getStatusManagerPrv().getStatus(host, DATABASE_VERSION_OID);
            if (hostDatabaseTimestampSnmp!=null) {
                dbv =  hostDatabaseTimestampSnmp.getValue();
            }
            if (dbv==null) {
               dbv = "";
            }
            if (virusDefinition.latest > 0) {
                virusDefinitionHostRow.setValueDescription(Resources.get("virusDefinitionLatestHost", dbv));
                virusDefinitionHostRow.setIcon(okIcon);
            } else {
                if (virusDefinition.recent > 0) {
                    virusDefinitionHostRow.setValueDescription(Resources.get("virusDefinitionRecentHost", dbv));
                    virusDefinitionHostRow.setIcon(warnIcon);
                } else {
                    // For a single host, oldVersion 1 means no version status at all, which is
                    // shown as unknown rather than out of date.
                    if (virusDefinition.oldVersion > 0) {
                        virusDefinitionHostRow.setValueDescription(Unknown);
                        virusDefinitionHostRow.setIcon(warnIcon);
                    } else {
                        // Reached when outOfDate is 1.
                        virusDefinitionHostRow.setValueDescription(Resources.get("virusDefinitionOutdatedHost", dbv));
                        virusDefinitionHostRow.setIcon(errorIcon);
                    }
                }
            }
            
            RealTimeScanning realTimeScanning = new RealTimeScanning();
            calculateRealTimeScanning(host, realTimeScanning);
                
            // Status "1" counts as yes, any other value as no, and a missing status as unknown.
            if (realTimeScanning.install==1) {
                realTimeHostRow.setValueDescription(YES);    
                realTimeHostRow.setIcon(okIcon);
            } else if (realTimeScanning.oldVersion==1) {
                realTimeHostRow.setValueDescription(Unknown);    
                realTimeHostRow.setIcon(warnIcon);
            } else if (realTimeScanning.notinstall==1) {
                realTimeHostRow.setValueDescription(NO);    
                realTimeHostRow.setIcon(warnIcon);
            }
        } else {
            realTimeHostRow.setValueDescription(NA);    
            realTimeHostRow.setIcon(okIcon);

            virusDefinitionHostRow.setValueDescription(NA);
            virusDefinitionHostRow.setIcon(okIcon);
            
            virusFoundHostRow.setValue(Resources.get("virusFoundValueNumberLabel", NA), Resources.get("virusFoundValueLabel"));
            virusFoundHostRow.setIcon(okIcon);
        }
    }

    /**
     * Shows connected or disconnected for one host, as reported by the connection status service.
     */
    private void disconnectHost(Host host) {
        if (fsa.getCommManagerPrv().getHostConnectionStatusService().isHostDisconnected(host)) {
            disconnectedHostRow.setValueDescription(
                    Resources.get("connectionStatus.disconnected"));
            disconnectedHostRow.setIcon(warnIcon);
        } else {
            disconnectedHostRow.setValueDescription(
                    Resources.get("connectionStatus.connected"));
            disconnectedHostRow.setIcon(okIcon);
        }
    }

    /**
     * Does nothing until initial status parsing completes, so the row keeps its previous value. An
     * empty or null selection shows not available.
     */
    private void updateDisconnectedHosts(Domain[] domains) {
        if (!fsa.getStatusManagerPrv().isInitialStatusParsingComplete()) {
            return;
        }

        int hostCount = domains == null ? 0 : fsa.getDomainManagerPrv().getHostsCount(domains);
        if (hostCount==0) {
            disconnectedDomainRow.setLinkVisible(false);
            disconnectedDomainRow.setIcon(okIcon);
            disconnectedDomainRow.setValue(Resources.get("disconnectedHostsValueNumberLabel", NA), Resources.get("disconnectedHostsValueLabel"));
        } else {
            
            // The count is the size of the disconnected-host collection the service returns for
            // the selection.
            int disconnectHostCount = fsa.getCommManagerPrv()
                    .getHostConnectionStatusService().getDisconnectedHosts(domains).size();
            disconnectedDomainRow.setValue(Resources.get("disconnectedHostsValueNumberLabel", new Integer(disconnectHostCount)), Resources.get("disconnectedHostsValueLabel"));
            if (disconnectHostCount>0) {
                disconnectedDomainRow.setLinkVisible(true);
                disconnectedDomainRow.setIcon(warnIcon);
            } else {
                disconnectedDomainRow.setLinkVisible(false);
                disconnectedDomainRow.setIcon(okIcon);
            }
        }        
    }
    
    /**
     * Sets the domain antivirus heading to the number of selected hosts that have antivirus
     * status. It returns that number for the definition and real-time percentages, or 0 for an
     * empty or null selection.
     */
    private int virusProtectionInstalled(Domain[] domains, int hostCount) {
        
        if (hostCount == 0 || domains == null) {
            virusInstallationDomainGeneralLabel.setText(Resources.get("virusProtectionLabel", new Integer(0)));
            return 0;
        }
        
        int avHosts = isInstalled(domains, ANTIVIRUS_INSTALLED_OID);
        
        virusInstallationDomainGeneralLabel.setText(Resources.get("virusProtectionLabel", new Integer(avHosts)));

        return avHosts;
    }

    /**
     * Shows the percentage of hosts with real-time scanning enabled, among antivirus hosts whose
     * real-time status is known.
     */
    private void updateRealTimeScanning(Domain[] domains, int avHosts, int hostCount) {
        if (hostCount == 0 || domains == null) {
            realTimeDomainRow.setValue(Resources.get("realTimeScanningEnabledValueNumberLabel", NA), Resources.get("realTimeScanningEnabledValueLabel", new Integer(0)));
            realTimeDomainRow.setIcon(okIcon);
            realTimeUnknownDomainRow.setVisible(false);
            return;
        }
                
        RealTimeScanning realTimeScanning = new RealTimeScanning();

        // One counter object accumulates across every selected entry, whether host or subdomain.
        for (int i = 0; i < domains.length; i++) {
            if (!domains[i].isHost()) {
                calculateRealTimeScanning((SuperDomain)domains[i], realTimeScanning);
            } else {
                calculateRealTimeScanning((Host)domains[i], realTimeScanning);
            }
        }
        
        // Hosts without antivirus also lack real-time status and were counted as oldVersion, so
        // they are removed here. Example: with 10 hosts, 8 with antivirus and 3 without real-time
        // status, the count becomes 3 - (10 - 8) = 1 unknown.
        realTimeScanning.oldVersion = realTimeScanning.oldVersion - (hostCount - avHosts);
            
        double realProcent = 0;
        
        // Continuing the example with 6 enabled hosts: 6 * 100 / (8 - 1) = 85.71. A zero or
        // negative denominator leaves the percentage at 0.
        if (avHosts - realTimeScanning.oldVersion>0) {
            realProcent = realTimeScanning.install * 100.0 / (avHosts - realTimeScanning.oldVersion);                
        }   
        // Truncates to one decimal instead of rounding: 85.71 becomes 857 tenths, which shows as
        // 85.7.
        double procent = (int) (realProcent * 10.0)/10.0;
    
        realTimeDomainRow.setValue(Resources.get("realTimeScanningEnabledValueNumberLabel", new Double(procent)), Resources.get("realTimeScanningEnabledValueLabel", new Integer(realTimeScanning.install)));
        
        // With no antivirus hosts the row is ok. Otherwise below 90 percent is an error, 90 up to
        // but not including 100 is a warning, and 100 is ok.
        if (avHosts==0) {
            realTimeDomainRow.setIcon(okIcon);
        } else if (procent<90) {
            realTimeDomainRow.setIcon(errorIcon);
        } else if (procent>=90 && procent<100) { 
            realTimeDomainRow.setIcon(warnIcon);
        } else {
            realTimeDomainRow.setIcon(okIcon);
        }
        
        // Shows how many antivirus hosts reported no real-time status.
        if (realTimeScanning.oldVersion>0) {
            realTimeUnknownDomainRow.setVisible(true);
            realTimeUnknownDomainRow.setValueDescription(Resources.get("unknownRealTimeScaning", new Integer(realTimeScanning.oldVersion)));
        } else {
           realTimeUnknownDomainRow.setVisible(false); 
        }
        
    }
    
    /**
     * Counters filled by calculateRealTimeScanning, each host adding to exactly one of them:
     * install for status "1", notinstall for any other value, oldVersion for no status.
     */
    class RealTimeScanning {
        int install = 0;
        int notinstall = 0;
        int oldVersion = 0;
        
        public RealTimeScanning() {
            install = 0;
            notinstall = 0;
            oldVersion = 0;
        }
    }

    /**
     * Sums the infection counters over every host under the selection, walking subdomains
     * recursively.
     */
    private void updateVirusFound(Domain[] domains, int hostCount) {
        if (hostCount == 0 || domains == null) {
            virusFoundDomainRow.setValue(Resources.get("virusFoundValueNumberLabel", NA), Resources.get("virusFoundValueLabel"));
            return;
        }
         
        int found   = 0;
        
        for (int i = 0; i < domains.length; i++) {
            if (!domains[i].isHost()) {
                found += getFoundInfectCount((SuperDomain)domains[i]);
            } else {
                found += getFoundInfectCount((Host)domains[i]);
            }
        }
    
        virusFoundDomainRow.setValue(Resources.get("virusFoundValueNumberLabel", new Long(found)), Resources.get("virusFoundValueLabel"));
    }

    /**
     * A single selected host goes to the host panel rows and any other selection to the domain
     * rows; updateVirusDefinitions splits the same way.
     */
    private void updateInternetShield(Domain[] domains, int hostCount) {
        if (domains!=null && domains.length==1 && domains[0].isHost()) {
            updateInternetShieldHost((Host)domains[0]);
        } else {
            updateInternetShieldDomain(domains, hostCount);
        }
    }

    private void updateVirusDefinitions(Domain[] domains, int avHosts, int hostCount) {
        if (domains!=null && domains.length==1 && domains[0].isHost()) {
            updateVirusDefinitionsOnHost((Host)domains[0]);
        } else {
            updateVirusDefinitionsOnDomain(domains, avHosts, hostCount);
        }
    }
    
    /**
     * Classifies every host's definitions against the server timestamp and shows each class as a
     * truncated percentage of antivirus hosts with known status.
     */
    private void updateVirusDefinitionsOnDomain(Domain[] domains, int avHosts, int hostCount) {
        // Runs before the empty-selection check, so the real-time rows are reset as well when
        // nothing is selected.
        updateRealTimeScanning(domains, avHosts, hostCount);
        if (hostCount == 0 || domains == null) {
            virusDefinitionsLatestDomainRow.setValue(Resources.get("virusDefinitionsLatestValueNumberLabel", NA), Resources.get("virusDefinitionLatestDomainLabel", new Integer(hostCount)));
            virusDefinitionsRecentDomainRow.setValue(Resources.get("virusDefinitionsRecentValueNumberLabel", NA), Resources.get("virusDefinitionRecentDomainLabel", new Integer(hostCount)));
            virusDefinitionsOutdatedDomainRow.setValue(Resources.get("virusDefinitionsOutdatedValueNumberLabel", NA), Resources.get("virusDefinitionOutdatedDomainLabel", new Integer(hostCount)));
            virusDefinitionsLatestDomainRow.setIcon(okIcon);
            virusDefinitionsLatestDomainRow.setLinkVisible(false);
            virusDefinitionUnknownDomainRow.setVisible(false);
            return;
        }
        
        // The current time is read again for each selected entry.
        VirusDefinition virusDefinition = new VirusDefinition();
        for (int i = 0; i < domains.length; i++) {
            if (!domains[i].isHost()) {
                virusDefinitionsLatest((SuperDomain)domains[i], virusDefinition, System.currentTimeMillis() / 1000L);
            } else {
                virusDefinitionsLatest((Host)domains[i], virusDefinition, System.currentTimeMillis() / 1000L);
            }
        }
            
            
        double recent  = 0;
        double outOf   = 0;
        double latest  = 0;
        int oldVersion = 0;
        
        // With no antivirus hosts, all three percentages and oldVersion stay 0, so the unknown row
        // is hidden.
        if (avHosts>0) {
            // Hosts without antivirus have no version status either and were counted as
            // oldVersion; removing them leaves only antivirus hosts with unknown status. Example:
            // with 10 hosts, 8 with antivirus and a raw oldVersion of 3, the count is 3 - 2 = 1,
            // so the denominator becomes 8 - 1 = 7.
            oldVersion = virusDefinition.oldVersion - (hostCount - avHosts);
            avHosts = avHosts - oldVersion;
            
            // Continuing the example: 5 latest hosts give 500 / 7 = 71.43, which is truncated to
            // 71.4.
            double realProcent = (virusDefinition.latest * 100.0) / avHosts;                
            latest = (int) (realProcent * 10.0)/10.0;
            realProcent = (virusDefinition.recent * 100.0) / avHosts;
            recent  = (int) (realProcent * 10.0)/10.0;
            realProcent = (virusDefinition.outOfDate * 100.0) / (avHosts);                
            outOf = (int) (realProcent * 10.0)/10.0;
        }
        
        virusDefinitionsLatestDomainRow.setValue(Resources.get("virusDefinitionsLatestValueNumberLabel", new Double(latest)), Resources.get("virusDefinitionLatestDomainLabel", new Integer(virusDefinition.latest)));
        virusDefinitionsRecentDomainRow.setValue(Resources.get("virusDefinitionsRecentValueNumberLabel", new Double(recent)), Resources.get("virusDefinitionRecentDomainLabel", new Integer(virusDefinition.recent)));
        virusDefinitionsOutdatedDomainRow.setValue(Resources.get("virusDefinitionsOutdatedValueNumberLabel", new Double(outOf)), Resources.get("virusDefinitionOutdatedDomainLabel", new Integer(virusDefinition.outOfDate)));
        
        // virus definition (latest)
        if (outOf > 0) {
            // Any out-of-date host marks the latest row as an error and shows the update link.
            virusDefinitionsLatestDomainRow.setIcon(errorIcon);    
            virusDefinitionsLatestDomainRow.setLinkVisible(true);    
        } else {
            // Compares the truncated percentages. A higher recent share shows a warning; equal
            // values fall through to ok.
            if (recent > latest) {
                virusDefinitionsLatestDomainRow.setIcon(warnIcon);
                virusDefinitionsLatestDomainRow.setLinkVisible(false);
                
            } else {
                virusDefinitionsLatestDomainRow.setIcon(okIcon);
                virusDefinitionsLatestDomainRow.setLinkVisible(false);
            }
        }
        // Shows the count of antivirus hosts whose definition status is missing.
        if (oldVersion>0) {
            virusDefinitionUnknownDomainRow.setVisible(true);
            virusDefinitionUnknownDomainRow.setValueDescription(Resources.get("unknownVirusDefinition", new Integer(oldVersion)));
        } else {
            virusDefinitionUnknownDomainRow.setVisible(false);     
        }
    }

    /**
     * The heading counts hosts with internet shield status. The attack row shows the most common
     * latest-attack name across the selection and the share of all selected hosts that reported
     * it.
     */
    private void updateInternetShieldDomain(Domain[] domains, int hostCount) {
        if (hostCount == 0 || domains == null) {
            internetShieldDomainGeneralLabel.setText(Resources.get("internetShieldGeneralLabel", new Integer(hostCount)));
            recentDomainAttackRow.setValue(Resources.get("recentAttackValueLabel", NA));
            recentDomainAttackRow.setValueDescription(Resources.get("recentAttackValueEmptyNumberLabel"));
            return;
        }
            
        int isInstalled = isInstalled(domains, INTERNET_SHIELD_INSTALLED_OID);
        
        internetShieldDomainGeneralLabel.setText(Resources.get("internetShieldGeneralLabel", new Integer(isInstalled)));

        HashMap map = getLatestAttack(domains);
        String attackName = null;
        int attackCount = 0;
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String str = (String)entry.getKey();
            Integer i = (Integer)entry.getValue();
            // Only a strictly larger count replaces the current choice. On a tie, the name met
            // first in HashMap iteration order wins, and that order is unspecified.
            if (i.intValue() > attackCount) {
                attackCount = i.intValue();
                attackName = str;
            }
        }
        
        // Divides by all selected hosts, not only those with internet shield: 3 hosts out of 8
        // give 37.5.
        double realProcent = (attackCount *100.0) / hostCount;
        double procent = (int) (realProcent * 10.0)/10.0;
        
        // No name means no host reported an attack, shown as an empty value with the none text.
        if (attackName!=null) {
            recentDomainAttackRow.setValue(Resources.get("recentAttackValueLabel", new Double(procent)));
            recentDomainAttackRow.setValueDescription(Resources.get("recentAttackValueNumberLabel", attackName));    
        } else {
            recentDomainAttackRow.setValue("");
            recentDomainAttackRow.setValueDescription(NONE);    
        }
    }

    /**
     * Skipped until initial parsing completes, leaving the earlier values in place.
     */
    private void updateLatestPolicy(Domain[] domains, int hostCount) {
        if (!fsa.getStatusManagerPrv().isInitialStatusParsingComplete()) {
            return;
        }

        if (domains!=null && domains.length==1 && domains[0].isHost()) {
            updateLatestPolicyOnHost((Host)domains[0]);                    
        } else {
            updateLatestPolicyOnDomain(domains, hostCount);
        }
    }
    
    /**
     * Shows the percentage of selected hosts whose policy file counter equals the comm manager's
     * last serial number. Does nothing in read-only mode, where the row is not in the panel.
     */
    private void updateLatestPolicyOnDomain(Domain[] domains, int hostCount) {
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            if (hostCount == 0 || domains == null) {
                latestPolicyDomainRow.setValue(Resources.get("hostHavingLatestPolicyValueNumberLabel", NA), Resources.get("hostHavingLatestPolicyValueLabel", new Integer(0)));
                latestPolicyDomainRow.setIcon(okIcon);
                return;
            }
    
            String latestPolicyString = fsa.getCommManagerPrv().getLastSerialNumber();
    
            int latestCount = getLatestPolicy(domains, latestPolicyString);
            // The icon thresholds below use this untruncated value, while the displayed text uses
            // the truncated one.
            double latestPolicy = (latestCount * 100.0) / hostCount;
            double latestPolicyProcent = (int) (latestPolicy * 10.0)/10.0;
    
            latestPolicyDomainRow.setValue(Resources.get("hostHavingLatestPolicyValueNumberLabel", new Double(latestPolicyProcent)), Resources.get("hostHavingLatestPolicyValueLabel", new Integer(latestCount)));
    
            // 0 percent is an error, above 0 and below 80 is a warning, and 80 or more is ok.
            // Example: 3 of 4 hosts gives 75, a warning.
            if (latestPolicy == 0) {
                latestPolicyDomainRow.setIcon(errorIcon);
            } else {
                if (latestPolicy > 0 && latestPolicy < 80) {
                    latestPolicyDomainRow.setIcon(warnIcon);
                } else {
                    latestPolicyDomainRow.setIcon(okIcon);
                }
            }
        }
    }

    /**
     * The latest-policy check needs write access, but the last-connection row is filled in every
     * mode.
     */
    private void updateLatestPolicyOnHost(Host host) {
        if (!fsa.getSessionManagerPrv().isReadOnlyMode()) {
            // A missing status or value counts as not latest, the same as a mismatch.
            SnmpVar value = getStatus(host, POLICY_FILE_COUNTER_OID);
            if (value!=null && value.getValue()!=null) {
                if (value.getValue().equals(fsa.getCommManagerPrv().getLastSerialNumber())) {
                    policyFileIsLastestHostRow.setIcon(okIcon);
                    policyFileIsLastestHostRow.setValueDescription(Resources.get("policyFileIsLatest"));
                } else {
                    policyFileIsLastestHostRow.setIcon(warnIcon);
                    policyFileIsLastestHostRow.setValueDescription(Resources.get("policyFileIsNotLatest"));
                }
            } else {
                policyFileIsLastestHostRow.setIcon(warnIcon);
                policyFileIsLastestHostRow.setValueDescription(Resources.get("policyFileIsNotLatest"));
            }
        }
        
        // Null for a missing or non-numeric status, which is shown as not available.
        String str =  getStatusTimeStamp(host, LAST_CONNECTION_OID);
        if(str!=null) {
            lastConnectionHostRow.setValueDescription(str);
        } else {
            lastConnectionHostRow.setValueDescription(NA);
        }
    }

    /**
     * Both panels' administration rows get the same state. When policy data is saved and
     * distributed, both links are hidden and the icon is ok. Otherwise the error icon shows and
     * only the link for each missing step is visible.
     */
    private void updatePolicyDataLabel() {
        if (fsa.getSessionManagerPrv().isReadOnlyMode()) return;

        PolicyDataManagerPrv policyDataManager = fsa.getPolicyDataManagerPrv();

        boolean policySaved = policyDataManager.isPolicyDataSaved();
        boolean policyDistributed = policyDataManager.isPolicyDistributed();

        if (policySaved && policyDistributed) {
            asministrationStatusDomainRow.setIcon(okIcon);
            distributePolicyDomainLink.setVisible(false);
            saveChangesDomainLink.setVisible(false);

            asministrationStatusHostRow.setIcon(okIcon);
            distributePolicyHostLink.setVisible(false);
            saveChangesHostLink.setVisible(false);
        } else {
            asministrationStatusDomainRow.setIcon(errorIcon);
            distributePolicyDomainLink.setVisible(!policyDistributed);
            saveChangesDomainLink.setVisible(!policySaved);

            asministrationStatusHostRow.setIcon(errorIcon);
            distributePolicyHostLink.setVisible(!policyDistributed);
            saveChangesHostLink.setVisible(!policySaved);
        }
        // The description fills one resource pattern with two arguments: the save state text and
        // the distribution state text.
        asministrationStatusDomainRow.setValueDescription(Resources.get("administrationStatusValueLabel",
                policySaved ? Resources.get("policyDataSaved") : Resources.get("policyDataUnsaved"),
                policyDistributed ? Resources.get("policyDistributed") : Resources.get("policyUndistributed")
        ));

        asministrationStatusHostRow.setValueDescription(Resources.get("administrationStatusValueLabel",
                policySaved ? Resources.get("policyDataSaved") : Resources.get("policyDataUnsaved"),
                policyDistributed ? Resources.get("policyDistributed") : Resources.get("policyUndistributed")
        ));

    }

    /**
     * Updates the server definition rows in both panels from the same fields.
     */
    private void updateDatabaseVersion() {
        updateDatabaseVersionForDomain();
        updateDatabaseVersionForHost();
    }

    /**
     * Covers three cases. A timestamp of -1 shows the version as absent. A parsed version is
     * compared with the age limit. Any remaining case shows a generic out-of-date text. The
     * timestamp row is visible only when an age can be shown.
     */
    private void updateDatabaseVersionForDomain() {
        if (databaseTimestampFromVersion == -1) {
            virusDefinitionOnServerDomainRow.setValueDescriptionColor(Color.red);
            virusDefinitionOnServerDomainRow.setValueDescription(Resources.get("outOfDateVersionIsAbsent"));
            virusDefinitionOnServerDomainRow.setIcon(errorIcon);
            virusDefinitionOnServerDomainRow.setLinkVisible(true);
            virusDefinitionOnServerTimestampDomainRow.setVisible(false);
        } else if (databaseVersion!=null) {

            // Age in whole seconds. For 100000 seconds, days is 1 and hours is (100000 - 86400) /
            // 3600 = 3.
            long temp = (System.currentTimeMillis() / 1000L - databaseTimestampFromVersion);
            long days = temp/(24*60*60);
            long hours = ((temp - days*(24*60*60))/(60*60));

            long outOfDate = getOutOfDatePeriod();
            // Strictly younger than the limit counts as recent; equal or older shows in red with
            // the update link.
            if (temp<outOfDate ) {
                virusDefinitionOnServerDomainRow.setValueDescription(Resources.get("recent", databaseVersion));
                virusDefinitionOnServerDomainRow.setValueDescriptionColor(Color.black);
                virusDefinitionOnServerDomainRow.setIcon(okIcon);
                virusDefinitionOnServerDomainRow.setLinkVisible(false);

                virusDefinitionOnServerTimestampDomainRow.setVisible(true); 
                virusDefinitionOnServerTimestampDomainRow.setValueDescription(Resources.get("virusDefinitionOnServerTimestampOutdateLabel", new Long(days), new Long(hours)));
                virusDefinitionOnServerTimestampDomainRow.setValueDescriptionColor(Color.black);
            } else {
                virusDefinitionOnServerDomainRow.setValueDescriptionColor(Color.red);
                virusDefinitionOnServerDomainRow.setValueDescription(Resources.get("outOfDate", databaseVersion));
                virusDefinitionOnServerDomainRow.setIcon(errorIcon);
                virusDefinitionOnServerDomainRow.setLinkVisible(true);

                virusDefinitionOnServerTimestampDomainRow.setVisible(true);                 
                virusDefinitionOnServerTimestampDomainRow.setValueDescriptionColor(Color.red);
                virusDefinitionOnServerTimestampDomainRow.setValueDescription(Resources.get("virusDefinitionOnServerTimestampOutdateLabel", new Long(days), new Long(hours)));
            }

        } else {
            virusDefinitionOnServerDomainRow.setValueDescriptionColor(Color.red);
            virusDefinitionOnServerDomainRow.setValueDescription(Resources.get("outOfDate"));
            virusDefinitionOnServerDomainRow.setIcon(errorIcon);
            virusDefinitionOnServerDomainRow.setLinkVisible(true);
            virusDefinitionOnServerTimestampDomainRow.setVisible(false);
        }
    }

    /**
     * Applies the same three cases as updateDatabaseVersionForDomain to the host panel's copy of
     * the rows.
     */
    private void updateDatabaseVersionForHost() {
        if (databaseTimestampFromVersion == -1) {
            virusDefinitionOnServerHostRow.setValueDescriptionColor(Color.red);
            virusDefinitionOnServerHostRow.setValueDescription(Resources.get("outOfDateVersionIsAbsent"));
            virusDefinitionOnServerHostRow.setIcon(errorIcon);
            virusDefinitionOnServerHostRow.setLinkVisible(true);
            virusDefinitionOnServerTimestampHostRow.setVisible(false);
        } else if (databaseVersion!=null) {

            long temp = (System.currentTimeMillis() / 1000L - databaseTimestampFromVersion);
            long days = temp/(24*60*60);
            long hours = ((temp - days*(24*60*60))/(60*60));

            long outOfDate = getOutOfDatePeriod();
            if (temp<outOfDate) {
                virusDefinitionOnServerHostRow.setValueDescription(Resources.get("recent", databaseVersion));
                virusDefinitionOnServerHostRow.setValueDescriptionColor(Color.black);
                virusDefinitionOnServerHostRow.setIcon(okIcon);
                virusDefinitionOnServerHostRow.setLinkVisible(false);

                virusDefinitionOnServerTimestampHostRow.setVisible(true);
                virusDefinitionOnServerTimestampHostRow.setValueDescription(Resources.get("virusDefinitionOnServerTimestampOutdateLabel", new Long(days), new Long(hours)));
                virusDefinitionOnServerTimestampHostRow.setValueDescriptionColor(Color.black);
            } else {
                virusDefinitionOnServerHostRow.setValueDescriptionColor(Color.red);
                virusDefinitionOnServerHostRow.setValueDescription(Resources.get("outOfDate", databaseVersion));
                virusDefinitionOnServerHostRow.setIcon(errorIcon);
                virusDefinitionOnServerHostRow.setLinkVisible(true);

                virusDefinitionOnServerTimestampHostRow.setVisible(true);
                virusDefinitionOnServerTimestampHostRow.setValueDescriptionColor(Color.red);
                virusDefinitionOnServerTimestampHostRow.setValueDescription(Resources.get("virusDefinitionOnServerTimestampOutdateLabel", new Long(days), new Long(hours)));
            }

        } else {
            virusDefinitionOnServerHostRow.setValueDescriptionColor(Color.red);
            virusDefinitionOnServerHostRow.setValueDescription(Resources.get("outOfDate"));
            virusDefinitionOnServerHostRow.setIcon(errorIcon);
            virusDefinitionOnServerHostRow.setLinkVisible(true);
            virusDefinitionOnServerTimestampHostRow.setVisible(false);
        }
    }

    /**
     * A new selection in the domain tree redraws the whole summary.
     */
    void domainSelectionChanged() {
        super.domainSelectionChanged();
        updateUI();
    }

    /**
     * Redraws everything for the current selection, but only while this is the current view.
     * Listeners that call it while another view is shown change nothing; viewChanged calls it
     * again.
     */
    private void updateUI() {
        if (!isCurrentView()) return;
        
        // The server definition rows and administration status come first, because they do not
        // depend on the selection.
        updateDatabaseVersion();

        // policy data
        updatePolicyDataLabel();

        fsa.getDomainManagerPrv().getCurrentDomain();
        PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
        // The selection is taken without descendants, because each helper walks subdomain children
        // itself.
        Domain[] domains = pdv.getSelectedDomainsWithoutDescendants();
            
        // A single host selection switches to the host panel; everything else, including null,
        // uses the domain panel.
        if (domains!=null && domains.length==1 && domains[0].isHost()) {
            Host host = (Host)domains[0];

            // Shows the alert counts from the summary at hand. When fast alert info is available,
            // a refresh is requested as well.
            updateHostsAlerts(fsa.getAlertManagerPrv().getAlertSummary(domains));
            if (fsa.getAlertManagerPrv().isFastAlertSummaryInfoAvailable()) {
                fsa.getAlertManagerPrv().refreshAlertSummary(domains);
            }
                
            domainPanel.setVisible(false);
            hostPanel.setVisible(true);
            computerIdentityHostRow.setValueDescription(host.getIdentity());
            updateCommunicationDirectoryOnHost(host);
            updateLatestPolicyOnHost(host);
            disconnectHost(host);
            updateVirusDefinitionsOnHost(host);
            updateInternetShieldHost(host);
        } else {
                
            // hostCount is 0 for a null selection. With 0, the alert rows show not available
            // instead of asking for a summary.
            int hostCount = (domains==null ? 0 
                : fsa.getDomainManagerPrv().getHostsCount(domains));

            if (domains!=null && hostCount!=0) {
                updateDomainsAlerts(fsa.getAlertManagerPrv().getAlertSummary(domains));                       
            } else {
                updateDomainsAlerts(null);
            }

            if (fsa.getAlertManagerPrv().isFastAlertSummaryInfoAvailable()) {
                fsa.getAlertManagerPrv().refreshAlertSummary(domains);
            }

            domainPanel.setVisible (true);
            hostPanel.setVisible(false);
            // The heading shows the number of hosts under the selection.
            domainGeneralLabel.setText(Resources.get("domainGeneralLabel", new Integer(hostCount)));

            updateLatestPolicy(domains, hostCount);
            updateDisconnectedHosts(domains);

            int avHosts = virusProtectionInstalled(domains, hostCount);

            updateVirusFound(domains, hostCount);
            updateVirusDefinitionsOnDomain(domains, avHosts, hostCount);
            updateInternetShieldDomain(domains, hostCount);
        }
    }

    /**
     * Without internet shield status, the level and attack rows show not available. With it, the
     * level comes from getBestGuess and a missing attack shows none.
     */
    private void updateInternetShieldHost(Host host) {

        if (isInstalled(host, INTERNET_SHIELD_INSTALLED_OID)) {
            internetShieldHostRow.setValueDescription(YES);
            
            String level = getBestGuess(host, INTERNET_SHIELD_LEVEL_OID);
            if (level==null) {
                level = NA;
            } 
            internetShieldLevelHostRow.setValueDescription(level);
            String latestAttack = getLatestAttack(host);
            recentAttackHostRow.setValueDescription(latestAttack!=null ? latestAttack : NONE);        
        } else {
            internetShieldLevelHostRow.setValueDescription(NA);
            internetShieldHostRow.setValueDescription(NO);
            recentAttackHostRow.setValueDescription(NA);
        }
    }
    
    /**
     * Must run before outdatedAge is used by updateDatabaseVersion or virusDefinitionsLatest. On a
     * property change the listener re-reads the limit and redraws only the server definition rows
     * and the antivirus counts, without checking isCurrentView.
     */
    private void addVirusDBOutdatedAgePropertyChangeListener() {
        readOutOfDatePeriod();
        this.virusDBOutdatedAgePropertyChangeListener = new PropertyChangeListener() {
        
            public final void propertyChange(PropertyChangeEvent event) {
                readOutOfDatePeriod();
                updateDatabaseVersion();
                PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
                Domain[] domains = pdv.getSelectedDomainsWithoutDescendants();
                
                int hostCount = fsa.getDomainManagerPrv().getHostsCount(domains);
                
                int avHosts = virusProtectionInstalled(domains, hostCount);
                
                updateVirusDefinitions(domains, avHosts, hostCount);
            }
            
        };
        
        fsa.getSessionManagerPrv().addPropertyChangeListener("fsa.ui.av.virusdb.outdatedAge", virusDBOutdatedAgePropertyChangeListener);
    }
    
    /**
     * Long.parseLong throws NumberFormatException for null as well, so a missing property also
     * sets -1.
     */
    public void readOutOfDatePeriod() {
        String property = fsa.getSessionManagerPrv().getProperty("fsa.ui.av.virusdb.outdatedAge");
        try {
            this.outdatedAge = Long.parseLong(property);
        } catch (NumberFormatException ex) {
            outdatedAge = -1;
        }
    }
    
    public long getOutOfDatePeriod() {
        return this.outdatedAge;
    }
    
    /**
     * Returns -1 for a missing status or value; otherwise returns the result of parseDBTimeStamp.
     */
    private int getDatabaseTimestampSnmp(SnmpDisplayString hostDatabaseTimestampSnmp) {
        if (hostDatabaseTimestampSnmp == null || hostDatabaseTimestampSnmp.getValue() == null) {
            return -1;
        }

        String value = hostDatabaseTimestampSnmp.getValue();
        return parseDBTimeStamp(value);
    }

    /**
     * Turns "year-month-day_serial" into seconds since the epoch: midnight GMT of that day plus
     * the serial as seconds. A null input, a missing token or a non-number gives -1.
     */
    private int parseDBTimeStamp(String value) {
        try {
            // Only the first two tokens are read, so anything after a second underscore is
            // ignored.
            StringTokenizer tok = new StringTokenizer(value, "_");
            String dateStr = tok.nextToken();
            String serialStr = tok.nextToken();

            int serialNumber = Integer.parseInt(serialStr);

            tok = new StringTokenizer(dateStr, "-");
            int year = Integer.parseInt(tok.nextToken());
            int month = Integer.parseInt(tok.nextToken());
            int day = Integer.parseInt(tok.nextToken());

            // Calendar months start at zero, hence the month - 1 below.
            Calendar cl = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));

            // set leaves the milliseconds from getInstance in place, but the division by 1000
            // below drops them.
            cl.set(year, month - 1, day, 0, 0, 0);

            // Example: a serial of 3 yields midnight's epoch seconds plus 3.
            int time = (int) (cl.getTimeInMillis() / 1000) + serialNumber;

            return time;
        } catch (NullPointerException ex) {
            return -1;
        } catch (NumberFormatException ex) {
            return -1;
        } catch (NoSuchElementException ex) {
            return -1;
        }
    }
    
    /**
     * Adds one host to exactly one counter and returns the object it was given. No version status
     * counts as oldVersion. A timestamp at or below the cut-off (ct minus the age limit) counts as
     * out of date. Otherwise the host is latest if the server version is within the limit and the
     * host is at least as new; else it is recent.
     */
    private VirusDefinition virusDefinitionsLatest(Host host, VirusDefinition virusDefinition, long ct) {
        try {
            SnmpDisplayString hostDatabaseTimestampSnmp = (SnmpDisplayString)fsa.getStatusManagerPrv().getStatus(host, DATABASE_VERSION_OID);

            if (hostDatabaseTimestampSnmp!=null) {
                int hostDatabaseTimestamp = getDatabaseTimestampSnmp(hostDatabaseTimestampSnmp);
            
                long outOfDate = getOutOfDatePeriod();
                // An unparseable host version becomes -1 and so lands here as out of date.
                // Example: ct 1000000 and a limit of 86400 give a cut-off of 913600; a host at
                // 913600 is out of date, one at 913601 is not.
                if (hostDatabaseTimestamp <= ct - outOfDate) {
                    virusDefinition.outOfDate++;
                } else {
                    // ok, host database is theoretically recent
                    if (databaseTimestampFromVersion > ct - outOfDate) {
                        // ok, is mainDb also recent?
                        if (hostDatabaseTimestamp >= databaseTimestampFromVersion) {
                            virusDefinition.latest++;
                        } else {
                            //host db is older - which is fine
                            virusDefinition.recent++;
                        }
                    } else {
                        // maindb is out of date, hostdb is recent
                        virusDefinition.recent++;
                    }
                } 
            } else {
                    // Callers subtract the hosts without antivirus from this count before showing
                    // it.
                    virusDefinition.oldVersion++;
            }
            return virusDefinition;

        } catch (NumberFormatException ex) {
            // A NumberFormatException also counts the host as out of date.
            virusDefinition.outOfDate++;
            return virusDefinition;
        }
    }

    /**
     * Recursively feeds every host below superDomain into the shared counter object, using the
     * same reference time for all of them.
     */
    private void virusDefinitionsLatest(SuperDomain superDomain, VirusDefinition virusDefinition, long time) {
        for (int i = 0; i < superDomain.getChildCount(); i++) {
            Domain domain = superDomain.getChildAt(i);
            if (domain.isHost()) {
                virusDefinitionsLatest((Host)domain, virusDefinition, time);
            } else {
                virusDefinitionsLatest((SuperDomain)domain, virusDefinition, time);
            }
        }
    }

    /**
     * Definition-state counters; each visited host increments exactly one of them.
     */
    class VirusDefinition {
        int latest = 0;
        int recent = 0;
        int outOfDate = 0;
        int oldVersion = 0;
    }

    /**
     * Sums the numeric infection counters over INFECTED_OIDS. Missing values and values of other
     * types are skipped. A NumberFormatException from any value makes the whole host count 0
     * rather than a partial sum.
     */
    private long getFoundInfectCount(Host host) {
        String s;
        long result = 0;
        try {
            for (int i = 0; i < INFECTED_OIDS.size(); i++) {
                s = (String)INFECTED_OIDS.get(i);                
                ExtendedVar infectedFiles = fsa.getStatusManagerPrv().getStatus(host, s);
                if (infectedFiles instanceof SnmpInt) {
                    result += ((SnmpInt)infectedFiles).getIntValue();
                } else if (infectedFiles instanceof SnmpCounter) {
                    result += ((SnmpCounter)infectedFiles).getLongValue();
                }
            }
            return result;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Recursive total over every host below superDomain.
     */
    private int getFoundInfectCount(SuperDomain superDomain) {
        int result = 0;
        for (int i = 0; i < superDomain.getChildCount(); i++) {
            Domain domain = superDomain.getChildAt(i);
            if (domain.isHost()) {
                result += getFoundInfectCount((Host)domain);
            } else {
                result += getFoundInfectCount((SuperDomain)domain);
            }
        }
        return result;
    }
    
    /**
     * Installed means the status manager holds any value for the OID on this host.
     */
    private boolean isInstalled(Host host, String oid) {
        SnmpString var = (SnmpString)fsa.getStatusManagerPrv().getStatus(host, oid);
        if (var == null) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Returns a display string for one host value, or null when neither the status nor the policy
     * provides one.
     */
    private String getBestGuess(Host host, String oid) {
        // best guess here is (status, policy impl, default policy)
        ExtendedVar value = fsa.getStatusManagerPrv().getStatus(host, oid);
        String stringRepresentation = null;
        // With a status value, the leaf is looked up in the MIB's latest version, and the status
        // manager's visual representation replaces toString when the node is a leaf.
        if (value!=null) {
            stringRepresentation =  value.toString();
            MIB mib = fsa.getMIBManagerPrv().getMIB(oid);
            if (mib!=null) {
                MIBNode mibNode =  mib.getNode(oid, mib.getLatestVersion());
                if (mibNode instanceof MIBLeaf) {
                    stringRepresentation = fsa.getStatusManagerPrv()
                            .getValueVisualRepresentation((MIBLeaf)mibNode, (SnmpVar)value);
                }
            }
        } else {
            // status not available, fall back to the policy
            MIB mib = fsa.getMIBManagerPrv().getMIB(oid);

            if (mib!=null) {
                // The policy fallback uses the MIB version the status manager assigns to this host
                // rather than the latest one.
                int mibVersion = fsa.getStatusManagerPrv().obtainMIBVersionForDomain(mib, host);
                MIBNode mibNode =  mib.getNode(oid, mibVersion);
                if (mibNode!=null) {
                    value = fsa.getPolicyManagerPrv().getPolicy(host, mibNode);
                    if (value == null) {
                        value = fsa.getPolicyManagerPrv().getDefaultPolicy(host, mibNode);
                    }
                    if (value!=null) {
                        stringRepresentation = value.toString();
                    }
                }
            }
        }
        return stringRepresentation;
    }
    
    /**
     * Recursively counts the hosts below superDomain for which isInstalled(Host) is true.
     */
    private int isInstalled(SuperDomain superDomain, String oid) {
        int result = 0;
        for (int i = 0; i < superDomain.getChildCount(); i++) {
            Domain domain = superDomain.getChildAt(i);
            if (domain.isHost()) {
                if (isInstalled((Host)domain, oid)) {
                    result++;
                }
            } else {
                result += isInstalled((SuperDomain)domain, oid);
            }
        }
        return result;
    }
    
    /**
     * Gives the same count over a selection array, handling hosts and superdomains at the top
     * level.
     */
    private int isInstalled(Domain[] domains, String oid) {
        int result = 0;
        for (int i = 0; i < domains.length; i++) {
            if (!domains[i].isHost()) {
                result += isInstalled((SuperDomain)domains[i], oid);
            } else {
                if (isInstalled((Host)domains[i], oid)) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Builds a map from attack name to the number of hosts reporting it, over every host in the
     * selection.
     */
    private HashMap getLatestAttack(Domain[] domains) {
        HashMap map = new HashMap();
        for (int i = 0; i < domains.length; i++) {
            if (domains[i].isHost()) {
                getLatestAttack((Host)domains[i], map);
            } else {
                getLatestAttack((SuperDomain)domains[i], map);
            }
        }
        
        return map;
    }
    
    private void getLatestAttack(SuperDomain superDomain, HashMap map) {
        for (int i = 0; i < superDomain.getChildCount(); i++) {
            Domain domain = superDomain.getChildAt(i);
            if (domain.isHost()) {
                getLatestAttack((Host)domain, map);
            } else {
                getLatestAttack((SuperDomain)domain, map);
            }
        }
    }
    
    private void getLatestAttack(Host host, HashMap map) {
        String str = getLatestAttack(host);
        // Hosts without an attack value add nothing; the first host for a name sets its count to 1
        // and later hosts increment it.
        if (str!=null) { 
            Integer i = (Integer)map.get(str);
            if (i==null) {
                map.put(str, new Integer(1));
            } else {
                map.put(str, new Integer(i.intValue()+1));
            }
        }
    }
    
    /**
     * Returns the display string of the latest-attack status, or null when the host has none.
     */
    private String getLatestAttack(Host host) {
        SnmpDisplayString value = (SnmpDisplayString)fsa.getStatusManagerPrv().getStatus(host, LATEST_ATTACK_OID);
        if (value==null) {
            return null;
        } else {
            return value.getValue();
        }
    }

    
    /**
     * Returns the policy value for an OID at the MIB's latest version, falling back to the default
     * policy. Returns null when the MIB or the node is missing.
     */
    private SnmpVar getPolicyImpl(Host host, String oid) {
        MIB mib = fsa.getMIBManagerPrv().getMIB(oid);
        MIBNode mibNode = null;
        if (mib!=null) {
            mibNode =  mib.getNode(oid, mib.getLatestVersion());
            if (mibNode!=null) {
                SnmpVar value = (SnmpVar)fsa.getPolicyManagerPrv().getPolicy(host, mibNode);
                if (value == null) {
                    value = (SnmpVar)fsa.getPolicyManagerPrv().getDefaultPolicy(host, mibNode);
                }
                return value;
            }
        }
        return null;
    }
    
    private SnmpVar getStatus(Host host, String oid) {
        return (SnmpVar)fsa.getStatusManagerPrv().getStatus(host, oid);
    }

    /**
     * Reads the status value as seconds since the epoch and multiplies by 1000 for Date. It is
     * formatted with short date and time in the default locale and time zone.
     */
    private String getStatusTimeStamp(Host host, String oid) {
        SnmpVar value = (SnmpVar)fsa.getStatusManagerPrv().getStatus(host, oid);
        if(value!=null) {
            String strValue = value.getValue();
            if (strValue != null) {
                try {
                    Date time = new Date(Long.parseLong(strValue) * 1000L);
                    String str = DateFormat.getDateTimeInstance(
                            DateFormat.SHORT, DateFormat.SHORT).format(time);
                    return str;
                } catch (NumberFormatException ex) {
                    return null;
                }
            }
        }
        return null;
    }
    
    /**
     * Recursive walk that sends every host below superDomain to the host overload.
     */
    private void calculateRealTimeScanning(SuperDomain superDomain, RealTimeScanning realTimeScanning) {
        for (int i = 0; i < superDomain.getChildCount(); i++) {
            Domain domain = superDomain.getChildAt(i);
            if (domain.isHost()) {
                calculateRealTimeScanning((Host)domain, realTimeScanning);
            } else {
                calculateRealTimeScanning((SuperDomain)domain, realTimeScanning);
            }
        }
    }
    
    /**
     * Status "1" counts as enabled, any other value as not enabled, and no status as unknown.
     */
    private void calculateRealTimeScanning(Host host, RealTimeScanning realTimeScanning) {
        SnmpVar value = getStatus(host, REAL_TIME_SCANNING_OID);
        if (value != null) {
            String strValue = value.getValue();
            if (strValue.equals("1")) {
                realTimeScanning.install++;
            } else {
                realTimeScanning.notinstall++;
            }
        } else {
            realTimeScanning.oldVersion++;
        }
    }
    
    /**
     * Package-visible count of hosts under the selection whose policy file counter equals
     * latestPolicy, recursing through superdomains.
     */
    int getLatestPolicy(Domain[] domains, String latestPolicy) {
        int value = 0;
        for (int i = 0; i < domains.length; i++) {
            if (domains[i].isHost()) {
                if (getLatestPolicy((Host)domains[i], latestPolicy)) {
                    value++;
                }
            } else {
                value += getLatestPolicy((SuperDomain)domains[i], latestPolicy);
            }
        }
        return value;
    }

    /**
     * A missing status or value counts as not latest.
     */
    private boolean getLatestPolicy(Host host, String latestPolicy) {
        SnmpDisplayString value = (SnmpDisplayString)fsa.getStatusManagerPrv().getStatus(host, POLICY_FILE_COUNTER_OID);
        if (value!=null && value.getValue()!=null) {
            return value.getValue().equals(latestPolicy);
        } else {
            return false;
        }
    }
    
    private int getLatestPolicy(SuperDomain superDomain, String latestPolicy) {
        int result = 0;
        for (int i = 0; i < superDomain.getChildCount(); i++) {
            Domain domain = superDomain.getChildAt(i);
            if (domain.isHost()) {
                if (getLatestPolicy((Host)domain, latestPolicy)) {
                    result++;
                }
            } else {
                result += getLatestPolicy((SuperDomain)domain, latestPolicy);
            }
        }
        return result;
    }

    /**
     * Alert listener callback. It picks the panel from the selection the same way updateUI does. A
     * null selection, or one with no hosts, shows not available in the domain rows.
     */
    public void alertSummaryInfoUpdated() {
        PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
        
        Domain[] domains = pdv.getSelectedDomainsWithoutDescendants();
        
        AlertSummaryInfo info = fsa.getAlertManagerPrv().getAlertSummary(domains);
        if (domains == null) {        
            updateDomainsAlerts(null);
        } else if (domains.length == 1 && domains[0].isHost()) {
            updateHostsAlerts(info);                            
        } else if (fsa.getDomainManagerPrv().getHostsCount(domains) > 0) {     
            updateDomainsAlerts(info);
        } else {     
            updateDomainsAlerts(null);
        }
        
    }
    
    /**
     * Severities 5 down to 1 fill the security, fatal error, error, warning and info rows. Only
     * the first row carries an icon: error when any severity 5 or 4 alert exists, warning for 3 or
     * 2, ok otherwise. Example: counts 0, 0, 1, 4, 9 for severities 5 to 1 give the warning icon.
     */
    private void updateDomainsAlerts(AlertSummaryInfo info) {
        if (info == null) {
            securityAlertDomainRow.setValue(NA);
            fatalErrorAlertDomainRow.setValue(NA);
            errorAlertDomainRow.setValue(NA);
            warningAlertDomainRow.setValue(NA);
            infoAlertDomainRow.setValue(NA);
            securityAlertDomainRow.setIcon(okIcon);
        } else {
        
            if (info.getAlertCountBySeverity(5)>0 || info.getAlertCountBySeverity(4)>0) {
                securityAlertDomainRow.setIcon(errorIcon);
            } else if (info.getAlertCountBySeverity(3)>0 || info.getAlertCountBySeverity(2)>0) {
                securityAlertDomainRow.setIcon(warnIcon);
            } else {
                securityAlertDomainRow.setIcon(okIcon);
            }
            securityAlertDomainRow.setValue(new Integer(info.getAlertCountBySeverity(5)));
            fatalErrorAlertDomainRow.setValue(new Integer(info.getAlertCountBySeverity(4)));
            errorAlertDomainRow.setValue(new Integer(info.getAlertCountBySeverity(3)));
            warningAlertDomainRow.setValue(new Integer(info.getAlertCountBySeverity(2)));
            infoAlertDomainRow.setValue(new Integer(info.getAlertCountBySeverity(1)));
        }
    }

    /**
     * Uses the same severity mapping and icon rules as updateDomainsAlerts, but passes the values
     * as strings instead of Integer objects.
     */
    private void updateHostsAlerts(AlertSummaryInfo info) {
        if (info == null) {
            securityAlertHostRow.setValue(NA);
            fatalErrorAlertHostRow.setValue(NA);
            errorAlertHostRow.setValue(NA);
            warningAlertHostRow.setValue(NA);
            infoAlertHostRow.setValue(NA);
            securityAlertHostRow.setIcon(okIcon);
        } else {
            if (info.getAlertCountBySeverity(5)>0 || info.getAlertCountBySeverity(4)>0) {
                securityAlertHostRow.setIcon(errorIcon);
            } else if (info.getAlertCountBySeverity(3)>0 || info.getAlertCountBySeverity(2)>0) {
                securityAlertHostRow.setIcon(warnIcon);
            } else {
                securityAlertHostRow.setIcon(okIcon);
            }
            securityAlertHostRow.setValue(Integer.toString(info.getAlertCountBySeverity(5)));
            fatalErrorAlertHostRow.setValue(Integer.toString(info.getAlertCountBySeverity(4)));
            errorAlertHostRow.setValue(Integer.toString(info.getAlertCountBySeverity(3)));
            warningAlertHostRow.setValue(Integer.toString(info.getAlertCountBySeverity(2)));
            infoAlertHostRow.setValue(Integer.toString(info.getAlertCountBySeverity(1)));

        }
    }

    /**
     * Bound to the manual refresh link; asks the alert manager to refresh the summary for the
     * current selection.
     */
    private void refreshAlertSummary() {
        PolicyDomainView pdv = fsa.getGUIManagerPrv().getPolicyDomainView();
        Domain[] domains = pdv.getSelectedDomainsWithoutDescendants();
        
        fsa.getAlertManagerPrv().refreshAlertSummary(domains);

    }
    
    /**
     * Picks the management server or the communication directory presentation from the host's
     * protocol value, read from status first and from policy otherwise. A value of 2 selects the
     * server OID and label; any other value, or none, selects the file OID and the communication
     * directory label. A missing or empty value shows not available.
     */
    private void updateCommunicationDirectoryOnHost(Host host) {
        SnmpInt protocolValue = (SnmpInt)getStatus(host, ACTIVE_PROTOCOL_OID);
        if (protocolValue == null) {
            protocolValue = (SnmpInt)getPolicyImpl(host, ACTIVE_PROTOCOL_OID);
        }
        String managementOID = null;
        if (protocolValue != null && protocolValue.getIntValue() == 2) {
            managementOID = MANAGEMENT_SERVER;
            SnmpVar managementValue = getStatus(host, managementOID);
            if (managementValue == null) {
                managementValue = getPolicyImpl(host, managementOID);
            }
            managementServerHostRow.setLabelText(Resources.get("managementServerLabel"));
            if (managementValue != null && managementValue.getValue()!=null 
                    && managementValue.getValue().length()!=0) {
                managementServerHostRow.setValueDescription(managementValue.getValue());
            } else {
                managementServerHostRow.setValueDescription(NA);
            }    
        } else {
            managementOID = MANAGEMENT_FILE;
            SnmpVar managementValue = getStatus(host, managementOID);
            if (managementValue == null) {
                managementValue = getPolicyImpl(host, managementOID);
            }
            managementServerHostRow.setLabelText(Resources.get("communicationDirectoryLabel"));
            if (managementValue != null && managementValue.getValue()!=null 
                    && managementValue.getValue().length()!=0) {
                managementServerHostRow.setValueDescription(managementValue.getValue());
            } else {
                managementServerHostRow.setValueDescription(NA);
            }    
        }
    }

}
