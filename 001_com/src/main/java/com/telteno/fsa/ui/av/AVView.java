/*
 * Base for panes of the AV content view that keep a title in step with the domain selection and
 * react to changes in the domain tree. initUI registers three listeners: a delayed selection
 * listener on the policy domain view, a view-change listener on the GUI manager and a domain
 * structure listener on the domain manager. It then sets the first title. The listeners call hook
 * methods that subclasses may override, and dispose removes the same listener objects again unless
 * the application is exiting.
 */
package com.telteno.fsa.ui.av;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fsa.domain.DomainStructureListener;
import com.telteno.fsa.ui.FSAView;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.shaded.common.util.Resources;

import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;

import org.w3c.dom.Element;

/**
 * AVView is a single pane visible in the AV Content View.
 */
abstract class AVView extends FSAView {

    /**
     * These three fields hold the exact instances registered in initUI, so that dispose can
     * unregister the same objects.
     */
    private DomainManagerPrv.DelayedSelectionListener domainSelectionListener;
    private DomainStructureListener domainNameListener;
    private ChangeListener viewChangeListener;

    AVView(FsaPrivateApi fsa) { super(fsa); }

    /**
     * Return the view ID.
     */
    public abstract String getID();

    void initUI(Element rootNode) {
        // Selection changes arrive through the delayed listener; the base hook only refreshes the
        // title.
        domainSelectionListener = new DomainManagerPrv.DelayedSelectionListener() { public void valueChanged(TreeSelectionEvent e) { domainSelectionChanged(); } };

        GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
        guiManager.getPolicyDomainView().addDelayedSelectionListener(domainSelectionListener);

        guiManager.addViewChangeListener(viewChangeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) { viewChanged(); }
        });

        domainNameListener = new DomainStructureAdapter() {
            // For a move only the destination event is checked, since that is where the moved
            // children now sit.
            public void domainsMoved(DomainStructureEvent from, DomainStructureEvent to) { mayBeSubdomainCountChanged(to); }
            public void domainsInserted(DomainStructureEvent e) { mayBeSubdomainCountChanged(e); }
            // A changed domain matters only if it is currently selected. The first match calls
            // domainPropertiesChanged once and ends the scan.
            public void domainsChanged(DomainStructureEvent e) {
                Domain[] selectedDomains = fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomains();
                if (selectedDomains == null) return;

                // The set turns each membership test into a hash lookup, using Domain's equals and
                // hashCode, instead of a scan of the selection array.
                HashSet selectedDomainSet = new HashSet(Arrays.asList(selectedDomains));
                Domain[] changedDomains = e.getChildren();

                int i = changedDomains.length;
                while (--i >= 0) {
                    if (selectedDomainSet.contains(changedDomains[i])) {
                        domainPropertiesChanged();
                        return;
                    }
                }
            }
        };

        fsa.getDomainManagerPrv().addDomainStructureListener(domainNameListener);
        // Shows the title at once, before any selection or structure event arrives.
        updateTitle();
    }

    /**
     * Runs for inserts and moves, and only while isCurrentView() is true. A child counts if it is
     * itself selected or lies anywhere below a selected non-host domain. A host inserted several
     * levels under a selected super domain therefore triggers subdomainCountChanged once, and then
     * the method returns.
     */
    private void mayBeSubdomainCountChanged(DomainStructureEvent e) { if (isCurrentView()) {
        Domain[] selectedDomains = fsa.getGUIManagerPrv().getPolicyDomainView().getSelectedDomains();
        if (selectedDomains == null) return;
        Domain[] children = e.getChildren();
        if (children == null) return;

        for (int i = 0; i < selectedDomains.length; i++) {
            Domain selectedDomain = selectedDomains[i];
            for (int k = 0; k < children.length; k++) {
                Domain child = children[k];
                // && binds tighter than ||, so the cast to SuperDomain is reached only for
                // selected domains that are not hosts.
                if (selectedDomain == child || !selectedDomain.isHost() && ((SuperDomain)selectedDomain).isDescendant(child)) {
                    subdomainCountChanged();
                    return;
                }
            }
        }
    }}

    abstract JComponent getContainer();
    abstract void updateEditor();

    void subdomainCountChanged() { }
    void domainSelectionChanged() { updateTitle(); }
    void domainPropertiesChanged() { updateTitle(); }

    /**
     * Reads the selection from the domain manager, not from the policy domain view the listeners
     * use. A single domain shows its display path to the root joined with " > "; none or several
     * show a fixed resource text.
     */
    final void updateTitle() {
        Domain[] selectedDomains = fsa.getDomainManagerPrv().getSelectedDomains();
        String currentDomainsString;
        // A null array and an empty array both count as no selection.
        if (selectedDomains == null || selectedDomains.length == 0) {
            currentDomainsString = Resources.get("noSelectedDomain");
        } else if (selectedDomains.length > 1) {
            currentDomainsString = Resources.get("multipleSelected");
        } else {
            currentDomainsString = selectedDomains[0].getDisplayPathToRoot(" > ");
        }
        updateTitleLabel(currentDomainsString);
    }

    /**
     * Whether this view can show content for several selected domains at once.
     */
    boolean supportsMultipleSelection() { return true; }

    abstract void updateTitleLabel(String titleString);

    void viewChanged() {}

    /**
     * When exiting is true the listeners stay registered.
     */
    void dispose(boolean exiting) {
        if (!exiting) {
            GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
            guiManager.getPolicyDomainView().removeDelayedSelectionListener(domainSelectionListener);
            fsa.getDomainManagerPrv().removeDomainStructureListener(domainNameListener);
            guiManager.removeViewChangeListener(viewChangeListener);
        }
    }

}
