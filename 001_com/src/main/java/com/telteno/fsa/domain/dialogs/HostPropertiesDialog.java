/*
 * Shows a modal dialog for editing a host's properties on tabbed pages, kept as one shared
 * instance that getInstance rebinds to a host on each call. init asks the combined domain
 * properties handler for the pages, binds each to this dialog and the host, and sets the
 * autoupdate check box to the host's value. Toggling the box passes the new state to every page.
 * ok validates all pages, saves them into a copy of the host to detect changes and check
 * uniqueness, and only then writes them to the real host. dispose unbinds the pages and empties
 * the list. In read-only sessions there is no OK button and Cancel reads Close.
 */
package com.telteno.fsa.domain.dialogs;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainPropertiesHandler;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FSeparator;
import com.telteno.shaded.common.awt.FTabbedPane;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.SoftReference;
import java.util.BitSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public final class HostPropertiesDialog extends FDialog
{

    /**
     * Compile-time false, so the trace calls in dispose are left out.
     */
    static final boolean DEBUG = false;

    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * The garbage collector may clear this cache under memory pressure; getInstance then builds a
     * new dialog.
     */
    private static SoftReference hostPropertiesDialogRef = new SoftReference(null);

    /**
     * The fsa argument is only used when a new dialog is built, so a cached dialog keeps the fsa
     * it was built with.
     */
    public static final HostPropertiesDialog getInstance(FsaPrivateApi fsa, Host host, BitSet updatedProperties)
    {
        HostPropertiesDialog hostPropertiesDialog = (HostPropertiesDialog) hostPropertiesDialogRef.get();

        if (hostPropertiesDialog == null)
        {
            hostPropertiesDialog = new HostPropertiesDialog(fsa);
            hostPropertiesDialogRef = new SoftReference(hostPropertiesDialog);
        }

        hostPropertiesDialog.init(host, updatedProperties);
        return hostPropertiesDialog;
    }

    private final FsaPrivateApi fsa;
    private final FArrayList propertiesPages = new FArrayList();
    final FTabbedPane tabs = new FTabbedPane();

    private final JCheckBox autoupdatePropertiesCheckBox = new FCheckBox(Resources.get("autoupdateProperties"));

    private final FButton okButton = new FButton(Resources.get("ok"));
    private final FButton cancelButton = new FButton(Resources.get("cancel"));

    /**
     * Read once in the constructor, so a cached dialog keeps the session mode it had when it was
     * built.
     */
    private final boolean readOnly;

    /**
     * Kept in a field so init can detach it while setting the box from the host.
     */
    private final ItemListener autoupdatePropertiesCheckBoxListener;

    private HostPropertiesDialog(FsaPrivateApi fsa)
    {
        super(fsa.getGUIManagerPrv().getMainFrame(), Resources.get("HostPropertiesDialogTitle"), true);
        this.fsa = fsa;

        readOnly = fsa.getSessionManagerPrv().isReadOnlyMode();

        autoupdatePropertiesCheckBox.setMnemonic(Resources.getMnemonic("autoupdatePropertiesMnemonic"));

        Container contentPane = getContentPane();
        contentPane.setLayout(new FGridBagLayout());

        contentPane.add(tabs, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, 7, 7, 7, 7, 0, 0));
        contentPane.add(autoupdatePropertiesCheckBox, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 17, 7, 7, 0, 0));
        contentPane.add(new FSeparator(), FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 7, 0, 7, 0, 0));

        JPanel buttonsPanel = new FPanel(new GridLayout(1, 0, 5, 0));
        contentPane.add(buttonsPanel, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, 7, 7, 7, 7, 0, 0));

        // Read-only mode adds no OK button, so ok() is never reached from the buttons and Close
        // simply disposes.
        if (readOnly)
        {
            autoupdatePropertiesCheckBox.setEnabled(false);

            cancelButton.setText(Resources.get("close"));
            setDefaultButton(cancelButton);
        }
        else
        {
            buttonsPanel.add(okButton);
            setDefaultButton(okButton);
        }

        buttonsPanel.add(cancelButton);

        setInitiallyFocusedComponent(tabs);

        // Reaches every page in propertiesPages at the time of the event, so it relies on init
        // having filled the list.
        autoupdatePropertiesCheckBoxListener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                boolean autoUpdate = (e.getStateChange() == ItemEvent.SELECTED);

                int propertiesPagesSize = propertiesPages.size();
                for (int i = 0; i < propertiesPagesSize; ++i)
                    ((HostPropertiesPage) propertiesPages.get(i)).setAutoupdateProperties(autoUpdate);
            }
        };
        autoupdatePropertiesCheckBox.addItemListener(autoupdatePropertiesCheckBoxListener);

        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                HostPropertiesDialog.this.ok();
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                HostPropertiesDialog.this.dispose();
            }
        });
    }

    private Host host;
    private BitSet updatedProperties;

    private void init(Host host, BitSet updatedProperties)
    {
        this.host = host;
        this.updatedProperties = updatedProperties;

        DomainPropertiesHandler handler = fsa.getDomainManagerPrv().getCombinedDomainPropertiesHandler();
        handler.getPropertiesPages(host, propertiesPages);

        tabs.removeAll();

        int propertiesPagesSize = propertiesPages.size();
        for (int i = 0; i < propertiesPagesSize; ++i)
        {
            HostPropertiesPage page = (HostPropertiesPage) propertiesPages.get(i);
            page.hostPropertiesDialog = this;
            page.setHost(host);
            page.setBorder(BorderFactory.createEmptyBorder(7, 5, 0, 5));
            tabs.addTab(page.getTitle(), page);
        }

        // Detaching first stops the box's own setSelected from pushing an autoupdate change to the
        // pages.
        autoupdatePropertiesCheckBox.removeItemListener(autoupdatePropertiesCheckBoxListener);
        autoupdatePropertiesCheckBox.setSelected(host.getAutoupdateProperties());
        autoupdatePropertiesCheckBox.addItemListener(autoupdatePropertiesCheckBoxListener);

        // Expects the handler to supply at least one page; each opening starts on the first tab.
        HostPropertiesPage firstPage = (HostPropertiesPage) propertiesPages.get(0);
        tabs.setSelectedComponent(firstPage);

        pack();

        // Reset so a reused dialog does not report the previous confirmation.
        ok = false;
    }

    /**
     * The first page whose checkProperties returns false stops the method and leaves the dialog
     * open with nothing saved.
     */
    final void ok()
    {
        int propertiesPagesSize = propertiesPages.size();
        for (int i = 0; i < propertiesPagesSize; ++i)
        {
            HostPropertiesPage page = (HostPropertiesPage) propertiesPages.get(i);
            if (!page.checkProperties())
                return;
        }

        try
        {
            // Apply the changes to a copy first so uniqueness can be checked before touching the real host
            Host testHost = new Host(host);
            boolean propertiesChanged = false;

            // This trial save passes null for updatedProperties, so nothing is recorded while only
            // the copy is changed.
            int i = propertiesPages.size();
            while (--i >= 0)
                propertiesChanged |= ((HostPropertiesPage) propertiesPages.get(i)).saveProperties(testHost, null);

            // The return value is combined with |= like the pages' results, so it counts as a
            // change flag.
            propertiesChanged |= testHost.setAutoupdateProperties(autoupdatePropertiesCheckBox.isSelected());

            // With no change the dialog just closes and ok stays false.
            if (propertiesChanged)
            {
                // An IllegalArgumentException from here or from any save goes to the catch block,
                // which shows an error and leaves the dialog open.
                fsa.getDomainManagerPrv().checkDomainPropertiesUniqueness(testHost, host);

                i = propertiesPages.size();
                while (--i >= 0)
                    ((HostPropertiesPage) propertiesPages.get(i)).saveProperties(host, updatedProperties);

                host.setAutoupdateProperties(autoupdatePropertiesCheckBox.isSelected());

                ok = true;
            }

            dispose();
        }
        catch (IllegalArgumentException e)
        {
            fsa.getGUIManagerPrv().showErrorMessage(Resources.get("cannotSavePropChanges", e));
        }
    }

    /**
     * Unbinds every page from the host and from this dialog before closing, so the cached instance
     * holds no host between uses.
     */
    public final void dispose()
    {
        if (DEBUG) T.entry();

        host = null;
        updatedProperties = null;

        int i = propertiesPages.size();
        while (--i >= 0)
        {
            HostPropertiesPage page = (HostPropertiesPage) propertiesPages.get(i);
            page.setHost(null);
            page.hostPropertiesDialog = null;
        }

        tabs.removeAll();
        propertiesPages.clear();

        super.dispose();

        if (DEBUG) T.exit();
    }

    public final void setActivePage(Component page)
    {
        tabs.setSelectedComponent(page);
    }

    /**
     * Returns the live list that init fills and dispose clears.
     */
    public final List getPropertiesPages()
    {
        return propertiesPages;
    }

    /**
     * Set to true only after ok() has written changes to the host, and reset by each init.
     */
    public boolean ok;

}
