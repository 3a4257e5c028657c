/*
 * Builds the preferences dialog as a tabbed set of PreferencesPage tabs. A policy file page is
 * added only outside read-only mode, and an installation page only when that mode is off and the
 * platform is Windows NT. The restore-defaults button follows the selected page's setting. OK
 * checks every page in tab order and saves only when all of them pass.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.Platform;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for modify Preferences settings
 */
public final class PreferencesDialog extends AbstractPropertiesDialog
{
    /**
     * Each call builds a new dialog.
     */
    public static PreferencesDialog getInstance(FspmcApi fspmc)
    {
        return new PreferencesDialog(fspmc);
    }

    private final FspmcApi fspmc;

    /**
     * Pages are appended in the same order as their tabs, so a list index is also a tab index,
     * which checkProperties relies on.
     */
    private final List<PreferencesPage> pages = new ArrayList<PreferencesPage>(7);

    private final FTabbedPane tabbedPane = new FTabbedPane(JTabbedPane.TOP, false);

    private final FButton restoreDefaultsButton = new FButton(CommonStrings.RESTORE_DEFAULTS);

    private PreferencesDialog(FspmcApi fspmc)
    {
        super("preferencesDialog", fspmc.getGUIManagerPrv().getMainWindow(), ResourceUtils.getResourceString("title"));

        this.fspmc = fspmc;

        addPage(new AppearancePage(fspmc));
        addPage(new CommunicationPage(fspmc));
        addPage(new LocationsPage(fspmc));
        if (!fspmc.getSessionManagerPrv().isReadOnlyMode())
        {
            addPage(new PolicyFilePage(fspmc));
            if (Platform.currentPlatform() == Platform.WINDOWS_NT)
            {
                addPage(new IntelligentInstallationPage(fspmc));
            }
        }
        addPage(new AntiVirusPage(fspmc));

        insertContent(this.tabbedPane);

        insertAdditionalButton(this.restoreDefaultsButton);

        this.tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
                updateRestoreDefaultsButtonState();
            }
        });

        this.restoreDefaultsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setDefaultOptions();
            }
        });
    }

    private void updateRestoreDefaultsButtonState()
    {
        PreferencesPage page = (PreferencesPage)this.tabbedPane.getSelectedComponent();
        // With no selected tab the button keeps its previous state.
        if (page != null)
        {
            this.restoreDefaultsButton.setEnabled(page.isRestoreDefaultValuesEnabled());
        }
    }

    /**
     * Add the page to end of page list
     *
     * @param page - the page to add
     */
    private void addPage(PreferencesPage page)
    {
        this.pages.add(page);
        // The page is attached before its tab is added, so it is linked to this dialog before it
        // can be shown.
        page.attach(this);
        this.tabbedPane.addTab(null, page);
        // getTabCount()-1 is the tab just added; its title and mnemonic come from the page's class
        // and its title key.
        UiResourceUtils.setTitleAndMnemonicFromResources(page.getClass(),
            this.tabbedPane,
            this.tabbedPane.getTabCount()-1,
            page.getTitleResourceKey());
    }

    public void show()
    {
        // The change listener fires only when the selection changes, so the first tab's state is
        // applied here.
        updateRestoreDefaultsButtonState();
        super.show();
    }

    boolean checkProperties()
    {
        for (int i = 0; i < this.pages.size(); i++)
        {
            PreferencesPage page = this.pages.get(i);
            if (!page.checkValues())
            {
                // The first failing page's tab is selected so that its error is shown.
                this.tabbedPane.setSelectedIndex(i);
                return false;
            }
        }

        return true;
    }

    protected void ok()
    {
        // Returning early skips super.ok, so the dialog stays open with the edited values.
        if (!checkProperties())
            return;

        for (PreferencesPage page : this.pages)
        {
            page.saveValues();
        }
        // The session manager's properties are saved once, after every page has written its
        // values.
        this.fspmc.getSessionManagerPrv().saveProperties();
        super.ok();
    }

    void setDefaultOptions()
    {
        PreferencesPage page = (PreferencesPage)this.tabbedPane.getSelectedComponent();
        page.restoreDefaultValues();
    }

}
