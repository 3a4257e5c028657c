/*
 * Backs a Swing table of host messages: a list kept in comparator order supplies one row per
 * message, and a map from package location to message tells new messages from ones already shown.
 * New messages arrive in batches through add, which places each one by binary search and fires one
 * row-insertion event per contiguous run. The remove methods walk the list from the end and group
 * their deletion events the same way. Edits are limited to the acknowledgement column and are
 * passed to the owning manager, which changes the message itself. The updater and the domain
 * listener post their changes to the Swing event thread through invokeInEdt.
 */
package com.telteno.fspmc.ui.advanced.hostmessage;

import static com.telteno.fspmc.ui.advanced.hostmessage.HostMessageViewColumnConsts.ACK;
import static com.telteno.fspmc.ui.advanced.hostmessage.HostMessageViewColumnConsts.COLUMN_NUMBER;
import static com.telteno.fspmc.ui.advanced.hostmessage.HostMessageViewColumnConsts.DESCRIPTION;
import static com.telteno.fspmc.ui.advanced.hostmessage.HostMessageViewColumnConsts.FILE;
import static com.telteno.fspmc.ui.advanced.hostmessage.HostMessageViewColumnConsts.PRODUCT;
import static com.telteno.fspmc.ui.advanced.hostmessage.HostMessageViewColumnConsts.SEVERITY;
import static com.telteno.fspmc.ui.advanced.hostmessage.HostMessageViewColumnConsts.SOURCE;
import static com.telteno.fspmc.ui.advanced.hostmessage.HostMessageViewColumnConsts.TIME;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.hostmessage.HostMessage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the host messages tables.
 */
final public class HostMessageTableModel extends AbstractTableModel {
    private static final String ACK_COLUMN_NAME = ResourceUtils.getResourceString("ackColumn");
    private static final String SEVERITY_COLUMN_NAME = ResourceUtils.getResourceString("severityColumn");
    private static final String TIME_COLUMN_NAME = ResourceUtils.getResourceString("timeColumn");
    private static final String DESCRIPTION_COLUMN_NAME = ResourceUtils.getResourceString("descColumn");
    private static final String SOURCE_COLUMN_NAME = ResourceUtils.getResourceString("srcColumn");
    private static final String PRODUCT_COLUMN_NAME = ResourceUtils.getResourceString("productColumn");
    private static final String FILE_NAME_COLUMN_NAME = ResourceUtils.getResourceString("filenameColumn");

    /**
     * Short date with medium time in the default locale; one shared instance formats the TIME
     * column for every row.
     */
    private static final DateFormat DATE_TIME_FORMAT =  DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

    private final HostMessageViewManagerPrv owner;
    /**
     * When true, no acknowledgement cell is editable, and add replaces an already known message in
     * place instead of skipping it.
     */
    private final boolean readOnlyMode;
    private final List<HostMessage> messages = new ArrayList<HostMessage>();
    /**
     * Keyed by package location, one entry per row; add uses it to tell new messages from known
     * ones, and every removal drops the matching entry so both collections stay in step.
     */
    private final Map<PackageLocation, HostMessage> messageLocationToMessageMap = new HashMap<PackageLocation, HostMessage>();
    /**
     * The list is kept in this order, which the binary search in add depends on; resort restores
     * that order for the whole list.
     */
    final HostMessageComparator comparator = new HostMessageComparator();

    public HostMessageTableModel(HostMessageViewManagerPrv owner, boolean readOnlyMode) {
        super();
        this.owner = owner;
        this.readOnlyMode = readOnlyMode;
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NUMBER;
    }

    @Override
    public String getColumnName(int col) {
        switch(col) {
        case ACK:         return ACK_COLUMN_NAME;
        case SEVERITY:    return SEVERITY_COLUMN_NAME;
        case TIME:        return TIME_COLUMN_NAME;
        case DESCRIPTION: return DESCRIPTION_COLUMN_NAME;
        case SOURCE:      return SOURCE_COLUMN_NAME;
        case PRODUCT:     return PRODUCT_COLUMN_NAME;
        case FILE:        return FILE_NAME_COLUMN_NAME;
        }
        throw new IllegalArgumentException("Invalid column index: " + col);
    }                 

    @Override
    public Class<?> getColumnClass(int col) {
        // The class picks the cell renderer: Boolean gives a check box, and SEVERITY hands the
        // whole message to whatever renderer is registered for HostMessage; the other columns are
        // plain text.
        switch(col) {
        case ACK:      return Boolean.class;
        case SEVERITY: return HostMessage.class;
        }
        return String.class;
    }

    @Override
    public int getRowCount() {
        return messages.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        final HostMessage hostMessage = getMessageAt(row);
        switch(col) {
        case ACK:         return hostMessage.isAck();
        case SEVERITY:    return hostMessage.getSeverity();
        // Message time is taken as milliseconds since the epoch, as Date expects.
        case TIME:        return DATE_TIME_FORMAT.format(new Date(hostMessage.getTime()));
        case DESCRIPTION: return hostMessage.getDescription();
        case SOURCE:      return hostMessage.getSource();
        case PRODUCT:     return hostMessage.getProductName();
        case FILE:        return hostMessage.getFileName();
        }
        throw new IllegalArgumentException("Invalid column index: " + col);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the ACK cell of a valid message is editable, and nothing is editable in read-only
        // mode.
        return column == ACK && !readOnlyMode && messageValid(row);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // The owner looks up the row, changes the message's acknowledgement and sends it to the
        // server; the cell event here repaints the check box.
        owner.setAck(new int [] {rowIndex}, ((Boolean) aValue).booleanValue());
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public HostMessage getMessageAt(int row) {
        return messages.get(row);
    }

    public HostMessage []getMessages(int rows[]) {
        // A null row array gives null, which setAck takes as nothing to do.
        if (rows == null) return null;

        final HostMessage messages[] = new HostMessage[rows.length];
        // Filled from the end, but element i still matches rows[i]; an empty array gives an empty
        // result.
        for(int i = messages.length; --i >= 0;)
            messages[i] = this.messages.get(rows[i]);
        return messages;
    }

    public int indexOf(HostMessage hostMessage) {
        return messages.indexOf(hostMessage);
    }

    public HostMessage getMessageByLocation(PackageLocation loc) {
        return messageLocationToMessageMap.get(loc);
    }

    public boolean messageValid(int row) {
        final HostMessage hostMessage = getMessageAt(row);
        return hostMessage.isValid();
    }
    
    /**
     * True as soon as one selected row holds a valid message; an empty array gives false.
     */
    public boolean someMessagesAreValid(int rows[]) {
        for(int i = rows.length; --i >= 0;) {
            final HostMessage hostMessage = messages.get(rows[i]);
            if (hostMessage.isValid())
                return true;
        }
        return false;
    }
    
    /**
     * Only the first newMessagesLength entries are read, from last to first. insertMin and
     * insertMax mark the run of rows inserted but not yet announced: a new row that touches or
     * falls inside that run widens it, and any other row first flushes it with one
     * fireTableRowsInserted, so listeners get one event per contiguous run rather than one per
     * row.
     */
    public void add(HostMessage[] newMessages, int newMessagesLength) {
        int insertMin = -1;
        int insertMax = -1; // start & end of current inserted block
        for(int i = newMessagesLength; --i >= 0;) {
            final HostMessage hostMessage = newMessages[i];
            
            final boolean messageIsNew = !messageLocationToMessageMap.containsKey(hostMessage.getPackageLocation());
            // Outside read-only mode a message whose location is already shown is dropped; in
            // read-only mode it goes on to replace the shown one.
            if (!messageIsNew && !readOnlyMode) { // already known message -> skip it
                continue;
            }
            
            // find position to add
            int index;
            if (messageIsNew) {
                index = Collections.binarySearch(messages, hostMessage, comparator);
                // A negative result encodes the insertion point as -(point)-1, so -3 gives row 2;
                // on an equal match the new message goes after the matched one.
                if (index < 0)
                    index = -index - 1;
                else
                    index++;
            }
            else {
                // Finds the row of the message currently stored under the same location.
                final HostMessage messageToSearch = messageLocationToMessageMap.get(hostMessage.getPackageLocation());
                index = messages.indexOf(messageToSearch);
            }
                        
            // Done before the list change, so the map always holds the newest message for the
            // location.
            messageLocationToMessageMap.put(hostMessage.getPackageLocation(), hostMessage);
            if (messageIsNew) {
                messages.add(index, hostMessage);
                
                // notify model
                if (insertMax == -1) {
                    insertMin = insertMax = index;
                }
                else if (insertMax + 1 == index) { // adding after end of block
                    // New row directly after the run: with the run at 4..5, index 6 makes it 4..6.
                    insertMax = index;
                }
                else if ((index <= insertMax) && (index >= insertMin)) { // inserting inside the block
                    // Landing inside the run pushes its tail down one row, so the run grows by
                    // one: 4..6 with index 5 becomes 4..7.
                    insertMax = insertMax + 1;
                }
                else { // inserting outside the block
                    // A row inserted above the run shifts the whole run down before it is
                    // announced: run 2..3 with index 0 is fired as 3..4, then a new run starts at
                    // 0.
                    if (index < insertMin) {
                        insertMin = insertMin + 1;
                        insertMax = insertMax + 1;
                    }
                    fireTableRowsInserted(insertMin, insertMax);
                    insertMin = insertMax = index;
                }
            }
            else {
                // Known message in read-only mode: the row keeps its place and is redrawn.
                messages.set(index, hostMessage);
                fireTableRowsUpdated(index, index);
            }
        }
        // Announces the last run still pending.
        if (insertMax != -1)
            fireTableRowsInserted(insertMin, insertMax);
    }

    public void clear() {
        final int size = messages.size();
        // Nothing is fired for an empty table.
        if (size > 0) {
            messages.clear();
            messageLocationToMessageMap.clear();
            fireTableRowsDeleted(0, size - 1);
        }
    }

    public void removeByDomains(List<Domain> domains) {
        int deleteMin = -1;
        int deleteMax = -1;
        // Walking from the end keeps the unvisited indices valid after each remove. Removed rows
        // are gathered into runs: a row directly above the run extends it, and any gap fires the
        // pending run first. Example: removing rows 5, 4 and 2 gives one event for 4..5, then one
        // for 2.
        for(int i = messages.size(); --i >= 0;) {
            final HostMessage hostMessage = this.messages.get(i);
            over_domains:
                for(Domain domain: domains) {
                    final Host host = hostMessage.getHost();
                    // A message goes when its host is one of the domains or lies below one.
                    if (host == domain || domain.isDescendant(host)) {
                        messages.remove(i);
                        messageLocationToMessageMap.remove(hostMessage.getPackageLocation());

                        if (deleteMax == -1) {
                            deleteMin = i;
                            deleteMax = i;
                        }
                        else if (deleteMin - i == 1) { // extending start of block
                            deleteMin = i;
                        }
                        else {
                            fireTableRowsDeleted(deleteMin, deleteMax);
                            deleteMin = i;
                            deleteMax = i;
                        }
                        // Stops checking domains once the message is removed, so it is removed
                        // only once.
                        break over_domains;
                    }
                }
        }

        if (deleteMax != -1)
            fireTableRowsDeleted(deleteMin, deleteMax);
    }

    public void removeByLocations(final Set<PackageLocation> locations) {
        int deleteMin = -1;
        int deleteMax = -1;
        for (int i = messages.size(); --i >= 0;) {
            final HostMessage hostMessage = messages.get(i);

            // Same run bookkeeping as removeByDomains, matching rows by package location.
            if (locations.contains(hostMessage.getPackageLocation())) {
                messages.remove(i);
                messageLocationToMessageMap.remove(hostMessage.getPackageLocation());

                if (deleteMax == -1) {
                    deleteMin = deleteMax = i;
                }
                else if (deleteMin - i == 1) { // extending start of block
                    deleteMin = i;
                }
                else {
                    fireTableRowsDeleted(deleteMin, deleteMax);
                    deleteMin = deleteMax = i;
                }
            }
        }

        if (deleteMax != -1)
            fireTableRowsDeleted(deleteMin, deleteMax);
    }

    public void removeMessages(Set<? extends HostMessage> messagesToRemove) {
        int deleteMin = -1;
        int deleteMax = -1;
        for (int i = messages.size(); --i >= 0;) {
            final HostMessage hostMessage = messages.get(i);

            // Matching uses the set's own contains, so it depends on how HostMessage defines
            // equality.
            if (messagesToRemove.contains(hostMessage)) {
                messages.remove(i);
                messageLocationToMessageMap.remove(hostMessage.getPackageLocation());

                if (deleteMax == -1) {
                    deleteMin = deleteMax = i;
                }
                else if (deleteMin - i == 1) { // extending start of block
                    deleteMin = i;
                }
                else {
                    fireTableRowsDeleted(deleteMin, deleteMax);
                    deleteMin = deleteMax = i;
                }
            }
        }

        if (deleteMax != -1)
            fireTableRowsDeleted(deleteMin, deleteMax);
    }
    
    public void resort() {
        // Full sort followed by a whole-table change event; row indices held by callers may no
        // longer point at the same messages.
        Collections.sort(messages, comparator);
        fireTableDataChanged();
    }
}
