package com.telteno.fsa.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.ExtendedVar;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.domain.DomainStructureListener;
import com.telteno.fsa.status.StatusChangeEvent;
import com.telteno.fsa.status.StatusChangeListener;
import com.telteno.fsa.status.StatusManager;
import com.telteno.fsa.status.StatusManagerPrv;
import com.telteno.shaded.common.awt.DnsDocument;
import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.IpDocument;
import com.telteno.shaded.common.awt.WinsNameDocument;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.net.DNSName;
import com.telteno.shaded.common.net.IP;
import com.telteno.shaded.common.net.WINSName;
import com.telteno.shaded.common.util.Resources;

import java.awt.GridBagConstraints;

import java.util.BitSet;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Lets administrator edit Host's identity properties. Also registers identities page specific property
 * change listeners.
 */
public final class IdentitiesPropertiesPage extends HostPropertiesPage {
    /** Output debug messages textually trough T. */
    static final boolean DEBUG = false;
    /** An instance of {@link JTrace} that can be used to emit debug messages. */
    static final JTrace T = JTrace.CREATE_TRACE();
    /** The number of TCP/IP identities that are possible to use. */
    private static final int IDENTITIES_COUNT = 4;
    /** FsaPrivateApi reference used to query domain manager, status manager, etc */
    private final FsaPrivateApi fsa;
    /** Host that owns this page. */
    private Host host;
    /** Text field that contains list of IP addresses. */
    private final FTextField ipListField = new FTextField(new IpDocument(4096), null, 20);
    /** Text field that contains the WINS Name. */
    private final FTextField winsNameField = new FTextField(new WinsNameDocument(), null, 20);
    /** Text field that contains list of DNS Name. */
    private final FTextField dnsNameField = new FTextField(new DnsDocument(4096), null, 20);
    /** Read-only text field that contains the host's unique identifier. */
    private final FTextField uidField = new FTextField(20, 64);
    /** Label for {@link #uidField}. Shown only when the host has a uid. */
    private final FLabel uidLabel = new FLabel(Resources.get("uidLabel"));
    /**
     * Updates the WINS name, DNS names and IP list fields from the host's status changes while the
     * properties are autoupdated.
     */
    private final StatusChangeListener autoStatusChangeListener;
    /** Listens to domain structure events and updates all fields when {@link #host} is changed. */
    private final DomainStructureListener autoDomainChangeListener;
    /**
     * Listens to domain structure events and shows the uid once it is set to the host, then removes itself.
     */
    private final DomainStructureListener uidDomainChangeListener;
    /** Identity type combo box. */
    private final FComboBox identityType = new FComboBox();
    /** True when user has selected the autoupdate properties radio button. */
    private boolean auto;
    /** Temporary value holder that is used to hold the values that admin has set when auto is checked. */
    private String winsNameCache;
    /** Temporary value holder that is used to hold the values that admin has set when auto is checked. */
    private String dnsNameCache;
    /** Temporary value holder that is used to hold the values that admin has set when auto is checked. */
    private String ipListCache;
    /** Domain property index of the property "2213.11.6". */
    private int winsNamePropertyIndex;
    /** Domain property index of the property "2213.11.7". */
    private int dnsNamesPropertyIndex;
    /** Domain property index of the property "2213.11.8". */
    private int ipListPropertyIndex;

    /**
     * Creates a new IdentitiesPropertiesPage object.
     *
     * @param fsa HostDialog jump point.
     */
    public IdentitiesPropertiesPage(FsaPrivateApi fsa) {
        // Combo index must equal the host's identity type: 0 WINS name, 1 DNS names, 2 IP list, 3
        // uid, as checkProperties and setSelectedIndex(host.getIdentityType()) both assume.
        super(Resources.get("IdentitiesPropertiesPageTitle"), new FGridBagLayout());
        this.fsa = fsa;

        for (int i = 0; i < IDENTITIES_COUNT; i++) {
            // Item 3 is never added here; setHost and uidDomainChangeListener append it only for a
            // host that has a uid, so it always lands at index 3.
            if (i != 3) {
                // uid is handled differently than other identities
                identityType.addItem(Resources.get("cbItem" + i));
            }
        }

        FLabel identityTypeLabel = new FLabel(Resources.get("identityTypeLabel"));
        FLabel ipListLabel = new FLabel(Resources.get("ipListLabel"));
        FLabel dnsNameLabel = new FLabel(Resources.get("dnsNameLabel"));
        FLabel winsNameLabel = new FLabel(Resources.get("winsNameLabel"));

        identityTypeLabel.setLabelFor(identityType);
        identityTypeLabel.setDisplayedMnemonic(Resources.getMnemonic("identityTypeLabelMnemonic"));
        winsNameLabel.setLabelFor(winsNameField);
        winsNameLabel.setDisplayedMnemonic(Resources.getMnemonic("winsNameLabelMnemonic"));
        ipListLabel.setLabelFor(ipListField);
        ipListLabel.setDisplayedMnemonic(Resources.getMnemonic("ipListLabelMnemonic"));
        dnsNameLabel.setLabelFor(dnsNameField);
        dnsNameLabel.setDisplayedMnemonic(Resources.getMnemonic("dnsNameLabelMnemonic"));
        uidLabel.setLabelFor(uidField);
        uidLabel.setDisplayedMnemonic(Resources.getMnemonic("uidLabelMnemonic"));

        // The uid is shown but never edited or saved by this page.
        uidField.setEditable(false);
        // type label
        add(identityTypeLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE, 5, 5, 5, 5, 0,
                    0));

        // type field
        add(identityType, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, 5, 0, 5, 5, 0, 0));

        // uid label
        add(uidLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE, 5, 5, 5, 5, 0,
                    0));

        // uid field
        add(uidField, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, 5, 0, 5, 5, 0, 0));

        // wins name label
        add(winsNameLabel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE, 5, 5, 5, 5, 0,
                    0));

        // wins name field
        add(winsNameField, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, 5, 0, 5, 5, 0, 0));

        // ip list label
        add(ipListLabel, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE, 5, 5, 5, 5, 0,
                    0));

        // ip list field
        add(ipListField, FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, 5, 0, 5, 5, 0, 0));

        // dns name label
        add(dnsNameLabel, FGridBagLayout.getSharedConstraints(0, 4, 1, 1, 0.0, 1.0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, 5, 5, 5, 5, 0,
                    0));

        // dns name field
        add(dnsNameField, FGridBagLayout.getSharedConstraints(1, 4, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, 5, 0, 5, 5, 0, 0));

        autoStatusChangeListener = new StatusChangeListener() {
                public void statusChanged(StatusChangeEvent event) {
                    // Passes the changed OID so only that one field is refreshed; firstTime is
                    // false so the caches keep the values the admin had before autoupdate was
                    // turned on.
                    updateHostPropertiesFromStatus(event.getNumberedOIDString(), false);
                }
            };

        autoDomainChangeListener = new DomainStructureAdapter() {
                /**
                 * Updates all editable host's edit fields from host's own properties when this host is changed.
                 *
                 * @param event Domain structure event to be handled.
                 */
                @Override
                public void domainsChanged(DomainStructureEvent event) {
                    Domain[] changedDomains = event.getChildren();

                    // Children are matched by reference against the current host; the scan stops
                    // at the first match.
                    int i = changedDomains.length;
                    while (--i >= 0) {
                        if (changedDomains[i] == host) {
                            // Caches are reset along with the fields, so turning autoupdate off
                            // later restores these host values rather than older ones.
                            winsNameField.setText(winsNameCache = host.getWINSName());
                            dnsNameField.setText(dnsNameCache = host.getDNSNameList());
                            ipListField.setText(ipListCache = host.getIPList());
                            break;
                        }
                    }
                }
            };

        uidDomainChangeListener = new DomainStructureAdapter() {
                /**
                 * Shows the uid field and the uid identity type when this host has got a uid, and then
                 * stops listening.
                 *
                 * @param event Domain structure event to be handled.
                 */
                @Override
                public void domainsChanged(DomainStructureEvent event) {
                    Domain[] changedDomains = event.getChildren();

                    for (int i = changedDomains.length - 1; i >= 0; --i) {
                        if (changedDomains[i] != host) {
                            continue;
                        }

                        String uid = host.getUID();

                        // A visible uidLabel means the uid is already shown, so this acts at most
                        // once; while the uid is still null the listener stays registered and
                        // waits for a later event.
                        if (!uidLabel.isVisible() && uid != null) {
                            uidLabel.setVisible(true);
                            uidField.setVisible(true);
                            uidField.setText(uid);

                            // setHost may already have appended the uid item; this keeps a second
                            // one out.
                            if (identityType.getItemCount() < 4) {
                                String uidIdType = Resources.get("cbItem3");
                                identityType.addItem(uidIdType);
                            }

                            // Selected only after item 3 exists, so a uid identity type of 3 is a
                            // valid index.
                            identityType.setSelectedIndex(host.getIdentityType());
                            // Once a uid exists the identity type is locked, as
                            // setAutoupdatePropertiesInternal also does.
                            identityType.setEnabled(false);
                            // resize the dialog size accordingly to conform uid input
                            SwingUtilities.getWindowAncestor(IdentitiesPropertiesPage.this).pack();
                            // Removes itself only after the uid is shown; earlier events without a
                            // uid keep it listening.
                            fsa.getDomainManagerPrv().removeDomainStructureListener(uidDomainChangeListener);
                        }

                        break;
                    }
                }
            };
        // Initial focus goes to the WINS Name field
        putClientProperty("focus.initial", winsNameField);
    }

    /* (non-Javadoc)
     * @see HostPropertiesPage#setAutoupdateProperties(boolean)
     */
    @Override
    public final void setAutoupdateProperties(boolean auto) {
        this.auto = auto;

        // Needs a host set by setHost, since host is dereferenced here. For a host without a
        // parent no listeners are attached and fields are left as they are; only editability
        // changes below.
        if (host.getParent() != null) {
            if (auto) {
                // firstTime is true so the current field values are stored in the caches before
                // status values overwrite them.
                updateHostPropertiesFromStatus(null, true);

                // A host not yet saved as autoupdated is followed through its status OIDs; one
                // already autoupdated is followed through domain structure events.
                if (!host.getAutoupdateProperties()) {
                    addAutoStatusChangeListener();
                } else {
                    addAutoDomainChangeListener();
                }
            } else {
                // Both listeners are removed because either may have been added, here or by
                // setHost.
                removeAutoStatusChangeListener();
                removeAutoDomainChangeListener();

                // Restores the values saved before autoupdate, or the host's own values if domain
                // events refreshed the caches.
                winsNameField.setText(winsNameCache);
                dnsNameField.setText(dnsNameCache);
                ipListField.setText(ipListCache);
            }
        }

        // Runs even for a parentless host so editability always follows the auto flag.
        setAutoupdatePropertiesInternal(auto);
    }

    /**
     * Updates the identity fields from the host's status, either for a single changed status OID or,
     * when oid is null, for all of them.
     *
     * @param oid status's OID that changes the status and in whose case the method was invoked, or null.
     * @param firstTime true to store the current field values in the caches before overwriting them.
     */
    private void updateHostPropertiesFromStatus(String oid, boolean firstTime) {
        StatusManagerPrv statusManager = fsa.getStatusManagerPrv();

        // A null oid refreshes all three identities; otherwise only the block matching the changed
        // OID runs.
        if (oid == null || oid.equals("1.3.6.1.4.1.2213.11.2.90.6")) {
            // Does host have WINS name identity?
            ExtendedVar winsName = statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.6");

            // No status value for this OID leaves the field and cache untouched.
            if (winsName != null) {
                String winsNameValue = winsName.toString().trim();
                String curWinsName = winsNameField.getText();

                // Case-insensitive compare: a value differing only in case is not written and
                // raises no message.
                if (!curWinsName.equalsIgnoreCase(winsNameValue)) {
                    int myIdentityType = identityType.getSelectedIndex();

                    // The field behind the selected identity type is never overwritten from
                    // status; an error is shown instead.
                    if (myIdentityType != 0) {
                        if (firstTime) {
                            winsNameCache = curWinsName;
                        }

                        // If the wins name from status is empty or valid
                        if ((winsNameValue.length() == 0) || WINSName.isValid(winsNameValue)) {
                            // An empty status value is accepted and clears the field.
                            winsNameField.setText(winsNameValue);
                        } else {
                            // An invalid status value is reported and the field keeps its current
                            // text.
                            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("propInStatusHasInvalidFormat",
                                    Resources.get("winsProp"), winsNameValue));
                        }
                    } else {
                        fsa.getGUIManagerPrv()
                            .showErrorMessage(Resources.get("cannotUpdatePropFromStatus",
                                Resources.get("winsProp")));
                    }
                }
            }
        }

        if (oid == null || oid.equals("1.3.6.1.4.1.2213.11.2.90.7")) {
            // Does host have DNS names identity?
            ExtendedVar dnsNames = statusManager.getStatus(host, "1.3.6.1.4.1.2213.11.2.90.7");

            if (dnsNames != null) {
                String dnsNamesValue = dnsNames.toString().trim();
                String curDnsNames = dnsNameField.getText();

                if (!curDnsNames.equalsIgnoreCase(dnsNamesValue)) {
                    int myIdentityType = identityType.getSelectedIndex();

                    // Index 1 is the DNS names identity, so that field is protected the same way.
                    if (myIdentityType != 1) {
                        if (firstTime) {
                            dnsNameCache = curDnsNames;
                        }

                        // If the dns names from status are empty or valid, do update
                        if ((dnsNamesValue.length() == 0) || DNSName.isValidList(dnsNamesValue)) {
                            dnsNameField.setText(dnsNamesValue);
                        } else {
                            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("propInStatusHasInvalidFormat",
                                    Resources.get("dnsProp"), dnsNamesValue));
                        }
                    } else {
                        fsa.getGUIManagerPrv()
                            .showErrorMessage(Resources.get("cannotUpdatePropFromStatus", Resources.get("dnsProp")));
                    }
                }
            }
        }

        if (oid == null || oid.equals("1.3.6.1.4.1.2213.11.2.90.8")) {
            // Does host have IP addresses identity?
            ExtendedVar ipList = fsa.getStatusManagerPrv().getStatus(host, "1.3.6.1.4.1.2213.11.2.90.8");

            if (ipList != null) {
                String ipListValue = ipList.toString().trim();
                String curIpList = ipListField.getText();

                if (!curIpList.equalsIgnoreCase(ipListValue)) {
                    int myIdentityType = identityType.getSelectedIndex();

                    // Index 2 is the IP list identity, so that field is protected the same way.
                    if (myIdentityType != 2) {
                        if (firstTime) {
                            ipListCache = curIpList;
                        }

                        // If the ip addresses list from status is empty or valid, do update
                        if ((ipListValue.length() == 0) || IP.isValidList(ipListValue)) {
                            ipListField.setText(ipListValue);
                        } else {
                            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("propInStatusHasInvalidFormat",
                                    Resources.get("ipProp"), ipListValue));
                        }
                    } else {
                        fsa.getGUIManagerPrv()
                            .showErrorMessage(Resources.get("cannotUpdatePropFromStatus", Resources.get("ipProp")));
                    }
                }
            }
        }
    }

    /**
     * Enables or disables the identity controls according to the session mode and the autoupdate state.
     *
     * @param auto true when the properties are autoupdated from the host's status.
     */
    private void setAutoupdatePropertiesInternal(boolean auto) {
        final boolean adminMode = !fsa.getSessionManagerPrv().isReadOnlyMode();
        // The identity type is editable only outside read-only mode and only for a host without a
        // uid.
        identityType.setEnabled(adminMode && (host.getUID() == null));

        // Text fields are editable only outside read-only mode and while autoupdate is off.
        boolean editable = (adminMode && (!auto));
        winsNameField.setEditable(editable);
        dnsNameField.setEditable(editable);
        ipListField.setEditable(editable);
    }

    /* (non-Javadoc)
     * @see HostPropertiesPage#setHost(Host)
     */
    @Override
    public final void setHost(Host host) {
        if (host != null) {
            this.host = host;

            String uid = host.getUID();
            // The uid item is looked up by its text so it can be removed when switching to a host
            // without a uid.
            String uidIdType = Resources.get("cbItem3");

            if (uid != null) {
                uidField.setText(uid);
                uidLabel.setVisible(true);
                uidField.setVisible(true);

                if (identityType.getItemCount() < 4) {
                    identityType.addItem(uidIdType);
                }
            } else {
                uidLabel.setVisible(false);
                uidField.setVisible(false);
                // Keeps index 3 absent for a host without a uid.
                identityType.removeItem(uidIdType);

                // A uid is awaited only for a host that has a parent.
                if (host.getParent() != null) {
                    addUidDomainChangeListener();
                }
            }

            // Runs after item 3 is added or removed, so the index matches the current item list.
            identityType.setSelectedIndex(host.getIdentityType());
            // Caches start as the host's own values, which is what turning autoupdate off
            // restores.
            winsNameField.setText(winsNameCache = host.getWINSName());
            dnsNameField.setText(dnsNameCache = host.getDNSNameList());
            ipListField.setText(ipListCache = host.getIPList());
            auto = host.getAutoupdateProperties();

            // Domain events are followed only for an autoupdated host with a parent.
            if (auto && (host.getParent() != null)) {
                addAutoDomainChangeListener();
            }

            setAutoupdatePropertiesInternal(auto);
        } else {
            // Listeners are removed before host is cleared, because removing the status listener
            // passes the current host.
            removeUidDomainChangeListener();
            removeAutoStatusChangeListener();
            removeAutoDomainChangeListener();

            this.host = null;
        }
    }

    /**
     * Adds status change listener that will be used to update host's values when this host is autoupdated.
     */
    final void addAutoStatusChangeListener() {
        StatusManager statusManager = fsa.getStatusManagerPrv();
        statusManager.addStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.6", autoStatusChangeListener);
        statusManager.addStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.8", autoStatusChangeListener);
        statusManager.addStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.7", autoStatusChangeListener);
    }

    /**
     * Removes the listener created by {@link #addAutoStatusChangeListener} method.
     */
    final void removeAutoStatusChangeListener() {
        StatusManager statusManager = fsa.getStatusManagerPrv();
        statusManager.removeStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.6", autoStatusChangeListener);
        statusManager.removeStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.8", autoStatusChangeListener);
        statusManager.removeStatusChangeListener(host, "1.3.6.1.4.1.2213.11.2.90.7", autoStatusChangeListener);
    }

    /**
     * Adds domain structure listener that will be used to update host's values when the host changes.
     */
    final void addAutoDomainChangeListener() {
        fsa.getDomainManagerPrv().addDomainStructureListener(autoDomainChangeListener);
    }

    /**
     * Removes the listener created by {@link #addAutoDomainChangeListener} method.
     */
    final void removeAutoDomainChangeListener() {
        fsa.getDomainManagerPrv().removeDomainStructureListener(autoDomainChangeListener);
    }

    /**
     * Adds domain structure listener that shows the uid once it is set to the host.
     */
    final void addUidDomainChangeListener() {
        fsa.getDomainManagerPrv().addDomainStructureListener(uidDomainChangeListener);
    }

    /**
     * The inverse of {@link #addUidDomainChangeListener} method.
     */
    final void removeUidDomainChangeListener() {
        fsa.getDomainManagerPrv().removeDomainStructureListener(uidDomainChangeListener);
    }

    /* (non-Javadoc)
     * @see HostPropertiesPage#checkProperties()
     */
    @Override
    public final boolean checkProperties() {
        // Checks stop at the first failure: the selected identity must be non-empty first, then IP
        // list, WINS name and DNS names are format-checked in that order.
        int idType = identityType.getSelectedIndex();
        String winsName;
        String dnsName;
        String ipList;

        // check the content of the text fields
        winsName = winsNameField.getText().trim();

        // Index 0 is the WINS name identity; an empty WINS name is allowed for any other type.
        if ((idType == 0) && (winsName.length() == 0)) {
            // WINS name identity selected but no WINS name entered
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("propIsEmpty",
                    Resources.get("cbItem" + idType),
                    Resources.get("winsProp")));
            // Each failure brings this page to the front and focuses the offending field before
            // returning false.
            setActivePage();
            winsNameField.requestFocus();

            return false;
        }

        dnsName = dnsNameField.getText().trim();

        if ((idType == 1) && (dnsName.length() == 0)) {
            // DNS name identity selected but no DNS name entered
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("propIsEmpty",
                    Resources.get("cbItem" + idType),
                    Resources.get("dnsProp")));
            setActivePage();
            dnsNameField.requestFocus();

            return false;
        }

        ipList = ipListField.getText().trim();

        if ((idType == 2) && (ipList.length() == 0)) {
            // IP address identity selected but no IP address entered
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("propIsEmpty",
                    Resources.get("cbItem" + idType),
                    Resources.get("ipProp")));
            setActivePage();
            ipListField.requestFocus();

            return false;
        }

        // Empty fields pass; only non-empty text is format-checked.
        if ((ipList.length() > 0) && !IP.isValidList(ipList)) {
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("someIPAddressesAreInvalid"));
            setActivePage();
            ipListField.requestFocus();

            return false;
        }

        if ((winsName.length() > 0) && !WINSName.isValid(winsName)) {
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("winsNameIsInvalid"));

            setActivePage();
            winsNameField.requestFocus();

            return false;
        }

        if ((dnsName.length() > 0) && !DNSName.isValidList(dnsName)) {
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("dnsNameIsInvalid"));

            setActivePage();
            dnsNameField.requestFocus();

            return false;
        }

        return true;
    }

    /**
     * Sets this page active.
     */
    private void setActivePage() {
        getHostPropertiesDialog().setActivePage(this);
    }

    /* (non-Javadoc)
     * @see HostPropertiesPage#saveProperties(Host, BitSet)
     */
    @Override
    public final boolean saveProperties(Host host, BitSet updatedProperties) {
        // Property indexes are looked up again on every save.
        getDomainPropertyIndexes();

        boolean result =  false;
        int idType = identityType.getSelectedIndex();

        // A changed identity type counts as a change but sets no bit in updatedProperties.
        if (host.setIdentityType(idType)) {
            result = true;
        }

        // Values are saved trimmed, matching what checkProperties validated.
        String winsName = winsNameField.getText().trim();

        if (host.setWINSName(winsName)) {
            // updatedProperties may be null; changes are then reported only through the return
            // value.
            if (updatedProperties != null) {
                updatedProperties.set(winsNamePropertyIndex);
            }

            result = true;
        }

        String ipListName = ipListField.getText().trim();

        if (host.setIPList(ipListName)) {
            if (updatedProperties != null) {
                updatedProperties.set(ipListPropertyIndex);
            }

            result = true;
        }

        String dnsNames = dnsNameField.getText().trim();

        if (host.setDNSNameList(dnsNames)) {
            if (updatedProperties != null) {
                updatedProperties.set(dnsNamesPropertyIndex);
            }

            result = true;
        }

        // True when any setter reported a change.
        return result;
    }

    /**
     * Caches the domain property indexes of the identity properties.
     */
    private void getDomainPropertyIndexes() {
        DomainPropertiesHandler domainPropertiesHandler = fsa.getDomainManagerPrv()
                                                            .getCombinedDomainPropertiesHandler();
        winsNamePropertyIndex = domainPropertiesHandler.getPropertyIndex("2213.11.6");
        dnsNamesPropertyIndex = domainPropertiesHandler.getPropertyIndex("2213.11.7");
        ipListPropertyIndex = domainPropertiesHandler.getPropertyIndex("2213.11.8");
    }

    /**
     * Returns the DNS names text field.
     *
     * @return The DNS names text field.
     */
    public final JTextField getDNSField() {
        // Returns the live field, so edits through it show on this page.
        return dnsNameField;
    }

    /**
     * Returns the IP addresses text field.
     *
     * @return The IP addresses text field.
     */
    public final JTextField getIPAddressField() {
        return ipListField;
    }
}
