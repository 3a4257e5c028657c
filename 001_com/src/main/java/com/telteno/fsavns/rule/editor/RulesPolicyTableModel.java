/*
 * Presents the current policy table to the rules editor as a filtered view. Only rules whose
 * security level matches the editor's current level are shown, UDR rows (rule type "4") that are
 * disabled or unsupported are dropped, and one SDR row with no table row behind it is inserted
 * after the negative-priority rules. validate rebuilds the view-to-table index map and the SDR,
 * UDR, first and last positions whenever rowsIndexes is null. Each mutator ends in invalidate,
 * which nulls the map and fires a data change. The UDR can be created, enabled, moved by priority
 * or cleared, and removing a predefined rule can restore its MIB default instead.
 */
package com.telteno.fsavns.rule.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsavns.rule.FloatAsString;

import java.util.ArrayList;
import java.util.List;

final class RulesPolicyTableModel extends PolicyTableModel {

    /**
     * isToggleColumn treats only column 0 as a toggle column.
     */
    private static final int ENABLED_COLUMN = 0;

    /**
     * Leaf indexes that createColumnIndexes places first, in this order, when they are visible.
     */
    private static final int[] FIRST_COLUMN_INDEXES = {2, 6, 3, 5, 4};

    private final FirewallProductContext productContext;

    /**
     * Table indexes of the visible rules in table order, without the SDR row; null means the
     * cached positions below are stale and validate must rebuild them.
     */
    private int[] rowsIndexes = null;
    /**
     * View position of the SDR row, equal to the number of visible rules with a negative priority.
     */
    private int sdrIndex = 0;
    /**
     * View position of an enabled UDR row, or -1 when none is visible.
     */
    private int udrIndex = -1;
    private UdrState udrState = UdrState.UDR_INHERITED;
    /**
     * Table index of the UDR row for the current security level, kept even when it is disabled; -1
     * when there is none.
     */
    private int realUdrIndex = -1;
    /**
     * View range of local rules with ordinary priorities; RulesTable boxes the rows outside this
     * range as inherited.
     */
    private int first = 0;
    private int last = 0;
    private final RulesEditor editor;

    RulesPolicyTableModel(FsaInternalApi fsa, RulesEditor editor, FirewallProductContext productContext) {
        super(fsa, editor);
        this.editor = editor;
        this.productContext = productContext;
    }

    public void setup() {
        // Drops the cached map before the superclass reloads, so the next access recomputes it.
        rowsIndexes = null;
        super.setup();
    }

    @Override
    protected int[] createColumnIndexes() {
        int currentMIBVersion = editor.getCurrentMIBVersion();
        MIBTableEntry tableEntry = editor.getCurrentMIBNode().getEntry(currentMIBVersion);
        int[] allIndexesArray = new int[tableEntry.getChildrenNumber(currentMIBVersion)];

        int visibleLeavesCount = 0;
        // Collects the visible leaf indexes in descending order at the front of the array; only
        // the first visibleLeavesCount entries are read afterwards.
        for (int i = allIndexesArray.length; --i >= 0;) {
            if (tableEntry.getChildAt(i, currentMIBVersion).isVisible()) {
                allIndexesArray[visibleLeavesCount++] = i;
            }
        }

        int[] leafIndexes = new int[visibleLeavesCount];
        int leafCount = 0;
        // Moves each visible preferred index to the front and marks its slot -1 so it is not added
        // again; preferred leaves that are invisible are skipped.
        for (int firstColumnIndex : FIRST_COLUMN_INDEXES) {
            for (int j = visibleLeavesCount; --j >= 0;) {
                if (allIndexesArray[j] == firstColumnIndex) {
                    leafIndexes[leafCount++] = firstColumnIndex;
                    allIndexesArray[j] = -1;
                    break;
                }
            }
        }

        // Scanning the descending list backwards appends the remaining leaves in ascending order.
        // Example: with leaves 0..7 all visible the array is [7..0], the preferred pass yields
        // 2,6,3,5,4, and this loop adds 0,1,7, giving [2,6,3,5,4,0,1,7].
        for (int j = visibleLeavesCount; --j >= 0;) {
            if (allIndexesArray[j] != -1) {
                leafIndexes[leafCount++] = allIndexesArray[j];
            }
        }

        return leafIndexes;
    }

    /**
     * Returns false when getRow yields null for the view row.
     */
    boolean isPredefinedRule(int rowIndex) {
        Row row = getRow(rowIndex);
        if (row != null) {
            return isPredefinedRule(row);
        }
        return false;
    }

    /**
     * A predefined rule is recognised by its "def" property, which restorePredefinedRows also
     * reads as the original priority to match against the MIB defaults.
     */
    boolean isPredefinedRule(Row row) {
        return row.getProperty("def") != null;
    }

    int getSdrIndex() {
        validate();
        return sdrIndex;
    }

    boolean isSdr(int rowIndex) {
        validate();
        return sdrIndex == rowIndex;
    }

    int getUdrIndex() {
        validate();
        return udrIndex;
    }

    /**
     * The UDR row is shown only when it exists, is enabled and the product supports user-definable
     * rules (see isUdrEnabled).
     */
    boolean isUdrVisible() {
        return getUdrIndex() != -1;
    }

    boolean isUdr(int rowIndex) {
        validate();
        return udrIndex == rowIndex;
    }

    /**
     * Unlike isUdrVisible, this is also true for a disabled UDR row.
     */
    boolean isUdrPresent() {
        validate();
        return realUdrIndex != -1;
    }

    /**
     * True only for the SDR row, and only when a UDR exists but is hidden.
     */
    boolean isThereHiddenUdrRuleAfter(int ruleIndex) {
        return isSdr(ruleIndex) && isUdrPresent() && !isUdrVisible();
    }

    /**
     * Reads the stored priority of the real table row, even when that row is hidden.
     */
    String getUdrPriority() {
        validate();
        if (!isUdrPresent()) {
            return null;
        }
        return getRulePriority(currentTable.rowAt(realUdrIndex));
    }

    void clearUdr() {
        validate();
        // An inherited UDR is left alone; only a local one is cleared from the current table, and
        // the assertion expects it to exist.
        if (udrState != UdrState.UDR_INHERITED) {
            AssertUtils.assertTrue(isUdrPresent(), "UDR must be present (realUdrIndex != -1)");
            currentTable.clearRowAt(realUdrIndex);
            invalidate();
        }
    }

    void setUdrEnabled(boolean isEnabled) {
        validate();

        // Changes an existing UDR, otherwise creates one for the current security level.
        if (isUdrPresent()) {
            changeUdrEnabledState(isEnabled);
        } else {
            createUdr(isEnabled);
        }
    }

    UdrState getUdrState() {
        validate();
        return udrState;
    }

    void setUdrState(UdrState udrState) {
        validate();
        // Each state maps to a UDR priority: "!" forces it first, "?" forces it last, and
        // UDR_NORMAL computes one from the SDR position. UDR_INHERITED clears the local row. The
        // priority setters require an existing UDR row.
        switch (udrState) {
            case UDR_INHERITED:
                clearUdr();
                break;
            case UDR_NORMAL:
                setUdrPriority(getDefaultUdrPriority());
                break;
            case UDR_FORCED_FIRST:
                setUdrPriority("!");
                break;
            case UDR_FORCED_LAST:
                setUdrPriority("?");
                break;
        }
    }

    private void setUdrPriority(String priority) {
        AssertUtils.checkParam(isUdrPresent(), "No UDR row");
        // The row is replaced rather than changed, and the positions are then recomputed by
        // invalidate.
        Row newUdr = setRulePriority(currentTable.rowAt(realUdrIndex), priority);
        currentTable.setRowAt(newUdr, realUdrIndex);
        invalidate();
    }

    private void changeUdrEnabledState(boolean enabled) {
        // Field 2 holds the enabled flag as "1" or "0"; the new value is built from the field's
        // PolicyChoice, so its display text comes from the choice map. The copy also gets the
        // default priority, so toggling resets a forced UDR to a normal position.
        String enabledStr = enabled ? "1" : "0";
        Row oldUdr = currentTable.rowAt(realUdrIndex);
        SnmpVar enabledValue = oldUdr.fieldAt(2);
        PolicyChoice choice = (PolicyChoice) enabledValue.getPolicyRestriction();
        Row newUdr = currentTable.createCopyOf(oldUdr);
        SnmpVar newEnableFieldValue = SnmpVar.createSnmpVar(enabledValue.getType(), enabledStr, choice,
                ((SnmpVar) choice.getValueToChoiceItemMap().get(enabledStr)).toString());
        newUdr.setFieldAt(newEnableFieldValue, 2);
        newUdr = setRulePriority(newUdr, getDefaultUdrPriority());        
        currentTable.setRowAt(newUdr, realUdrIndex);
        invalidate();
    }

    private void createUdr(boolean enabled) {
        // Builds a row from the MIB leaf defaults. It then overrides the rule type (field 3) with
        // the UDR marker "4", the security level (field 0) with the editor's current level, the
        // enabled flag (field 2) and the priority (field 1).
        int currentMIBVersion = editor.getCurrentMIBVersion();
        MIBTableEntry tableEntry = editor.getCurrentMIBNode().getEntry(currentMIBVersion);
        int fieldCount = tableEntry.getChildrenNumber(currentMIBVersion);
        SnmpVar[] fields = new SnmpVar[fieldCount];

        for (int i = 0; i < fieldCount; i++) {
            MIBLeaf node = (MIBLeaf) tableEntry.getChildAt(i, currentMIBVersion);
            fields[i] = node.getDefVal();
        }

        final int actionColumn = 3;
        SnmpVar actionField = fields[actionColumn];
        PolicyChoice choice = (PolicyChoice) actionField.getPolicyRestriction();
        fields[actionColumn] = SnmpVar.createSnmpVar(actionField.getType(), "4", choice,
                ((SnmpVar) choice.getValueToChoiceItemMap().get("4")).toString());   // TODO: Value "4" used, hard-coded

        final int securityLevelColumn = 0;
        String currentSecLevel = editor.getCurrentSecurityLevel();
        MIBLeaf secLevelNode = (MIBLeaf) tableEntry.getChildAt(securityLevelColumn, currentMIBVersion);
        fields[securityLevelColumn] = SnmpVar.createSnmpVar(secLevelNode.getType(), currentSecLevel);

        SnmpVar enabledValue = fields[2];
        choice = (PolicyChoice) enabledValue.getPolicyRestriction();
        String svalue = enabled ? "1" : "0";
        fields[2] = SnmpVar.createSnmpVar(enabledValue.getType(), svalue, choice,
                ((SnmpVar) choice.getValueToChoiceItemMap().get(svalue)).toString());

        fields[1] = SnmpVar.createSnmpVar(1, getDefaultUdrPriority());
        addRow(currentTable.createRow(fields));
    }

    private String getDefaultUdrPriority() {

        // Uses a priority between the SDR priority and "?". When a local row follows the SDR row,
        // the next row's priority is used as the upper bound instead.
        String sdrPriority = getSdrPriority();
        String priority = FloatAsString.between(sdrPriority, "?");
        // getRowCount() - 1 > sdrIndex means a view row exists below the SDR row.
        if (getRowCount() - 1 > sdrIndex && !isRowInherited(sdrIndex + 1)) {
            priority = FloatAsString.between(sdrPriority, getRulePriority(sdrIndex + 1));
        }
        return priority;
    }

    int getFirst() {
        validate();
        return first;
    }

    int getLast() {
        validate();
        return last;
    }

    String getRulePriority(int rowIndex) {
        validate();
        // The SDR row has no table row, so its priority is derived from the domain depth.
        if (rowIndex == sdrIndex) {
            return getSdrPriority();
        }
        return getRulePriority(getRow(rowIndex));
    }

    private String getRulePriority(Row row) {
        return row.fieldAt(1).getValue();
    }

    String getSdrPriority() {
        // Puts one '.' per level between the selected domain and the root in front of '0'. The
        // root gives "0", and a domain two levels down gives "..0".
        Domain domain = fsa.getGUIManager().getSelectedDomain();
        StringBuilder levels = new StringBuilder(10);
        while (!domain.isRoot()) {
            levels.append('.');
            domain = domain.getParent();
        }
        levels.append('0');
        return levels.toString();
    }

    void setRulePriority(int ruleIndex, String priority) {
        // Writes to the table index behind the view row. It does not invalidate, so the cached
        // positions stay unchanged until the next invalidate.
        validate();
        Row newRow = setRulePriority(getRow(ruleIndex), priority);
        currentTable.setRowAt(newRow, getRealRowIndex(ruleIndex));
    }

    Row setRulePriority(Row rule, String priority) {
        // Returns a new row with the copied fields and the same properties, so the "def" marker of
        // a predefined rule is kept; only field 1 changes.
        SnmpVar fields[] = new SnmpVar[rule.size()];
        rule.copyFields(fields);
        fields[1] = SnmpVar.createSnmpVar(1, priority);
        return currentTable.createRow(fields, rule.getProperties());
    }

    void invalidate() {
        // Clearing rowsIndexes makes the next getter call rebuild everything in validate.
        rowsIndexes = null;
        fireTableDataChanged();
    }

    /**
     * Rebuilds the mapping of visible rows to table rows and the SDR/UDR positions
     * after the model has been invalidated.
     */
    private void validate() {
        if (rowsIndexes == null) {
            int visibleRulesCount = 0;
            // Resets to defaults so stale values never outlive a rebuild, including when there is
            // no current table.
            sdrIndex = 0;
            udrIndex = -1;
            udrState = UdrState.UDR_INHERITED;
            realUdrIndex = -1;
            int userDefinedRulesIndexCounter = 0;
            first = 0;
            last = 0;

            if (currentTable != null) {
                String currentSecLevel = editor.getCurrentSecurityLevel();
                for (int i = 0; i < currentTable.size(); i++) {
                    Row row = currentTable.rowAt(i);
                    if (isRuleDefinedFor(row, currentSecLevel)) {
                        visibleRulesCount++;

                        String position = getRulePriority(row);
                        // Each visible rule with a negative priority sits above the SDR row, so it
                        // moves the SDR one row down.
                        boolean isNegative = FloatAsString.isNegative(position);
                        if (isNegative) {
                            sdrIndex++;
                        }

                        String ruleType = row.fieldAt(3).getValue();

                        // todo: Four is a hard-coded value for UDR
                        if (ObjectUtils.equal(ruleType, "4")) {
                            // An enabled UDR's view index is the number of non-UDR rules seen
                            // before it, plus one when it sits below the SDR row. Example: two
                            // earlier rules and a non-negative priority give udrIndex 3. A
                            // disabled UDR is not shown, so the counts it added are undone.
                            if (isUdrEnabled(row)) {
                                udrIndex = userDefinedRulesIndexCounter;
                                if (!isNegative) {
                                    udrIndex++;
                                }
                            } else {
                                visibleRulesCount--;
                                if (isNegative) {
                                    sdrIndex--;
                                }
                            }
                            // Recorded even for a disabled UDR, so setUdrEnabled updates it
                            // instead of creating another one.
                            realUdrIndex = i;

                            // An inherited UDR keeps UDR_INHERITED; a local one's state follows
                            // its priority marker.
                            if (!currentTable.isRowInheritedAt(i)) {
                                if ("!".equals(position)) {
                                    udrState = UdrState.UDR_FORCED_FIRST;
                                } else if ("?".equals(position)) {
                                    udrState = UdrState.UDR_FORCED_LAST;
                                } else {
                                    udrState = UdrState.UDR_NORMAL;
                                }
                            }
                        } else {
                            userDefinedRulesIndexCounter++;
                        }
                    }
                }

                // Second pass: fills the map in table order and finds the first and last local
                // rules whose priority is neither "!" nor "?".
                first = -1;
                last = -1;
                rowsIndexes = new int[visibleRulesCount];
                visibleRulesCount = 0;
                for (int i = 0; i < currentTable.size(); i++) {
                    Row curRow = currentTable.rowAt(i);
                    if (isRuleDefinedFor(curRow, currentSecLevel)) {
                        String ruleType = curRow.fieldAt(3).getValue();
                        if (ObjectUtils.notEqual(ruleType, "4") || isUdrEnabled(curRow)) {
                            rowsIndexes[visibleRulesCount++] = i;
                            if (!currentTable.isRowInheritedAt(i)
                                    && !"!".equals(getRulePriority(curRow))
                                    && !"?".equals(getRulePriority(curRow))) {
                                if (first == -1) {
                                    first = visibleRulesCount - 1;
                                }
                                last = visibleRulesCount - 1;
                            }
                        }
                    }
                }
                // translate table model row indexes into rules row indexes
                if (first == -1) {
                    // Without such a rule, first and last both point at the SDR row; otherwise
                    // only last is shifted down one row.
                    first = sdrIndex;
                    last = sdrIndex;
                } else {
                    last++;
                }
            }
        }
    }


    private boolean isRuleDefinedFor(Row rule, String securityLevel) {
        // Field 0 holds the rule's security level. The editor's level is the receiver of equals,
        // so a null field value simply does not match.
        String rulesSecLevel = rule.fieldAt(0).getValue();
        return securityLevel.equals(rulesSecLevel);
    }

    private boolean isUdrEnabled(Row row) {
        String udrEnabledStr = row.fieldAt(2).getValue();
        // A UDR counts as enabled only when field 2 is "1" and the product supports user-definable
        // rules; otherwise it stays hidden.
        return "1".equals(udrEnabledStr) && productContext.isUserDefinableRulesSupported();
    }

    /**
     * For the subdomain rules row the real row index is -1.
     */
    public int getRealRowIndex(int rowIndex) {
        validate();
        // View rows below the SDR row are shifted by one. Example: with sdrIndex 2, view row 1
        // maps to rowsIndexes[1], view row 2 returns -1, and view row 3 maps to rowsIndexes[2].
        if (rowIndex == sdrIndex) {
            return -1;
        }
        if (rowIndex > sdrIndex) {
            return rowsIndexes[rowIndex - 1];
        }
        return rowsIndexes[rowIndex];
    }

    int getColumnIndexByLeafIndex(int leafIndex) { // return -1 if column is invisible
        // Searches from the end, so a leaf listed twice would give its last column.
        for (int i = realLeafIndexes.length; --i >= 0;) {
            if (realLeafIndexes[i] == leafIndex) {
                return i;
            }
        }
        return -1;
    }

    public Row getRow(int viewRowIndex) {
        // Rebuilds the cached positions before the superclass lookup.
        validate();
        return super.getRow(viewRowIndex);
    }

    void setRowAt(Row row, int rowIndex) {
        // The SDR row maps to -1, so only rule rows are valid here.
        currentTable.setRowAt(row, getRealRowIndex(rowIndex));
        invalidate();
    }

    public int getRowCount() {
        // One more than the mapped rules because of the SDR row; 0 when there is no table.
        if (currentTable != null) {
            validate();
            return rowsIndexes.length + 1;
        }
        return 0;

    }

    public Object getValueAt(int rowIndex, int colIndex) {
        validate();
        // SDR and UDR rows have no cell values; RulesTable paints each of them as one row-wide
        // cell.
        if (rowIndex == sdrIndex || rowIndex == udrIndex) {
            return null;
        }
        return super.getValueAt(rowIndex, colIndex);
    }

    protected boolean isToggleColumn(int columnIndex) {
        return columnIndex == ENABLED_COLUMN;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        validate();
        // Edits to SDR, UDR and inherited rows are dropped without notice.
        if (isSdr(rowIndex) || isUdr(rowIndex) || isRowInherited(rowIndex)) {
            return;
        }
        super.setValueAt(value, rowIndex, columnIndex);
    }

    public void addRow(Row row) {
        currentTable.addRow(row);
        invalidate();
    }


    public void removeRows(int[] rowIndexes, boolean handlePredefinedRulesSpecially) {
        // Every view index is resolved to its row before anything is cleared, so earlier removals
        // cannot shift later lookups. With the flag set, predefined rules are restored from the
        // MIB defaults instead of being removed.
        int rowCount = rowIndexes.length;

        List<Row> rowsToClear = new ArrayList<Row>(rowCount);
        List<Row> predefinedRowsToRestore = new ArrayList<Row>(rowCount);

        for (int i = rowCount; --i >= 0;) {
            int visibleRowIndex = rowIndexes[i];
            int riTableRowIndex = getRealRowIndex(visibleRowIndex);
            Row row = currentTable.rowAt(riTableRowIndex);

            if (handlePredefinedRulesSpecially && isPredefinedRule(row)) {
                predefinedRowsToRestore.add(row);
            } else {
                rowsToClear.add(row);
            }
        }
        currentTable.clearRows(rowsToClear);

        restorePredefinedRows(predefinedRowsToRestore);

        invalidate();
    }

    private void restorePredefinedRows(List<Row> predefinedRowsToRestore) {
        // For each overridden row, finds the MIB default with the same security level whose
        // priority equals the one kept in "def". It replaces the overridden row with a copy of
        // that default that carries the current priority and the same "def". A row with no
        // matching default is left in place.
        Table predefinedRows = editor.getCurrentMIBNode().getDefVal(editor.getCurrentMIBVersion());
        for (int i = predefinedRowsToRestore.size(); --i >= 0;) {
            Row overriddenPredefinedRow = predefinedRowsToRestore.get(i);

            SnmpVar securityLevel = overriddenPredefinedRow.fieldAt(0);
            SnmpVar priority = overriddenPredefinedRow.fieldAt(1);
            SnmpVar origPriority = (SnmpVar) overriddenPredefinedRow.getProperty("def");

            for (int j = predefinedRows.size(); --j >= 0;) {
                Row predefinedRow = predefinedRows.rowAt(j);
                if (predefinedRow.fieldAt(0).equals(securityLevel) && predefinedRow.fieldAt(1).equals(origPriority)) {
                    Row newRow = currentTable.createCopyOf(predefinedRow);
                    newRow.setFieldAt(priority, 1);
                    newRow.setProperty("def", origPriority);
                    currentTable.clearRow(overriddenPredefinedRow);
                    currentTable.addRow(newRow);
                }
            }
        }
    }

    public void clearAllRows() {
        currentTable.removeAllRows();
        invalidate();
    }

    public boolean isRowInherited(int row) {
        // The SDR row has no table row, so it is reported here as not inherited instead of being
        // passed to the superclass.
        if (isSdr(row)) {
            return false;
        }
        return super.isRowInherited(row);
    }

}
