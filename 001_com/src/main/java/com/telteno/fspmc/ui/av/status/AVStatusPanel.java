/*
 * Builds one status page: a sortable table of hosts that allows several selected ranges, headed by
 * breadcrumbs and a label with the total and selected row counts. The table's columns come from
 * the "host-property" children of the page's XML node, after a fixed first column for the host
 * itself. The constructor reads that node, which sets pageID and adds each column's OIDs to the
 * caller's cachedOids, then builds the table and restores its saved column state under a key built
 * from pageID. saveUIState writes the state back under the same key. updateAndResort refills the
 * rows from the hosts under the selected domains, and sortBy sorts by a column by faking a header
 * click.
 */
package com.telteno.fspmc.ui.av.status;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.table.FTableColumnModel;
import com.telteno.common.awt.table.item.ItemItselfItemProperty;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.util.IntList;
import com.telteno.common.util.Oid;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.CommonHostsTableOperations;
import com.telteno.fspmc.ui.av.CommonGuiModeObjectsFactory;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;
import com.telteno.fspmc.ui.av.PageHeading;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactory;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactoryImpl;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class AVStatusPanel extends FPanel {
    private final FspmcApi fspmc;
    private final PageHeading pageHeading;
    private final FLabel hostCountLabel = new FLabel();
    private final ItemsTable<Host> statusTable;
    private final List<ItemProperty<Host>> hostProperties = new ArrayList<>();
    /**
     * Stays null when the page node has no "id" attribute; the state key then ends in "null", so
     * every page without an id shares one key.
     */
    private String pageID = null;

    AVStatusPanel(FspmcApi fspmc, CustomGuiMode ui, CustomGuiModeView view, PropertiesStore propertiesStore, Node tree, Collection<Oid> cachedOids) {
        super(new FGridBagLayout());
        this.fspmc = fspmc;
        setOpaque(false);

        pageHeading = new PageHeading(null);

        // Must run before the ItemsTable is built, because the table takes hostProperties as its
        // columns, and before restoreTableState, which needs pageID.
        createHostProperties(tree, new CommonGuiModeObjectsFactory(fspmc, ui, view), new HostPropertyFactoryImpl(fspmc, ui.getGuiModeDefinition()), cachedOids);

        statusTable = new ItemsTable(hostProperties);
        statusTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Any change of selection refreshes the "total/selected" label.
        statusTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateHostCountLabel();
            }
        });
        // Standard JTable behaviour: columns are not rebuilt when the model changes, so column
        // order and visibility survive each fill().
        statusTable.setAutoCreateColumnsFromModel(false);
        statusTable.setSortingEnabled(true);
        statusTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        statusTable.getTableHeader().setReorderingAllowed(true);

        statusTable.setRowHeightToFitIcon(Host.getMaxIconHeight());

        statusTable.requestFocus();

        FScrollPane statusTableScrollPane = new FScrollPane(statusTable);

        new CommonHostsTableOperations(fspmc, statusTable); // Operations mouse-listeners and actions

        // Grid rows 0 to 3; only the table's scroll pane has a vertical weight of 1, so it takes
        // all the spare height.
        add(pageHeading, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        add(hostCountLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 16, 8, 8));
        add(statusTableScrollPane, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 0, 16, 8, 16));
        add(new HelpText(ResourceUtils.getResourceString("help") ), FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 16, 16, 16));

        // Runs last, once every column exists, so saved widths, order and sorting can be applied
        // to them.
        restoreTableState(propertiesStore);
    }

    private void createHostProperties(Node statusPageNode, CommonGuiModeObjectsFactory objectsFactory, HostPropertyFactory hostPropertyFactory, Collection<Oid> cachedOids) {
        // Prefer pageID from tree because tab name is most probably localized!
        final Node idNode = statusPageNode.getAttributes().getNamedItem("id");
        if (idNode!=null) {
            pageID = idNode.getNodeValue();
        }

        hostProperties.add(new ItemItselfItemProperty(ResourceUtils.getResourceString("host"), "Host"));

        Iterator it = DomFacade.getChildrenByName(statusPageNode, "host-property").iterator();
        while (it.hasNext()) {
            Element hostPropertyElement = (Element) it.next();
            hostProperties.add(objectsFactory.createHostProperty(hostPropertyElement, hostPropertyFactory));
            // Each property's OIDs go into the shared cachedOids collection, which the owning view
            // later uses to subscribe to status changes.
            objectsFactory.addHostPropertyOids(hostPropertyElement, hostPropertyFactory, cachedOids);
        }
    }

    void updatePageHeading(String path, String title) {
        pageHeading.updateBreadcrumbs(fspmc.getGUIManager(), path, title);
    }

    void updateAndResort() {
        final List<Domain> domains = fspmc.getGUIManagerPrv().getSelectedDomainsWithoutDescendants();
        final List<Host> hosts = new ArrayList<>();

        Iterator it = domains.iterator();
        while (it.hasNext()) {
            Domain domain = (Domain) it.next();
            // getDescendantHosts appends into the one shared list, so the hosts of all selected
            // domains end up in a single table fill.
            domain.getDescendantHosts(hosts);
        }

        statusTable.fill(hosts);

        // Called directly, because replacing the rows need not fire the selection listener, yet
        // the total count has changed.
        updateHostCountLabel();
    }

    private void updateHostCountLabel() {
        int totalHostsCount = statusTable.getRowCount();
        int selectedHostsCount = statusTable.getSelectedRowCount();
        // The resource pattern gets the total first and the selected count second; for example, 12
        // rows with 3 selected passes {12, 3}.
        hostCountLabel.setText(ResourceUtils.getResourceString("hostCountLabel", new Object[] { Integer.valueOf(totalHostsCount), Integer.valueOf(selectedHostsCount) }) );
    }

    private void restoreTableState(PropertiesStore store) {
        statusTable.restoreUiState(store, "fsa.ui.av.status." + pageID);
    }

    void saveUIState(PropertiesStore store) {
        statusTable.saveUiState(store, "fsa.ui.av.status." + pageID);
    }

    void sortBy(String columnId) {
        final FTableColumnModel columnModel = (FTableColumnModel) statusTable.getColumnModel();

        // The virtual index counts hidden columns too and indexes the default sort directions. The
        // view index read below is looked up only after the column is shown.
        final int virtualColumnIndex = columnModel.getVirtualColumnIndex(columnId);
        // First make it visible (order of statements is important)
        columnModel.setColumnVisible(virtualColumnIndex, true);

        final IntList sortingOrder = statusTable.getSortingOrder();
        final List<SortOrder> sortingDirections = statusTable.getSortingDirections();
        final List<SortOrder> defaultSortingDirections = statusTable.getDefaultSortingDirections();
        final int columnIndex = columnModel.getColumnIndex(columnId);

        // A click is sent when nothing is sorted, when another column is the primary sort key, or
        // when this column's primary direction differs from its default.
        if (sortingOrder.size()==0 || sortingOrder.getInt(0)!=columnIndex || sortingDirections.get(0) != defaultSortingDirections.get(virtualColumnIndex))
            clickColumn(columnId);
    }

    private void clickColumn(String columnId) {
        final TableColumnModel tcm = statusTable.getColumnModel();

        final int columnIndex = tcm.getColumnIndex(columnId);

        // x is 5 pixels inside the column's left edge. For example, with columns 100 and 80 wide
        // before it, index 2 gives x = 185.
        int x = 5;
        for (int i=0; i<columnIndex; i++)
            x += tcm.getColumn(i).getWidth();

        final JTableHeader header = statusTable.getTableHeader();
        // A single synthetic left click, so the header's own sort handling reacts as if a user had
        // clicked.
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, x, 5 /*Click not in the 3-D border of table header*/, 1, false));
    }
}
