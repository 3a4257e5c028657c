package com.telteno.fspmc.ui;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.domain.DomainManagerPrv;
import com.telteno.fsa.domain.DomainStructureAdapter;
import com.telteno.fsa.domain.DomainStructureEvent;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.domain.PolicyDomainView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Keeps a back/forward history of domain selection, GUI mode and view. The index rules below are
 * kept under the historyList lock.
 */
final class Navigator {
	private final FspmcApi fspmc;
	private final PolicyDomainView policyDomainView;
	private TreeSelectionListener historyDomainSelectionListener;
	private ViewListener viewAndViewItemChangeListener;
	private final List<HistoryElement> historyList = new ArrayList<HistoryElement>();

	// Index to currently selected item of the historyList. It keeps value of
	// list.size() - 1 until navigateBack() is called or a new element
	// is added to the historyList by addToHistory() method.
	private int currentHistoryElement = -1;

	private final int maxHistorySize;

	Navigator(final FspmcApi fspmc) {
		this.fspmc = fspmc;
		this.policyDomainView = fspmc.getFspmcGUIManager().getPolicyDomainView();

		// Values outside 5..1000 fall back to 50.
		int maxHistorySize = fspmc.getSessionManagerPrv().getIntProperty("fsa.ui.domain.navigation.history.size");
		if (maxHistorySize < 5 || maxHistorySize > 1000) {
			maxHistorySize = 50; // default value
		}
		this.maxHistorySize = maxHistorySize;

		addMenuListeners();
		createListeners();
		addListeners();
	}

	private void addMenuListeners() {
		final FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();

		final ActionListener backActionAdapter = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				navigateBack();
			}
		};

		AbstractButton backButton = guiManager.getToolbarButton("Navigation.Back");
		backButton.addActionListener(backActionAdapter);
		JMenuItem backMenuItem = guiManager.getMenuItem("Navigation.Back");
		backMenuItem.addActionListener(backActionAdapter);

		ActionListener forwardActionAdapter = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				navigateForward();
			}
		};

		AbstractButton forwardButton = guiManager.getToolbarButton("Navigation.Forward");
		forwardButton.addActionListener(forwardActionAdapter);
		JMenuItem forwardMenuItem = guiManager.getMenuItem("Navigation.Forward");
		forwardMenuItem.addActionListener(forwardActionAdapter);
	}

	private void createListeners() {

		// A tree selection change always records a point, whatever the GUI mode.
		this.historyDomainSelectionListener = new TreeSelectionListener() {

			@Override
			public void valueChanged(final TreeSelectionEvent e) {
				FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
				addToHistory(new HistoryElement(guiManager.getCurrentGuiModeId(),
						guiManager.getSelectedDomains(), guiManager.getCurrentViewId(), guiManager.getCurrentViewItem()));
			}
		};

		this.viewAndViewItemChangeListener = new ViewAdapter() {

			@Override
			public void currentViewChanged() {
				currentViewOrViewItemChanged();
			}

			@Override
			public void currentViewItemChanged() {
				currentViewOrViewItemChanged();
			}

			private void currentViewOrViewItemChanged() {
				final FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();

				// Outside advanced mode a view change is a point of its own. In advanced mode it
				// only updates the current point, so the history does not grow.
				if (!guiManager.isAdvancedGuiMode()) {
					addToHistory(new HistoryElement(guiManager.getCurrentGuiModeId(),
							guiManager.getSelectedDomains(), guiManager.getCurrentViewId(),
							guiManager.getCurrentViewItem()));

					// current view has changed so we need to check which buttons should be disabled
					guiManager.updateActionStates();
				}
				else {
					// store current view into current history element so that it can be returned
					// to later if one navigates back to this point
					updateViewInCurrentHistoryElement();
				}
			}
		};

		this.fspmc.getDomainManagerPrv().addDomainStructureListener(new DomainStructureAdapter() {

			@Override
			public void domainsRemoved(final DomainStructureEvent event) {
				// Removed domains and their subtrees are dropped from every point.
				validateHistory(event.getChildren());
			}

			@Override
			public void domainStructureChanged(final DomainStructureEvent event) {
				// A null list means a full reload: each point's domains are looked up again by ID.
				validateHistory(null);
			}
		});
	}

	void addToHistory(final HistoryElement point) {
		// An empty selection is never recorded.
		if (point.domains.size() == 0) {
			return; // no history point is added if no domain is selected
		}

		synchronized (historyList) {
			// Recording the same point twice in a row is skipped.
			if (historyList.size() == 0 || !historyList.get(currentHistoryElement).equals(point)) { // check not duplicate
				if (currentHistoryElement + 1 < historyList.size()) {
					// the list is selected in the middle, remove all elements after the current one
					for (int i = historyList.size(); --i >= currentHistoryElement + 1;) {
						historyList.remove(i);
					}
				}

				historyList.add(point);
				currentHistoryElement++;

				// Example with a maximum of 50: 50 items with index 49, add one to get 51 items
				// and index 50, drop the first to get 50 items and index 49 again.
				if (historyList.size() > 0 && historyList.size() > maxHistorySize) {
					// history list is too large, remove the first item
					historyList.remove(0);
					if (currentHistoryElement > 0) {
						currentHistoryElement--;
					}
				}
			}
		}
	}

	private void validateHistory(final List<Domain> deletedDomains) {
		synchronized (historyList) {
			// Walks backwards so a removal does not shift entries not yet checked.
			for (int i = historyList.size(); --i >= 0;) {
				final HistoryElement point = historyList.get(i);
				if (!validateHistoryPoint(point, deletedDomains)) {
					// every domain in that point has been removed
					// or does not exists anymore on reload
					historyList.remove(i);
					// Keeps the index on the same element after an earlier entry is removed.
					if (currentHistoryElement > i || (currentHistoryElement == i && (i > 0 || historyList.isEmpty()))) {
						currentHistoryElement--;
					}
				}
			}
		}
	}

	private boolean validateHistoryPoint(final HistoryElement point, final List<Domain> deletedDomains) {
		// This set is edited in place, so the history element itself loses domains that no longer
		// exist.
		final Set<Domain> historyDomains = point.domains;

		if (deletedDomains != null) {
			// remove deleted domains from valid domains set
			for (final Domain domain : deletedDomains) {
				removeDomainAndDescendants(historyDomains, domain);
			}
		}
		else {
			// replace domains by their new reloaded versions if such exist
			final DomainManagerPrv domainManagerPrv = fspmc.getDomainManagerPrv();
			final Iterator iterator = historyDomains.iterator();
			final int historyDomainsSize = historyDomains.size();
			final List<Domain> newHistoryDomains = new ArrayList<Domain>(historyDomainsSize);

			// The count is read once before any removal, so each element is visited exactly once.
			for (int i = historyDomains.size(); --i >= 0;) {
				Domain historyDomain = (Domain)iterator.next();
				long historyDomainID = historyDomain.getID();
				Domain newDomain = domainManagerPrv.findDomain(historyDomainID);
				iterator.remove();

				// need to remove old and add new domain one by one because unique string
				// included in history domain may have changed when domain structure was changed
				// so to be able to use set we need to remove first with old id and then insert with new id
				if (newDomain != null) {
					newHistoryDomains.add(newDomain);
				}
			}

			// New domains are added only after the walk, because changing the set while iterating
			// over it would break the iterator.
			historyDomains.addAll(newHistoryDomains);
		}

		// False drops the whole point.
		return (historyDomains.size() != 0);
	}

	/**
	 * Recursion goes as deep as the domain subtree.
	 */
	private void removeDomainAndDescendants(final Set domains, final Domain domain) {
		domains.remove(domain);
		for (int i = domain.getChildCount(); --i >= 0;) {
			removeDomainAndDescendants(domains, domain.getChildAt(i));
		}
	}

	private void updateViewInCurrentHistoryElement() {
		synchronized (historyList) {
			if (historyList.size() > 0) {
				HistoryElement element = historyList.get(currentHistoryElement);
				final FspmcGUIManager guiManager = fspmc.getFspmcGUIManager();
				element.viewId = guiManager.getCurrentViewId();
				element.viewItem = guiManager.getCurrentViewItem();
			}
		}
	}

	boolean isNextHistoryPointAvailable() {
		synchronized (historyList) {
			// -1 means the history is empty.
			return currentHistoryElement != -1 && currentHistoryElement < historyList.size() - 1;
		}
	}

	boolean isPreviousHistoryPointAvailable() {
		synchronized (historyList) {
			return currentHistoryElement > 0;
		}
	}

	private void navigateBack() {
		synchronized (historyList) {
			// The index only moves while it stays inside the list.
			if (currentHistoryElement - 1 < historyList.size() && currentHistoryElement - 1 >= 0) {
				final HistoryElement point = historyList.get(--currentHistoryElement);
				fspmc.getFspmcGUIManager().navigateTo(point.guiMode, point.domains, point.viewId, point.viewItem, false);
			}
		}
	}

	private void navigateForward() {
		synchronized (historyList) {
			if (currentHistoryElement + 1 < historyList.size() && currentHistoryElement + 1 >= 0) {
				final HistoryElement point = historyList.get(++currentHistoryElement);
				fspmc.getFspmcGUIManager().navigateTo(point.guiMode, point.domains, point.viewId, point.viewItem, false);
			}
		}
	}

	void addListeners() {
		this.policyDomainView.addTreeSelectionListener(this.historyDomainSelectionListener);
		fspmc.getFspmcGUIManager().addViewListener(this.viewAndViewItemChangeListener);
	}

	void removeListeners() {
		this.policyDomainView.removeTreeSelectionListener(this.historyDomainSelectionListener);
		fspmc.getFspmcGUIManager().removeViewListener(this.viewAndViewItemChangeListener);
	}
}
