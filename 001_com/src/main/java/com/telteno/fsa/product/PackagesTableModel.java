/*
 * Swing table model that lists installation packages. The update method rebuilds a string grid of
 * status, description and modification time. It fills rows first for each package in the map taken
 * from the product manager at construction, then for each package the manager currently reports as
 * invalid. Row numbers are stored as string keys in conversionTable, so getInstallationPackage and
 * getIndex can map between rows and packages. The constructor calls update, so data is filled
 * before any getter runs.
 */
package com.telteno.fsa.product;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.PackageLocation;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

final class PackagesTableModel extends AbstractTableModel {
    /**
     * Header labels are localized resource strings, and their order fixes the column indices 0, 1
     * and 2 that update writes into.
     */
    final String[] columnNames = {
        ResourceUtils.getResourceString("status"),
        ResourceUtils.getResourceString("description"),
        ResourceUtils.getResourceString("dateTime")
    };

    private String[][] data;

    private ProductManagerPrv productManager;
    /**
     * Fetched once in the constructor; each update re-reads this same map, while the invalid
     * packages are asked for anew each time.
     */
    private Map origPackages;
    private Map conversionTable = new HashMap();

    PackagesTableModel(ProductManagerPrv productManager) {
        this.productManager = productManager;
        origPackages = productManager.getInstallationPackages();
        update();
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return data.length;
    }

    public Object getValueAt(int rowIndex, int colIndex) {
        // Returns null instead of throwing when the row or column lies past the end of the grid.
        if(data.length > rowIndex && data[rowIndex].length > colIndex) {
            return data[rowIndex][colIndex];
        } else {
            return null;
        }
    }

    public void update() {
        Collection collection = productManager.getInvalidPackages();
        // The grid is sized exactly for both groups: with 3 map entries and 2 invalid packages,
        // rows 0-2 hold map packages and rows 3-4 hold invalid ones.
        int size = origPackages.size() + collection.size();
        // Cleared so that row keys from a previous, larger grid don't survive.
        conversionTable.clear();
        data = new String[size][3];
        int count = 0;
        for(Iterator iterator = origPackages.values().iterator(); iterator.hasNext();) {
            InstallationPackage oip = (InstallationPackage)iterator.next();
            data[count][0] = oip.getStatus();
            // Description is the packet name and packet version from the header's General section,
            // joined by one space.
            data[count][1] = oip.getHeaderUTF8Entry("General",
                                                "PacketName") + ' ' + oip.getHeaderUTF8Entry("General", "PacketVersion");

            try {
                // If reading the modification time fails, the date cell stays null.
                data[count][2] =  oip.lastFormatedModified();
            } catch(IOException ioEx) {
                // ignore
            }
            conversionTable.put(Integer.toString(count), oip);
            count++;
        }

        for(Iterator iterator = collection.iterator(); iterator.hasNext();) {
            InstallationPackage inv = (InstallationPackage)iterator.next();
            data[count][0] = inv.getStatus();
            // Invalid packages show their error message in place of a name.
            data[count][1] = inv.getErrorMessage();
            try {
                data[count][2] =  inv.lastFormatedModified();
            } catch(IOException ioEx) {
                // ignore
            }
            conversionTable.put(Integer.toString(count), inv);
            count++;
        }
        fireTableDataChanged();
    }

    /**
     * Only notifies listeners; data and conversionTable keep their rows until update runs.
     */
    public void tableRowsDeleted(int firstRow, int lastRow) {
        fireTableRowsDeleted(firstRow, lastRow);
    }

    public InstallationPackage getInstallationPackage(int index) {
        return (InstallationPackage)conversionTable.get(Integer.toString(index));
    }

    public int getIndex(PackageLocation pl) {
        try {
            // Linear scan over the row keys. HashMap order is unspecified, so if two rows share a
            // location either index may come back; -1 means none matched.
            for(Iterator iterator = conversionTable.keySet().iterator(); iterator.hasNext();) {
                int index = IntegerUtils.parseInt(iterator.next().toString());
                InstallationPackage pck = getInstallationPackage(index);
                if(pck.getPackageLocation().equals(pl)) {
                    return index;
                }
            }
        } catch(FNumberFormatException ex) {
            throw new RuntimeException(ex);
        }
        return -1;
    }

}
