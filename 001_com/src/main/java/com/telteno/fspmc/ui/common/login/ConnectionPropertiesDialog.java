/*
 * Hosts the connection property pages as tabs in a single dialog and drives their life cycle.
 * Showing the dialog calls attach on every page and selects the first tab. Pressing OK first runs
 * checkProperties on all pages and stops at the first failure; only if every page passes are they
 * all saved, followed by the session properties when the save flag is set. Closing calls detach on
 * each page with the OK result. A restore-defaults button is enabled according to the selected
 * page's getDefault and passes the request on to that page.
 */
package com.telteno.fspmc.ui.common.login;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.Platform;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fspmc.FspmcApi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ConnectionPropertiesDialog extends AbstractPropertiesDialog
{
    /**
     * Tab order matches the order of pages, so a tab index is also an index into that list.
     */
    private final FTabbedPane tabs =
        new FTabbedPane(1, false);

    /**
     * The initial capacity of 4 matches the largest number of pages createPages can add.
     */
    private final List<ConnectionPropertiesPage> pages =
        new ArrayList<ConnectionPropertiesPage>(4);

    private FspmcApi fspmc;
    private ServerLocation serverLocation;
    private ConnectionPropertiesPage current;
    private boolean save;
    private List locs;
    private ConnectionPropertiesChangeListener changeListener;
    private final FButton defaultButton =
            new FButton(CommonStrings.RESTORE_DEFAULTS);

    ConnectionPropertiesDialog(final FspmcApi fspmc, final ServerLocation serverLocation, final List locs)
    {
        this(fspmc, serverLocation, locs, true);
    }

    /**
     * The serverLocation, locs and save fields must be assigned before createPages runs, because
     * the general page is built from them.
     */
    private ConnectionPropertiesDialog(final FspmcApi fspmc, final ServerLocation serverLocation, final List locs, final boolean save)
    {
        super("connectionPropertiesDialog",
              fspmc.getGUIManagerPrv().getMainWindow(),
              ResourceUtils.getResourceString("title"));

        this.fspmc = fspmc;
        this.save = save;
        this.serverLocation = serverLocation;
        this.locs = locs;

        // Enables or disables restore-defaults whenever the selected tab changes; this listener
        // stays attached for the whole life of the dialog.
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
                ConnectionPropertiesPage page = (ConnectionPropertiesPage)tabs.getSelectedComponent();
                if (page != null) defaultButton.setEnabled(page.getDefault());
            }
        });
        defaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setDefaultOptions();
            }
        });
        insertContent(tabs);
        insertAdditionalButton(defaultButton);
        createPages(fspmc);

        for (ConnectionPropertiesPage page : pages) {
            // The tab is added with no title, and the title and mnemonic are then set on the tab
            // that was just appended, found by index getTabCount() - 1.
            tabs.addTab(null /* to be set by the UiResourceUtils */, page);
            UiResourceUtils.setTitleAndMnemonicFromResources(
                page.getClass(),
                tabs,
                tabs.getTabCount() - 1,
                page.getTitleResourceKey());
        }
    }

    /////////////////////////////////////////////////////////////////////

    void setServerLocation(final ServerLocation loc)
    {
        this.serverLocation = loc;

        for (ConnectionPropertiesPage page : pages) {
            page.setServerLocation(loc);
        }
    }

    ////////////////////////////////////////////////////////////////////

    public void show()
    {
        // Every page reloads its values before the dialog becomes visible.
        for (ConnectionPropertiesPage page : pages) {
            page.attach(this);
        }

        if (tabs.getTabCount() > 0) {
            tabs.setSelectedIndex(0);
        }

        // A new tracking listener is added on each show, after the first tab has been selected so
        // that this initial selection does not reach it; dispose removes it again.
        changeListener = new ConnectionPropertiesChangeListener();
        tabs.addChangeListener(changeListener);
        super.show();
    }

    public void dispose()
    {
        tabs.removeChangeListener(changeListener);

        for (ConnectionPropertiesPage page : pages) {
            // Each page is told whether the dialog closed through OK.
            page.detach(this, isOk());
        }

        super.dispose();
    }

    ////////////////////////////////////////////////////////////////////

    void setSelected(ConnectionPropertiesPage page)
    {
        tabs.setSelectedComponent(page);
    }

    ////////////////////////////////////////////////////////////////////

    protected void ok()
    {
        // Validation runs over all pages before anything is saved, so a failure on one page leaves
        // every page unsaved and the dialog open with the failing tab selected.
        for (ConnectionPropertiesPage page : pages) {
            try {
                page.checkProperties();
            } catch ( CheckPropertiesException ex ) {
                tabs.setSelectedComponent(page);
                // Some failures carry no message to show; the failing tab is still selected either
                // way.
                if ( ex.isShowErrorMessage() ) {
                    fspmc.getGUIManagerPrv().showErrorMessage(ex.getLocalizedMessage());
                }
                return;
            }
        }

        for (ConnectionPropertiesPage page : pages) {
            page.saveProperties();
        }

        // Save is always true through the package-level constructor.
        if (save) {
            fspmc.getSessionManagerPrv().saveProperties();
        }

        super.ok();
    }

    ////////////////////////////////////////////////////////////////////

    private void createPages(final FspmcApi fspmc)
    {
        // Insertions at index 0 produce the final order General, Communication, PolicyFile, and
        // then PushInstallation at the end on Windows NT only.
        pages.add(0, new PolicyFilePropertiesPage(fspmc));

        if (Platform.currentPlatform() == Platform.WINDOWS_NT) {
            pages.add(new PushInstallationPropertiesPage(fspmc));
        }

        pages.add(0, new CommunicationPropertiesPage(fspmc, this));
        pages.add(0, new GeneralPropertiesPage(fspmc, serverLocation, this, locs, save));
    }

    /**
     * Tracks the page of the selected tab in current, starting from the first page; when the
     * selected index matches no page, such as -1, current keeps its previous value.
     */
    class ConnectionPropertiesChangeListener implements ChangeListener
    {
        public void stateChanged(ChangeEvent event)
        {
            int temp = tabs.getSelectedIndex();

            if (current == null) {
                current = pages.get(0);
            }

            int i = pages.size();

            while (--i >= 0) {
                final ConnectionPropertiesPage page = pages.get(i);

                if (i == temp) {
                    current = page;
                    break;
                }
            }
        }
    }

    private void setDefaultOptions()
    {
        // Only reachable while the button is enabled, which happens when the selected page returns
        // true from getDefault.
        ConnectionPropertiesPage page = (ConnectionPropertiesPage)tabs.getSelectedComponent();
        page.setDefaultProperties();
    }
}
