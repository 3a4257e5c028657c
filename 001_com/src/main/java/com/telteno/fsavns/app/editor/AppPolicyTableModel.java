/*
 * Serves the rows of the current policy table to a read-only application rules table, reading each
 * Row's fields by fixed position: 0 exe name, 1 digest, 2 and 3 client and server rule type, 4
 * description, 5 message mode, 6 message, 8 publisher, 9 version. getApplication and getValueAt
 * map a view row through getRealRowIndex before reading, while getMessage, getMessageMode, the
 * rule-type getters and getRow index currentTable directly. Sorting uses a comparator that
 * special-cases column 6, and getValueAt replaces column 4 with text derived from the message mode
 * and message.
 */
package com.telteno.fsavns.app.editor;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.policy.editors.SortedPolicyTableModel;
import com.telteno.fsa.policy.editors.SortedPolicyTableModelComparator;
import com.telteno.fsavns.rule.RulesTableConstants;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.util.HashSet;
import java.util.Set;

final class AppPolicyTableModel extends SortedPolicyTableModel
    implements RulesTableConstants, AppConstants, Debug {
  static final JTrace T = JTrace.CREATE_TRACE();

  AppPolicyTableModel(AppRulesEditor rulesEditor) {
    super(rulesEditor);
  }

  protected SortedPolicyTableModelComparator createComparator() {
    return new SortedPolicyTableModelComparator(currentTable, false) {
      // When sorting by column 6 and either row has a null, missing or blank message, rows whose
      // mode in field 5 is 0 come first. For example, mode 0 against mode 2 gives -1, and two zero
      // modes tie. If neither mode is 0, or both messages are present, the inherited field
      // comparison decides.
      protected int compareFields(Row t1, Row t2, int selectedColumn) {
        // rows without a message text are ordered by their message mode
        if (selectedColumn == 6) {
          SnmpVar var1 = t1.fieldAt(6),
          var2 = t2.fieldAt(6);
          boolean isEmpty1 = var1 == null || var1.getValue() == null || var1.getValue().trim().length() == 0,
                  isEmpty2 = var2 == null || var2.getValue() == null || var2.getValue().trim().length() == 0;
          if (isEmpty1 || isEmpty2) {
            SnmpInt it1 = (SnmpInt) t1.fieldAt(5),
                    it2 = (SnmpInt) t2.fieldAt(5);
            if (it1.getIntValue() == 0) {
              if (it2.getIntValue() == 0) {
                return 0;
              }
              else {
                return -1;
              }
            }
            else if (it2.getIntValue() == 0) {
              return 1;
            }
          }
        }
        return super.compareFields(t1, t2, selectedColumn);
      }

    };
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  Set getDigestSet() {
    Set digestSet = new HashSet();
    int max = getRowCount();
    // Scans every row in table order; since a set ignores order, no view-to-model mapping is
    // needed here, and equal digests collapse into one entry.
    for(int i = 0; i < max; i++) {
      Row row = currentTable.rowAt(i);
      SnmpVar digest = row.fieldAt(1);
      digestSet.add(digest.getValue());
    }
    return digestSet;
  }

  String getMessage(int row) {
    Row t = currentTable.rowAt(row);
    SnmpVar snmpVar = t.fieldAt(6);
    return snmpVar.getValue();
  }

  int getMessageMode(int row) {
    Row t = currentTable.rowAt(row);
    SnmpInt snmpInt = (SnmpInt)t.fieldAt(5);
    return snmpInt.getIntValue();
  }

  int getClientRuleType(int row) {
    Row t = currentTable.rowAt(row);
    SnmpInt snmpInt = (SnmpInt)t.fieldAt(2);
    return snmpInt.getIntValue();
  }

  int getServerRuleType(int row) {
    Row t = currentTable.rowAt(row);
    SnmpInt snmpInt = (SnmpInt)t.fieldAt(3);
    return snmpInt.getIntValue();
  }

  void removeAll() {
    this.clearAllRows();
  }

  void remove(int index) {
    removeRows(new int[]{index});
  }

  Application getApplication(int rowNum) {
    rowNum = getRealRowIndex(rowNum);
    Row t = currentTable.rowAt(rowNum);
    SnmpVar publisher = t.fieldAt(8);
    SnmpVar exeName = t.fieldAt(0);
    SnmpVar version = t.fieldAt(9);
    SnmpVar digest = t.fieldAt(1);
    SnmpVar description = t.fieldAt(4);
    Application app = new Application(digest.getValue(), exeName.getValue(), version.getValue(),
            publisher.getValue(), description.getValue());
    return app;
  }

  Row getRow(int index) {
    return currentTable.rowAt(index);
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    // Column 4 shows the message: mode 0 gives the noneMessage resource, a nonzero mode with a
    // null or empty message gives defaultMessage, and otherwise the SnmpVar object itself is
    // returned, not its string value.
    if(columnIndex == 4) {
      Row row = currentTable.rowAt(getRealRowIndex(rowIndex));
      SnmpInt mode = (SnmpInt) row.fieldAt(5);
      int messageMode = mode.getIntValue();
      if(messageMode == 0) {
        return Resources.get("noneMessage");
      }
      else {
        SnmpVar messVal = row.fieldAt(6);
        if(messVal.getValue() == null || messVal.getValue().length() == 0) {
          return Resources.get("defaultMessage");
        }
        return messVal;
      }
    }
    else {
      return super.getValueAt(rowIndex, columnIndex);
    }
  }



}
