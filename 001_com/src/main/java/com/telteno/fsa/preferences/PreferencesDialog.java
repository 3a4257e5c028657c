package com.telteno.fsa.preferences;

import com.telteno.fsa.ExitEvent;
import com.telteno.fsa.ExitListener;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsii.IntelligentInstallationPage;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.FTabbedPane;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog window for setting FSA preferences
 *
 */
public final class PreferencesDialog extends FDialog
    implements ExitListener, Debug {

    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Created on the first getInstance call and kept after that. dispose() only hides it and
     * clears its tabs, so the same dialog is reused.
     */
    private static PreferencesDialog preferencesDialog = null;
    /**
     * Shared by every showing. Its order is the tab order: standard pages come first, then
     * extension pages in the order they were added.
     */
    private static final FArrayList preferencesPages = new FArrayList(7);

    /**
     * The first call builds the dialog and adds the standard pages. Later calls return the same
     * dialog and ignore groot.
     */
    public static final PreferencesDialog getInstance(FsaPrivateApi groot) {
        if (preferencesDialog == null)
            preferencesDialog = new PreferencesDialog(groot);
        return preferencesDialog;
    }

    /** Add a new page in the parameter setting window */
    public static void addPreferencesPage(PreferencesPage page) {
        preferencesPages.add(page);
        page.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
    }

    /**
     * Add a page that is not related to any extension plugin.
     * Standard page is added before extension-specific pages.
     */
    private static void addStandardPage(PreferencesPage page) {
        // Each standard page goes in at index 0, ahead of every page already in the list. The
        // standard page added last therefore ends up first.
        preferencesPages.add(0, page);
        page.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
    }

    /** Remove a page from the parameter setting window */
    public static void removePreferencesPage(PreferencesPage page) {
        preferencesPages.remove(page);
    }

    /**
     * Make specified page (specified by class) the only enabled page.
     * The component named <code>focusedComponentName</code> is searched
     * recursively within that page and is focused when the dialog is shown.
     */
    public static void setOnlyEnabledPage(Class cls,
				String focusedComponentName) {
        // Does nothing before the dialog exists. The setting applies to the next show() and is
        // cleared by dispose().
        if (preferencesDialog != null) {
	    // Matches the exact class, not subclasses. The scan runs backwards, so if several pages
	    // share a class, the one latest in the list is chosen.
	    for (int i = preferencesPages.size(); --i >= 0; ) {
		PreferencesPage page =
				(PreferencesPage) preferencesPages.get(i);

		if (page.getClass().equals(cls)) {
		    preferencesDialog.onlyEnabledPage = page;
		    preferencesDialog.defaultFocusedComponent =
					findComponentByName(page,
							    focusedComponentName);
		    break;
		}
	    }
	}
    }

    /**
     * Returns first component recursively found within specified
     * <code>Container</code> that has the given name set. Returns null
     * if not found.
     */
    private static Component findComponentByName(Container parent,
                                                 String name) {
        // Children are searched last to first, depth first, and that order is what "first found"
        // means here. name must not be null, or equals throws.
        for (int i = parent.getComponentCount(); --i >= 0; ) {
            Component child = parent.getComponent(i);

            if (name.equals(child.getName()))
                return child;
            // Swing components are Containers too, so the search reaches fields nested in
            // sub-panels.
            if (child instanceof Container) {
                child = findComponentByName((Container) child, name);
                if (child != null)
                    return child;
            }
        }
        return null;
    }

    /**
     * The page that is the only enabled page (other pages are disabled)
     * on the dialog or <code>null</code> if there is no such page.
     *
     * @see #setOnlyEnabledPage(Class cls, String focusedComponentName)
     */
    private PreferencesPage onlyEnabledPage = null;

    /**
     * The component to focus by default.
     * @see #setOnlyEnabledPage(Class cls, String focusedComponentName)
     */
    private Component defaultFocusedComponent = null;

    private FsaPrivateApi fsa;

    private final FTabbedPane tabs = new FTabbedPane();

    private final FButton okButton = new FButton(Resources.get("ok"));

    private final FButton defaultButton = new FButton(Resources.get("restoreDefaults"));

    private final FButton cancelButton = new FButton(Resources.get("cancel"));

    /**
     * True from show() until dispose(). canExit uses it to decide whether pending changes must be
     * checked and saved.
     */
    private boolean show;

    /** Builds the layout */
    private PreferencesDialog(FsaPrivateApi groot) {
        super(groot.getGUIManagerPrv().getMainFrame(),
                Resources.get("PreferencesDialogTitle"));

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        defaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	setDefaultOptions();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Closes without saving, so getOK stays false.
                dispose();
            }
        });
        
        show = false;

        fsa = groot;
        // Registered so that ending the session while the dialog is open runs canExit, which
        // checks and saves the pages.
        fsa.getSessionManagerPrv().addExitListener(this);

        /*
         * The standard pages are created here; their tabs are added
         * when the dialog is shown. Each page is inserted at the front,
         * so the last one added comes first.
         */
        PreferencesDialog.addStandardPage(new AntiVirusPage(groot));
        // In read-only mode the policy file and intelligent installation pages are not offered.
        // The latter also needs platform 0.
        if (groot.getSessionManagerPrv().isReadOnlyMode() == false) {
            if (groot.getSessionManagerPrv().getPlatform() == 0) {
                PreferencesDialog.addStandardPage(
                        new IntelligentInstallationPage(groot));
            }
            PreferencesDialog.addStandardPage(new PolicyFilePage(groot));
        }
        PreferencesDialog.addStandardPage(new LocationsPage(groot));
        PreferencesDialog.addStandardPage(new CommunicationPage(groot));
        // Resulting front of the list: Appearance, Communication, Locations, PolicyFile,
        // IntelligentInstallation, AntiVirus, then extension pages.
        PreferencesDialog.addStandardPage(new AppearancePage(groot));

        // set up layout
        Container pane = getContentPane();
        pane.setLayout(new FGridBagLayout());
        
        JPanel groupBox = new FPanel();
        groupBox.setLayout(new FGridBagLayout());
        groupBox.add(tabs,
                FGridBagLayout.getSharedConstraints(0, 0, 2, 1,
                                                    1.0, 1.0,
                                                    GridBagConstraints.NORTH,
                                                    GridBagConstraints.BOTH,
                                                    0, 0, 0, 0, 0, 0));

        pane.add(groupBox,
                 FGridBagLayout.getSharedConstraints(0, 0, 4, 1,
                                                     1.0, 1.0,
                                                     GridBagConstraints.NORTH,
                                                     GridBagConstraints.BOTH,
                                                     10, 10, 10, 10,
                                                     0, 0));
        
        pane.add(new FSeparator(),
                FGridBagLayout.getSharedConstraints(0, 1, 4, 1,
                		1.0, 1.0,
                		GridBagConstraints.WEST,
                		GridBagConstraints.HORIZONTAL,
                		0, 10, 0, 10,
                		0, 0));

        pane.add(defaultButton,
                FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0,
                                                    GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE,
                                                    7, 10, 10, 10, 0, 0));

        pane.add(okButton,
                FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 0.0,
                                                    GridBagConstraints.EAST,
                                                    GridBagConstraints.NONE,
                                                    7, 10, 10, 10, 0, 0));

        pane.add(cancelButton,
                FGridBagLayout.getSharedConstraints(2, 2, 2, 1, 0.0, 0.0,
                                                    GridBagConstraints.NORTH,
                                                    GridBagConstraints.BOTH,
                                                    7, 0, 10, 10, 0, 0));
        
        // Enter triggers OK.
        setDefaultButton(okButton);
        
        // Restore Defaults is enabled only while the selected page's getDefault() is true.
        // Selecting a tab in show() also runs this.
        tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				PreferencesPage pPage = (PreferencesPage)tabs.getSelectedComponent();
				if(pPage != null) {
					defaultButton.setEnabled(pPage.getDefault());
				}
			}
        });
    }

    /** Update list of enabled extensions and display the dialog */
    public final void show() {
        // Set first, so an exit check during this showing saves the pages.
        show = true;
        
        int preferencesPagesSize = preferencesPages.size();
        for (int i = 0; i < preferencesPagesSize; ++i) {
            PreferencesPage page = (PreferencesPage) preferencesPages.get(i);

            // Tabs are empty after dispose(), so tab index i always matches list index i.
            // setEnabledAt below and checkProperties rely on that.
            page.attach(this);
            tabs.addTab(page.getTitle(), page);

            /*
             * Disable all tabs except the one set by
             * <code>setOnlyEnabledPage(Class, String)</code>, if any.
             * That method must have been called before
             * <code>show()</code> for this setting to be used.
             */
            if (onlyEnabledPage != null)
                tabs.setEnabledAt(i, page == onlyEnabledPage);
        }

        // select the only enabled page if set, otherwise the first one
        if (tabs.getTabCount() > 0) {
            if (onlyEnabledPage != null)
                tabs.setSelectedIndex(tabs.indexOfComponent(onlyEnabledPage));
            else
                tabs.setSelectedIndex(0);
        }

        // set focus according to <code>setOnlyEnabledPage(Class, String)</code>
        setInitiallyFocusedComponent((defaultFocusedComponent != null)
                                         ? defaultFocusedComponent
                                         : tabs);

        // Reset so getOK reports only the outcome of this showing.
        ok = false;
        
        // Sized after the tabs are added so the dialog fits the pages shown now.
        pack();
        super.show();
    }

    /** Remove pages when closing the dialog */
    public final void dispose() {
    	int prefPageSize = preferencesPages.size();
        // Pages are detached in the reverse of the order show() attached them.
        for (int i = prefPageSize; --i >= 0; ) {
            PreferencesPage page = (PreferencesPage) preferencesPages.get(i);
            page.detach(this);
        }
        // Empties the tab pane so the next show() rebuilds it with indices matching the list.
        tabs.removeAll();

        // The single-page restriction lasts for one showing only.
        onlyEnabledPage = null;
        defaultFocusedComponent = null;
        show = false;
        super.dispose();
    }

    /** Ask pages if parameters are valid */
    final boolean checkProperties() {
        // Stops at the first invalid page and selects its tab; this relies on tab and list indices
        // matching.
        for (int i = 0; i < preferencesPages.size(); ++i) {
            PreferencesPage page = (PreferencesPage) preferencesPages.get(i);
            if (!page.checkProperties()) {
                tabs.setSelectedIndex(i);
                return false;
            }
        }
        return true;
    }

    /**
     * Ask pages to save their parameters to Properties and saves Properties
     * through the session manager.
     */
    final boolean ok() {
        if (!checkProperties())
            return false;

        // Reached only when every page is valid, so no page saves while another is invalid.
        for (int i = preferencesPages.size(); --i >= 0; ) {
            PreferencesPage page = (PreferencesPage) preferencesPages.get(i);
            page.saveProperties();
        }
        // Pages write into the properties first; this then stores them.
        fsa.getSessionManagerPrv().saveProperties();
        // Set before dispose() so getOK reads true once the dialog is closed.
        ok = true;
        dispose();
        return true;
    }

    private boolean ok;

    /** <code>true</code> if the user clicked OK in the parameter dialog */
    public boolean getOK() {
        return ok;
    }

    final void setDefaultOptions() {
        // Restores defaults for the selected page only.
        PreferencesPage page = (PreferencesPage) tabs.getSelectedComponent();
        page.setDefaultProperties();
    }

    /**
     * Nothing to do here; pending changes are handled in canExit.
     */
    public void exiting(ExitEvent event) {
    }

    /**
     * If the dialog is showing, validates and saves the property changes.
     * Returns <code>false</code> if the properties are not valid,
     * <code>true</code> otherwise.
     */
    public boolean canExit(ExitEvent event) {
        // While open, exit proceeds only if every page is valid. In that case the changes are
        // saved and the dialog is closed. A closed dialog never blocks exit.
        if (show)
            return ok();
        return true;
    }

}
