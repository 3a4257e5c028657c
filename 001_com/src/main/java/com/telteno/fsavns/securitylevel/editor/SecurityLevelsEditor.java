/*
 * Edits the security levels held in the root domain's policy table (rootTable), with a side panel
 * of per-row enabled check boxes and a default-level check box column. start() must run before any
 * add, edit or clear action, because rootDomain, rootTable and the per-column defaults are set
 * only there. Add and edit run a wizard that fills a Row; the row is written to rootTable and then
 * pushed to subdomains or copied into every domain table that overrides it, keeping that domain's
 * own enabled flag. Clearing removes the root rows this table owns. Levels that then vanish are
 * deleted from every domain and from every rule that refers to them, while levels still present
 * are recopied into overriding tables. The default level ID is cached in defaultSecurityLevel and
 * changed only through setDefaultSecurityLevel.
 */
package com.telteno.fsavns.securitylevel.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Context;
import com.telteno.common.awt.FPanel;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.policy.editors.PolicyEditorComponent;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsavns.InternetShieldContext;
import com.telteno.fsavns.rule.RulesTableConstants;
import com.telteno.fsavns.securitylevel.SecurityLevelConstants;
import com.telteno.fsavns.securitylevel.wizard.SecurityLevelWizard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class SecurityLevelsEditor extends TableEditor {
    /**
     * Built in the constructor by an overridable factory, so an override runs before a subclass's
     * own field initializers; it supplies the product, default-level and rules-table OIDs used
     * below.
     */
    private final FirewallProductContext productContext;

    /**
     * Null until start() runs; all policy reads and writes in this editor go through this domain,
     * whichever domain is selected in the GUI.
     */
    private Domain rootDomain = null;

    /**
     * The root domain's table for the GUI's current MIB node, as opposed to currentTable, which
     * belongs to the selected domain; add, edit and global clear always act here.
     */
    private RITable rootTable;

    /**
     * Looked up by component id 21 in initComponent and refreshed after every change to the rows.
     */
    private SecurityLevelsEnabledPanel enabledPanel;

    /**
     * Created on the first add or edit and reused afterwards, so the GUI mode and defaults it was
     * built with stay fixed.
     */
    private SecurityLevelWizard securityLevelWizard = null;

    /**
     * One default value per column leaf of the table entry, in child order; filled by start() and
     * handed to the wizard.
     */
    private SnmpVar[] defaults;

    /**
     * Created on the first request for column 8 and shared by every cell of that column.
     */
    private DefaultFieldTableCellRenderer defaultFieldTableCellRenderer = null;

    /**
     * Cached default level ID; filled by the first getDefaultSecurityLevel call and replaced only
     * by setDefaultSecurityLevel.
     */
    private String defaultSecurityLevel = null;

    public SecurityLevelsEditor() {
        productContext = createFirewallProductContext();
    }

    public void init(Context context) {
        super.init(context);
        // No listener is attached in read-only mode; see addMouseListener.
        addMouseListener();
    }

    protected FirewallProductContext createFirewallProductContext() {
        return new InternetShieldContext(fsa);
    }

    protected PolicyTableModel createTableModel() {
        return new SecurityLevelsPolicyTableModel(fsa, this, productContext);
    }

    protected void initTableModel() {
        // The cast holds only while createTableModel returns a SecurityLevelsPolicyTableModel.
        enabledPanel.setupModel((SecurityLevelsPolicyTableModel) getModel());
    }

    protected PolicyEditorComponent createComponent() {
        return new SecurityLevelsEditorComponent(fsa);
    }

    protected void initComponent() {
        super.initComponent();

        final SecurityLevelsEditorComponent sComponent = (SecurityLevelsEditorComponent) component;
        // The panel's row height is set to the table's so each check box lines up with its table
        // row.
        enabledPanel = (SecurityLevelsEnabledPanel) sComponent.getComponentById(21);
        enabledPanel.setupHeight(getTableComponent().getRowHeight());

        // In read-only mode the panel's check boxes get no listener, so clicking them changes
        // nothing.
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            enabledPanel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        String command = e.getActionCommand();

                        // Commands are a prefix followed by a row number; "clear" and "force" are
                        // five characters long, so "clear3" gives row 3 through substring(5).
                        if (command.indexOf("clear") == 0) {
                            clearEnabledRowActionPerformed(IntegerUtils.parseInt(command.substring(5)));

                        } else if (command.indexOf("force") == 0) {
                            forceEnabledRowActionPerformed(IntegerUtils.parseInt(command.substring(5)));
                        } else if (command.indexOf("selected") == 0 || command.indexOf("deselected") == 0) {
                            SnmpInt newValue;
                            final int row;
                            if (command.indexOf("selected") == 0) {
                                row = IntegerUtils.parseInt(command.substring(8));
                                // Only the value changes between 1 and 0; the existing policy
                                // restriction of the enabled field is carried over.
                                newValue =
                                        new SnmpInt(1, currentTable.rowAt(row).fieldAt(SecurityLevelConstants.EnabledIndex)
                                                .getPolicyRestriction());
                            } else {
                                row = IntegerUtils.parseInt(command.substring(10));
                                newValue =
                                        new SnmpInt(0, currentTable.rowAt(row).fieldAt(SecurityLevelConstants.EnabledIndex)
                                                .getPolicyRestriction());
                            }
                            // The value is written through the table model at column 7; then only
                            // that panel row is redrawn and the button states are recomputed.
                            setValueAt(newValue, row, 7);
                            enabledPanel.updateOneRow(row);
                            updateEditRemoveState();
                        }
                    } catch (FNumberFormatException ex) {
                        // A command whose suffix is not a number surfaces as an unchecked
                        // exception.
                        throw new RuntimeException(ex);
                    }
                }
            });
        }
    }

    public void start() throws StartRejectedException, StartException {
        rootDomain = fsa.getDomainManager().getRootDomain();
        // The policy is fetched for the GUI's current MIB node in the root domain, whichever
        // domain is selected.
        rootTable =
                (RITable) fsa.getPolicyManager().getPolicy(rootDomain,
                        fsa.getGUIManager().getCurrentMIBNode());

        super.start();

        enabledPanel.start();

        // Component 20 sits above the enabled panel; giving it the table header's height keeps the
        // panel rows level with the table rows.
        FPanel uPanel = (FPanel) component.getComponentById(20);
        final int height = getTableComponent().getTableHeader().getPreferredSize().height;
        uPanel.setPreferredSize(new Dimension(uPanel.getPreferredSize().width, height));
        uPanel.setMinimumSize(new Dimension(uPanel.getMinimumSize().width, height));

        // Each child of the entry is cast to MIBLeaf, so the array has exactly one slot per column
        // and a non-leaf child would throw ClassCastException.
        MIBTableEntry entry = mibTable.getEntry(currentMIBVersion);
        defaults = new SnmpVar[entry.getChildrenNumber(currentMIBVersion)];

        int i = 0;
        for (Enumeration child = entry.getChildren(currentMIBVersion); child.hasMoreElements();) {
            MIBLeaf node = (MIBLeaf) child.nextElement();
            defaults[i++] = node.getDefVal();
        }
    }

    public RITable getRootValue() {
        return rootTable;
    }

    /**
     * The wizard is told it is in AV mode when the GUI is not in advanced mode; that choice is
     * made once, when the wizard is first built.
     */
    protected void addRowActionPerformed() {
        if (securityLevelWizard == null) {
            boolean isAVMode = !fsa.getGUIManager().isAdvancedGuiMode();
            securityLevelWizard = new SecurityLevelWizard(fsa.getGUIManager(), isAVMode, defaults);
        }

        // A new ID is derived from the last root row's ID so that it follows it; an empty table
        // starts at "0".
        StringBuilder id = new StringBuilder();
        if (rootTable.size() > 0) {
            final String lastID = rootTable.rowAt(rootTable.size() - 1).fieldAt(SecurityLevelConstants.IdIndex).getValue();

            // Trace for lastID "z9": 'z'+1 is '{', not a letter or digit, so "z" is appended;
            // '9'+1 is ':', so "z9" is built, which equals lastID and gets '0', giving "z90",
            // longer than lastID, which ends the loop. For lastID "ab", 'a'+1 gives "b", which is
            // no longer a prefix, so the result is "b".
            while (id.length() == 0
                    || (id.length() <= lastID.length()
                            && id.toString().equals(lastID.substring(0, id.length())))) {
                // "id" is still a prefix of lastID, so extend it until it becomes greater.
                if (id.length() < lastID.length()) {
                    char c = lastID.charAt(id.length());
                    c++;
                    if (Character.isLetterOrDigit(c)) {
                        id.append(c);
                    } else {
                        id.append(lastID.charAt(id.length()));
                    }
                } else {
                    // "id" equals lastID, append "0" to make it greater.
                    id.append('0');
                }
            }
        } else {
            id.append('0');
        }

        // With index -1, every existing value of fields 0 and 1 goes to the wizard, and the null
        // row marks this as a new level.
        securityLevelWizard.start(getExistingSecurityLevelsFieldValues(-1, 0),
                getExistingSecurityLevelsFieldValues(-1, 1), getDefaultSecurityLevel(), null, id
                        .toString());
        if (securityLevelWizard.isFinished()) {
            MIBTableEntry entryNode = mibTable.getEntry(currentMIBVersion);
            int colnum = entryNode.getChildrenNumber(currentMIBVersion);

            // The row starts with one empty slot per column, and fillRow supplies the values.
            Row newRow = currentTable.createRow(new SnmpVar[colnum]);

            securityLevelWizard.fillRow(newRow);

            rootTable.addRow(newRow);

            // The new row's index is looked up rather than assumed to be last, and that position
            // is forced down to the subdomains.
            final int pos = rootTable.searchRow(newRow);

            fsa.getPolicyManager().forcePoliciesToSubdomains(rootDomain,
                    mibTable.getEntry(currentMIBVersion), pos);

            getModel().fireTableDataChanged();
            // After an add the selection moves to the first row, not to the new one.
            getTableComponent().setRowSelectionInterval(0, 0);
            getTableComponent().setColumnSelectionInterval(0, 0);

            enabledPanel.update();

            updateEditRemoveState();
        }
    }

    protected void editCellActionPerformed() {
        if (securityLevelWizard == null) {
            boolean isAVMode = !fsa.getGUIManager().isAdvancedGuiMode();
            securityLevelWizard = new SecurityLevelWizard(fsa.getGUIManager(), isAVMode, defaults);
        }

        // The Edit button is enabled only when exactly one row is selected (see
        // updateEditRemoveState); the view row index is used directly as the rootTable index.
        int selectedRowIndex = getTableComponent().getSelectedRow();

        String id = rootTable.rowAt(selectedRowIndex).fieldAt(SecurityLevelConstants.IdIndex).getValue();
        securityLevelWizard.start(getExistingSecurityLevelsFieldValues(selectedRowIndex, 0),
                getExistingSecurityLevelsFieldValues(selectedRowIndex, 1), getDefaultSecurityLevel(),
                rootTable.rowAt(selectedRowIndex), id);
        if (securityLevelWizard.isFinished()) {
            // The wizard fills a copy, so the stored row is replaced only through setRowAt.
            Row updatedRow = rootTable.createCopyOf(rootTable.rowAt(selectedRowIndex));
            securityLevelWizard.fillRow(updatedRow);

            rootTable.setRowAt(updatedRow, selectedRowIndex);

            // Every domain table for this node is visited, starting at the root, so domains that
            // override the level see the edit too.
            Map<Domain, ExtendedVar> allSecurityLevelTables = getAllSecurityLevelTables();

            for (ExtendedVar value : allSecurityLevelTables.values()) {
                if (value instanceof RITable) {
                    RITable table = (RITable) value;

                    // The edited level is located in each domain's table by searchRow rather than
                    // by the root index.
                    final int newRowIndex = table.searchRow(updatedRow);

                    // copy the updated level into other domains, keeping their own enabled flag
                    if (table != rootTable && !table.isRowInheritedAt(newRowIndex)) {
                        Row newRow = table.createCopyOf(updatedRow);
                        newRow.setFieldAt(table.rowAt(newRowIndex).fieldAt(SecurityLevelConstants.EnabledIndex), SecurityLevelConstants.EnabledIndex);
                        table.setRowAt(newRow, newRowIndex);
                    }
                }
            }

            getModel().fireTableDataChanged();
            enabledPanel.update();
            // The selection uses the row's index as found after the update, not selectedRowIndex.
            final int newRowIndex = rootTable.searchRow(updatedRow);

            getTableComponent().setRowSelectionInterval(newRowIndex, newRowIndex);

            updateEditRemoveState();
        }
    }

    /**
     * Returns null whenever the product has no default-level leaf, even if a value is cached.
     * Otherwise the first call reads the root domain's stored policy, falling back to the default
     * policy, and later calls return the cache.
     */
    String getDefaultSecurityLevel() {
        final MIBLeaf defaultSecurityLevelNode = getDefaultSecurityLevelNode();
        if (defaultSecurityLevelNode == null) {
            return null;
        }

        if (defaultSecurityLevel != null) {
            return defaultSecurityLevel;
        }

        SnmpVar value = (SnmpVar) fsa.getPolicyManager().getPolicy(rootDomain, defaultSecurityLevelNode);
        if (value == null) {
            value = (SnmpVar) fsa.getPolicyManager().getDefaultPolicy(rootDomain, defaultSecurityLevelNode);
        }
        defaultSecurityLevel = value.getValue();

        return defaultSecurityLevel;
    }

    /**
     * Stores the new default in the root domain and caches its ID. The first root row whose ID
     * field equals value is then forced to enabled 1, keeping its policy restriction, and pushed
     * to subdomains. If no row matches, only the policy and the cache change.
     */
    void setDefaultSecurityLevel(SnmpVar value) {
        fsa.getPolicyManager().setPolicy(rootDomain, getDefaultSecurityLevelNode(), value);

        defaultSecurityLevel = value.getValue();

        for (int i = 0; i < rootTable.size(); i++) {
            if (value.equals(rootTable.rowAt(i).fieldAt(SecurityLevelConstants.IdIndex))) {
                Row newRow = rootTable.createCopyOf(rootTable.rowAt(i));
                SnmpVar enabled = newRow.fieldAt(SecurityLevelConstants.EnabledIndex);
                newRow.setFieldAt(new SnmpInt(1, enabled.getPolicyRestriction()), 7);
                rootTable.setRowAt(newRow, i);
                fsa.getPolicyManager().forcePoliciesToSubdomains(rootDomain,
                        mibTable.getEntry(currentMIBVersion), i);
                return;
            }
        }
    }

    /**
     * Collects field fieldIndex of every root row, none for an empty table. A currentRowIndex of
     * -1 keeps all values. Any other index drops that row's value, so an edited level is not
     * compared with itself.
     */
    private List<String> getExistingSecurityLevelsFieldValues(int currentRowIndex, int fieldIndex) {
        List<String> result = new ArrayList<String>();

        if (rootTable.size() > 0) {
            for (Enumeration e = rootTable.rows(); e.hasMoreElements();) {
                Row row = (Row) e.nextElement();
                String name = row.fieldAt(fieldIndex).getValue();
                result.add(name);
            }
        }

        // This is remove(int), so it drops by position and relies on the list following rootTable
        // order. For rows A, B, C and index 1 the result is [A, C].
        if (currentRowIndex >= 0) {
            result.remove(currentRowIndex);
        }

        return result;
    }

    /**
     * Nothing is registered in read-only mode, so the table then ignores double-clicks and default
     * check box presses.
     */
    private void addMouseListener() {
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            final JTable table = getTableComponent();
            final PolicyTableModel policyTableModel = (PolicyTableModel) table.getModel();

            table.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
                    final Point point = event.getPoint();
                    final int row = table.rowAtPoint(point);
                    final int column = table.columnAtPoint(point);
                    final int leafIndexForColumn = policyTableModel.getLeafIndexForColumn(column);

                    final Rectangle cellRect = table.getCellRect(row, column, true);

                    // A left double-click opens the edit wizard unless it lands on the default
                    // column's check box, since presses there are handled by mousePressed.
                    if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() >= 2
                            && !(leafIndexForColumn == SecurityLevelConstants.VirtualDefaultIndex && isInRendererComponent(point, cellRect,
                                    row, column))) {
                        editCellActionPerformed();
                    }
                }

                public void mousePressed(MouseEvent event) {
                    final int row = table.rowAtPoint(event.getPoint());
                    int column = table.columnAtPoint(event.getPoint());

                    final int leafIndexForColumn = policyTableModel.getLeafIndexForColumn(column);

                    // The row is read from the selected domain's table, while
                    // setDefaultSecurityLevel below acts on the root domain.
                    final Row cRow = currentTable.rowAt(row);

                    final Point point = event.getPoint();

                    final Rectangle cellRect = table.getCellRect(row, column, true);

                    // A press on the check box in the default column makes that row the default,
                    // but only after confirmation (OK_OPTION is the accepted answer). Rows whose field 5
                    // is "2" are excluded.
                    if (event.getButton() == MouseEvent.BUTTON1
                            && leafIndexForColumn == SecurityLevelConstants.VirtualDefaultIndex
                            && isInRendererComponent(point, cellRect, row, column)
                            && ObjectUtils.notEqual(cRow.fieldAt(SecurityLevelConstants.FilteringModeIndex).getValue(), "2")
                            && fsa.getGUIManager().askConfirmation(
                                    ResourceUtils.getResourceString("askToChangeDefault"),
                                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                        // The row's ID field object itself is passed, and setDefaultSecurityLevel
                        // matches root rows with equals on it.
                        setDefaultSecurityLevel(cRow.fieldAt(SecurityLevelConstants.IdIndex));
                        // Repaint intersection of all rows (in "Default" column) 
                        // and current column (with a default check box). 
                        table.repaint(cellRect.x, 0, cellRect.width, table.getHeight());
                        enabledPanel.update();
                        updateEditRemoveState();
                    }
                }
            });
        }
    }

    /**
     * Trace for a cell at x 100, width 60, y 20, height 20 with a 16 by 16 renderer: the centre is
     * (130, 30), so x 122 to 138 and y 22 to 38 count as hits. Halves use integer division, so an
     * odd size loses one pixel.
     */
    private boolean isInRendererComponent(Point point, final Rectangle cellRect, final int row,
            final int column) {
        // Checks whether the point lies within the renderer's preferred size, centered in the cell
        final int x = cellRect.x;
        final int y = cellRect.y;
        final int w = cellRect.width;
        final int h = cellRect.height;

        final JTable table = getTableComponent();
        final TableCellRenderer cellRenderer = table.getCellRenderer(row, column);
        // prepareRenderer sets the renderer up for this cell's value, so the preferred size is the
        // one actually drawn there.
        final Component component = table.prepareRenderer(cellRenderer, row, column);
        final Dimension prefSize = component.getPreferredSize();

        final int centerX = x + w / 2;
        final int centerY = y + h / 2;
        final int halfPrefWidth = prefSize.width / 2;
        final int halfPrefHeight = prefSize.height / 2;

        final int pointX = point.x;
        final int pointY = point.y;

        return pointX >= centerX - halfPrefWidth && pointX <= centerX + halfPrefWidth
                && pointY >= centerY - halfPrefHeight && pointY <= centerY + halfPrefHeight;
    }

    protected TableCellEditor getCellEditor(int column) {
        // No column has a cell editor; edits go through the wizard or the check boxes.
        return null;
    }

    protected TableCellRenderer getCellRenderer(int column) {
        // Only column 8 gets the shared default renderer; the read-only flag is read once, when
        // the renderer is built.
        if (column == 8) {
            if (defaultFieldTableCellRenderer == null) {
                defaultFieldTableCellRenderer =
                        new DefaultFieldTableCellRenderer(fsa.getSessionManager().isReadOnlyMode());
            }
            return defaultFieldTableCellRenderer;
        }

        return super.getCellRenderer(column);
    }

    /**
     * With -1 the selected rows are cleared, otherwise only rowToClear. After confirmation, root
     * rows this table owns are cleared, the cleared levels are sorted into deleted and still
     * present, and each group is propagated to the other domains.
     */
    private void clearGlobalRowsActionPerformed(int rowToClear) {
        final JTable tableComponent = getTableComponent();

        final int selectedRowCount = tableComponent.getSelectedRowCount();
        if ((selectedRowCount > 0 || rowToClear != -1)
                && fsa.getGUIManager().askConfirmation(
                        ResourceUtils.getResourceString("clearConfirmation",
                                new Object[] { Integer.valueOf(selectedRowCount) })) == JOptionPane.YES_OPTION) {

            final int[] rowIndexesToClear;

            if (rowToClear == -1) {
                rowIndexesToClear = tableComponent.getSelectedRows();
            } else {
                rowIndexesToClear = new int[] { rowToClear };
            }

            Row defaultSecurityLevelRow = null;
            final String defaultSecurityLevel = getDefaultSecurityLevel();

            final Set<Row> levelsToClear = new HashSet<Row>();

            // Inherited rows are skipped; the row holding the current default level is noted so
            // its removal can be checked first.
            for (int i : rowIndexesToClear) {
                if (!rootTable.isRowInheritedAt(i)) {
                    Row row = rootTable.rowAt(i);

                    if (defaultSecurityLevel != null
                            && defaultSecurityLevel.equals(row.fieldAt(SecurityLevelConstants.IdIndex).getValue())) {
                        defaultSecurityLevelRow = row;
                    }
                    levelsToClear.add(row);
                }
            }

            if (defaultSecurityLevelRow != null) {
                // Check if the current default level is present and enabled in the MIB defaults.
                // If not, removing it is an error: select the first row and show a message.
                final List<Row> mibRows =
                        Collections.list(mibTable.getDefVal(
                                mibTable.getMIB().getLatestVersion()).rows());

                Row inheritedDefaultSecurityLevelRow = null;

                // The MIB default rows are scanned from the end, so the last row with the default
                // ID is the one tested.
                int i = mibRows.size();
                while (--i >= 0) {
                    final Row row = mibRows.get(i);
                    if (defaultSecurityLevel.equals(row.fieldAt(SecurityLevelConstants.IdIndex).getValue())) {
                        inheritedDefaultSecurityLevelRow = row;
                        break;
                    }
                }

                // Clearing the default is allowed only when the MIB defaults hold that ID with
                // enabled value "1"; otherwise nothing is cleared.
                if (inheritedDefaultSecurityLevelRow == null
                        || !inheritedDefaultSecurityLevelRow.fieldAt(SecurityLevelConstants.EnabledIndex).getValue().equals("1")) {
                    tableComponent.setRowSelectionInterval(0, 0); // selected first row
                    fsa.getGUIManager().showErrorMessage(
                            ResourceUtils.getResourceString("deletingDefaultLevel"));
                    return;
                }
            }

            // The first row to clear is remembered so the selection can return to it if it still
            // exists afterwards.
            Row oldRow = null;
            if (rowIndexesToClear.length > 0) {
                // Get row to be removed (firstly checked)
                oldRow = rootTable.rowAt(rowIndexesToClear[0]);
            }

            // Rows are cleared from the highest index down, since getSelectedRows is ascending, so
            // clearing one row never shifts an index still waiting to be cleared.
            int i = rowIndexesToClear.length;

            while (--i >= 0) {
                if (!rootTable.isRowInheritedAt(rowIndexesToClear[i])) {
                    rootTable.clearRowAt(rowIndexesToClear[i]);
                }
            }

            // A level that searchRow no longer finds in the root table was deleted; one still
            // found stays in the root table, and its current root row is copied to overriding
            // domains.
            final Set<SnmpVar> deletedIDs = new HashSet<SnmpVar>();
            final List<Row> clearedLevels = new ArrayList<Row>();

            for (Row row : levelsToClear) {
                final int newRowIndex = rootTable.searchRow(row);
                if (newRowIndex == -1) {
                    deletedIDs.add(row.fieldAt(SecurityLevelConstants.IdIndex));
                } else {
                    clearedLevels.add(rootTable.rowAt(newRowIndex));
                }
            }
            // Levels are deleted from domain tables before rules that name them are removed.
            deleteLevels(deletedIDs);
            clearLevelsProperties(clearedLevels);
            deleteRules(deletedIDs);

            getModel().fireTableDataChanged();
            enabledPanel.update();

            // Select the removed row if it still exists, otherwise the first row
            if (oldRow != null) {
                int newIndex = rootTable.searchRow(oldRow);
                if (newIndex != -1) {
                    tableComponent.setRowSelectionInterval(newIndex, newIndex);
                } else if (rootTable.size() != 0) {
                    tableComponent.setRowSelectionInterval(0, 0);
                }
            }
        }
    }

    protected void clearRowsActionPerformed() {
        // The Clear button always works on the current selection.
        clearGlobalRowsActionPerformed(-1);
    }

    /**
     * After confirmation, empties the root table and propagates the result like a partial clear.
     */
    protected void clearAllRowsActionPerformed() {
        if (fsa.getGUIManager().askConfirmation(
                ResourceUtils.getResourceString("askToClearTable")) == JOptionPane.YES_OPTION) {

            // Owned rows are gathered before clearAllRows, because afterwards they can no longer
            // be read from the table.
            final Set<Row> levelsToClear = new HashSet<Row>();

            // The bound is the view's row count while rows are read from rootTable, so the two are
            // taken to have the same length.
            for (int i = 0; i < getTableComponent().getRowCount(); i++) {
                if (!rootTable.isRowInheritedAt(i)) {
                    levelsToClear.add(rootTable.rowAt(i));
                }
            }

            final MIBLeaf defaultSecurityLevelNode = getDefaultSecurityLevelNode();
            if (defaultSecurityLevelNode != null) {
                // The default level goes back to the MIB default before clearing, which also
                // forces that level's root row to enabled if it is present.
                setDefaultSecurityLevel((SnmpVar) fsa.getPolicyManager().getDefaultPolicy(
                        rootDomain, defaultSecurityLevelNode));
            }

            final int[] rowSelected = getTableComponent().getSelectedRows();
            rootTable.clearAllRows();

            final Set<SnmpVar> deletedIDs = new HashSet<SnmpVar>();
            final List<Row> clearedLevels = new ArrayList<Row>();

            for (Row row : levelsToClear) {
                final int newRowIndex = rootTable.searchRow(row);
                if (newRowIndex == -1) {
                    deletedIDs.add(row.fieldAt(SecurityLevelConstants.IdIndex));
                } else {
                    clearedLevels.add(rootTable.rowAt(newRowIndex));
                }
            }

            deleteLevels(deletedIDs);
            clearLevelsProperties(clearedLevels);
            deleteRules(deletedIDs);

            getModel().fireTableDataChanged();
            enabledPanel.update();

            final int tableSize = getModel().getRowCount();

            // Earlier selected indexes are restored if they are still in range; if none are, the
            // first row is selected. For example, a selection of {2, 7} with 5 rows left keeps
            // only row 2.
            if (tableSize > 0) {
                if (rowSelected.length > 0) {
                    for (int i = rowSelected.length; --i >= 0;) {
                        if (rowSelected[i] < tableSize) {
                            getTableComponent().addRowSelectionInterval(rowSelected[i],
                                    rowSelected[i]);
                        }
                    }
                }

                if (getTableComponent().getSelectedRowCount() == 0) {
                    getTableComponent().setRowSelectionInterval(0, 0);
                }
            }
        }
    }

    /**
     * For the root domain the full global clear runs with propagation. For any other domain only
     * that domain's own row is cleared, with no propagation. The selection stays on the same
     * index, or moves back one when that index no longer exists: clearing row 4 of 5 rows, leaving
     * 4, selects row 3.
     */
    private void clearEnabledRowActionPerformed(int row) {
        if (fsa.getGUIManager().getSelectedDomain().equals(rootDomain)) {
            clearGlobalRowsActionPerformed(row);
        } else {
            if (!currentTable.isRowInheritedAt(row)) {
                currentTable.clearRowAt(row);
            }

            getModel().fireTableDataChanged();
            final JTable tableComponent = getTableComponent();
            if (row < tableComponent.getRowCount()) {
                tableComponent.setRowSelectionInterval(row, row);
            } else if (tableComponent.getRowCount() != 0) {
                tableComponent.setRowSelectionInterval(row - 1, row - 1);
            }

            enabledPanel.update();
        }
    }

    private void forceEnabledRowActionPerformed(int row) {
        // The row of the domain selected in the GUI is forced down to that domain's subdomains.
        fsa.getPolicyManager().forcePoliciesToSubdomains(
                fsa.getGUIManager().getSelectedDomain(), mibTable.getEntry(currentMIBVersion), row);
    }

    /**
     * Remove (5) is enabled when any selected row is owned by rootTable, and Edit (4) when exactly
     * one row is selected. Restore default (6) is enabled when rootTable has rows or when the
     * current default differs from the MIB default.
     */
    protected void updateEditRemoveState() {
        if (!fsa.getSessionManager().isReadOnlyMode()) {
            final JTable tableComponent = getTableComponent();
            final int selectedRowCount = tableComponent.getSelectedRowCount();

            boolean enabled = false;

            if (!rootTable.isEmpty()) {
                int[] selectedRowsIndexies = tableComponent.getSelectedRows();
                // The scan stops at the first selected row that is not inherited.
                for (int i = selectedRowsIndexies.length - 1; !enabled && i >= 0; i--) {
                    if (!rootTable.isRowInheritedAt(selectedRowsIndexies[i])) {
                        enabled = true;
                    }
                }
            }
            component.setComponentEnabled(5, enabled);
            component.setComponentEnabled(4, tableComponent.getRowCount() > 0
                    && selectedRowCount == 1);

            // check if we can set "restore default" button enabled
            component.setComponentEnabled(6, !rootTable.isEmpty());
            final MIBLeaf defaultSecurityLevelNode = getDefaultSecurityLevelNode();
            if (defaultSecurityLevelNode != null) {
                final String curDefault = getDefaultSecurityLevel();
                final SnmpVar fromMIB =
                        (SnmpVar) fsa.getPolicyManager().getDefaultPolicy(rootDomain,
                                defaultSecurityLevelNode);

                // Here the leaf exists, so curDefault is the cached or freshly read default ID.
                if (!curDefault.equals(fromMIB.getValue())) {
                    component.setComponentEnabled(6, true);
                }
            }
        }
    }

    /**
     * Clears, in every domain table, each overridden row whose ID field is in deletedIDs; set
     * membership uses SnmpVar equals and hashCode.
     */
    private void deleteLevels(final Set<SnmpVar> deletedIDs) {
        if (deletedIDs.size() == 0) {
            return;
        }

        final Map<Domain, ExtendedVar> allSecurityLevelTables = getAllSecurityLevelTables();

        for (ExtendedVar value : allSecurityLevelTables.values()) {
            if (value instanceof RITable) {
                RITable table = (RITable) value;
                final List<Row> overriddenList = table.getOverriddenRows();
                for (int j = 0, size = overriddenList.size(); j < size; j++) {
                    final Row row = overriddenList.get(j);
                    if (deletedIDs.contains(row.fieldAt(SecurityLevelConstants.IdIndex))) {
                        table.clearRow(row);
                    }
                }
            }
        }
    }

    /**
     * Copies the given cleared levels into the non-global domain tables that
     * override them, keeping each domain's own "Enabled" value.
     */
    private void clearLevelsProperties(List<Row> clearedLevels) {
        final Map<Domain, ExtendedVar> allSecurityLevelTables = getAllSecurityLevelTables();

        for (ExtendedVar value : allSecurityLevelTables.values()) {
            if (value instanceof RITable) {
                RITable table = (RITable) value;
                if (table != rootTable) {
                    for (Row clearedLevel : clearedLevels) {
                        final int newRowIndex = table.searchRow(clearedLevel);
                        // Domains that lack the level or only inherit it are left alone.
                        if (newRowIndex != -1 && !table.isRowInheritedAt(newRowIndex)) {
                            Row newRow = table.createCopyOf(clearedLevel);
                            newRow.setFieldAt(table.rowAt(newRowIndex).fieldAt(SecurityLevelConstants.EnabledIndex), SecurityLevelConstants.EnabledIndex);
                            table.setRowAt(newRow, newRowIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps each domain, starting at the root, to its value for the current node; callers act only
     * on values that are RITable instances.
     */
    private Map<Domain, ExtendedVar> getAllSecurityLevelTables() {
        return fsa.getPolicyManager().getOverriddenPolicies(
                fsa.getDomainManager().getRootDomain(),
                getCurrentMIBNode(),
                fsa.getPolicyManager().getCurrentPolicyData(), true);
    }

    /**
     * Finds the rules table node at the last MIB version in which its OID exists. Then, in every
     * domain, it clears each overridden rule row whose security level field matches a deleted ID.
     */
    private void deleteRules(final Set<SnmpVar> deletedIDs) {
        if (deletedIDs.size() == 0) {
            return;
        }
        final MIB fsavfwMib = fsa.getMIBManager().getMib(productContext.getRulesTableOid());
        final MIBNode rulesTable =
                fsavfwMib.getNode(productContext.getRulesTableOid(),
                        fsavfwMib.getLastVersionOfExistence(productContext.getRulesTableOid()));

        final Map<Domain, ExtendedVar> allRuleTables =
                fsa.getPolicyManager().getOverriddenPolicies(
                        fsa.getDomainManager().getRootDomain(),
                        rulesTable,
                        fsa.getPolicyManager().getCurrentPolicyData(), true);

        for (ExtendedVar value : allRuleTables.values()) {
            if (value instanceof RITable) {
                RITable ruleTable = (RITable) value;
                final List<Row> overriddenList = ruleTable.getOverriddenRows();
                for (int j = 0, size = overriddenList.size(); j < size; j++) {
                    final Row row = overriddenList.get(j);

                    if (deletedIDs.contains(row.fieldAt(RulesTableConstants.SECURITY_LEVEL_INDEX))) {
                        ruleTable.clearRow(row);
                    }
                }
            }
        }
    }

    /**
     * Resolved on every call and never cached. Returns null when the product MIB is missing, the
     * product has no default-level OID, or the node at the root domain's MIB version is not a
     * leaf.
     */
    private MIBLeaf getDefaultSecurityLevelNode() {
        final MIB mib = fsa.getMIBManager().getMib(productContext.getProductOid());
        if (mib != null && productContext.getDefaultSecurityLevelOid() != null) {
            int mibVersion = fsa.getStatusManager().getDomainMibVersion(mib, rootDomain);
            MIBNode node = mib.getNode(productContext.getDefaultSecurityLevelOid(), mibVersion);
            if (node instanceof MIBLeaf) {
                return (MIBLeaf) node;
            }
        }

        return null;
    }
}
