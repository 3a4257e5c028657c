/*
 * Shows a dialog with the domain tree from the owner's domain manager and lets the user pick one
 * or, when allowed, several domains or hosts. Callers preset the choice with setSelectedDomain or
 * setSelectedDomains, call show, then read ok and getSelectedDomains or getSelectedDomain. Enter,
 * a double-click on a row and the OK button all run ok(). ok() drops selected nodes whose ancestor
 * is also selected, applies the check chosen by checkType to each remaining node, fills
 * selectedDomains and closes the dialog. checkOK keeps the OK button in step with the tree
 * selection, and a popup menu opens the properties editor for a single selected domain.
 */
package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.awt.FTree;
import com.telteno.vpn.VPN;

/**
 * Class DomainDialog
 */
final class DomainDialog
    extends com.telteno.shaded.common.awt.FDialog
{
    /**
     * Check types passed to the constructor; ok() runs the VPN identity check for checkVPNIdentity
     * and the IP address check for checkIP, while noCheck or any other value matches no case in
     * its switch and the domains are added unchecked.
     */
    static final byte checkVPNIdentity = 0;
    static final byte checkIP = 1;
    static final byte noCheck = 3;

    /**
     * Set to true only at the end of a completed ok(); show() resets it, so after the dialog
     * closes it tells whether the user confirmed a choice that passed the checks or cancelled.
     */
    boolean ok = false;
    final FTree domainTree = new FTree();
    private final com.telteno.shaded.common.awt.FButton okButton = new com.telteno.shaded.common.awt.FButton(
        com.telteno.shaded.common.util.Resources.get("ok"));
    private final com.telteno.shaded.common.awt.FButton cancelButton = new com.telteno.shaded.common.awt.FButton(
        com.telteno.shaded.common.util.Resources.get("cancel"));
    /**
     * When false, a SuperDomain cannot be chosen: checkOK disables OK for it and ok() returns
     * without closing.
     */
    boolean domainEnable = false;
    boolean multiselectEnable = false;
    /**
     * When true, a host lacking a VPN identity gives only a warning and is still added; when false
     * it gives an error and ok() returns with the dialog still open.
     */
    boolean enabledHostWithoutVPN = false;
    private byte checkType = checkVPNIdentity;
    AbstractExtension owner = null;
    /**
     * Result list, refilled by ok(); getSelectedDomains hands out this same object, but both
     * setters replace it with a new list.
     */
    private com.telteno.shaded.common.util.FArrayList selectedDomains = new com.telteno.shaded.common.util.FArrayList(
        10);

    /**
     * Class DomainDialog Constructor
     * 
     * @param owner
     * @param title
     * @param domainEnable
     * @param multiselectEnable
     * @param checkType
     * @param enabledHostWithoutVPN
     */
    DomainDialog(AbstractExtension owner, String title, boolean domainEnable,
        boolean multiselectEnable, byte checkType, boolean enabledHostWithoutVPN)
    {
        super(owner.getGUIManager().getMainFrame(), title, true);
        setResizable(true);

        this.owner = owner;
        this.domainEnable = domainEnable;
        this.multiselectEnable = multiselectEnable;
        this.enabledHostWithoutVPN = enabledHostWithoutVPN;
        this.checkType = checkType;

        java.awt.Container container = getContentPane();
        container.setLayout(new com.telteno.shaded.common.awt.FGridBagLayout());

        com.telteno.shaded.common.awt.FPanel scrollPanel = new com.telteno.shaded.common.awt.FPanel(
            new java.awt.BorderLayout());

        com.telteno.shaded.common.awt.FScrollPane sp = new com.telteno.shaded.common.awt.FScrollPane(
            domainTree);

        scrollPanel.add(sp, java.awt.BorderLayout.CENTER);
        scrollPanel.setBorder(new com.telteno.shaded.common.awt.FTitledBorder(
            com.telteno.shaded.common.util.Resources.get("Domains"), "Stylish"));

        domainTree.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent e)
            {
                if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER)
                    ok();
            }
        });

        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                ok();
            }
        });

        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                dispose();
            }
        });

        domainTree.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent e)
            {
                // getRowForLocation gives -1 when the click misses every row, so a double-click on
                // empty space does not confirm.
                int selRow = domainTree.getRowForLocation(e.getX(), e.getY());

                if (selRow != -1 && e.getClickCount() == 2)
                    ok();
            }
        });

        domainTree.setModel(owner.getDomainManager().getDomainTreeModel());
        domainTree.setCellRenderer(owner.getDomainManager().getDomainTreeCellRenderer());
        domainTree.setRowHeight(-1);
        domainTree.setShowsRootHandles(true);
        domainTree.setAutoscrolls(true);

        // Without multiselect the model holds one path at most, so ok() sees at most one domain.
        if (!multiselectEnable)
            domainTree.getSelectionModel()
                .setSelectionMode(javax.swing.tree.DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);

        domainTree.getSelectionModel().addTreeSelectionListener(
            new javax.swing.event.TreeSelectionListener()
            {
                public void valueChanged(javax.swing.event.TreeSelectionEvent e)
                {
                    checkOK();
                }
            });

        // The tree panel spans both columns and takes all extra space; the separator only
        // stretches horizontally, and OK's horizontal weight with an EAST anchor pushes it right,
        // next to Cancel.
        container.add(
            scrollPanel,
            com.telteno.shaded.common.awt.FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 1.0,
                java.awt.GridBagConstraints.CENTER,
                java.awt.GridBagConstraints.BOTH, 5, 5, 0, 5, 0, 0));
        container.add(
            new com.telteno.shaded.common.awt.FSeparator(),
            com.telteno.shaded.common.awt.FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1.0, 0.0,
                java.awt.GridBagConstraints.CENTER,
                java.awt.GridBagConstraints.HORIZONTAL, 7, 5, 7, 5, 0, 0));
        container.add(
            okButton,
            com.telteno.shaded.common.awt.FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 0.0,
                java.awt.GridBagConstraints.EAST,
                java.awt.GridBagConstraints.NONE, 0, 5, 5, 5, 0, 0));
        container.add(
            cancelButton,
            com.telteno.shaded.common.awt.FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 0.0, 0.0,
                java.awt.GridBagConstraints.EAST,
                java.awt.GridBagConstraints.NONE, 0, 0, 5, 5, 0, 0));

        setDefaultButton(okButton);
        pack();
        // Run once here so OK starts disabled when nothing is selected; later selections,
        // including those made by the setters, rerun it through the selection listener.
        checkOK();
        addContextMenu();
    }

    /**
     * Class DomainDialog.addContextMenu
     */
    private final void addContextMenu()
    {
        final com.telteno.shaded.common.awt.FPopupMenu contextMenu = new com.telteno.shaded.common.awt.FPopupMenu();
        final com.telteno.shaded.common.awt.FMenuItem EditProperties = new com.telteno.shaded.common.awt.FMenuItem(
            com.telteno.shaded.common.util.Resources.get("properties"));

        final java.awt.event.ActionListener editListener = new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // Acts on the first selected path; showContextMenu enables this item only when
                // exactly one node is selected, so the path is present when it fires.
                owner.getDomainManager()
                    .editProperties(
                        (Domain)domainTree.getSelectionPath().getLastPathComponent());
            }
        };
        EditProperties.addActionListener(editListener);
        contextMenu.add(EditProperties);
        domainTree.add(contextMenu);

        domainTree.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mousePressed(java.awt.event.MouseEvent e)
            {
                // The popup trigger is tested on both press and release because platforms differ
                // on which of the two events carries it.
                if (e.isPopupTrigger())
                {
                    showContextMenu(e.getX(), e.getY());
                }
            }

            public void mouseReleased(java.awt.event.MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    showContextMenu(e.getX(), e.getY());
                }
            }

            private void showContextMenu(int x, int y)
            {
                // Packing first makes getPreferredSize report the menu's real size for the bounds
                // checks below.
                contextMenu.pack();

                // x and y are relative to the tree, so the tree's screen location is added before
                // comparing with the screen edge; on overflow the offset is pulled back so the
                // menu's far edge lands on the edge. With loc.x 900, x 200, width 150 and screen
                // width 1200, 1250 exceeds 1200, so x becomes 1200 - 150 - 900 = 150.
                java.awt.Point loc = domainTree.getLocationOnScreen();
                java.awt.Dimension menuSize = contextMenu.getPreferredSize();
                java.awt.Dimension scr = domainTree.getToolkit().getScreenSize();

                // Adjust the popup coordinates if it exceeds the screen bounds
                if (loc.x + x + menuSize.width > scr.width)
                    x = scr.width - menuSize.width - loc.x; // does not fit on screen

                if (loc.y + y + menuSize.height > scr.height)
                    y = scr.height - menuSize.height - loc.y;

                // The menu must also be kept visible inside the main window
                java.awt.Rectangle mf = owner.getGUIManager().getMainFrame().getBounds(); // main window bounds

                // The same clamping against the main frame's right and bottom edges, applied after
                // the screen clamp so the frame bound wins when it is tighter.
                if (loc.x + x + menuSize.width > mf.x + mf.width)
                    x = mf.x + mf.width - menuSize.width - loc.x;

                if (loc.y + y + menuSize.height > mf.y + mf.height)
                    y = mf.y + mf.height - menuSize.height - loc.y;

                EditProperties.setEnabled(domainTree.getSelectionCount() == 1);
                contextMenu.show(domainTree, x, y);
            }
        });
    }

    /**
     * Class DomainDialog.checkOK
     */
    public final void checkOK()
    {
        // Only the first selected path is tested for SuperDomain here; ok() still rejects a
        // SuperDomain found anywhere among several selections.
        if (domainTree.getSelectionModel().getSelectionCount() != 0)
        {
            if (!domainEnable
                && (domainTree.getSelectionPaths()[0].getLastPathComponent() instanceof SuperDomain))
                okButton.setEnabled(false);
            else
                okButton.setEnabled(true);
        }
        else
        {
            okButton.setEnabled(false);
        }
    }

    // ************************************************************************
    // Public methods
    // ************************************************************************
    /**
     * Class DomainDialog.getSelectedDomains
     * 
     * @return
     */
    public final java.util.List getSelectedDomains()
    {
        // Returns the live list, which a later ok() clears and refills.
        return selectedDomains;
    }

    /**
     * Class DomainDialog.getSelectedDomain
     * 
     * @return
     */
    public final Domain getSelectedDomain()
    {
        // Null when nothing was chosen, otherwise the first entry in selection order.
        if (selectedDomains.size() != 0)
            return (Domain)selectedDomains.get(0);
        else
            return null;
    }

    /**
     * Class DomainDialog.setSelectedDomains
     * 
     * @param domains
     */
    public final void setSelectedDomains(java.util.List domains)
    {
        // Replaces the list and adds each domain's root path to the tree selection, adding to
        // whatever is already selected; every element must be a Domain or the cast fails.
        selectedDomains = new com.telteno.shaded.common.util.FArrayList(10);

        Domain domain;

        int domainsSize = domains.size();

        for (int i = 0; i < domainsSize; i++)
        {
            domain = (Domain)domains.get(i);
            selectedDomains.add(domain);
            domainTree.addSelectionPath(new javax.swing.tree.TreePath(domain.getPathToRoot()));
        }
    }

    /**
     * Class DomainDialog.setSelectedDomain
     * 
     * @param domain
     */
    public final void setSelectedDomain(Domain domain)
    {
        // A null domain leaves an empty list and adds nothing to the tree selection.
        selectedDomains = new com.telteno.shaded.common.util.FArrayList(1);

        if (domain != null)
        {
            selectedDomains.add(domain);
            domainTree.addSelectionPath(new javax.swing.tree.TreePath(domain.getPathToRoot()));
        }
    }

    /**
     * Method DomainDialog.show
     */
    public final void show()
    {
        // Reset before showing so a confirmation from an earlier run does not carry over to a run
        // that is cancelled or closed.
        ok = false;
        super.show();
    }

    /**
     * Method DomainDialog.ok
     */
    final void ok()
    {
        javax.swing.tree.TreePath[] paths = domainTree.getSelectionPaths();
        // A null selection gives len 0; selectedDomains is then left as it was and the dialog
        // still closes with ok set to true.
        int len = paths == null ? 0 : paths.length;

        // this code remove selected child elements,
        // if select parent element
        for (int i = 0; i < len; i++)
            for (int j = 0; j < len; j++)
                if (paths[i] != null && paths[j] != null && paths[i] != paths[j]
                    && paths[j].isDescendant(paths[i]))
                {
                    // paths[i] lies under another selected path, so it is dropped and its ancestor
                    // stands for it; with Root/A and Root/A/h1 both selected, h1 is set to null
                    // and only A is checked and added.
                    paths[i] = null;
                    break;
                }

        if (paths != null)
        {
            Domain superDomain = null;
            // Cleared only when a selection exists; each kept path is then checked and appended in
            // selection order.
            selectedDomains.clear();

            Domain addDomain;
            Host h;

            for (int i = 0; i < len; i++)
            {
                if (paths[i] != null)
                {
                    // A SuperDomain in the selection ends ok() at once when domains are not
                    // allowed, leaving the dialog open and ok false.
                    if (!domainEnable
                        && paths[i].getLastPathComponent() instanceof SuperDomain)
                        return;
                    addDomain = (Domain)paths[i].getLastPathComponent();

                    // superDomain remembers a non-host choice so the messages below can name both
                    // the group and the host found inside it.
                    if (addDomain.isHost())
                        superDomain = null;
                    else
                        superDomain = addDomain;

                    switch (checkType)
                    {
                        case checkVPNIdentity:
                        {
                            // A non-null host from the VPN helper means a host without a VPN
                            // identity was found under addDomain.
                            if ((h = VPN.checkSelectedVPNIdentity(addDomain)) != null)
                            {
                                if (enabledHostWithoutVPN)
                                {
                                    if (superDomain == null)
                                    {
                                        owner.getGUIManager().showWarningMessage(
                                            com.telteno.shaded.common.util.Resources.get(
                                                "hostNoIdentitiesNotBeGeneratedMessage",
                                                h.toString()));
                                    }
                                    else
                                    {
                                        owner.getGUIManager().showWarningMessage(
                                            com.telteno.shaded.common.util.Resources.get(
                                                "subHostNoIdentitiesNotBeGeneratedMessage",
                                                superDomain.toString(), h.toString()));
                                    }
                                }
                                else
                                {
                                    if (superDomain == null)
                                    {
                                        owner.getGUIManager().showErrorMessage(
                                            com.telteno.shaded.common.util.Resources.get(
                                                "hostNoIdentitiesMessage", h.toString()));
                                    }
                                    else
                                    {
                                        owner.getGUIManager().showErrorMessage(
                                            com.telteno.shaded.common.util.Resources.get(
                                                "subHostNoIdentitiesMessage",
                                                superDomain.toString(), h.toString()));
                                    }

                                    // Error case: stop without adding or closing so the user can
                                    // change the selection.
                                    return;
                                }
                            }
                            break;
                        }
                        case checkIP:
                        {
                            // A missing IP address only warns; the domain is still added.
                            if ((h = checkIP(addDomain)) != null)
                            {
                                if (superDomain == null)
                                {
                                    owner.getGUIManager().showWarningMessage(
                                        com.telteno.shaded.common.util.Resources.get(getClass(),
                                            "hostNoIPMessage", h.toString()));
                                }
                                else
                                {
                                    owner.getGUIManager().showWarningMessage(
                                        com.telteno.shaded.common.util.Resources.get(getClass(),
                                            "subHostNoIPMessage", superDomain.toString(),
                                            h.toString()));
                                }
                            }
                            break;
                        }
                    }

                    selectedDomains.add(addDomain);
                }
            }
        }

        // Reached only when every kept path passed its check or no check applied.
        ok = true;
        dispose();
    }

    /**
     * Returns the first host found in the given domain that has no VPN identity.
     */
    Host checkVpnIdentity(Domain domain)
    {
        SuperDomain superDomain;
        Host result = null;

        if (domain.isHost())
        {
            Host host = (Host)domain;

            if (!VPN.isHostHasVPNIdentity(host))
                result = host;
        }
        else
        {
            superDomain = (SuperDomain)domain;

            // Children are scanned from the last index down, recursing into nested groups and
            // stopping at the first hit, so with children h1 and h2 both lacking an identity the
            // result is h2.
            int i = superDomain.getChildCount();

            while (--i >= 0 && result == null)
                result = checkVpnIdentity(superDomain.getChildAt(i));
        }

        return result;
    }

    /**
     * Checks whether the selected domain has ip address
     * 
     * @param domain
     * @return
     */
    Host checkIP(Domain domain)
    {
        SuperDomain superDomain;
        Host result = null;

        if (domain.isHost())
        {
            Host host = (Host)domain;

            // A null IP list or one holding only whitespace counts as missing.
            if ((host.getIPList() == null) || (host.getIPList().trim().length() == 0))
                result = host;
        }
        else
        {
            superDomain = (SuperDomain)domain;

            int i = superDomain.getChildCount();

            // Same last-to-first, depth-first scan as checkVpnIdentity; null means every host
            // below has a non-blank IP list.
            while (--i >= 0 && result == null)
                result = checkIP(superDomain.getChildAt(i));
        }

        return result;
    }
}
