package com.telteno.fsa;

import com.telteno.fsa.comm.ServerLocation;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.FTabbedPane;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog where the properties of the connection are shown.
 * The dialog consist of a set of pages that contain properties-related
 * elements (like text fields etc).
 */
public class ConnectionAliasesDialog extends FDialog implements Debug {
    final static JTrace T = JTrace.CREATE_TRACE(); /* Traces */

    private final FTabbedPane tabs = new FTabbedPane();

    /**
     * The pages of the dialog.
     */
    private FArrayList preferencesPages = new FArrayList();

    /**
     * The api.
     */
    private FsaPrivateApi fsa;

    /**
     * Location this Server aliases is pointing at.
     */
    private ServerLocation serverLocation;

    /**
     * A current page.
     */
    private PreferencesAliasPage current;

    /**
     * Determines whether dialog should save the data in its pages in the
     * profile file.
     */
    private boolean save;

    /**
     * Current vector of locations.
     */
    private Vector locs;

    /**
     * Listens the changes in the pages in order to alter the data
     * accordingly.
     */
    private ConnectionPropertiesChangeListener changeListener;

    /**
     * States whether the dialog was closed with the OK button.
     */
    private boolean ok = true;

    /**
     * The OK button
     */
    private final FButton okButton = new FButton(Resources.get("ok"));

    /**
     * The Cancel button
     */
    private final FButton cancelButton;

    /**
     * The Restore Settings button
     */
    private final FButton defaultButton;
    /**
     * Creates new dialog
     * @param fsa The api.
     * @param serverLocation Location this Server aliases is pointing
     * at.
     * @param locs Vector containing location that will be edited in the
     *             dialog
     */
    public ConnectionAliasesDialog(FsaPrivateApi fsa,
                               ServerLocation serverLocation,
                               Vector locs
                               ) {
        // Delegates with save set to true, so confirming with OK also writes the session
        // properties to the profile file.
        this(fsa, serverLocation, locs, true);
    }

    /**
     * Creates a new dialog with given parameters.
     * @param fsa the api
     * @param serverLocation location to edit properties of
     * @param locs vector of aliases that are edited or browsed
     * @param save whether or not this should save data to file
     */
    public ConnectionAliasesDialog(FsaPrivateApi fsa,
                               ServerLocation serverLocation,
                               Vector locs,
                               boolean save
                               ) {
        // The dialog is modal, so show() does not return until the dialog is disposed, and isOK()
        // can be read right after it.
        super(fsa.getGUIManagerPrv().getMainFrame(),
              Resources.get(ConnectionAliasPage.class,
                            "ConnectionDialogTitle"),
              true /* modal */,
              true /* cancelable */);

        okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ok();
                }
            });

        cancelButton = new FButton(Resources.get("cancel"));
        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cancel disposes without touching ok, which show() has cleared, so every page
                    // is detached with ok false.
                    dispose();
                }
            });

        defaultButton = new FButton(Resources.get("restoreDefaults"));
        defaultButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setDefaultOptions();
                }
            });

        this.fsa = fsa;
        this.save = save;
        this.serverLocation = serverLocation;
        this.locs = locs;

        Container pane = this.getContentPane();

        pane.setLayout(new FGridBagLayout());

        setDefaultButton(okButton);
        setInitiallyFocusedComponent(tabs);
        // Enables Restore Settings only for pages whose getDefault() is true; the null check
        // covers a tab pane with nothing selected.
        tabs.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    PreferencesAliasPage page =
                        (PreferencesAliasPage) tabs.getSelectedComponent();
                    if (page != null) {
                        defaultButton.setEnabled(page.getDefault());
                    }
                }
            });

        pane.add(tabs, FGridBagLayout.getSharedConstraints
                 (0, 0, 3, 1, 1.0, 1.0,
                  GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                  10, 10, 10, 10, 0, 0));

        pane.add(new FSeparator(), FGridBagLayout.getSharedConstraints
                 (0,1,3,1,1.0,1.0,
                  GridBagConstraints.WEST,
                  GridBagConstraints.HORIZONTAL,
                  0, 10, 0, 10, 0, 0));


        // Bottom row: the restore button sits left and takes the spare width, which pushes OK and
        // Cancel to the right.
        pane.add(this.defaultButton, FGridBagLayout.getSharedConstraints
                 (0,2,1,1,1.0,0.0,
                  GridBagConstraints.WEST,
                  GridBagConstraints.NONE,
                  8, 10, 7, 10, 0, 0));

        pane.add(this.okButton, FGridBagLayout.getSharedConstraints
                 (1,2,1,1,1.0,0.0,
                  GridBagConstraints.EAST,
                  GridBagConstraints.NONE,
                  8, 10, 7, 10, 0, 0));

        pane.add(this.cancelButton, FGridBagLayout.getSharedConstraints
                 (2,2,1,1,0.0,0.0,
                  GridBagConstraints.EAST,
                  GridBagConstraints.BOTH,
                  8, 0, 7, 10, 0, 0));

        // Pages must exist before the loop below; tab index i then equals list index i, which ok()
        // and the change listener rely on.
        createPages(fsa);

        int preferencesPagesSize = preferencesPages.size();
        for (int i = 0; i < preferencesPagesSize; i++) {
            PreferencesAliasPage page = 
                (PreferencesAliasPage) preferencesPages.get(i);
            // Adjust borders
            page.setBorder(BorderFactory.createEmptyBorder(5,5,10,5));
            tabs.addTab(page.getTitle(), page);
        }
    }

    /**
     * The dialog is reused to edit multiple locations.
     * This sets the new location and updates the pages accordingly.
     */
    final void setServerLocation(ServerLocation loc) {
        // Pages are not re-attached here; each page decides itself what a new location means for
        // it.
        serverLocation = loc;
        int preferencesPagesSize = preferencesPages.size();
        for (int i=0; i < preferencesPagesSize; i++) {
            PreferencesAliasPage page = 
                (PreferencesAliasPage)preferencesPages.get(i);
            page.setServerLocation(loc);
        }
    }
    
    public final void show() {
        // Trying to avoid multithreading problems by synchronizing to
        // preferencesPages
        synchronized (preferencesPages) {
            int preferencesPagesSize = preferencesPages.size();
            for (int i=0; i < preferencesPagesSize; i++) {
                PreferencesAliasPage page = 
                    (PreferencesAliasPage) preferencesPages.get(i);
                // Every page reloads its values from the session before the dialog becomes
                // visible.
                page.attach(this);
            }
        }

        // Packed after attaching, so the size fits the loaded content.
        this.pack();

        if (this.tabs.getTabCount() > 0) {
            this.tabs.setSelectedIndex(0);
        }

        // Added on each show and removed in dispose, so each show should be followed by exactly
        // one dispose.
        changeListener = new ConnectionPropertiesChangeListener();
        tabs.addChangeListener(changeListener);
        // Cleared before showing; only ok() sets it back to true, so any other way of closing
        // reports a cancel.
        ok = false;
        super.show();
    }

    public final void dispose() {
        synchronized (preferencesPages) {
            tabs.removeChangeListener(changeListener);
            // Pages are detached in reverse list order; each is told whether OK was pressed.
            for (int i = preferencesPages.size(); --i >= 0; ) {
                PreferencesAliasPage page =
                    (PreferencesAliasPage) preferencesPages.get(i);
                page.detach(this, ok);
            }
            super.dispose();
        }
    }

    final void setSelected(PreferencesAliasPage page) {
        tabs.setSelectedComponent(page);
    }

    /**
     * All pages are validated before any page saves, so one invalid page leaves every property
     * untouched and its tab is brought to front.
     */
    final void ok() {
        /* Confirm new properties. If anything is wrong, activate the page
         * in question.
         */
        for (int i = 0; i < preferencesPages.size(); i++) {
            if (!((PreferencesAliasPage)preferencesPages.get(i))
                .checkProperties()) {
                // Valid as a tab index because pages were added as tabs in list order.
                tabs.setSelectedIndex(i);
                return;
            }
        }

        // Update the properties in the properties object.
        for (int i = 0; i < preferencesPages.size(); i++) {
            ((PreferencesAliasPage)preferencesPages.get(i)).saveProperties();
        }

        // Save properties
        if (save) {
            // Only the write to file depends on save; the pages have already put their values into
            // the session properties.
            fsa.getSessionManagerPrv().saveProperties();
        }

        // Set before dispose so that detach sees ok as true.
        ok = true;
        dispose();
    }

    /**
     * Returns true if this dialog has been exited using 'Ok' button.
     */
    final boolean isOK() {
        return ok;
    }

    public final boolean canClose() {
        return true;
    }

    private void createPages(FsaPrivateApi fsa) {
        // The installation page is appended at the end, the other pages are
        // inserted at the front, so the connection page comes first.
        preferencesPages.add(0, new PolicyFileAliasPage(fsa, this));
        // The installation page is added only when getPlatform() returns 0.
        if (fsa.getSessionManagerPrv().getPlatform() == 0) {
            preferencesPages.add(new InstallationAliasPage(fsa, this));
        }
        // Resulting order: connection, polling period, policy file, then installation when
        // present.
        preferencesPages.add(0, new PollingPeriodPage
                             (fsa, serverLocation, this));
        preferencesPages.add(0, new ConnectionAliasPage
                             (fsa, serverLocation, this, locs, save));
    }

    /**
     * Listens the changes in the pages in order to alter the data
     * accordingly.
     */
    class ConnectionPropertiesChangeListener implements ChangeListener {
        /**
         *  Changes the set page currently displayed
         */

        public void stateChanged(ChangeEvent event) {
            // getSelectedIndex() is -1 with no selection; then no page matches and current keeps
            // its previous value.
            int temp = tabs.getSelectedIndex();

            // Before the first tab change current falls back to the first page, so the list must
            // not be empty here.
            if (current == null) {
                current = (PreferencesAliasPage) preferencesPages.get(0);
            }

            for (int i = preferencesPages.size(); --i >= 0; ) {
                PreferencesAliasPage page =
                    (PreferencesAliasPage) preferencesPages.get(i);
                if (i == temp) {
                    current = page;
                    break;
                }
            }
        }
    }

    /**
     * Sets all options in connection setting dialog to their default values
     */
    final void setDefaultOptions() {
        // Only the visible page is reset; the other pages keep their values.
        PreferencesAliasPage page = (PreferencesAliasPage) tabs.getSelectedComponent();
        page.setDefaultProperties();
    }
}
