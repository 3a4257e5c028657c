/*
 * Builds and drives a host properties page for a host's identities: a combo choosing the identity
 * type, a read-only UID row shown only when the host has a UID, and WINS name, IP list and DNS
 * name fields. setHost copies the host's values into the fields and into three cache fields, and
 * registers domain-structure listeners. setAutoupdateProperties switches the fields between user
 * editing and values pulled from the status manager, and writes the caches back into the fields
 * when switched off. checkProperties validates the fields against the selected identity type, and
 * saveProperties puts them into the caller's map. setHost with a non-null host must come before
 * setAutoupdateProperties, because that method and the helpers it calls dereference host.
 */
package com.telteno.fspmc.ui.common.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.ExtendedVar;

import com.telteno.common.awt.DnsDocument;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.IpDocument;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.WinsNameDocument;
import com.telteno.common.net.DNSName;
import com.telteno.common.net.IpAddressUtils;
import com.telteno.common.net.WINSName;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.CoreDomainProperty;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.domain.DomainStructureListener;
import com.telteno.fsa.status.StatusChangeEvent;
import com.telteno.fsa.status.StatusChangeListener;
import com.telteno.fsa.status.StatusManager;
import com.telteno.fsa.status.StatusManagerPrv;

import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

public final class IdentitiesPropertiesPage extends HostPropertiesPage {
    /**
     * Number of identity types the combo can hold; the fourth, at index 3, is the UID type and is
     * present only while the host has a UID. Comparing getItemCount against this keeps the UID
     * item from being added twice.
     */
    private static final int IDENTITIES_COUNT = 4;

    private final FsaPrivateApi fsa;
    /**
     * Null until setHost receives a host, and null again after setHost(null); the methods that
     * read it assume it is set.
     */
    private Host host;
    private final FTextField ipListField =
        new FTextField(new IpDocument(4096), null, 20);
    private final FTextField winsNameField =
        new FTextField(new WinsNameDocument(), null, 20);
    private final FTextField dnsNameField =
        new FTextField(new DnsDocument(4096), null, 20);
    /**
     * Display-only: its text comes from host.getUID, either in setHost or in the UID listener.
     */
    private final FTextField uidField = new FTextField(20, 64);
    /**
     * Its visibility tracks whether the host has a UID, and the UID listener reads it to tell
     * whether the UID row is already shown.
     */
    private final FLabel uidLabel =
        new FLabel(ResourceUtils.getResourceString("uidLabel"));
    /**
     * Registered on the three status OIDs by addAutoStatusChangeListener; each event refreshes
     * only the field whose OID changed.
     */
    private final StatusChangeListener autoStatusChangeListener;
    /**
     * Copies the host's WINS, DNS and IP values into both the fields and the caches whenever the
     * host appears among the changed domains.
     */
    private final DomainStructureListener autoDomainChangeListener;
    /**
     * Waits for a host that had no UID to gain one, then shows the UID row and unregisters itself.
     */
    private final DomainStructureListener uidDomainChangeListener;
    private final FComboBox identityTypeComboBox = new FComboBox();
    private boolean auto;
    /**
     * These caches hold the host's values from setHost, or whatever the fields held before status
     * values replaced them. setAutoupdateProperties(false) writes them back into the fields.
     */
    private String winsNameCache;
    private String dnsNameCache;
    private String ipListCache;

    public IdentitiesPropertiesPage(
        final FsaPrivateApi fsa,
        final HostPropertiesDialog hostPropertiesDialog
    ) {
        super(new FGridBagLayout(), hostPropertiesDialog);

        this.fsa = fsa;

        // Each item keeps its loop index as its combo index.
        // setSelectedIndex(host.getIdentityType()) and checkProperties rely on indexes 0, 1 and 2
        // being the WINS, DNS and IP entries.
        for (int i = 0; i < IDENTITIES_COUNT; ++i) {

            // the UID identity type is added only for hosts that have a UID
            if (i != 3) {
                this.identityTypeComboBox.addItem(ResourceUtils.getResourceString("cbItem" + i));
            }
        }

        final FLabel identityTypeLabel =
                new FLabel(ResourceUtils.getResourceString("identityTypeLabel"));

        final FLabel ipListLabel =
                new FLabel(ResourceUtils.getResourceString("ipListLabel"));

        final FLabel dnsNameLabel =
                new FLabel(ResourceUtils.getResourceString("dnsNameLabel"));

        final FLabel winsNameLabel =
                new FLabel(ResourceUtils.getResourceString("winsNameLabel"));

        identityTypeLabel.setLabelFor(this.identityTypeComboBox);
        identityTypeLabel.setDisplayedMnemonic(
            ResourceUtils.getMnemonicFromResources("identityTypeLabelMnemonic"));
        
        winsNameLabel.setLabelFor(this.winsNameField);
        winsNameLabel.setDisplayedMnemonic(
            ResourceUtils.getMnemonicFromResources("winsNameLabelMnemonic"));
        
        ipListLabel.setLabelFor(this.ipListField);
        ipListLabel.setDisplayedMnemonic(
            ResourceUtils.getMnemonicFromResources("ipListLabelMnemonic"));
        
        dnsNameLabel.setLabelFor(this.dnsNameField);
        dnsNameLabel.setDisplayedMnemonic(
            ResourceUtils.getMnemonicFromResources("dnsNameLabelMnemonic"));

        // No mnemonic is set for the UID label, and the field stays read-only because the UID is
        // only displayed.
        this.uidLabel.setLabelFor(this.uidField);
        this.uidField.setEditable(false);
        
        // Two-column grid: labels go in column 0 with no horizontal weight, and inputs go in
        // column 1 with weight 1.0 and horizontal fill. Rows 0 to 4 hold, in order, the combo,
        // UID, WINS, IP and DNS rows.
        add(
            identityTypeLabel,
            FGridBagLayout.getSharedConstraints(
                0,
                0,
                1,
                1,
                0.0D,
                0.0D,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                13,
                13,
                0,
                0
            )
         );

        add(
            identityTypeComboBox,
            FGridBagLayout.getSharedConstraints(
                1,
                0,
                1,
                1,
                1.0D,
                0.0D,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                13,
                8,
                0,
                13
            )
        );

        add(
            uidLabel,
            FGridBagLayout.getSharedConstraints(
                0,
                1,
                1,
                1,
                0.0D,
                0.0D,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                8,
                13,
                0,
                0
            )
        );

        add(
            uidField,
            FGridBagLayout.getSharedConstraints(
                1,
                1,
                1,
                1,
                1.0D,
                0.0D,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                8,
                8,
                0,
                13
            )
        );

        add(
            winsNameLabel,
            FGridBagLayout.getSharedConstraints(
                0,
                2,
                1,
                1,
                0.0D,
                0.0D,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                8,
                13,
                0,
                0
            )
        );

        add(
            winsNameField,
            FGridBagLayout.getSharedConstraints(
                1,
                2,
                1,
                1,
                1.0D,
                0.0D,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                8,
                8,
                0,
                13
            )
        );

        add(
            ipListLabel,
            FGridBagLayout.getSharedConstraints(
                0,
                3,
                1,
                1,
                0.0D,
                0.0D,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                8,
                13,
                0,
                0
            )
        );

        add(
            ipListField,
            FGridBagLayout.getSharedConstraints(
                1,
                3,
                1,
                1,
                1.0D,
                0.0D,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                8,
                8,
                0,
                13
            )
        );

        add(
            dnsNameLabel,
            FGridBagLayout.getSharedConstraints(
                0,
                4,
                1,
                1,
                0.0D,
                0.0D,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                8,
                13,
                21,
                0
            )
        );

        add(
            dnsNameField,
            FGridBagLayout.getSharedConstraints(
                1,
                4,
                1,
                1,
                1.0D,
                0.0D,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                8,
                8,
                21,
                13
            )
        );

        // Glue in row 5 has vertical weight 1.0, so it takes any extra height and keeps the input
        // rows packed at the top.
        add(
            UiUtils.createGlue(),
            FGridBagLayout.getSharedConstraints(
                0,
                5,
                1,
                1,
                0.0D,
                1.0D,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                0,
                0,
                0,
                0
            )
        );

        add(
            UiUtils.createGlue(),
            FGridBagLayout.getSharedConstraints(
                1,
                5,
                1,
                1,
                0.0D,
                1.0D,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE,
                0,
                0,
                0,
                0
            )
        );

        this.autoStatusChangeListener =
            new StatusChangeListener() {
                public void statusChanged(final StatusChangeEvent changeEvent) {
                    // The event's OID string picks the single block to run. saveValues is false,
                    // so the caches keep the text saved when autoupdate was switched on.
                    updateHostPropertiesFromStatus(changeEvent.getNumberedOIDString(), false);
                }
            };

        this.autoDomainChangeListener =
            new DomainStructureAdapter() {
                public void domainsChanged(final DomainStructureEvent e) {
                    final java.util.List<Domain> changedDomains = e.getChildren();
                    // Domains are matched by reference identity, and only the first match for this
                    // page's host is handled before the loop stops.
                    for (final Domain changedDomain : changedDomains) {

                        if (changedDomain == IdentitiesPropertiesPage.this.host) {
                            // Each field and its cache are set in one step, so switching
                            // autoupdate off later restores these domain values.
                            IdentitiesPropertiesPage.this.winsNameField.setText(
                                IdentitiesPropertiesPage.this.winsNameCache =
                                    IdentitiesPropertiesPage.this.host.getWINSName()
                            );

                            IdentitiesPropertiesPage.this.dnsNameField.setText(
                                IdentitiesPropertiesPage.this.dnsNameCache =
                                    IdentitiesPropertiesPage.this.host.getDNSNameList()
                            );

                            IdentitiesPropertiesPage.this.ipListField.setText(
                                IdentitiesPropertiesPage.this.ipListCache =
                                    IdentitiesPropertiesPage.this.host.getIPList()
                            );
                            break;
                        }
                    }
                }
            };

        this.uidDomainChangeListener =
            new DomainStructureAdapter() {
                public void domainsChanged(final DomainStructureEvent e) {
                    final java.util.List<Domain> changedDomains = e.getChildren();
                    for (final Domain changedDomain : changedDomains) {
                        // Compared by reference; any domain other than the page's host is skipped.
                        if (changedDomain != IdentitiesPropertiesPage.this.host) {
                            continue;
                        }

                        final String uid = IdentitiesPropertiesPage.this.host.getUID();

                        // Acts only the first time a UID appears. If the row is already visible or
                        // the UID is still null, the listener stays registered and the break ends
                        // the loop.
                        if (!IdentitiesPropertiesPage.this.uidLabel.isVisible() && uid != null) {
                            IdentitiesPropertiesPage.this.uidLabel.setVisible(true);
                            IdentitiesPropertiesPage.this.uidField.setVisible(true);

                            IdentitiesPropertiesPage.this.uidField.setText(uid);

                            // Guards against adding the UID item a second time when setHost has
                            // already added it.
                            if (IdentitiesPropertiesPage.this.identityTypeComboBox.getItemCount() < IDENTITIES_COUNT) {
                                final String uidIdType = ResourceUtils.getResourceString("cbItem3");
                                IdentitiesPropertiesPage.this.identityTypeComboBox.addItem(uidIdType);
                            }

                            // Set after the UID item is ensured, so an identity type of 3 has an
                            // item to select.
                            IdentitiesPropertiesPage.this.identityTypeComboBox.setSelectedIndex(
                                IdentitiesPropertiesPage.this.host.getIdentityType()
                            );

                            // Disabled here whatever the identity type is, unlike
                            // setAutoupdatePropertiesInternal, which checks for Host.UID.
                            IdentitiesPropertiesPage.this.identityTypeComboBox.setEnabled(false);

                            // Repacks the enclosing window so it grows to fit the newly visible
                            // row.
                            UiUtils.getWindowForComponent(IdentitiesPropertiesPage.this).pack();

                            // Unregisters itself so later domain events skip this work; setHost
                            // registers it again only for a host that has a parent and no UID.
                            fsa.getDomainManagerPrv().removeDomainStructureListener(
                                IdentitiesPropertiesPage.this.uidDomainChangeListener
                            );
                        }

                        break;
                    }
                }
            };

        this.putClientProperty("focus.initial", this.winsNameField);
    }

    public String getTitleResourceKey() {
        return "IdentitiesPropertiesPageTitle";
    }

    /**
     * Requires a non-null host. When the host has a parent, switching on first pulls all three
     * status values with saveValues true, so the user's current text goes into the caches. It then
     * registers the status listeners if the host's stored flag is off, or the domain listener if
     * it is on. Switching off drops both listeners and restores the cached text. Editability is
     * updated in every case.
     */
    public void setAutoupdateProperties(final boolean auto) {
        this.auto = auto;

        // A host without a parent gets no listeners and no status pull; only editability changes.
        if (this.host.getParent() != null) {
            if (auto) {
                updateHostPropertiesFromStatus(null, true);

                if (!this.host.getAutoupdateProperties()) {
                    addAutoStatusChangeListener();
                } else {
                    addAutoDomainChangeListener();
                }
            } else {
                removeAutoStatusChangeListener();
                removeAutoDomainChangeListener();

                this.winsNameField.setText(this.winsNameCache);
                this.dnsNameField.setText(this.dnsNameCache);
                this.ipListField.setText(this.ipListCache);
            }
        }

        setAutoupdatePropertiesInternal(auto);
    }

    /**
     * Refreshes fields from status values for the host. A null oid runs all three blocks;
     * otherwise only the block matching oid runs. In each block a non-null status is trimmed and
     * compared, ignoring case, with the field. If the combo selects the type that field backs, an
     * error is shown and the field is kept. Otherwise, with saveValues the current text is cached,
     * then an empty or valid value is written and an invalid one is reported.
     */
    private void updateHostPropertiesFromStatus(
        final String oid,
        final boolean saveValues
    ) {
        final StatusManagerPrv statusManager = fsa.getStatusManagerPrv();

        if (oid == null || oid.equals("1.3.6.1.4.1.2213.11.2.90.6")) {
            final ExtendedVar winsName =
                statusManager.getStatus(this.host, "1.3.6.1.4.1.2213.11.2.90.6"); //NOI18N
            if (winsName != null) {
                final String winsNameValue = winsName.toString().trim();
                final String curWinsName = this.winsNameField.getText();

                // Example: field text "HOST1" and status " host1 " match after trimming and
                // ignoring case, so nothing is written and no error appears.
                if (!curWinsName.equalsIgnoreCase(winsNameValue)) {
                    // Index 0 is the WINS identity type, as in checkProperties; the field backing
                    // the selected identity type is never replaced from status.
                    if (this.identityTypeComboBox.getSelectedIndex() != 0) {
                        // The cache is saved before validation, so it holds the old text even when
                        // the new value is rejected.
                        if (saveValues) {
                            this.winsNameCache = curWinsName;
                        }

                        // An empty value skips the format check and is written, clearing the
                        // field; only non-empty values are validated.
                        if (winsNameValue.length() != 0
                            && !WINSName.isValid(winsNameValue))
                        {
                            fsa.getGUIManagerPrv().showErrorMessage(
                                ResourceUtils.getResourceString(
                                    "propInStatusHasInvalidFormat", //NOI18N
                                    new Object[] {
                                        ResourceUtils.getResourceString("winsProp"), //NOI18N
                                        winsNameValue
                                    }
                                )
                            );
                        } else {
                            this.winsNameField.setText(winsNameValue);
                        }
                    } else  {
                        fsa.getGUIManagerPrv().showErrorMessage(
                            ResourceUtils.getResourceString(
                                "cannotUpdatePropFromStatus", //NOI18N
                                new Object[] {
                                    ResourceUtils.getResourceString("winsProp") //NOI18N
                                }
                            )
                        );
                    }
                }
            }
        }

        // The DNS block mirrors the WINS block, with index 1 as its protected type and the DNS
        // list validator.
        if (oid == null || oid.equals("1.3.6.1.4.1.2213.11.2.90.7")) {
            final ExtendedVar dnsNames =
                statusManager.getStatus(this.host, "1.3.6.1.4.1.2213.11.2.90.7"); //NOI18N
            if (dnsNames != null) {
                final String dnsNamesValue = dnsNames.toString().trim();
                final String curDnsNames = this.dnsNameField.getText();

                if (!curDnsNames.equalsIgnoreCase(dnsNamesValue)) {
                    if (this.identityTypeComboBox.getSelectedIndex() != 1) {
                        if (saveValues) {
                            this.dnsNameCache = curDnsNames;
                        }

                        if (dnsNamesValue.length() != 0
                            && !DNSName.isValidList(dnsNamesValue))
                        {
                            fsa.getGUIManagerPrv().showErrorMessage(
                                ResourceUtils.getResourceString(
                                    "propInStatusHasInvalidFormat", //NOI18N
                                    new Object[] {
                                        ResourceUtils.getResourceString("dnsProp"), //NOI18N
                                        dnsNamesValue
                                    }
                                )
                            );
                        } else {
                            this.dnsNameField.setText(dnsNamesValue);
                        }
                    } else {
                        fsa.getGUIManagerPrv().showErrorMessage(
                            ResourceUtils.getResourceString(
                                "cannotUpdatePropFromStatus", //NOI18N
                                new Object[] {
                                    ResourceUtils.getResourceString("dnsProp") //NOI18N
                                }
                            )
                        );
                    }
                }
            }
        }

        // The IP block mirrors the others, with index 2 as its protected type and the IP address
        // list validator.
        if (oid == null || oid.equals("1.3.6.1.4.1.2213.11.2.90.8")) {
            final ExtendedVar ipList = fsa.getStatusManagerPrv().getStatus(
                    this.host, "1.3.6.1.4.1.2213.11.2.90.8"); //NOI18N
            if (ipList != null) {
                final String ipListValue = ipList.toString().trim();
                final String curIpList = this.ipListField.getText();

                if (!curIpList.equalsIgnoreCase(ipListValue)) {
                    if (this.identityTypeComboBox.getSelectedIndex() != 2) {
                        if (saveValues) {
                            this.ipListCache = curIpList;
                        }

                        if (ipListValue.length() != 0
                            && !IpAddressUtils.isValidIpAddressesList(ipListValue))
                        {
                            fsa.getGUIManagerPrv().showErrorMessage(
                                ResourceUtils.getResourceString(
                                    "propInStatusHasInvalidFormat", //NOI18N
                                    new Object[] {
                                        ResourceUtils.getResourceString("ipProp"), //NOI18N
                                        ipListValue
                                    }
                                )
                            );
                        } else {
                            this.ipListField.setText(ipListValue);
                        }
                    } else {
                        fsa.getGUIManagerPrv().showErrorMessage(
                            ResourceUtils.getResourceString(
                                "cannotUpdatePropFromStatus", //NOI18N
                                new Object[] {
                                    ResourceUtils.getResourceString("ipProp") //NOI18N
                                }
                            )
                        );
                    }
                }
            }
        }
    }

    /**
     * Applies editability from the session and the mode. The three text fields can be edited only
     * in a session that is not read-only and only when autoupdate is off.
     */
    private void setAutoupdatePropertiesInternal(final boolean auto) {
        final boolean adminMode = !fsa.getSessionManagerPrv().isReadOnlyMode();

        // The combo is locked in read-only sessions and for hosts whose identity type is UID.
        this.identityTypeComboBox.setEnabled(
            adminMode
                && this.host.getIdentityType() != Host.UID
        );

        // Example: a read-only session gives false whatever auto is, and an editing session with
        // auto true also gives false.
        final boolean editable = adminMode && !auto;

        this.winsNameField.setEditable(editable);
        this.dnsNameField.setEditable(editable);
        this.ipListField.setEditable(editable);
    }

    /**
     * A non-null host fills the UID row, combo, fields and caches, then applies the host's stored
     * autoupdate flag. A null host unregisters all three listeners and clears host.
     */
    public void setHost(final Host host) {
        if (host != null) {
            this.host = host;

            final String uid = host.getUID();
            final String uidIdType = ResourceUtils.getResourceString("cbItem3");

            // With a UID the row is shown and the UID item is ensured; without one the row is
            // hidden and the item removed, so a reused page does not keep an item from an earlier
            // host.
            if (uid != null) {
                this.uidField.setText(uid);

                this.uidLabel.setVisible(true);
                this.uidField.setVisible(true);

                if (this.identityTypeComboBox.getItemCount() < IDENTITIES_COUNT) {
                    this.identityTypeComboBox.addItem(uidIdType);
                }
            } else {
                this.uidLabel.setVisible(false);
                this.uidField.setVisible(false);

                this.identityTypeComboBox.removeItem(uidIdType);
            }

            // Only a host that has a parent and no UID waits for a UID to appear.
            if (host.getParent() != null && uid == null) {
                addUidDomainChangeListener();
            }

            // Selected after the item list is final, so a UID identity type has an item to select.
            this.identityTypeComboBox.setSelectedIndex(
                host.getIdentityType()
            );

            // Fields and caches start out equal to the host's values.
            this.winsNameField.setText(
                this.winsNameCache = host.getWINSName()
            );

            this.dnsNameField.setText(
                this.dnsNameCache = host.getDNSNameList()
            );

            this.ipListField.setText(
                this.ipListCache = host.getIPList()
            );

            // The initial mode comes from the host's stored flag. When it is on and the host has a
            // parent, only the domain listener is registered, not the status listeners.
            this.auto = host.getAutoupdateProperties();

            if (this.auto && host.getParent() != null) {
                addAutoDomainChangeListener();
            }

            setAutoupdatePropertiesInternal(this.auto);
        } else {
            // The listeners are removed before host is cleared, because
            // removeAutoStatusChangeListener passes this.host to the status manager.
            removeUidDomainChangeListener();
            removeAutoStatusChangeListener();
            removeAutoDomainChangeListener();

            this.host = null;
        }
    }

    /**
     * Registers the same listener once for each of the three status OIDs on the current host.
     * Undoing this needs removeAutoStatusChangeListener called while host is still the same.
     */
    private void addAutoStatusChangeListener() {
        final StatusManager statusManager = fsa.getStatusManagerPrv();

        statusManager.addStatusChangeListener(
            this.host,
            "1.3.6.1.4.1.2213.11.2.90.6", //NOI18N
            this.autoStatusChangeListener
        );

        statusManager.addStatusChangeListener(
            this.host,
            "1.3.6.1.4.1.2213.11.2.90.8", //NOI18N
            this.autoStatusChangeListener
        );

        statusManager.addStatusChangeListener(
            this.host,
            "1.3.6.1.4.1.2213.11.2.90.7", //NOI18N
            this.autoStatusChangeListener
        );
    }

    private void removeAutoStatusChangeListener() {
        final StatusManager statusManager = fsa.getStatusManagerPrv();

        statusManager.removeStatusChangeListener(
            this.host,
            "1.3.6.1.4.1.2213.11.2.90.6", //NOI18N
            this.autoStatusChangeListener
        );

        statusManager.removeStatusChangeListener(
            this.host,
            "1.3.6.1.4.1.2213.11.2.90.8", //NOI18N
            this.autoStatusChangeListener
        );

        statusManager.removeStatusChangeListener(
            this.host,
            "1.3.6.1.4.1.2213.11.2.90.7", //NOI18N
            this.autoStatusChangeListener
        );
    }

    private void addAutoDomainChangeListener() {
        fsa.getDomainManagerPrv().addDomainStructureListener(
            this.autoDomainChangeListener
        );
    }

    private void removeAutoDomainChangeListener() {
        fsa.getDomainManagerPrv().removeDomainStructureListener(
            this.autoDomainChangeListener
        );
    }

    private void addUidDomainChangeListener() {
        fsa.getDomainManagerPrv().addDomainStructureListener(
            this.uidDomainChangeListener
        );
    }

    private void removeUidDomainChangeListener() {
        fsa.getDomainManagerPrv().removeDomainStructureListener(
            this.uidDomainChangeListener
        );
    }

    /**
     * Returns false at the first failure, after showing an error, switching the dialog to this
     * page and focusing the failing field. The field for the selected identity type must not be
     * blank; after that, any non-empty IP, WINS and DNS values must pass their format checks, in
     * that order. Example: type 2 with an IP field of "   " trims to empty and fails, while a
     * blank WINS field passes under type 2.
     */
    public boolean checkProperties() {
        final int idType = this.identityTypeComboBox.getSelectedIndex();

        final String winsName = this.winsNameField.getText().trim();
        if (idType == 0 && winsName.length() == 0) {
            fsa.getGUIManagerPrv().showErrorMessage(
                ResourceUtils.getResourceString(
                    "propIsEmpty",
                    new Object[] {
                        ResourceUtils.getResourceString("cbItem0"), //NOI18N
                        ResourceUtils.getResourceString("winsProp") //NOI18N
                    }
                )
            );

            setActivePage();
            this.winsNameField.requestFocusInWindow();

            return false;
        }

        final String dnsName = this.dnsNameField.getText().trim();
        if (idType == 1 && dnsName.length() == 0) {
            fsa.getGUIManagerPrv().showErrorMessage(
                ResourceUtils.getResourceString(
                    "propIsEmpty",
                    new Object[] {
                        ResourceUtils.getResourceString("cbItem1"), //NOI18N
                        ResourceUtils.getResourceString("dnsProp") //NOI18N
                    }
                )
            );

            setActivePage();
            this.dnsNameField.requestFocusInWindow();

            return false;
        }

        final String ipList = this.ipListField.getText().trim();
        if (idType == 2 && ipList.length() == 0) {
            fsa.getGUIManagerPrv().showErrorMessage(
                ResourceUtils.getResourceString(
                    "propIsEmpty", //NOI18N
                    new Object[] {
                        ResourceUtils.getResourceString("cbItem2"), //NOI18N
                        ResourceUtils.getResourceString("ipProp") //NOI18N
                    }
                )
            );

            setActivePage();
            this.ipListField.requestFocusInWindow();

            return false;
        }

        // Format checks run for every identity type, not just the selected one; empty fields are
        // allowed here.
        if (ipList.length() > 0 && !IpAddressUtils.isValidIpAddressesList(ipList))
        {
            fsa.getGUIManagerPrv().showErrorMessage(
                ResourceUtils.getResourceString("someIPAddressesAreInvalid")); //NOI18N

            setActivePage();
            this.ipListField.requestFocusInWindow();

            return false;
        }

        if (winsName.length() > 0 && !WINSName.isValid(winsName)) {
            fsa.getGUIManagerPrv().showErrorMessage(
                ResourceUtils.getResourceString("winsNameIsInvalid")); //NOI18N

            setActivePage();
            this.winsNameField.requestFocusInWindow();

            return false;
        }

        if (dnsName.length() > 0 && !DNSName.isValidList(dnsName)) {
            fsa.getGUIManagerPrv().showErrorMessage(
                ResourceUtils.getResourceString("dnsNameIsInvalid")); //NOI18N

            setActivePage();
            this.dnsNameField.requestFocusInWindow();

            return false;
        }

        return true;
    }

    /**
     * Brings this page to the front in the dialog so the focus request that follows lands on a
     * visible field.
     */
    private void setActivePage() {
        getHostPropertiesDialog().setActivePage(this);
    }

    /**
     * The host argument is not read, and the method returns true in every case. It stores the
     * combo index and the three field values, each read through getTextFieldValue, under the core
     * property keys in updatedProperties.
     */
    @Override
    public boolean saveProperties(Host host, Map updatedProperties) {
        
        int idType = this.identityTypeComboBox.getSelectedIndex();

        //IdentityType
        updatedProperties.put(CoreDomainProperty.IDENTITY_TYPE, idType);

        //WINS
        final String winsName = getTextFieldValue(this.winsNameField);
        updatedProperties.put(CoreDomainProperty.WINS, winsName);

        //IP
        final String ipListName = getTextFieldValue(this.ipListField);
        updatedProperties.put(CoreDomainProperty.IP, ipListName);

        //DNS
        final String dnsNames = getTextFieldValue(this.dnsNameField);
        updatedProperties.put(CoreDomainProperty.DNS, dnsNames);

        return true;
    }
    
    /**
     * Returns the live DNS field, so callers can change its text without going through this page's
     * caches.
     */
    public JTextField getDnsField(){
        return dnsNameField;
    }
    
    /**
     * Returns the live IP list field, with the same cache caveat as getDnsField.
     */
    public JTextField getIpAddressField(){
        return ipListField;
    }
}
