/*
 * Records tree selections and view changes as a bounded back/forward history and replays entries
 * through the GUI manager's navigateTo. A tree selection appends a point unless it equals the
 * current one. A view or view-item change appends a point in GUI mode 2 and otherwise overwrites
 * the view of the current point. Appending drops any forward entries and trims the oldest beyond
 * the limit. Domain removal or restructuring prunes each point's domains, drops points left empty
 * and shifts the current index to match. Every list change and navigation locks on historyList.
 */
package com.telteno.fsa.ui;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.FArrayList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Class for backward/forward navigation in the GUI.
 *
 * It is used by "Back" and "Forward" menu items & buttons. It keeps the
 * switches between GUI modes and selected domains in a history list, and
 * allows switching back to previous selections.
 */
final class Navigator implements Debug
{
    final static JTrace T = JTrace.CREATE_TRACE();

    /**
     * Gives access to the GUI, domain and session managers that every listener here goes through.
     */
    private FsaPrivateApi fsa;
    /**
     * The policy domain view's tree, kept so the selection listener can be detached later.
     */
    private final JTree domainTree;

    /**
     * Created once and kept, so removeListeners detaches the same instances that addListeners
     * attached.
     */
    private TreeSelectionListener historyDomainSelectionListener;
    private ChangeListener viewAndViewItemChangeListener;

    /**
     * List containing navigation history.
     */
    private FArrayList historyList = new FArrayList();

    /**
     * Index in historyList that points to the point in the history
     * that is currently displayed.
     */
    private int currentHistoryElement = -1;

    /**
     * The maximum number of elements to store in the history list.
     */
    private int maxHistorySize;

///////////////////////////////////////////////////////////////////////////
    Navigator(final FsaPrivateApi fsa)
    {
        // Both fields must be set before the listener setup below, which reads them.
        this.fsa = fsa;
        this.domainTree = fsa.getGUIManagerPrv().
            getPolicyDomainView().getUIComponent();

        // Get the maximum size of the history list from the session properties.
        maxHistorySize = fsa.getSessionManagerPrv().
                                        getIntProperty("fsa.ui.domain.navigation.history.size");
        // Values outside 5..1000 fall back to 50. For example, 3 becomes 50, while 200 is kept.
        if (maxHistorySize < 5 || maxHistorySize > 1000)
        {
            maxHistorySize = 50;
        }

        // The order matters: addListeners attaches the objects that createListeners builds, so
        // calling it earlier would pass null listeners.
        addMenuListeners();
        createListeners();
        addListeners();
    } // constructor

///////////////////////////////////////////////////////////////////////////
    private void addMenuListeners()
    {
        // The Back button and Back menu item share one listener, and so do the two Forward
        // controls.
        final GUIManagerPrv guiManager = fsa.getGUIManagerPrv();

        // Toolbar & menu listener
        final ActionListener backActionAdapter =
            new ActionListener()
            {
                public void actionPerformed(final ActionEvent e)
                {
                    navigateBack();
                }
            };

        final AbstractButton backButton =
            guiManager.getToolbarButton("Navigation.Back");
        backButton.addActionListener(backActionAdapter);

        final JMenuItem backMenuItem =
            guiManager.getMenuItem("Navigation.Back");
        backMenuItem.addActionListener(backActionAdapter);

        final ActionListener forwardActionAdapter =
            new ActionListener()
            {
                public void actionPerformed(final ActionEvent e)
                {
                    navigateForward();
                }
            };

        final AbstractButton forwardButton =
            guiManager.getToolbarButton("Navigation.Forward");
        forwardButton.addActionListener(forwardActionAdapter);

        final JMenuItem forwardMenuItem =
            guiManager.getMenuItem("Navigation.Forward");
        forwardMenuItem.addActionListener(forwardActionAdapter);
    } // addMenuListeners

///////////////////////////////////////////////////////////////////////////
    private void createListeners()
    {
        // Listener for tree selection changes.
        historyDomainSelectionListener =
            new TreeSelectionListener()
            {
                // The point captures the GUI mode, domains, view ID and view item at the moment of
                // selection.
                public void valueChanged(final TreeSelectionEvent e)
                {
                    final GUIManagerPrv guiManager = fsa.getGUIManagerPrv();
                    addToHistory(
                        new HistoryElement(guiManager.getCurrentGUIMode(),
                        guiManager.getCurrentDomains(),
                        guiManager.getCurrentViewID(),
                        guiManager.getCurrentViewItem()));
                }
            };

        viewAndViewItemChangeListener =
            new ChangeListener()
            {
                public void stateChanged(final ChangeEvent e)
                {
                    // In GUI mode 2 a new point with the new view ID/item is
                    // added to the history; otherwise the current point is
                    // updated.
                    final GUIManagerPrv guiManager = fsa.getGUIManagerPrv();

                    // Only mode 2 makes view changes separate history steps. After appending, the
                    // GUI refreshes its action states.
                    if (guiManager.getCurrentGUIMode() == 2)
                    {
                        addToHistory(
                            new HistoryElement(guiManager.getCurrentGUIMode(),
                            guiManager.getCurrentDomains(),
                            guiManager.getCurrentViewID(),
                            guiManager.getCurrentViewItem()));
                        guiManager.updateActionStates();
                    }
                    else
                    {
                        updateViewInCurrentHistoryElement();
                    }
                }
            };

        // A removal passes the removed domains for pruning. A general structure change passes
        // null, so each point's domains are looked up again.
        fsa.getDomainManagerPrv().addDomainStructureListener(
            new DomainStructureAdapter()
            {
                public void domainsRemoved(final DomainStructureEvent event)
                {
                    updateHistory(event.getChildren());
                }

                public void domainStructureChanged(final DomainStructureEvent event) {
                    updateHistory(null);
                }
            }
        );
    } // createListeners

///////////////////////////////////////////////////////////////////////////
    void addToHistory(final HistoryElement point)
    {
        // For example, with 5 points and current 2, a new point removes indices 4 and 3, is
        // appended at index 3, and current becomes 3. If the list then exceeds the maximum, index
        // 0 is dropped and current shifts down by one so it keeps pointing at the same point.
        synchronized (historyList)
        {
            // Do not add a point equal to the current one, since that would
            // mean that the user selected the same domain more than once.
            if (historyList.size() == 0 ||
                !((HistoryElement) historyList.get(currentHistoryElement)).
                                                equals(point))
            {
                // If current position in history is not the last one, then
                // delete all objects after it.
                if (currentHistoryElement + 1 < historyList.size())
                {
                    int i = historyList.size();
                    while (--i >= currentHistoryElement + 1)
                    {
                        historyList.remove(i);
                    }
                }

                // Add the new point to the list.
                historyList.add(point);
                ++currentHistoryElement;

                if (historyList.size() > 0 &&
                    historyList.size() > maxHistorySize)
                {
                    historyList.remove(0);
                    if (currentHistoryElement > 0)
                        --currentHistoryElement;
                }
            }
        }
    } // addToHistory

///////////////////////////////////////////////////////////////////////////
    /**
     * If <code>deletedDomains</code> is null, then the domains of each
     * history point are looked up again from the domain manager.
     */
    private void updateHistory(final Domain [] deletedDomains)
    {
        // Walks from the end so removals do not shift points not yet visited.
        synchronized (historyList)
        {
            int i = historyList.size();
            while (--i >= 0)
            {
                final HistoryElement point =
                    (HistoryElement) historyList.get(i);
                // A point is kept only if it still has at least one domain after the update.
                if (!updateHistoryPoint(point, deletedDomains))
                {
                    historyList.remove(i);
                    // Keeps current on the same point: removing index 1 while current is 3 gives
                    // 2. Removing the current point moves it to the one before, or to the next one
                    // when it was the first and others remain.
                    if (currentHistoryElement > i || (currentHistoryElement == i &&
                        (i > 0 || historyList.size() == 0)))
                        --currentHistoryElement;
                }
            }
        }
    } // updateHistory

///////////////////////////////////////////////////////////////////////////
    private boolean updateHistoryPoint(final HistoryElement point,
                                       final Domain [] deletedDomains)
    {
        // The point's domain set is changed in place.
        final Set historyDomains = point.domains;

        if (deletedDomains != null)
        {
            // Each removed domain is pruned together with its whole subtree, since descendants
            // disappear with it.
            int j = deletedDomains.length;
            while (--j >= 0)
            {
                final Domain d = deletedDomains[j];
                removeDomainAndDescendants(historyDomains, d);
            }
        }
        else
        {
            // Replace the domains with their current instances and
            // drop those that have been deleted
            final DomainManagerPrv domainManagerPrv =
                fsa.getDomainManagerPrv();
            // Loops a fixed count of the original size, removing each old instance through the
            // iterator. Replacements are collected separately and added back only after the loop,
            // so the iterator never meets them; domains the manager no longer finds are dropped.
            final Iterator iterator = historyDomains.iterator();
            final int historyDomainsSize = historyDomains.size();
            final FArrayList newHistoryDomains = new FArrayList(historyDomainsSize);

            int i = historyDomains.size();  // = orig. size
            while (--i >= 0)
            {
                final Domain historyDomain = (Domain) iterator.next();
                final long historyDomainID = historyDomain.getID();

                final Domain newDomain =
                    domainManagerPrv.findDomain(historyDomainID);

                iterator.remove();

                if (newDomain != null)
                {
                    newHistoryDomains.add(newDomain);
                }
            }

            historyDomains.addAll(newHistoryDomains);
        }

        // An empty set means the point has nothing left to show.
        return (historyDomains.size() != 0);
    } // updateHistoryPoint

///////////////////////////////////////////////////////////////////////////
    private static void removeDomainAndDescendants(final Set domains,
                                                   final Domain domain)
    {
        // Non-host domains are treated as SuperDomains and their children are removed recursively.
        // Hosts end the recursion.
        domains.remove(domain);

        if (!domain.isHost())
        {
            final SuperDomain parent = (SuperDomain) domain;
            int i = parent.getChildCount();

            while (--i >= 0)
            {
                removeDomainAndDescendants(domains, parent.getChildAt(i));
            }
        }
    } // removeDomainAndDescendants

///////////////////////////////////////////////////////////////////////////
    private void updateViewInCurrentHistoryElement()
    {
        // Overwrites the view of the current point instead of adding a new one; with an empty
        // history, nothing happens.
        synchronized (historyList)
        {
            if (historyList.size() > 0)
            {
                final HistoryElement element = (HistoryElement)
                    historyList.get(currentHistoryElement);
                    final GUIManagerPrv guiManager = fsa.getGUIManagerPrv();

                element.viewID = guiManager.getCurrentViewID();
                element.viewItem = guiManager.getCurrentViewItem();
            }
        }
    } // updateViewInCurrentHistoryElement

///////////////////////////////////////////////////////////////////////////
    boolean isNextHistoryPointAvailable()
    {
        // True only when a point exists after the current one, so it is false for an empty
        // history.
        return
            currentHistoryElement != -1 &&
            currentHistoryElement < historyList.size() - 1;
    }

///////////////////////////////////////////////////////////////////////////
    boolean isPreviousHistoryPointAvailable()
    {
        // Back is possible from any index above 0.
        return currentHistoryElement > 0;
    }

///////////////////////////////////////////////////////////////////////////
    private void navigateBack()
    {
        synchronized (historyList)
        {
            // The index moves before navigateTo runs. If navigating selects tree nodes, the
            // selection listener's equality check compares against the target point.
            if (currentHistoryElement - 1 < historyList.size() &&
                currentHistoryElement - 1 >= 0)
            {
                final HistoryElement point =
                    (HistoryElement) historyList.get(--currentHistoryElement);

                // Navigate to the selected domains and view
                fsa.getGUIManagerPrv().navigateTo(point.guiMode,
                    point.domains,
                    point.viewID,
                    point.viewItem,
                    false);
            }
        }
    } // navigateBack

///////////////////////////////////////////////////////////////////////////
    private void navigateForward()
    {
        synchronized (historyList)
        {
            // Mirrors navigateBack: the index is advanced first, then the stored mode, domains and
            // view are restored with the same false flag.
            if (currentHistoryElement + 1 < historyList.size() &&
                currentHistoryElement + 1 >= 0)
            {
                final HistoryElement point =
                    (HistoryElement) historyList.get(++currentHistoryElement);

                // Navigate to the selected domains and view
                fsa.getGUIManagerPrv().navigateTo(point.guiMode,
                    point.domains,
                    point.viewID,
                    point.viewItem,
                    false);
            }
        }
    } // navigateForward

///////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////
    void addListeners()
    {
        // One change listener serves both view changes and view-item changes.
        domainTree.addTreeSelectionListener(historyDomainSelectionListener);
        fsa.getGUIManagerPrv().
            addViewChangeListener(viewAndViewItemChangeListener);
        fsa.getGUIManagerPrv().
            addViewItemChangeListener(viewAndViewItemChangeListener);
    }

///////////////////////////////////////////////////////////////////////////
    void removeListeners()
    {
        // Detaches exactly the three registrations made by addListeners.
        domainTree.removeTreeSelectionListener(historyDomainSelectionListener);
        fsa.getGUIManagerPrv().
            removeViewChangeListener(viewAndViewItemChangeListener);
        fsa.getGUIManagerPrv().
            removeViewItemChangeListener(viewAndViewItemChangeListener);
    }

} // Navigator
