package com.telteno.fsa.report;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fsa.comm.PackageLocation;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.util.HashMap;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 *
 *  Table model for the report tables
 *
 *
 **/

public final class AbstractReportTableModel extends AbstractTableModel implements AbstractReportViewColumnConsts, Debug {

    static final JTrace T = JTrace.CREATE_TRACE();

    // table headers
    static String  ackColumnName = null;
    static String  severityColumnName;
    static String  timeColumnName;
    static String  descColumnName;
    static String  srcColumnName;
    static String  productColumnName;

    static String  filenameColumnName;

    /**
     * Column names are loaded once, on first construction. A null ackColumnName means they are not
     * loaded yet.
     */
    private static void initStaticVars(){
        if (ackColumnName == null){
            ackColumnName = Resources.get("ackColumn");
            severityColumnName = Resources.get("severityColumn");
            timeColumnName = Resources.get("timeColumn");
            descColumnName = Resources.get("descColumn");
            srcColumnName = Resources.get("srcColumn");
            productColumnName = Resources.get("productColumn");
            filenameColumnName = Resources.get("filenameColumn");
        }
    }

    /** owning object, used as a callback reference */
    private final AbstractReportManagerPrv owner;
    private final boolean readOnlyMode;

    private final FArrayList reports;
    private final HashMap reportLocationToReportMap;
    final AbstractReportComparator comparator = new AbstractReportComparator();

    /** Class constructor */
    public AbstractReportTableModel(AbstractReportManagerPrv owner, boolean readOnlyMode) {
        initStaticVars();
        this.owner = owner;
        this.readOnlyMode = readOnlyMode;
        this.reports = new FArrayList();
        this.reportLocationToReportMap = new HashMap();
    }

    //------------ AbstractTableModel stuff -------
    /** returns column count */
    public final int getColumnCount(){
        // Must match the cases in getColumnName, getColumnClass and getValueAt.
        return 7;
    }

    /** returns localized column name */
    public final String getColumnName(final int col){
        switch (col){
            case 0: return ackColumnName;
            case 1: return severityColumnName;
            case 2: return timeColumnName;
            case 3: return descColumnName;
            case 4: return srcColumnName;
            case 5: return productColumnName;
            case 6: return filenameColumnName;
            default: throw new IllegalArgumentException("Invalid column index: " + col);
        }
    }

    /**
     *  Returns column datatype
     **/
    public Class getColumnClass(int col){
        switch (col){
            // Boolean lets JTable show the ack column as a check box. Column 1 hands the report
            // itself to its renderer.
            case 0: return Boolean.class;
            case 1: return AbstractReport.class;
            default: return String.class;
        }
    }

    /** returns entries count */
    public final int getRowCount(){
        return reports.size();
    }

    /** returns value from specified row and column */
    public final Object getValueAt(final int row, final int col){
        final AbstractReport report = getReportAt(row);
        switch (col){
            case 0: return report.ack ? Boolean.TRUE : Boolean.FALSE;
            case 1: return report;
            case 2: return report.getShortTimeString();
            case 3: return report.description;
            case 4: return report.source;
            case 5: return report.productName;
            case 6: return report.getFilename();
            default: throw new IllegalArgumentException("Invalid column index: " + col);
        }
    }

    /** returns whether cell with specified coords is editable */
    public final boolean isCellEditable(final int row, final int column){
        // Only the ack column is editable, and only when not read-only and the row is not being
        // deleted.
        final boolean res = column == 0 && !readOnlyMode && reportValid(row);
        return res;
    }

    /** sets value to specified row and column */
    public final void setValueAt(final Object aValue, final int rowIndex, final int columnIndex){
        // The change goes through the owner rather than the list. Only the Boolean.TRUE instance
        // counts as acknowledged; any other value clears it. columnIndex is not checked.
        owner.setAck(new int[]{rowIndex}, aValue == Boolean.TRUE);
    }

    //---------- these are methods related to AbstractReportManager ---------

    /** returns AbstractReport object, which corresponds to a row with specified index */
    public final AbstractReport getReportAt(final int row){
        return (AbstractReport)reports.get(row);
    }

    /** returns AbstractReport objects with specified row indices */
    public final AbstractReport[] getReports(final int[] indices){
        // A null index array gives null. An index out of range throws.
        if (indices == null) return null;
        final AbstractReport[] someReports = new AbstractReport[indices.length];
        for (int i = indices.length; --i >= 0;){
            someReports[i] = (AbstractReport)reports.get(indices[i]);
        }
        return someReports;
    }

    /** returns report index from the list */
    public final int indexOf(AbstractReport report){
        return reports.indexOf(report);
    }

    /** returns AbstractReport object from the list by it's location */
    public final AbstractReport getReportByLocation(PackageLocation loc){
        return (AbstractReport)reportLocationToReportMap.get(loc);
    }

    /** returns whether report is valid (i.e. it's not getting deleted right now) */
    public final boolean reportValid(final int row){
        final AbstractReport report = getReportAt(row);
        return report.isValid;
    }

    /** returns true if *some* of the report specified by indices are still valid (i.e. not getting deleted) */
    public final boolean someReportsAreValid(final int[] indices){
        // An empty index array gives false.
        for (int i = indices.length; --i >= 0;){
            final AbstractReport report = (AbstractReport)reports.get(indices[i]);
            if (report.isValid) return true;
        }
        return false;
    }

    //------ table data modification methods -------

    /** adds specified AbstractReport objects to the list. If AbstractReport with
        specified location is already present, corresponding record
        in the list gets updated in read-only mode */
    public final void add(AbstractReport[] newReports, int newReportsLength) {
        int updateMin = -1;
        int updateMax = -1;
        int insertMin = -1;
        int insertMax = -1;
        // Runs backwards over the first newReportsLength entries. New rows at neighbouring
        // positions are collected into one pending series insertMin..insertMax, so listeners get
        // one insert event per contiguous run instead of one per row.
        for (int i = newReportsLength; --i >= 0;){
            AbstractReport report = newReports[i];
            boolean reportIsNew = !reportLocationToReportMap.containsKey(report.location);
            // Outside read-only mode, a report whose location is already known is ignored.
            if (reportIsNew || readOnlyMode) {  // existing reports are updated only in read-only mode

                int index;
                // depending on whether this AbstractReport was present in DB  already or not,
                // its index position will be found differently
                if (reportIsNew) {
                    // Requires reports to stay sorted by comparator. A negative result encodes the
                    // insertion point as -(point)-1. On an exact match the new report goes just
                    // after the matched element, e.g. a match at 3 inserts at 4.
                    index = reports.binarySearch(report, comparator);
                    if (index < 0) index = -index - 1;
                    else index++;
                } else {
                    Object reportToSearch = reportLocationToReportMap.get(report.location);
                    // An update keeps the old row position. The list is not re-sorted, even if the
                    // new report would compare differently.
                    index = reports.indexOf(reportToSearch);
                }

                // The map holds one report per location and must point at the same object stored
                // in the list, since the update branch finds the row through it.
                reportLocationToReportMap.put(report.location, report);

                if (reportIsNew) {
                    reports.add(index, report);
                    if (insertMax == -1){
                        insertMax = index;
                        insertMin = index;
                    }

                    else if (insertMax + 1 == index)
                        // append to the end of the series
                        insertMax = index;

                    else if (index <= insertMax && index >= insertMin)
                        // just insert to s series
                        insertMax++;

                    else {
                        // An insert before the series moves its rows down by one, e.g. 5..6
                        // becomes 6..7 after inserting at 2. So the pending range is shifted
                        // before it fires.
                        if (index < insertMin) {
                            // the pending series is shifted by the insertion before it
                            insertMin++;
                            insertMax++;
                        }
                        // fire pending series update
                        fireTableRowsInserted(insertMin, insertMax);
                        insertMax = index;
                        insertMin = index;
                    }
                } else {
                    reports.set(index, report);
                    fireTableRowsUpdated(index, index);
                }
            }
        }
        // Flush the last pending series. -1 means nothing was inserted.
        if (insertMax != -1)
            fireTableRowsInserted(insertMin, insertMax);
    }

    /**  Removes all records from the list */
    public final void clear() {
        final int size = reports.size();
        // A range of 0..-1 would be invalid, so nothing fires for an empty list.
        if (size > 0) {
            reports.clear();
            reportLocationToReportMap.clear();
        }
        if (size > 0)
            fireTableRowsDeleted(0, size - 1);
    }

    /**  Removes all records, containing specified domain as a source */
    public final void removeByDomains(Domain[] domains){
        int max = -1;
        int min = -1;
        // Walks from the end so that removing row i does not shift rows still to be visited.
        // Removed rows form a series min..max in their pre-removal indices. A gap fires the
        // pending series and starts a new one.
        for (int i = reports.size(); --i >= 0;){
            boolean deleteMe=false;
            AbstractReport report = (AbstractReport)reports.get(i);
            for (int j=domains.length; --j>=0;) {
                Domain domain = domains[j];
                // A domain that is not a host must be a SuperDomain, otherwise the cast throws.
                if (report.host != domain && // base case
                    // a host matches only itself, a super domain also matches its descendants
                    (domain.isHost()
                     || !((SuperDomain) domain).isDescendant(report.host))) {
                    continue;
                }
                deleteMe = true;
                break;
            }
            if (!deleteMe) continue;
            reports.remove(i);
            reportLocationToReportMap.remove(report.location);
            if (max == -1){
                max = min = i;
            } else {
                if (min - i == 1){
                    // continuous record series
                    min = i;
                } else {
                    fireTableRowsDeleted(min, max);
                    max = min = i;
                }
            }
        }
        if (max != -1){
            fireTableRowsDeleted(min, max);
        }
    }

    /**  Removes all records, having specified location */
    public final void removeByLocations(Set locations){
        int max = -1;
        int min = -1;
        // Same backward scan and series batching as removeByDomains, matched by location.
        for (int i = reports.size(); --i >= 0;){
            AbstractReport report = (AbstractReport)reports.get(i);
            if (locations.contains(report.location)){
                reports.remove(i);
                reportLocationToReportMap.remove(report.location);
                if (max == -1){
                    max = min = i;
                } else {
                    if (min - i == 1){
                        // continuous record series
                        min = i;
                    } else {
                        fireTableRowsDeleted(min, max);
                        max = min = i;
                    }
                }
            }
        }
        if (max != -1){
            fireTableRowsDeleted(min, max);
        }
    }

    /** Removes all records, which are present in specified set */
    public final void removeReports(final Set reportsToRemove){
        int max = -1;
        int min = -1;
        // Same backward scan and series batching as removeByDomains, matched by report equality.
        for (int i = reports.size(); --i >= 0;){
            AbstractReport report = (AbstractReport)reports.get(i);
            if (reportsToRemove.contains(report)){
                reports.remove(i);
                reportLocationToReportMap.remove(report.location);
                if (max == -1){
                    max = min = i;
                } else {
                    if (min - i == 1){
                        // continuous record series
                        min = i;
                    } else {
                        fireTableRowsDeleted(min, max);
                        max = min = i;
                    }
                }
            }
        }
        if (max != -1){
            fireTableRowsDeleted(min, max);
        }
    }

    /** Resort the list to new comparator. */
    public final void resort(){
        // Every row may move, so a full data-changed event is fired.
        reports.sort(comparator);
        fireTableDataChanged();
    }

}
