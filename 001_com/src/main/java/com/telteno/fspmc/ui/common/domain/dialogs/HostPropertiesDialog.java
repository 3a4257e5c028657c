package com.telteno.fspmc.ui.common.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.CoreDomainProperty;
import com.telteno.fsa.domain.DomainProperty;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Dialog for editing and viewing host properties.
 */
public final class HostPropertiesDialog extends AbstractPropertiesDialog {

    private final FsaPrivateApi fsa;

    // property pages //
    private final List<HostPropertiesPage> pages = new ArrayList<HostPropertiesPage>();
    private final FTabbedPane tabbedPane = new FTabbedPane(SwingConstants.TOP, false);

    // other dialog widgets //
    private final JCheckBox autoupdatePropertiesCheckBox =
            new FCheckBox(ResourceUtils.getResourceString("autoupdateProperties"));
    private final ItemListener autoupdatePropertiesCheckBoxListener;


    // host, specified in init() method
    private Host host;

    // all newly updated properties //
    private Map<DomainProperty, Object> updatedProperties;

    public HostPropertiesDialog(FsaPrivateApi fsa) {
        super("hostPropertiesDialog",
                fsa.getGUIManagerPrv().getMainWindow(),
                ResourceUtils.getResourceString("HostPropertiesDialogTitle"));
        this.fsa = fsa;
        boolean readOnly = fsa.getSessionManagerPrv().isReadOnlyMode();

        // set up widgets
        autoupdatePropertiesCheckBox.setMnemonic(ResourceUtils.getMnemonicFromResources("autoupdatePropertiesMnemonic"));

        // initialize property pages
        pages.add(new IdentitiesPropertiesPage(fsa, this));        // 0 - page
        // The order of adding sets the tab indices. Index 0 is the tab that init selects.
        pages.add(new PlatformPropertiesPage(fsa, this));          // 1 - page
        pages.add(new MiscellaneousPropertiesPage(fsa, this));     // 2 - page

        // setup tab panel
        for (HostPropertiesPage page: pages) {
            tabbedPane.addTab(null, page);
            // The title is looked up relative to the page's own class. getTabCount() - 1 is the
            // tab just added.
            UiResourceUtils.setTitleAndMnemonicFromResources(page.getClass(),
                    tabbedPane, tabbedPane.getTabCount() - 1, page.getTitleResourceKey());
        }

        // add "autoupdate" checkbox to the dialog
        insertContent(tabbedPane);
        // The checkbox sits with the dialog's buttons rather than inside a page, since it affects
        // every page.
        insertAdditionalButton(autoupdatePropertiesCheckBox, true);

        setReadOnly(readOnly);
        autoupdatePropertiesCheckBox.setEnabled(!readOnly);

        // autoupdate listener
        autoupdatePropertiesCheckBoxListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Any other state change, such as DESELECTED, turns autoupdate off on every page.
                boolean autoUpdate = e.getStateChange() == ItemEvent.SELECTED;
                // enable/disable pages
                for (HostPropertiesPage page: pages) {
                    page.setAutoupdateProperties(autoUpdate);
                }
            }
        };
        autoupdatePropertiesCheckBox.addItemListener(autoupdatePropertiesCheckBoxListener);
    }

    /** Initializes the dialog for editing the given host. */
    public void init(Host host) {
        this.host = host;

        // initialize all pages
        for (HostPropertiesPage page: pages) {
            page.setHost(host);
        }

        // Created after the pages receive the host, and replaced on every init.
        updatedProperties = new HashMap<DomainProperty, Object>();

        // initialize autoupdate checkbox (without listener notification)
        autoupdatePropertiesCheckBox.removeItemListener(autoupdatePropertiesCheckBoxListener);
        // The listener is detached around this call, so loading the stored value does not call
        // setAutoupdateProperties on the pages.
        autoupdatePropertiesCheckBox.setSelected(host.getAutoupdateProperties());
        autoupdatePropertiesCheckBox.addItemListener(autoupdatePropertiesCheckBoxListener);

        // select first tab
        tabbedPane.setSelectedIndex(0);
    }

    // AbstractPropertiesDialog //

    @Override
    protected void ok() {
        // check if current values of all fields are ok
        for (HostPropertiesPage page: pages) {
            // Stops at the first page that rejects its values. Nothing is saved, and the dialog
            // stays open.
            if (!page.checkProperties()) {
                return;
            }
        }

        // check whether properties are unique within domain
        try {
            // Must run before the uniqueness check, which builds its test host from this map.
            saveUpdatedProperties();
            checkPropertiesUniqueness();
            super.ok();
        } catch (IllegalArgumentException e) {
            fsa.getGUIManagerPrv().showErrorMessage(ResourceUtils.getResourceString("cannotSavePropChanges", new Object[] {e}));
            // Clears entries written before the failure, so the next OK starts from an empty map.
            updatedProperties.clear();
        }
    }

    private void saveUpdatedProperties() {
        // save properties from all pages
        for (HostPropertiesPage page: pages) {
            page.saveProperties(host, updatedProperties);
        }
        // save autoupdate value
        updatedProperties.put(CoreDomainProperty.AUTOUPDATE, autoupdatePropertiesCheckBox.isSelected());
    }

    /**
     * Works on a copy so the edited host is not changed if the check fails. Non-unique values
     * surface as IllegalArgumentException.
     */
    private void checkPropertiesUniqueness() throws IllegalArgumentException {
        // clone original host
        Host testHost = new Host(host);
        // apply updated properties to the cloned host
        applyChanges(testHost);
        // check properties uniqueness. throws exception if properties are not unique
        fsa.getDomainManagerPrv().checkDomainPropertiesUniqueness(testHost, host);
    }

    /**
     * The parameter shadows the field, so only the host passed in is modified.
     */
    private void applyChanges(Host host) {
        for (Map.Entry<DomainProperty, Object> entry: updatedProperties.entrySet()) {
            entry.getKey().set(host, entry.getValue());
        }
    }

    /**
     * Pages also hold the host; each is reset to null before the dialog is disposed.
     */
    @Override
    public void dispose() {
        // clear host references
        this.host = null;
        for (HostPropertiesPage page: pages) {
            page.setHost(null);
        }
        // call parent dispose
        super.dispose();
    }

    /** Makes the page tab active. */
    public void setActivePage(JComponent page) {
        tabbedPane.setSelectedComponent(page);
    }

    /**
     * Null until init; empty after a failed OK.
     */
    public Map getUpdatedProperties() {
        return updatedProperties;
    }
}
