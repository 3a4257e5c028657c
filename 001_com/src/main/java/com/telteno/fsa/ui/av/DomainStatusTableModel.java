/*
 * Table model that lists hosts, one per row, gathered from the selected domains. Column 0 holds
 * the host name and each further column one AVStatusHostProperty from the list passed to the
 * constructor. update rebuilds the rows: a host is added directly, and any other domain adds every
 * host in its subtree by recursive descent. Cell values and column names come from the property at
 * column - 1. sort reorders the rows in place, and getHosts maps selected row indexes back to
 * hosts.
 */
package com.telteno.fsa.ui.av;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import javax.swing.table.AbstractTableModel;

final class DomainStatusTableModel extends AbstractTableModel {

    /**
     * Kept as given; the column count follows its size on each call.
     */
    private final FArrayList hostPropopertyList;
    /**
     * Rows in display order; only Host objects are added.
     */
    private final FArrayList hostsList = new FArrayList();

    DomainStatusTableModel(FArrayList hostPropopertyList) {
        this.hostPropopertyList = hostPropopertyList;
    }

    public int getRowCount() { return hostsList.size(); }
    public int getColumnCount() { return hostPropopertyList.size() + 1; }

    void sort(StatusComparator statusComparator) { hostsList.sort(statusComparator); }

    /**
     * Rows are walked from last to first, so the list comes back in reverse order of the rows
     * array. Indexes outside the table are skipped, and a repeated index adds that host twice.
     */
    FArrayList getHosts(int[] rows) {
        FArrayList list = new FArrayList();
        for (int i = rows.length; --i >= 0;) {
            if (rows[i] >= 0 && rows[i] < hostsList.size()) {
                list.add(hostsList.get(rows[i]));
            }
        }
        return list;
    }

    public Object getValueAt(int row, int column) {
        Host host = (Host)hostsList.get(row);

        if (column == 0) return host.toString();

        // Columns beyond the property list show an empty string.
        if (column - 1 < hostPropopertyList.size()) {
            AVStatusHostProperty property = (AVStatusHostProperty)hostPropopertyList.get(column - 1);
            return property.getValue(host);
        } else {
            return "";
        }
    }


    public final String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            return Resources.get("hostColumnName");
        } else if (columnIndex - 1 < hostPropopertyList.size()) {
            AVStatusHostProperty property = (AVStatusHostProperty)hostPropopertyList.get(columnIndex - 1);
            return property.getVisualName();
        } else {
            return null;
        }
    }

    /**
     * With fire false, table listeners are not notified. With 3 old rows and a selection that
     * yields 5 hosts, rows 0 to 2 are reported deleted and rows 0 to 4 inserted. A host that is
     * selected and also lies inside a selected super domain is listed twice.
     */
    void update(Domain[] domains, boolean fire) {
        int oldSize = hostsList.size();
        hostsList.clear();
        if (fire && oldSize > 0) {
            // The deletion is announced with the old size, after clearing.
            fireTableRowsDeleted(0, oldSize - 1);
        }
        int updatedRowsCount = 0;
        for (int i = 0; i < domains.length; i++) {
            Domain domain = domains[i];
            if (domain.isHost()) {
                addRow((Host)domain);
                updatedRowsCount++;
            } else {
                SuperDomain superDomain = (SuperDomain)domain;
                updatedRowsCount += addRow(superDomain);
            }
        }

        if (fire && updatedRowsCount > 0) {
            fireTableRowsInserted(0, updatedRowsCount - 1);
        }
    }

    /**
     * Returns the number of hosts added, so that update can report the inserted range. The
     * recursion goes as deep as the subtree.
     */
    private int addRow(SuperDomain superDomain) {
        int result = 0;
        for (int i = 0; i < superDomain.getChildCount(); i++) {
            Domain domain = superDomain.getChildAt(i);
            if (domain.isHost()) {
                hostsList.add(domain);
                result++;
            } else {
                SuperDomain subDomain = (SuperDomain)domain;
                result += addRow(subDomain);
            }
        }
        return result;
    }

    private void addRow(Host host) {
        hostsList.add(host);
    }

    /**
     * Expects a property column, 1 or more; column n reads property n - 1.
     */
    AVStatusHostProperty getProperty(int column) {
        return (AVStatusHostProperty)hostPropopertyList.get(column - 1);
    }

    int getPropertiesCount() {
        return hostPropopertyList.size() + 1;
    }

    /**
     * Column 0 always has the fixed ID "Host"; an index past the last column gives null.
     */
    String getPropertyID(int i) {
        if (i == 0) {
            return "Host";
        } else if (i - 1 < hostPropopertyList.size()) {
            AVStatusHostProperty property = (AVStatusHostProperty)hostPropopertyList.get(i - 1);
            return property.getID();
        } else {
            return null;
        }
    }

}
