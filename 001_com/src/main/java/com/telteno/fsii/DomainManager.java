/*
 * Keeps the list of domains and the host table of the chosen domain, with both widgets reading
 * through one shared DomainModel that calls back into this class for counts and cell values.
 * refreshDomains starts a background thread that keeps the old Domain objects by name, then calls
 * browseDomains, which writes a request file, runs an external program, and reads a
 * comma-separated domain list from the file that program writes. The widget updates from that list
 * are queued to the event thread. Choosing a domain goes through updateDomainSelection, which
 * saves the old domain's row selection and scroll position before showing the new one. Rows are
 * ordered by this object acting as a Comparator over sortingOrder and sortingDirection, which come
 * from saved table state and from header sorting events. Hosts are checked or unchecked by key,
 * menu or cell editor, and each change ends with importDialog.updateSelection.
 */
package com.telteno.fsii;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManager;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.awt.FList;
import com.telteno.shaded.common.awt.FMenuItem;
import com.telteno.shaded.common.awt.FPopupMenu;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.awt.IconListCellRenderer;
import com.telteno.shaded.common.awt.SortingDirection;
import com.telteno.shaded.common.awt.table.SortingChangeEvent;
import com.telteno.shaded.common.awt.table.SortingChangeListener;
import com.telteno.shaded.common.io.IOUtils;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.IntVector;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.CellEditor;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * DomainManager class is responsible for managing Windows domains.
 */
final class DomainManager implements Debug, Comparator {
	/**
	 * Prefix under which the host table saves and restores its UI state in the session properties;
	 * the saved domain name key is built from it.
	 */
	static final String HOST_TABLE_PROPERTIES_PREFIX = "fsii.ImportDialog";
	static final String currentDomainProperties = HOST_TABLE_PROPERTIES_PREFIX
			+ ".currentDomain";
	/**
	 * The checked and unchecked icons are package-visible for other classes to use; clockIcon has
	 * domainJList set as its image observer so the list repaints as the image updates.
	 */
	static ImageIcon openedIcon = Resources.createIcon("domain.checked.gif");
	static ImageIcon closedIcon = Resources.createIcon("domain.unchecked.gif");
	static ImageIcon clockIcon = Resources.createIcon("clock.gif");
	/**
	 * Request file that browseDomains writes and passes to the external program; the output path
	 * below is written into it as the place for the result.
	 */
	private static String browseDomainFilePath = FSII.fsaTempPath
			+ "fsii_browsedomain.txt";
	/**
	 * Result file the external program must create; browseDomains deletes it before each run, so
	 * finding it afterwards shows this run produced it.
	 */
	private static String domainListFilePath = FSII.fsaTempPath
			+ "fsii_domainlist.txt";
	static String QUICK_MODE = "2";
	static String FULL_MODE = "1";
	//
	//table columns
	//
	static final int NAME = 0;
	/**
	 * Column indexes start with NAME at 0; each one picks the matching entry in cNames and cTypes
	 * and a case in both compare methods and getValueAt, so these must stay in step.
	 */
	static final int PLATFORM = 1;
	static final int FSMAVER = 2;
	static final int COMMENT = 3;
	static final int INST_RESULT = 4;
	static final int PREV_INST = 5;
	//
	//column names
	//
	static final String[] cNames =
			{Resources.get(ImportDialog.class, "hostName"),
					Resources.get(ImportDialog.class, "platform"),
					Resources.get(ImportDialog.class, "productVersion"),
					Resources.get(ImportDialog.class, "comment"),
					Resources.get(ImportDialog.class, "importResult"),
					Resources.get(ImportDialog.class, "previousImport"),};
	//
	// types
	//
	protected static Class[] cTypes =
			{Boolean.class, String.class, Object.class, Object.class,
					Object.class, Object.class};
	/**
	 * Each command string is used both as the resource key for a menu label and as that item's
	 * action command.
	 */
	public static final String CheckCommand = "Check";
	public static final String UncheckCommand = "Uncheck";
	public static final String CheckAllCommand = "CheckAll";
	public static final String UncheckAllCommand = "UncheckAll";
	static JTrace T = JTrace.CREATE_TRACE();
	FsaPrivateApi fsa = null;
	private ImportDialog importDialog = null;
	final DomainModel model = new DomainModel(); // shared by hostTable and domainJList
	final FTable hostTable = new HostTable(model);
	final JList domainJList = new FList(model);
	private JPopupMenu contextMenu = null;
	/**
	 * Passed as the view flag to every Domain call that counts, indexes or remembers hosts, so
	 * table row numbers always refer to the view this flag selects; change it only through
	 * setVisibleHostsWithProduct.
	 */
	private boolean isVisibleHostsWithProduct = false;
	// table data
	private Domain[] domainArray = new Domain[0];
	/**
	 * Domains from before the last refresh, keyed by name; browseDomains reuses an entry whose
	 * name comes back, so that domain keeps its hosts and remembered selection.
	 */
	private Map oldDomain = new HashMap();
	/**
	 * Thread of the latest refreshDomains call; a new refresh or dispose interrupts it if it is
	 * still alive.
	 */
	private Thread domainsBrowsingThread = null;
	/**
	 * Domain whose hosts the table shows; while null, getRowCount is 0 and getValueAt returns
	 * null.
	 */
	private Domain currentDomain = null;
	/**
	 * Name restored by readParameters and saved by writeParameters; browseDomains uses it to
	 * select the same domain again after a refresh.
	 */
	private String selectedDomainName = null;
	// sorting
	private List sortingDirection = null;
	/**
	 * Column indexes in priority order; sortingDirection holds the direction for the same
	 * position, and both are replaced together on each header sorting event.
	 */
	private IntVector sortingOrder = null;

	/**
	 * The model is bound to this manager before the table and list are set up, and saved sorting
	 * and domain name are restored afterwards; the context menu is only built when the session is
	 * not read-only, so a read-only session has no check menu.
	 */
	DomainManager(final FsaPrivateApi fsa, final ImportDialog importDialog,
			final boolean isVisibleHostsWithProduct) {
		this.fsa = fsa;
		this.importDialog = importDialog;
		this.isVisibleHostsWithProduct = isVisibleHostsWithProduct;
		// table
		model.init(this);
		hostTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		hostTable
				.setDefaultRenderer(Boolean.class, new HostRenderer());
		hostTable.setDefaultEditor(Boolean.class,
				new HostCellEditor());
		hostTable.setSortingEnabled(true);
		hostTable.getTableHeader().setReorderingAllowed(true);
		addSortingChangeListener(hostTable);
		// list
		domainJList.setCellRenderer(IconListCellRenderer.getSharedInstance());
		domainJList.setAutoscrolls(true);
		domainJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		domainJList.setCellRenderer(new DomainDetailsRenderer());
		clockIcon.setImageObserver(domainJList);
		//
		readParameters();
		// add Key Listeners to host table
		hostTable.addKeyListener(new KeyAdapter() {
			public final void keyPressed(final KeyEvent e) {
				// F2 and space toggle the checked state of the selected rows; any other key starts
				// a quick search.
				keyPressedActionPerformed(e);
			}
		});
		//
		hostTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		//
		if (!fsa.getSessionManagerPrv()
				.isReadOnlyMode()) {
			initContextMenu();
		}
	}

	/**
	 * Builds four items that act on the selected rows or on all rows of the current view; the
	 * popup is tested on both press and release because AWT platforms differ in which mouse event
	 * is the popup trigger.
	 */
	final void initContextMenu() {
		contextMenu = new FPopupMenu();
		final JMenuItem checkItem =
				new FMenuItem(Resources.get(CheckCommand), CheckCommand);
		final JMenuItem uncheckItem =
				new FMenuItem(Resources.get(UncheckCommand), UncheckCommand);
		final JMenuItem checkAllItem =
				new FMenuItem(Resources.get(CheckAllCommand), CheckAllCommand);
		final JMenuItem uncheckAllItem =
				new FMenuItem(Resources.get(UncheckAllCommand),
						UncheckAllCommand);
		contextMenu.add(checkItem);
		contextMenu.add(uncheckItem);
		contextMenu.add(checkAllItem);
		contextMenu.add(uncheckAllItem);
		checkItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				checkRows();
			}
		});
		uncheckItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				uncheckRows();
			}
		});
		checkAllItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				checkAllRows();
			}
		});
		uncheckAllItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				uncheckAllRows();
			}
		});
		hostTable.addMouseListener(new MouseAdapter() {
			public final void mousePressed(final MouseEvent e) {
				if (e.isPopupTrigger()) {
					showContextMenu(e.getX(), e.getY());
				}
			}

			public final void mouseReleased(final MouseEvent e) {
				if (e.isPopupTrigger()) {
					showContextMenu(e.getX(), e.getY());
				}
			}

			// Check and Uncheck need at least one selected row, the All items need any row; the
			// position is then pulled back so the menu fits first on the screen and then inside
			// the dialog.
			private void showContextMenu(int x, int y) {
				final int rowCount = hostTable.getRowCount();
				final int selectedRowCount = hostTable.getSelectedRowCount();
				checkItem.setEnabled(rowCount > 0 && selectedRowCount > 0);
				uncheckItem.setEnabled(rowCount > 0 && selectedRowCount > 0);
				checkAllItem.setEnabled(rowCount > 0);
				uncheckAllItem.setEnabled(rowCount > 0);
				contextMenu.pack();
				final Point loc = hostTable.getLocationOnScreen();
				final Dimension menuSize =
						contextMenu.getPreferredSize();
				final Dimension scr =
						hostTable.getToolkit().getScreenSize();
				// For example, with the table at screen x 100, a click at x 500 and a menu 200
				// wide on a 700 wide screen, 100 + 500 + 200 = 800 exceeds 700, so x becomes 700 -
				// 200 - 100 = 400 and the menu ends at the screen edge.
				if (loc.x + x + menuSize.width > scr.width) {
					x = scr.width - menuSize.width - loc.x;
				}
				if (loc.y + y + menuSize.height > scr.height) {
					y = scr.height - menuSize.height - loc.y;
				}
				// The dialog bounds are applied after the screen bounds, so where both limit the
				// menu the dialog edge wins.
				final Rectangle mf = importDialog.getBounds();
				if (loc.x + x + menuSize.width > mf.x + mf.width) {
					x = mf.x + mf.width - menuSize.width - loc.x;
				}
				if (loc.y + y + menuSize.height > mf.y + mf.height) {
					y = mf.y + mf.height - menuSize.height - loc.y;
				}
				contextMenu.show(hostTable, x, y);
			}
		});
	}

	/**
	 * Create new host.
	 * 
	 * @return Host object.
	 */
	final Host createHost() {
		final Host host = new Host();
		return host;
	}

	/**
	 * Registers sorting change listener.
	 * 
	 * @param table
	 *            Table to add listener for
	 */
	private void addSortingChangeListener(final FTable table) {
		// The new order is stored before resorting because compare reads these fields; the wait
		// cursor is put back in finally even if sorting throws.
		table.addSortingChangeListener(new SortingChangeListener() {
			public void sortingChanged(final SortingChangeEvent event) {
				sortingOrder = event.getSortingOrder();
				sortingDirection = event.getSortingDirections();
				final Frame mainFrame =
						fsa.getGUIManagerPrv().getMainFrame();
				final Cursor prevCursor = mainFrame.getCursor();
				mainFrame.setCursor(Cursor
						.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {
					resortDomains();
				} finally {
					mainFrame.setCursor(prevCursor);
				}
			}
		});
	}

	/**
	 * Applies current sorting order to existing lists.
	 */
	final void resortDomains() {
		// The selection is remembered before sorting because sorting moves hosts to other rows;
		// reloadTable then selects them again from what was remembered. Nothing happens without a
		// selected domain.
		final Domain selectedDomain = getSelectedDomain();
		if (selectedDomain != null) {
			selectedDomain.rememberCurrentSelection(hostTable
					.getSelectedRows(), isVisibleHostsWithProduct);
			selectedDomain.sort(DomainManager.this);
			reloadTable(false);
		}
	}

	/**
	 * Firing a data change makes JTable drop its row selection, so the remembered rows of the
	 * current domain are added back, skipping negative entries; if none remain, the first row is
	 * selected. The scroll position is restored only when rescrollEnable is true.
	 */
	final void reloadTable(final boolean rescrollEnable) {
		model.fireTableDataChanged();
		if (currentDomain != null) {
			if (model.getRowCount() > 0) {
				final int[] indexs =
						currentDomain
								.getLastSelectionIndexs(isVisibleHostsWithProduct);
				for (int i = indexs.length; --i >= 0;) {
					if (indexs[i] >= 0) {
						hostTable.addRowSelectionInterval(indexs[i],
								indexs[i]);
					}
				}
				if (hostTable.getSelectedRowCount() == 0) {
					hostTable.setRowSelectionInterval(0, 0);
				}
				if (rescrollEnable) {
					importDialog.setTableViewPosition(currentDomain
							.getLastViewPosition());
				}
			}
		}
	}

	/**
	 * Acts only for the domain shown in the table. When the primary sort column is the version
	 * column it resorts, since the version values have changed; otherwise it reloads only when
	 * isVisibleHostsWithProduct is false. sortingOrder must hold at least one column here.
	 */
	final void finishBrowsingSoftware(final Domain domain) {
		if (domain == currentDomain) {
			// update menu
			importDialog
					.setHideAlreadyManagedHostsCheckBoxEnabled(currentDomain
							.isSoftwareBrowsed());
			// resort on version column
			if (sortingOrder.get(0) == FSMAVER) {
				domain.sort(this);
				reloadTable(false);
			} else if (!isVisibleHostsWithProduct) {
				reloadTable(false);
			}
		}
	}

	/**
	 * Stops scanning at the first domain still browsing; only when none is does it flush the clock
	 * image and repaint the list. The dialog buttons are updated in either case.
	 */
	final void finishBrowsing() {
		boolean isBrowsing = false;
		if (domainArray != null) {
			int i = domainArray.length;
			while (!isBrowsing && --i >= 0) {
				isBrowsing =
						(domainArray[i] != null && domainArray[i]
								.isBrowsing());
			}
		}
		if (!isBrowsing) {
			clockIcon.getImage().flush();
			domainJList.repaint();
		}
		importDialog.updateButtons();
	}

	/**
	 * The quick or full browse choice is kept as a boolean session property, so setMethod and
	 * isQuickMode share the same key.
	 */
	final boolean isQuickMode() {
		return fsa.getSessionManagerPrv()
				.getBooleanProperty("fsii.ImportDialog.quickBrowseMethod");
	}

	final void setMethod(final boolean isQuickMode) {
		fsa.getSessionManagerPrv().setBooleanProperty(
				"fsii.ImportDialog.quickBrowseMethod",
				isQuickMode);
	}

	/**
	 * The selection is remembered under the old flag before switching, because the same row number
	 * can point at a different host in the other view.
	 */
	final void setVisibleHostsWithProduct(final boolean isVisible) {
		if (currentDomain != null) {
			currentDomain.rememberCurrentSelection(hostTable
					.getSelectedRows(), isVisibleHostsWithProduct);
		}
		isVisibleHostsWithProduct = isVisible;
		reloadTable(false);
	}

	final boolean isVisibleHostsWithProduct() {
		return isVisibleHostsWithProduct;
	}

	/**
	 * Returned as text because the value is written into the request file by browseDomains.
	 */
	final String getBrowsingTimeout() {
		return Integer.toString(fsa
				.getSessionManagerPrv()
				.getIntProperty("fsii.browsingTimeout"));
	}

	final String getBrowsingMaxConcurrentOperations() {
		return Integer.toString(fsa
				.getSessionManagerPrv()
				.getIntProperty("fsii.browsing.maxConcurrentOperations"));
	}

	/**
	 * Saves the old domain's selection and scroll position first. A new domain with no hosts in
	 * the view given by true, and not browsing now, is refreshed with the checkbox disabled;
	 * otherwise it is sorted and the checkbox follows isSoftwareBrowsed. A null domain clears
	 * currentDomain without reloading the table.
	 */
	final void updateDomainSelection(final Domain domain) {
		if (currentDomain != null) {
			currentDomain.rememberCurrentSelection(hostTable
					.getSelectedRows(), isVisibleHostsWithProduct);
			currentDomain.rememberViewPosition(importDialog
					.getTableViewPosition());
		}
		currentDomain = domain;
		if (domain != null) {
			selectedDomainName = domain.getName();
			if (domain.size(true) == 0 && !domain.isBrowsing()) {
				importDialog
						.setHideAlreadyManagedHostsCheckBoxEnabled(false);
				domain.refresh();
				domainJList.repaint();
			} else {
				domain.sort(DomainManager.this);
				importDialog
						.setHideAlreadyManagedHostsCheckBoxEnabled(currentDomain
								.isSoftwareBrowsed());
			}
			reloadTable(true);
		}
	}

	/*
	 * @see Comparator#compare
	 */
	public final int compare(final Object o1, final Object o2) {
		// Compares by each sort column in turn, and the first column that differs decides, with
		// the sign flipped for descending; results are only -1, 0 or 1. For example, with order
		// PLATFORM descending then NAME ascending, hosts on the same platform are ordered by name,
		// and other hosts by platform in reverse.
		final WindowsHost d1 = (WindowsHost) o1;
		final WindowsHost d2 = (WindowsHost) o2;
		final int sortingOrderSize = sortingOrder.size();
		for (int i = 0; i < sortingOrderSize; i++) {
			final int sortingColumn = sortingOrder.get(i);
			int comparisonResult;
			if ((comparisonResult = compare(d1, d2, sortingColumn)) > 0) {
				return sortingDirection.get(i) == SortingDirection.ASCENDING ? 1
						: -1;
			} else if (comparisonResult < 0) {
				return sortingDirection.get(i) == SortingDirection.ASCENDING ? -1
						: 1;
			}
		}
		return 0;
	}

	/**
	 * NAME compares with compareTo on the getHost values, the other columns compare their strings
	 * ignoring case; any other column index throws IllegalArgumentException.
	 */
	private static int compare(final WindowsHost d1,
			final WindowsHost d2, final int field) {
		switch (field) {
		case NAME:
			return d1.getHost().compareTo(d2.getHost());
		case PLATFORM:
			return d1.getPlatformName().compareToIgnoreCase(
					d2.getPlatformName());
		case FSMAVER:
			return d1.getFSMAProduct().compareToIgnoreCase(
					d2.getFSMAProduct());
		case COMMENT:
			return d1.getComment()
					.compareToIgnoreCase(d2.getComment());
		case INST_RESULT:
			return d1.getLastResult().compareToIgnoreCase(
					d2.getLastResult());
		case PREV_INST:
			return d1.getLastDate().compareToIgnoreCase(
					d2.getLastDate());
		default:
			throw new IllegalArgumentException("Wrong field argument:"
					+ field);
		}
	}

	/**
	 * Sets selected status for a row in the table.
	 * 
	 * @param row
	 *            the row whose status to set
	 * @param selected
	 *            true for assigned, false for unassigned
	 */
	final void setSelected(final int row, final boolean selected) {
		// The row is read in the current view, so currentDomain must not be null.
		currentDomain.getHostAt(row, isVisibleHostsWithProduct)
				.setSelected(selected);
		importDialog.updateSelection();
	}

	/**
	 * Sets selected status for rows in the table.
	 * 
	 * @param rowIndexes
	 *            array of rows number.
	 */
	final void changeSelected(final int[] rowIndexes) {
		// Any open cell edit is cancelled first, so the editor does not keep showing or later
		// commit the old checkbox value over the toggled one; row indexes with no host are
		// skipped.
		final CellEditor cellEditor = hostTable.getCellEditor();
		if (cellEditor != null) {
			cellEditor.cancelCellEditing();
		}
		int i = rowIndexes.length;
		while (--i >= 0) {
			final WindowsHost wh =
					currentDomain.getHostAt(rowIndexes[i],
							isVisibleHostsWithProduct);
			if (wh != null) {
				wh.setSelected(!wh.isSelected());
			}
		}
		importDialog.updateSelection();
	}

	/**
	 * Gets number of selected hosts and of domains containing them.
	 * 
	 * @return selected host count and selected domain count.
	 */
	final int[] getSelectedHostCount() {
		// Returns {hosts, domains}; a domain counts only when it has a selected host. For example,
		// domains with 3, 0 and 2 selected hosts give {5, 2}; null entries are skipped.
		int selectedCount = 0;
		int selectedDomainCount = 0;
		for (int i = domainArray.length; --i >= 0;) {
			if (domainArray[i] != null) {
				final int selectedInDomainCount =
						domainArray[i]
								.getSelectedHostsCount(isVisibleHostsWithProduct);
				if (selectedInDomainCount > 0) {
					selectedCount += selectedInDomainCount;
					selectedDomainCount++;
				}
			}
		}
		return new int[] {selectedCount, selectedDomainCount};
	}

	/**
	 * Gets selected hosts of all domains.
	 * 
	 * @return selected hosts.
	 */
	final ArrayList getSelectedHosts() {
		// Collects the selected hosts of every domain, walking both domains and hosts from the
		// end, so the list comes out in reverse order.
		final ArrayList wha = new ArrayList();
		for (int i = domainArray.length; --i >= 0;) {
			final WindowsHost[] wh = domainArray[i]
					.getSelectedHosts(isVisibleHostsWithProduct);
			if (wh != null) {
				for (int j = wh.length; --j >= 0;) {
					wha.add(wh[j]);
				}
			}
		}
		return wha;
	}

	final Domain getSelectedDomain() {
		return currentDomain;
	}

	/**
	 * An index outside the array returns null instead of throwing.
	 */
	public Domain getDomainAt(final int index) {
		if (index >= 0 && index < domainArray.length) {
			return domainArray[index];
		}
		return null;
	}

	public int getDomainCount() {
		return domainArray.length;
	}

	public int getCurrentHostsCount() {
		int count = 0;
		if (currentDomain != null) {
			count = currentDomain.size(isVisibleHostsWithProduct);
		}
		return count;
	}

	public int getColumnCount() {
		return cNames.length;
	}

	final static String getColumnName(final int column) {
		return cNames[column];
	}

	final static Class getColumnClass(final int column) {
		return cTypes[column];
	}

	/**
	 * The NAME column returns the WindowsHost object itself, not a string; cTypes declares that
	 * column Boolean, so HostRenderer and HostCellEditor are the ones that handle it. An unknown
	 * column gives null.
	 */
	public Object getValueAt(final int row, final int column) {
		Object ret = null;
		if (currentDomain != null) {
			final WindowsHost wh =
					currentDomain.getHostAt(row, isVisibleHostsWithProduct);
			switch (column) {
			case NAME:
				ret = wh;
			break;
			case PLATFORM:
				ret = wh.getPlatformName();
			break;
			case FSMAVER:
				ret = wh.getFSMAProduct();
			break;
			case COMMENT:
				ret = wh.getComment();
			break;
			case INST_RESULT:
				ret = wh.getLastResult();
			break;
			case PREV_INST:
				ret = wh.getLastDate();
			break;
			default:
				break;
			}
		}
		return ret;
	}

	public int getRowCount() {
		return currentDomain == null ? 0
				: currentDomain.size(isVisibleHostsWithProduct);
	}

	final void updateStatus() {
		importDialog.updateSelection();
	}

	final void repaintDomainList() {
		domainJList.repaint();
	}

	/**
	 * Initiate table updating.
	 */
	final void updateTable() {
		model.updateTable();
	}

	/**
	 * Refresh domain
	 * 
	 * @param domain
	 *            Domain
	 * @param deleteReportFiles
	 *            if true delete the report files, else not
	 */
	final void refreshHosts(final Domain domain,
			final boolean deleteReportFiles) {
		// The checkbox stays disabled until the software of the domain has been browsed again; the
		// selection is remembered before refresh so it can be restored afterwards.
		importDialog.setHideAlreadyManagedHostsCheckBoxEnabled(false);
		if (domain != null) {
			if (deleteReportFiles) {
				domain.deleteReportFiles();
			}
			domain.rememberCurrentSelection(hostTable
					.getSelectedRows(), isVisibleHostsWithProduct);
			clockIcon.setImageObserver(domainJList);
			domain.refresh();
		}
	}

	/**
	 * Deletes FSII cache files from FSA temp directory.
	 */
	final static void deleteFSIIFiles() throws IOException {
		// Only names accepted by FSII.isClearCacheName are deleted; when the folder cannot be
		// listed, list returns null and nothing is done.
		final File dirTemp = new File(FSII.fsaTempPath);
		final String[] files = dirTemp.list();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (FSII.isClearCacheName(files[i])) {
					IOUtils
							.deleteFile(new File(FSII.fsaTempPath
									+ files[i]));
				}
			}
		}
	}

	/**
	 * Runs under this object's lock and blocks in waitFor until the external program ends. It
	 * succeeds only when the exit code is 0 and the result file exists; the comma-separated
	 * Domains value then becomes domainArray, with one Domain per token.
	 */
	final synchronized void browseDomains() {
		try {
			final File dirTemp = new File(FSII.fsaTempPath);
			dirTemp.mkdir();
			new File(browseDomainFilePath).delete();
			final IniFile wrBrwsdom = new IniFile(browseDomainFilePath);
			wrBrwsdom.setString("generic", "Action", "BrowseDomains");
			wrBrwsdom.setUTF8String("generic", "Output", domainListFilePath);
			wrBrwsdom.setString("generic", "Encoding", "UTF-8");
			wrBrwsdom.setString("generic", "NetworkTimeout",
					getBrowsingTimeout());
			wrBrwsdom.write();
			new File(domainListFilePath).delete();
			if (!new File(domainListFilePath).exists()) {
				Process browseProcess = Runtime.getRuntime().exec(
						new String[] {FSII.fsiinstFilePath,
								'"' + browseDomainFilePath + '"'});
				if (browseProcess != null) {
					try {
						final int resultCode = browseProcess.waitFor();
						if (resultCode == 0
								&& new File(domainListFilePath).exists()) {
							final IniFile rdDomLst =
									new IniFile(domainListFilePath);
							final String domainLists =
									rdDomLst.getString("generic", "Domains")
											.trim();
							if (domainLists != null) {
								boolean isDomainSelected = false;
								final StringTokenizer st =
										new StringTokenizer(domainLists, ",");
								// The array is sized by the token count, so every slot is filled
								// by the loop below.
								domainArray = new Domain[st.countTokens()];
								int i = 0;
								int selectedIndex = -1;
								while (st.hasMoreTokens()) {
									final String domainName =
											st.nextToken();
									Domain domain =
											(Domain) oldDomain.get(domainName);
									if (domain == null) {
										domain =
												new Domain(
														DomainManager.this,
														domainName);
									}
									domainArray[i] = domain;
									//
									if (!isDomainSelected
											&& selectedDomainName != null) {
										if (domain.getName().equals(
												selectedDomainName)) {
											selectedIndex = i;
											currentDomain = domain;
											isDomainSelected = true;
										}
									}
									i++;
								}
								// The list and the table are changed on the event thread.
								final Domain[] domains = domainArray;
								final int selected = selectedIndex;
								// The first domain is chosen when there is at least one but none
								// matched the saved name.
								final boolean selectFirst = i > 0 && !isDomainSelected;
								EventQueueUtilities.invokeLater(new Runnable() {
									public void run() {
										// A failure here ends the update silently, as on the browsing thread.
										try {
											// Reports rows 0 to length - 1 as inserted; an empty
											// domain list gives the range 0 to -1.
											model.nodeInsert(0,
													domains.length - 1);
											if (selected >= 0) {
												domainJList.setSelectedIndex(selected);
											}
											if (selectFirst) {
												domainJList.setSelectedIndex(0);
												currentDomain = domains[0];
											}
											domainJList.requestFocus();
											updateDomainSelection(currentDomain);
										} catch (final Throwable t) {}
									}
								});
							}
						}
					} catch (final InterruptedException e) {
						// browsing was interrupted
					} catch (final Throwable t) {
						// any other failure ends browsing silently
					} finally {
						// The process is destroyed in finally, so it does not outlive an
						// interrupted or failed wait.
						if (browseProcess != null) {
							browseProcess.destroy();
						}
					}
				}
			}
		} catch (final IOException ioe) {
			// browsing failed, domain list stays empty
		}
	}

	/**
	 * Reports every row of the current view as removed; with no current domain nothing is
	 * reported.
	 */
	final void clearTable() {
		if (currentDomain != null) {
			model.nodesWereRemoved(0, currentDomain
					.size(isVisibleHostsWithProduct));
		}
	}

	/**
	 * Shares the lock with browseDomains and the browsing block in refreshDomains, so it does not
	 * run while domainArray is being rebuilt.
	 */
	final synchronized void dispose() {
		if (domainsBrowsingThread != null
				&& domainsBrowsingThread.isAlive()) {
			domainsBrowsingThread.interrupt();
			domainsBrowsingThread = null;
		}
		for (int i = domainArray.length; --i >= 0;) {
			domainArray[i].dispose();
		}
		oldDomain.clear();
	}

	/**
	 * Interrupts any earlier browsing thread and starts a new one at one below normal priority.
	 * Under the lock it saves the current domains into oldDomain by name, empties domainArray and
	 * browses; finishBrowsing is queued only after the lock is released.
	 */
	final void refreshDomains() {
		importDialog.setHideAlreadyManagedHostsCheckBoxEnabled(false);
		clockIcon.setImageObserver(domainJList);
		if (domainsBrowsingThread != null
				&& domainsBrowsingThread.isAlive()) {
			domainsBrowsingThread.interrupt();
			domainsBrowsingThread = null;
		}
		domainsBrowsingThread = new Thread("NT domain browsing thread") {
			public void run() {
				setPriority(Thread.NORM_PRIORITY - 1);
				synchronized (DomainManager.this) {
				if (domainArray.length > 0) {
					oldDomain.clear();
					for (int i = domainArray.length; --i >= 0;) {
						oldDomain.put(domainArray[i].getName(),
								domainArray[i]);
					}
				}
				domainArray = new Domain[0];
				browseDomains();
				}
				// Queued behind the list update above.
				EventQueueUtilities.invokeLater(new Runnable() {
					public void run() {
						finishBrowsing();
					}
				});
			}
		};
		domainsBrowsingThread.start();
	}

	final SessionManager getSessionManager() {
		return fsa.getSessionManagerPrv();
	}

	/**
	 * Reads the saved table state first, then copies the sorting it restored into sortingOrder and
	 * sortingDirection; writeParameters stores the same state under the same keys.
	 */
	final void readParameters() {
		hostTable.restoreUIState(fsa.getSessionManagerPrv(),
				HOST_TABLE_PROPERTIES_PREFIX);
		sortingOrder = hostTable.getSortingOrder();
		sortingDirection = hostTable.getSortingDirections();
		selectedDomainName =
				fsa.getSessionManagerPrv().getProperty(
						currentDomainProperties);
	}

	final void writeParameters() {
		hostTable.saveUIState(fsa.getSessionManagerPrv(),
				HOST_TABLE_PROPERTIES_PREFIX);
		fsa.getSessionManagerPrv().setProperty(
				currentDomainProperties, selectedDomainName);
	}

	/**
	 * Lets the first successful quick search repaint the whole table once.
	 */
	boolean isFirstSearch = true;

	private void keyPressedActionPerformed(final KeyEvent ev) {
		if (ev.getKeyCode() == KeyEvent.VK_F2
				|| ev.getKeyCode() == KeyEvent.VK_SPACE) {
			changeSelected(hostTable.getSelectedRows());
			ev.consume();
		} else {
			quickSearchInHostsTable(ev.getKeyChar());
		}
	}

	/**
	 * Matches against the primary sort column. When the lead row's value starts with the typed
	 * char, exactly or after lowercasing the value, it moves to the next row only if that row also
	 * matches. For example, in names alpha, apex, beta, typing 'a' on alpha moves to apex, and
	 * typing 'a' again stays on apex. Otherwise Domain.searchIndex finds the row.
	 */
	final void quickSearchInHostsTable(final char startChar) {
		if (startChar != KeyEvent.CHAR_UNDEFINED) {
			final int sortColumn = sortingOrder.get(0);
			int index = -1;
			final int leadSelectionIndex =
					hostTable.getSelectionModel()
							.getLeadSelectionIndex();
			if (leadSelectionIndex >= 0) {
				Object curValue =
						getValueAt(leadSelectionIndex, sortColumn);
				String sValue =
						curValue != null ? curValue.toString() : null;
				if (sValue != null
						&& sValue.length() > 0
						&& (sValue.charAt(0) == startChar || sValue
								.toLowerCase().charAt(0) == startChar)) {
					index = leadSelectionIndex + 1;
					if (index < hostTable.getRowCount()) {
						curValue = getValueAt(index, sortColumn);
						sValue =
								curValue != null ? curValue.toString()
										: null;
						if (sValue != null
								&& sValue.length() > 0
								&& (sValue.charAt(0) == startChar || sValue
										.toLowerCase().charAt(0) == startChar)) {
							// next row matches too, move to it
						} else {
							index = index - 1;
						}
					} else
						index = index - 1;
				}
			}
			// A negative index means the lead row did not match or there was no lead row, so the
			// search goes to the domain; this needs currentDomain to be non-null.
			if (index < 0) {
				index =
						currentDomain.searchIndex(startChar, sortColumn,
								isVisibleHostsWithProduct);
			}
			if (index >= 0) {
				hostTable.setRowSelectionInterval(index, index);
				hostTable.scrollRectToVisible(hostTable.getCellRect(index,
						0, true));
				if (isFirstSearch) {
					hostTable.repaint();
					isFirstSearch = false;
				}
			}
		}
	}

	/**
	 * Checks every row of the current view, counted through the table, after cancelling any open
	 * edit.
	 */
	private void checkAllRows() {
		final CellEditor cellEditor = hostTable.getCellEditor();
		if (cellEditor != null) {
			cellEditor.cancelCellEditing();
		}
		int i = hostTable.getRowCount();
		while (--i >= 0) {
			final WindowsHost wh =
					currentDomain.getHostAt(i, isVisibleHostsWithProduct);
			if (wh != null) {
				wh.setSelected(true);
			}
		}
		importDialog.updateSelection();
	}

	private void uncheckAllRows() {
		final CellEditor cellEditor = hostTable.getCellEditor();
		if (cellEditor != null) {
			cellEditor.cancelCellEditing();
		}
		int i = hostTable.getRowCount();
		while (--i >= 0) {
			final WindowsHost wh =
					currentDomain.getHostAt(i, isVisibleHostsWithProduct);
			if (wh != null) {
				wh.setSelected(false);
			}
		}
		importDialog.updateSelection();
	}

	/**
	 * Unlike checkAllRows, this touches only the selected rows; row indexes with no host are
	 * skipped.
	 */
	private void checkRows() {
		final CellEditor cellEditor = hostTable.getCellEditor();
		if (cellEditor != null) {
			cellEditor.cancelCellEditing();
		}
		final int[] selectedIndexes = hostTable.getSelectedRows();
		int i = selectedIndexes.length;
		while (--i >= 0) {
			final WindowsHost wh =
					currentDomain.getHostAt(selectedIndexes[i],
							isVisibleHostsWithProduct);
			if (wh != null) {
				wh.setSelected(true);
			}
		}
		importDialog.updateSelection();
	}

	private void uncheckRows() {
		final CellEditor cellEditor = hostTable.getCellEditor();
		if (cellEditor != null) {
			cellEditor.cancelCellEditing();
		}
		final int[] selectedIndexes = hostTable.getSelectedRows();
		int i = selectedIndexes.length;
		while (--i >= 0) {
			final WindowsHost wh =
					currentDomain.getHostAt(selectedIndexes[i],
							isVisibleHostsWithProduct);
			if (wh != null) {
				wh.setSelected(false);
			}
		}
		importDialog.updateSelection();
	}

	/**
	 * Draws each domain's host selection details to the right of the widest name measured so far;
	 * maxWidth only grows, so the details line up across rows. detailsString is set in
	 * getListCellRendererComponent and read by paint, which the list calls right after for the
	 * same cell.
	 */
	class DomainDetailsRenderer extends IconListCellRenderer {
		String detailsString = "";
		int maxWidth = 0;

		public Component getListCellRendererComponent(final JList list,
				final Object value, final int index, final boolean sel,
				final boolean hasFocus) {
			if (value != null) {
				detailsString = ((Domain) value).getHostSelectedInfo();
				final int width =
						getFontMetrics(this.getFont()).stringWidth(
								value.toString());
				if (width > maxWidth) {
					maxWidth = width;
				}
			}
			return super.getListCellRendererComponent(list, value, index,
					sel, hasFocus);
		}

		public final void paint(final Graphics g) {
			super.paint(g);
			g.setFont(getFont());
			// The baseline is the vertical center plus half the ascent, minus half the icon text
			// gap; for height 20, ascent 12 and gap 4 that gives 10 + 6 - 2 = 14.
			g.drawString(detailsString, maxWidth + 30, (this.getHeight()
					/ 2 + getFontMetrics(getFont()).getAscent() / 2)
					- getIconTextGap() / 2);
		}

		/**
		 * The preferred width covers the widest name, a 30 pixel gap and the details text; for
		 * example 80 + 30 + 60 = 170, with the height taken unchanged from the superclass.
		 */
		public final Dimension getPreferredSize() {
			Dimension retDimension = super.getPreferredSize();
			return retDimension == null ? null : new Dimension(maxWidth
					+ 30
					+ getFontMetrics(getFont())
							.stringWidth(detailsString), retDimension.height);
		}
	}
}
