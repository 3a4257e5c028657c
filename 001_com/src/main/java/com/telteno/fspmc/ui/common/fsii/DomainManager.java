/*
 * Keeps the list of domains and the table of their hosts, and is the data source, sort comparator
 * and action handler behind both views. refreshDomains starts a background thread. That thread
 * files the current Domain objects by name, empties domainArray and calls browseDomains.
 * browseDomains runs an external program through an ini request file and parses the
 * comma-separated domain names it writes back. List and table updates are then posted to the event
 * thread, followed by finishBrowsing. The table reads rows through getRowCount and getValueAt,
 * sorts with compare using the sort keys the table reports, and checks or unchecks hosts from a
 * context menu. Column layout and the chosen domain name are restored from the session and saved
 * back to it.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FFrame;
import com.telteno.common.awt.FList;
import com.telteno.common.awt.FListCellRenderer;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.icon.EmptyIcon;
import com.telteno.common.awt.table.FTableColumnModel;
import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.io.IOUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.IntList;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerInt;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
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
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.CellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

/**
 * Manages the list of NT domains and the table of their member hosts.
 *
 * DomainManager browses domains, keeps the domain list
 * and performs common operations on domains and their members.
 */
final public class DomainManager implements Comparator{

    /**
     * Key prefix under which the host table's column layout is restored and saved, and from which
     * the current-domain session key is built.
     */
    private static final String HOST_TABLE_PROPERTIES_PREFIX = "fsii.ImportDialog";
    private static final String CURRENT_DOMAIN_PROPERTY_NAME = HOST_TABLE_PROPERTIES_PREFIX + ".currentDomain";

    /** Root fsa object */
    FsaPrivateApi fsa = null;

    /** Parent object */
    private ImportDialog importDialog = null;

    /** Table model for domain browser */
    final DomainModel model = new DomainModel();
    /** Table for selecting hosts */
    final FTable hostTable = new FTable(model);
    /** List of domains */
    final FList domainJList = new FList(model);

    /** Context menu for selecting hosts */
    private FPopupMenu contextMenu = null;

    /**
     * Passed to every Domain call that maps table rows to hosts (getHostAt, size, selection
     * memory), so the same row index can denote a different host once this flag changes.
     */
    private boolean isVisibleHostsWithProduct = false;

    /**
     * Icons shared by every instance and built once in the static block below; both list icons use
     * the same Insets(0, 4, 0, 0) so they line up.
     */
    static final Icon windowsDomainIcon;
    static final Icon windowsDomainBeingBrowsedIcon;
    static final ImageIcon waitIcon;

    static {

        // The wait image is scaled to the width and height of this 16-pixel base icon, so both
        // domain icons have equal size.
        Icon autodiscoverIcon = Style.getCommonIcon("autodiscover",16);
        windowsDomainIcon = new EmptyIcon(autodiscoverIcon, new Insets(0, 4, 0, 0));
        waitIcon = new ImageIcon(ResourceUtils.getResourceImage("clock.gif").getScaledInstance(autodiscoverIcon.getIconWidth(), autodiscoverIcon.getIconHeight(), Image.SCALE_SMOOTH));
        // The same flush is issued again in finishBrowsing once no domain is still browsing.
        waitIcon.getImage().flush();
        windowsDomainBeingBrowsedIcon = new EmptyIcon(waitIcon,new Insets(0,4,0,0));
    }

    /**
     * Request file for the external program and the output file it is told to write; the output
     * file is deleted before each run, so a stale list from an earlier run is never parsed.
     */
    private static final String BROWSE_DOMAIN_FILE_PATH = FSII.fsaTempPath + "fsii_browsedomain.txt";
    private static final String DOMAIN_LIST_FILE_PATH = FSII.fsaTempPath + "fsii_domainlist.txt";

    /** Current domains list */
    private Domain domainArray[] = new Domain[0];
    /** Last domains list */
    private final Map oldDomain = new HashMap();
    /** Thread for domains browsing */
    private Thread domainsBrowsingThread = null;
    /** Current selected domain in list */
    private Domain currentDomain = null;
    /** Current selected domain name in list */
    private String selectedDomainName = null;

    /**
     * Parallel to sortingOrder: element i is the SortOrder of the column index at position i of
     * sortingOrder, and position 0 is the primary key read by compare, finishBrowsingSoftware and
     * quickSearchInHostsTable.
     */
    private List sortingDirection = null;
    private IntList sortingOrder = null;

    /**
     * Creates a new instance of DomainManager
     */
    DomainManager(FsaPrivateApi fsa, ImportDialog importDialog, boolean isVisibleHostsWithProduct) {

        this.fsa = fsa;
        this.importDialog = importDialog;
        this.isVisibleHostsWithProduct = isVisibleHostsWithProduct;

        // The same model backs both hostTable and domainJList; it is handed this manager before
        // any other setup.
        model.init(this);
        hostTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        hostTable.setSortingEnabled(true);
        hostTable.getTableHeader().setReorderingAllowed(true);

        addSortingChangeListener(hostTable);

        domainJList.setCellRenderer(FListCellRenderer.getSharedInstance());
        domainJList.setAutoscrolls(true);
        domainJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        domainJList.setCellRenderer(new DomainDetailsRenderer());

        // An ImageIcon repaints its observer as animated frames arrive, so the wait clock animates
        // inside the domain list.
        waitIcon.setImageObserver(domainJList);

        // Must run before any sort or quick search, because it assigns sortingOrder and
        // sortingDirection, which compare and quickSearchInHostsTable read without null checks.
        readParameters();

        // A key typed in the table moves the selection to a host whose primary sort column starts
        // with that character.
        hostTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ev) {
                DomainManager.this.quickSearchInHostsTable(ev.getKeyChar());
            }
        });

        // Several intervals may be selected, so the Check and Uncheck menu items and the selection
        // rebuilt in reloadTable can cover rows that are not adjacent.
        hostTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Read-only sessions get no context menu, so check states can then be changed only by the
        // table itself.
        if (fsa.getSessionManagerPrv().isReadOnlyMode() == false)
        {
            // init context menu
            initContextMenu();
        }

    }

    /**
     * Each action command also serves as the resource key for its menu label.
     */
    private static final String
        CHECK_COMMAND = "Check",
        UNCHECK_COMMAND = "Uncheck",
        CHECK_ALL_COMMAND = "CheckAll",
        UNCHECK_ALL_COMMAND = "UncheckAll";

    /**
     * Called once from the constructor; the four items are final locals so the popup handler below
     * can enable them to match the table each time the menu opens.
     */
    void initContextMenu() {

        /** create context menu for host table */
        this.contextMenu = new FPopupMenu();

        // fill context menu for host table
        final FMenuItem
        /** Check menu item [Selected Hosts] */
        checkItem = new FMenuItem(ResourceUtils.getResourceString(CHECK_COMMAND),
                CHECK_COMMAND),
        /** Uncheck menu item [Selected Hosts] */
        uncheckItem = new FMenuItem(ResourceUtils.getResourceString(UNCHECK_COMMAND),
                UNCHECK_COMMAND),
        /** Check menu item [All Hosts] */
        checkAllItem = new FMenuItem(ResourceUtils.getResourceString(CHECK_ALL_COMMAND),
                CHECK_ALL_COMMAND),
        /** Uncheck menu item [All Hosts] */
        uncheckAllItem = new FMenuItem(ResourceUtils.getResourceString(UNCHECK_ALL_COMMAND),
                UNCHECK_ALL_COMMAND);

        contextMenu.add(checkItem);
        contextMenu.add(uncheckItem);
        contextMenu.add(checkAllItem);
        contextMenu.add(uncheckAllItem);

        checkItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkRows();
            }
        });

        uncheckItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                uncheckRows();
            }
        });

        checkAllItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkAllRows();
            }
        });

        uncheckAllItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                uncheckAllRows();
            }
        });

        // Both pressed and released are tested because platforms differ in which of them carries
        // the popup trigger.
        hostTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showContextMenu(e.getX(), e.getY());
                }
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showContextMenu(e.getX(), e.getY());
                }
            }

            /** Shows the context menu over the host table, kept inside screen and dialog */
            private void showContextMenu(int x, int y) {
                // Check and Uncheck act on selected rows, so they need a selection; the All items
                // only need the table to have rows.
                int rowCount = hostTable.getRowCount();
                int selectedRowCount = hostTable.getSelectedRowCount();

                // update context menu items for current table state
                checkItem.setEnabled(rowCount > 0 && selectedRowCount > 0);
                uncheckItem.setEnabled(rowCount > 0 && selectedRowCount > 0);
                checkAllItem.setEnabled(rowCount > 0);
                uncheckAllItem.setEnabled(rowCount > 0);

                contextMenu.pack();
                Point loc = hostTable.getLocationOnScreen();
                Dimension menuSize = contextMenu.getPreferredSize();
                Dimension scr = hostTable.getToolkit().getScreenSize();

                // Offsets are relative to the table. For example, with the table at screen x 100,
                // a click at x 1800, a menu 200 wide and a screen 1920 wide, 2100 exceeds 1920, so
                // x becomes 1920 - 200 - 100 = 1620 and the menu ends at the screen edge.
                if (loc.x + x + menuSize.width > scr.width) {
                    x = scr.width - menuSize.width - loc.x;
                }
                if (loc.y + y + menuSize.height > scr.height) {
                    y = scr.height - menuSize.height - loc.y;
                }

                // A second clamp against the dialog bounds, applied after the screen clamp, keeps
                // the right and bottom edges of the menu inside the dialog.
                Rectangle mf = importDialog.getBounds();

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
     * Sort keys are stored before resortDomains, because compare reads them; the wait cursor on
     * the main window is restored in finally even if sorting throws.
     */
    private void addSortingChangeListener(FTable table) {
        SortingChangeListener listener = new SortingChangeListener() {
            @Override
            public void sortingChanged(SortingChangeEvent event) {
                sortingOrder = event.getSortingOrder();
                sortingDirection = event.getSortingDirections();

                FFrame mainFrame = fsa.getGUIManagerPrv().getMainWindow();
                Cursor prevCursor = mainFrame.getCursor();
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    resortDomains();
                } finally {
                    mainFrame.setCursor(prevCursor);
                }

            }
        };

        table.addSortingChangeListener(listener);
    }

    /**
     * The selected rows are recorded before sorting, because sorting moves hosts to other rows;
     * reloadTable then reapplies them through getLastSelectionIndexs. Does nothing while no domain
     * is current.
     */
    void resortDomains() {

        Domain selectedDomain = getSelectedDomain();
        if(selectedDomain != null) {

            selectedDomain.rememberCurrentSelection(hostTable.getSelectedRows(), isVisibleHostsWithProduct);
            selectedDomain.sort(this);
            reloadTable(false);
        }
    }

    /**
     * reload after sorting of scanned host list in table.
     */
    void reloadTable(boolean rescrollEnable) {

        // A full data-change event makes JTable clear its selection, which is why the selection is
        // rebuilt below.
        model.fireTableDataChanged();

        if (currentDomain != null && model.getRowCount() > 0){
            // rebuild last selection indexes to current mode - all or only visible
            int[] indexs = currentDomain.getLastSelectionIndexs(isVisibleHostsWithProduct);
            // Negative entries are skipped, so a remembered host with no row in the current mode
            // is simply left unselected.
            for(int i = indexs.length; --i >= 0; ) {
                if (indexs[i] >= 0) {
                    hostTable.addRowSelectionInterval(indexs[i], indexs[i]);
                }
            }

            // select first row of table if selection is empty
            if (hostTable.getSelectedRowCount() == 0) {
                hostTable.setRowSelectionInterval(0, 0);
            }

            // scroll table to last point
            if (rescrollEnable) {
                importDialog.setTableViewPosition(currentDomain.getLastViewPosition());
            }

        }
    }

    /**
     * Only the current domain matters here. If its primary sort key is column 3, it is resorted,
     * because those values have just arrived. Otherwise the table is reloaded only when all hosts
     * are shown. The checkbox is re-enabled according to isSoftwareBrowsed.
     */
    void finishBrowsingSoftware(Domain _domain) {

        if (_domain == currentDomain) {

            importDialog.setHideAlreadyManagedHostsCheckBoxEnabled(currentDomain.isSoftwareBrowsed());

            // column 3 is the FSMA version
            if (sortingOrder.getInt(0) == 3) {
                _domain.sort(this);
                reloadTable(false);
            } else {
                if (isVisibleHostsWithProduct == false) {
                    reloadTable(false);
                }
            }
        }
    }

    /** Called when browsing of domains has finished */
    void finishBrowsing() {

        // all done check if any running, if not - stop wait icon
        boolean isBrowsing = false;
        if (domainArray != null) {
            for (int i = domainArray.length; !isBrowsing && --i >= 0; ) {
                isBrowsing = (domainArray[i] != null && domainArray[i].isBrowsing());
            }
        }

        if (!isBrowsing) {
            waitIcon.getImage().flush();
            domainJList.repaint();
        }

        importDialog.updateButtons();
    }

    /**
     * Method provide state checkbox "quick method" enabled (disabled) for
     * current session.
     */
    boolean isQuickMode() {

        // Stored as a session property, so the choice outlives this dialog; setMethod writes the
        // same key.
        return fsa.getSessionManagerPrv().getBooleanProperty("fsii.ImportDialog.quickBrowseMethod");
    }

    void setMethod (boolean isQuickMode) {

        fsa.getSessionManagerPrv().setBooleanProperty("fsii.ImportDialog.quickBrowseMethod", isQuickMode);
    }

    /**
     * The selection is remembered under the old mode first, because the row indexes belong to that
     * mode; reloadTable then reapplies it under the new mode.
     */
    void setVisibleHostsWithProduct(boolean isVisible) {
        if (currentDomain != null) {
            currentDomain.rememberCurrentSelection(hostTable.getSelectedRows(), isVisibleHostsWithProduct);
        }

        isVisibleHostsWithProduct = isVisible;

        reloadTable(false);
    }

    boolean isVisibleHostsWithProduct() {
        return isVisibleHostsWithProduct;
    }

    /**
     * Returned as text because browseDomains writes it into the ini request as NetworkTimeout.
     */
    String getBrowsingTimeout() {
        return Integer.toString(fsa.getSessionManagerPrv().getIntProperty("fsii.browsingTimeout"));
    }

    String getBrowsingMaxConcurrentOperations() {
        return Integer.toString(fsa.getSessionManagerPrv().getIntProperty("fsii.browsing.maxConcurrentOperations"));
    }

    /* Refresh current domain view if domain was changed */
    void updateDomainSelection(Domain _domain) {

        if (currentDomain != null) {

            currentDomain.rememberCurrentSelection(hostTable.getSelectedRows(), isVisibleHostsWithProduct);
            currentDomain.rememberViewPosition(importDialog.getTableViewPosition());
        }

        currentDomain = _domain;

        if (_domain != null) {

            selectedDomainName = _domain.getName();

            if (_domain.size(true) == 0 && !_domain.isBrowsing()) {
                importDialog.setHideAlreadyManagedHostsCheckBoxEnabled(false);
                _domain.refresh();
                domainJList.repaint();
            }
            else {
                _domain.sort(this);
                importDialog.setHideAlreadyManagedHostsCheckBoxEnabled(currentDomain.isSoftwareBrowsed());
            }

            reloadTable(true);
        }

    }

    /** Compare two hosts for sorting */
    public int compare(Object o1, Object o2) {

        WindowsHost d1 = (WindowsHost) o1;
        WindowsHost d2 = (WindowsHost) o2;

        final int sortingOrderSize = sortingOrder.size();
        for(int i=0; i < sortingOrderSize; i++) {
            final int sortingColumn = sortingOrder.getInt(i);
            int comparisonResult = compare(d1, d2, sortingColumn);
            if(comparisonResult > 0) {
                return sortingDirection.get(i) == SortOrder.ASCENDING ? 1 : -1;
            }
            else if (comparisonResult < 0) {
                return sortingDirection.get(i) == SortOrder.ASCENDING ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Field numbers match the column numbers in getValueAt. Column 0 orders false before true;
     * column 1 uses getHost's own compareTo, while columns 2 to 6 compare strings ignoring case,
     * so dates sort as text. Any other field throws IllegalArgumentException.
     */
    private static int compare(WindowsHost h1, WindowsHost h2, int field) {

        switch (field) {
            case 0:
                return Boolean.valueOf(h1.isSelected()).compareTo(h2.isSelected());

            case 1:
                return h1.getHost().compareTo(h2.getHost());

            case 2:
                return h1.getPlatformName().compareToIgnoreCase(h2.getPlatformName());

            case 3:
                return h1.getFsmaVersion().compareToIgnoreCase(h2.getFsmaVersion());

            case 4:
                return h1.getComment().compareToIgnoreCase(h2.getComment());

            case 5:
                return h1.getLastResult().compareToIgnoreCase(h2.getLastResult());

            case 6:
                return h1.getLastDate().compareToIgnoreCase(h2.getLastDate());
            default:
                throw new IllegalArgumentException("Wrong field argument:"+field);
        }
    }


    /**
     * Method change state of selection (checked) for host on referenced row index 
     * 
     */    
    void setSelected(int row, boolean selected) {

        currentDomain.getHostAt(row, isVisibleHostsWithProduct).setSelected(selected);
        importDialog.updateSelection();
    }

    /**
     * Method change state of selection (checked) for each host in array of referenced rows index 
     * @param rowIndexes array of row indexes
     */    
    void changeSelected(int[] rowIndexes) {

        // stop editing if editing performing
        CellEditor cellEditor = hostTable.getCellEditor();
        if (cellEditor != null) {
            cellEditor.cancelCellEditing();
        }

        WindowsHost wh;
        for(int i = rowIndexes.length; --i >= 0; ){

            wh = currentDomain.getHostAt(rowIndexes[i], isVisibleHostsWithProduct);
            if (wh != null) {
                wh.setSelected(!wh.isSelected());
            }
        }

        importDialog.updateSelection();
    }

    /** Returns the number of checked hosts in all domains and the number of domains containing them */
    int[] getSelectedHostCount() {

        int selectedCount = 0;
        int selectedDomainCount = 0;

        for (int i = domainArray.length; --i >= 0; ){
            if (domainArray[i] != null) {

                int selectedInDomainCount = domainArray[i].getSelectedHostsCount(isVisibleHostsWithProduct);
                if (selectedInDomainCount > 0) {
                    selectedCount += selectedInDomainCount;
                    selectedDomainCount++;
                }
            }
        }

        return new int[] {selectedCount, selectedDomainCount};
    }

    /** returns list of selected Hosts */
    List getSelectedHosts() {

        WindowsHost[] wh;
        List wha = new ArrayList();
        for (int i = domainArray.length; --i >= 0; ){
            wh = domainArray[i].getSelectedHosts(isVisibleHostsWithProduct);
            if (wh != null) {
                for (int j = wh.length; --j >= 0; ) wha.add(wh[j]);
            }
        }

        return wha;
    }

    /* return currently selected Domain Object */
    Domain getSelectedDomain() {

        return currentDomain;
    }

    /* return Domain Object by index */
    public Domain getDomainAt(int index) {
        
        Domain retDomain = null;
        if(index >= 0 && index < domainArray.length) {
            retDomain = domainArray[index];
        }
        
        return retDomain;
    }

    /* return number of Domain Objects */
    public int getDomainCount() {

        return domainArray.length;
    }

    /* return number of Hosts at current selected Domain & mode or 0 */
    public int getCurrentHostsCount() {

        int count = 0;
        if(currentDomain != null) {
            count = currentDomain.size(isVisibleHostsWithProduct);
        }
        
        return count;
    }

    /**
     * Method return value of table cell by [row,column] indexes
     * @param row - row index
     * @param column - column 
     * @return Object
     */
    public Object getValueAt(int row, int column) {

        if (currentDomain != null) {
            WindowsHost wh = currentDomain.getHostAt(row, isVisibleHostsWithProduct);
            switch (column) {
                case 0 :
                    return wh.isSelected();
                case 1 :
                    return wh;
                case 2 :
                    return wh.getPlatformName();
                case 3 :
                    return wh.getFsmaVersion();
                case 4 :
                    return wh.getComment();
                case 5 :
                    return wh.getLastResult();
                case 6 :
                    return wh.getLastDate();
            }
        }

        return null;
    }
    /**
     * Method return numbers of rows - hosts in current table dependency state of "only visibly check"  in current domain
     * @return rows number
     */
    public int getRowCount() {
    	
        return currentDomain == null ? 0 : currentDomain.size(isVisibleHostsWithProduct);
    }
    /** Update selection status */
    void updateStatus() {
        importDialog.updateSelection();
    }

    void repaintDomainList() {
        domainJList.repaint();
    }

    void updateTable() {
        model.updateTable();
    }

    /** Method rebrowses host list of the given domain */
    void refreshHosts(Domain _domain, boolean deleteReportFiles) {

        importDialog.setHideAlreadyManagedHostsCheckBoxEnabled(false);
        if (_domain != null) {

            if (deleteReportFiles) {
                _domain.deleteReportFiles();
            }

            _domain.rememberCurrentSelection(hostTable.getSelectedRows(), isVisibleHostsWithProduct);
            _domain.refresh();
        }
    }

    /** Method deletes cached FSII files from the temp directory */
    public static void deleteFSIIFiles() throws IOException {
        File dirTemp = new File(FSII.fsaTempPath);
        String[] files = dirTemp.list();
        if (files == null) {
            return;
        }
        String fileName;
        for (int i = 0; i < files.length; i++) {
            fileName = files[i];
            if (FSII.isClearCacheName (fileName)){
                IOUtils.deleteFile(new File(FSII.fsaTempPath + fileName));
            }
        }
    }

    /** Browsing the domains */
    synchronized void browseDomains() {

        try {

            File dirTemp = new File(FSII.fsaTempPath);
            // The result of mkdir is ignored; an existing directory is fine.
            dirTemp.mkdir();

            new File(BROWSE_DOMAIN_FILE_PATH).delete();
            IniFile wrBrwsdom = new IniFile(BROWSE_DOMAIN_FILE_PATH);
            wrBrwsdom.setString("generic", "Action", "BrowseDomains");
            wrBrwsdom.setUTF8String("generic", "Output", DOMAIN_LIST_FILE_PATH);
            wrBrwsdom.setString("generic", "Encoding", "UTF-8");
            wrBrwsdom.setString("generic", "NetworkTimeout", getBrowsingTimeout());
            wrBrwsdom.write();

            Process browseProcess = null;

            new File(DOMAIN_LIST_FILE_PATH).delete();

            // If the old output could not be deleted, the program is not run and the domain list
            // stays as it was.
            if (!new File(DOMAIN_LIST_FILE_PATH).exists()) {
                // The request path is wrapped in quotes inside its single argument.
                browseProcess = Runtime.getRuntime().exec(new String[]{FSII.fsiinstFilePath, "\"" + BROWSE_DOMAIN_FILE_PATH + "\""});
                if (browseProcess != null) {
                    try {
                        int resultCode = browseProcess.waitFor();
                        if ( resultCode == 0 && new File(DOMAIN_LIST_FILE_PATH).exists() ) {

                            IniFile rdDomLst = new IniFile(DOMAIN_LIST_FILE_PATH);
                            String domainLists = rdDomLst.getString("generic", "Domains").trim();

                            if ( domainLists != null ) {
                                // For example, "ALPHA,BETA" gives two tokens, and "ALPHA,,BETA"
                                // also gives two, because empty tokens are skipped; the array is
                                // sized by countTokens, so every slot is filled.
                                StringTokenizer st = new StringTokenizer(domainLists,",");

                                domainArray = new Domain[st.countTokens()];
                                int i = 0, selectedIndex = -1;
                                boolean isDomainSelected = false;
                                while (st.hasMoreTokens()){
                                    String domainName = st.nextToken();

                                    // Reuse keeps a known domain's hosts and check states across
                                    // refreshes; unknown names get a fresh Domain.
                                    Domain domain = (Domain) oldDomain.get(domainName);
                                    if (domain == null) {
                                        domain = new Domain(this, domainName);
                                    }
                                    domainArray[i] = domain;

                                    // Only the first domain whose name exactly equals the saved
                                    // one (case-sensitive) becomes current.
                                    if (!isDomainSelected && selectedDomainName != null && domain.getName().equals(selectedDomainName)) {
                                        selectedIndex = i;
                                        currentDomain = domain;
                                        isDomainSelected = true;
                                    }

                                    i++;
                                }

                                // The list and the table are changed on the event thread.
                                final Domain[] domains = domainArray;
                                final int selected = selectedIndex;
                                // Falls back to the first domain when the list is not empty and no
                                // name matched.
                                final boolean selectFirst = i > 0 && !isDomainSelected;
                                EventQueueUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A failure here ends the update silently, as on the browsing thread.
                                        try {
                                            model.nodeInsert(0, domains.length - 1);

                                            if (selected >= 0) {
                                                domainJList.setSelectedIndex(selected);
                                            }

                                            if (selectFirst) {

                                                domainJList.setSelectedIndex(0);
                                                currentDomain = domains[0];
                                            }

                                            domainJList.requestFocus();
                                            updateDomainSelection(currentDomain);
                                        } catch (Throwable e) {}
                                    }
                                });
                            }
                        }
                    } catch (InterruptedException e) {}
                    catch (Throwable e) {}
                    finally {
                        if (browseProcess != null) {
                            browseProcess.destroy();
                        }
                    }
                }
            }
        } catch (IOException e){}
    }

    /** clear table before refresh */
    void clearTable() {

        if (currentDomain != null) {
            model.nodesWereRemoved(0, currentDomain.size(isVisibleHostsWithProduct));
        }
    }

    /**
     * Method perform clean-up resources (threads, files, other)
     */
    synchronized void dispose() {

        if (domainsBrowsingThread != null && domainsBrowsingThread.isAlive()) {
            domainsBrowsingThread.interrupt();
            domainsBrowsingThread = null;
        }

        for (int i = domainArray.length; --i >= 0; ) {
            domainArray[i].dispose();
        }
        oldDomain.clear();
    }

    /** Browsing the domains in thread */
    void refreshDomains() {

        importDialog.setHideAlreadyManagedHostsCheckBoxEnabled(false);
        // An earlier thread is interrupted but not joined; if it is still inside its synchronized
        // block, the new thread waits for the monitor.
        if (domainsBrowsingThread != null && domainsBrowsingThread.isAlive()) {
            domainsBrowsingThread.interrupt();
            domainsBrowsingThread = null;
        }

        // Before the browse starts, the current domains are indexed by name in oldDomain so
        // browseDomains can reuse them, and domainArray is emptied. Browsing runs on this
        // background thread, at one below normal priority; finishBrowsing runs on the event thread.
        domainsBrowsingThread = new Thread("NT domain browsing thread") {
            @Override
            public void run(){
                // The thread lowers its own priority once it starts running.
                setPriority(Thread.NORM_PRIORITY - 1);

                synchronized (DomainManager.this) {
                if (DomainManager.this.domainArray.length > 0) {
                    DomainManager.this.oldDomain.clear();
                    for(int i = DomainManager.this.domainArray.length; --i >= 0; ) {
                        DomainManager.this.oldDomain.put(DomainManager.this.domainArray[i].getName(), DomainManager.this.domainArray[i]);
                    }
                }
                DomainManager.this.domainArray = new Domain[0];

                browseDomains();
                }

                // Queued behind the list update made by browseDomains.
                EventQueueUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        finishBrowsing();
                    }
                });
            }
        };
        domainsBrowsingThread.start();
    }

    SessionManagerInt getSessionManager() {
    	
        return fsa.getSessionManagerPrv();
    }

    /**
     * Restores column order and widths under the prefix. A "selected" column missing from the
     * saved order is put first, with a width entry of 0, and other new columns use the default
     * handler. After that, the sort keys are read back from the restored table, along with the
     * saved domain name.
     */
    void readParameters() {

        hostTable.restoreUiState(fsa.getSessionManagerPrv(), HOST_TABLE_PROPERTIES_PREFIX,
                new FTableColumnModel.NewColumnOrderHandler() {
                    @Override
                    public void insertNewColumn(String id, List<String> ids, List<String> idsOrder, List<Integer> widths) {
                        if ("selected".equals(id)) {
                            idsOrder.add(0, id);
                            widths.add(0, Integer.valueOf(0));
                        } else {
                            FTableColumnModel.DEFAULT_NEW_COLUMN_ORDER_HANDLER.insertNewColumn(id, ids, idsOrder, widths);
                        }
                    }
                });

        sortingOrder = hostTable.getSortingOrder();
        sortingDirection = hostTable.getSortingDirections();

        selectedDomainName = fsa.getSessionManagerPrv().getProperty(CURRENT_DOMAIN_PROPERTY_NAME);

    }

    /**
     * The domain name is written only when known, so an earlier saved value survives a session in
     * which no domain was chosen.
     */
    void writeParameters() {

        hostTable.saveUiState(fsa.getSessionManagerPrv(), HOST_TABLE_PROPERTIES_PREFIX);

        if (selectedDomainName != null) {
            fsa.getSessionManagerPrv().setProperty(CURRENT_DOMAIN_PROPERTY_NAME, selectedDomainName);
        }
    }

    /**
     * Only the first successful quick search repaints the whole table.
     */
    boolean isFirstSearch = true;

    /**
     * A lower-case key matches values starting with either case, but an upper-case key matches
     * only values starting with that exact letter. For example, with the lead row "alpha" and the
     * next row "apex", typing a moves to the next row. If the next row does not match, the lead
     * row stays selected. If the lead row itself does not match, Domain.searchIndex picks the row.
     */
    void quickSearchInHostsTable(char startChar) {

        if (startChar != KeyEvent.CHAR_UNDEFINED) {

            // The primary sort column is searched, so stepping to the next row walks through
            // values in sorted order.
            int i = -1,
                    sortColumn = sortingOrder.getInt(0);

            // check again current selected row
            i = hostTable.getSelectionModel().getLeadSelectionIndex();
            if (i >= 0) {
                Object curValue = getValueAt(i, sortColumn);
                String sValue = curValue != null ? curValue.toString() : null;
                if ( sValue != null &&
                        sValue.length() > 0 &&
                        ( sValue.charAt(0) == startChar ||
                          sValue.toLowerCase(Locale.ENGLISH).charAt(0) == startChar ) ) {
                    // if next value has the same character - select it
                    i++;
                    if (i < hostTable.getRowCount()) {
                        curValue = getValueAt(i, sortColumn);
                        sValue = curValue != null ? curValue.toString() : null;
                        if ( sValue != null &&
                                sValue.length() > 0 &&
                                (sValue.charAt(0) == startChar ||
                                sValue.toLowerCase(Locale.ENGLISH).charAt(0) == startChar ) ) {

                        } else {
                            i--;
                        }
                    } else {
                        i--;
                    }
                } else {
                    i = -1;
                }
            }

            if (i < 0) {
                 i = currentDomain.searchIndex(startChar, sortColumn, isVisibleHostsWithProduct);
            }

            if (i >= 0) {
                hostTable.setRowSelectionInterval(i, i);
                hostTable.scrollRectToVisible(hostTable.getCellRect(i, 0, true));

                if (isFirstSearch) {
                    hostTable.repaint();
                    isFirstSearch = false;
                }
            }
        }
    }

    /** change selection status, check all rows in table */
    private void checkAllRows() {

        // stop editing if editing performing
        CellEditor cellEditor = hostTable.getCellEditor();
        if (cellEditor != null) {
            cellEditor.cancelCellEditing();
        }

        for (int i = hostTable.getRowCount(); --i >= 0; ) {

            WindowsHost wh = currentDomain.getHostAt(i, isVisibleHostsWithProduct);
            if (wh != null) {
                wh.setSelected(true);
            }
        }

        importDialog.updateSelection();
    }

    /** change selection status, uncheck all rows in table */
    private void uncheckAllRows() {

        CellEditor cellEditor = hostTable.getCellEditor();
        if (cellEditor != null) {
            cellEditor.cancelCellEditing();
        }

        for (int i = hostTable.getRowCount(); --i >= 0;) {

            WindowsHost wh = currentDomain.getHostAt(i, isVisibleHostsWithProduct);
            if (wh != null) {
                wh.setSelected(false);
            }
        }

        importDialog.updateSelection();
    }

    /** Change selection status, check all selected rows */
    private void checkRows() {

        CellEditor cellEditor = hostTable.getCellEditor();
        if (cellEditor != null) {
            cellEditor.cancelCellEditing();
        }

        int[] selectedIndexes = hostTable.getSelectedRows();

        for (int i = selectedIndexes.length; --i >= 0; ) {

            WindowsHost wh = currentDomain.getHostAt(selectedIndexes[i], isVisibleHostsWithProduct);
            if (wh != null) {
                wh.setSelected(true);
            }
        }

        importDialog.updateSelection();
    }

    /** Change selection status, uncheck all selected rows */
    private void uncheckRows() {

        CellEditor cellEditor = hostTable.getCellEditor();
        if (cellEditor != null) {
            cellEditor.cancelCellEditing();
        }

        int[] selectedIndexes = hostTable.getSelectedRows();

        for (int i = selectedIndexes.length; --i >= 0; ) {

            WindowsHost wh = currentDomain.getHostAt(selectedIndexes[i], isVisibleHostsWithProduct);
            if (wh != null) {
                wh.setSelected(false);
            }
        }

        importDialog.updateSelection();
    }

    /**
     * One renderer stamps every row, so its fields are shared. maxWidth only grows, to the widest
     * domain name rendered so far, and the details text is drawn 30 pixels past it so it lines up
     * across rows. detailsString is set per row and painted straight after, as Swing renderer
     * stamping does.
     */
    private final static class DomainDetailsRenderer extends FListCellRenderer {

        String detailsString = "";

        int maxWidth = 0;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean sel, boolean hasFocus) {

            if (value != null) {

                detailsString = ((Domain)value).getHostSelectedInfo();
                int width = getFontMetrics(getFont()).stringWidth(value.toString());
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }

            return super.getListCellRendererComponent(list, value, index, sel, hasFocus);
        }
        
        @Override
        public void paint(Graphics g) {

            super.paint(g);
            g.setFont(getFont());
            // Baseline is height / 2 + ascent / 2 - gap / 2; for example, height 20, ascent 12 and
            // gap 4 give 10 + 6 - 2 = 14.
            g.drawString(detailsString,
                         maxWidth + 30,
                         getHeight() / 2 + getFontMetrics(getFont()).getAscent() / 2 - getIconTextGap() / 2);
        }

        @Override
        public Dimension getPreferredSize() {

            Dimension retDimension = super.getPreferredSize();
            
            // Width covers the widest name, the 30-pixel gap and this row's details; for example,
            // 80 + 30 + 60 = 170, with the height kept from the superclass.
            return retDimension == null ? null :
                    new Dimension( maxWidth + 30 + getFontMetrics(getFont()).stringWidth(detailsString),
                                   retDimension.height );
        }

    }

}
