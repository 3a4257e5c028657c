/*
 * Swing table model over the editor's templatesTable, read live from connectionsEditor on every
 * call, so this model keeps no copy of the rows. Column names and count come from
 * ConnectionsTableSources.templateColumns. Most cell values are row fields mapped through
 * templateColumnIndices, while columns 0 to 5 are computed or filtered. Mutators change the Table
 * first and then fire the matching Swing event so the JTable repaints; insertRow also selects and
 * scrolls to the new row through the editor's component table.
 */
package com.telteno.vpn.conn.editor;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.vpn.conn.ConnectionsTableConstants;

import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class AllTemplatesTableModel extends AbstractTableModel
implements ConnectionsTableConstants, Debug
{
////////////////////////////////////////////////////////////////////////////////
//                            DEBUG SUPPORT
////////////////////////////////////////////////////////////////////////////////

    static final JTrace T = JTrace.CREATE_TRACE();

////////////////////////////////////////////////////////////////////////////////
// FIELDS


    protected final ConnectionsEditor connectionsEditor;




    ////////////////////////////////////////////////////////////////////////////
    public AllTemplatesTableModel(ConnectionsEditor connectionsEditor)
    {
        this.connectionsEditor = connectionsEditor;
    }



    ////////////////////////////////////////////////////////////////////////////
    public String getColumnName(int i)
    {
        return ConnectionsTableSources.templateColumns[i];
    }



    ////////////////////////////////////////////////////////////////////////////
    public int getColumnCount()
    {
        return ConnectionsTableSources.templateColumns.length;
    }



    ////////////////////////////////////////////////////////////////////////////
    final public int getRowCount()
    {
        return connectionsEditor.templatesTable.size();
    }



    /**
     * Overriden method
     *
     * @param   rowIndex
     *          the row whose value is to be looked up
     * @param   colIndex
     *          the column whose value is to be looked up
     * @return  the value Object at the specified cell
     * @see     #setValueAt
     */
    public Object getValueAt(int rowIndex, int colIndex)
    {
        // Column 0 is computed, columns 1 to 3 return early, and columns 4 and 5 either return
        // blank or fall through to the mapped field lookup at the end.
        Row row = connectionsEditor.templatesTable.rowAt(rowIndex);

        switch (colIndex) {
          case 0:
              // One-based row number as text: row 0 shows "1".
              return Integer.toString(rowIndex + 1);
          case 1:
          {
              // Local side: field 2 holds the identity text and field 4 the networks text, both
              // filled by Templates.updateVisibleValues. Networks give, for example, "gw (netA
              // netB)". Without networks, the smartcard DN property is used in the parentheses
              // instead, and without either the plain endpoint is shown.
              SnmpVar endpointVar = row.fieldAt(2);

              String endpoint =
                  endpointVar != null ? endpointVar.toString() : "";

              SnmpVar networks = row.fieldAt(4);
              if ( networks != null)
                  return new StringBuffer(endpoint)
                      .append(" (")
                      .append(networks.toString())
                      .append(')')
                      .toString();

              Object smartcardX500DN = row.getProperty("VPNplus@scX500DN");
              if (smartcardX500DN!=null)
                      return new StringBuffer(endpoint)
                          .append(" (")
                          .append(smartcardX500DN.toString())
                          .append(')')
                          .toString();

              return endpoint;
          }
          case 2:
          {
              // Remote side, built like column 1 but from fields 6 and 8, with no smartcard
              // fallback.
              SnmpVar endpointVar = row.fieldAt(6);

              String endpoint =
                  endpointVar != null ? endpointVar.toString() : "";

              SnmpVar networks = row.fieldAt(8);
              if ( networks != null)
                  return new StringBuffer(endpoint)
                      .append(" (")
                      .append(networks.toString())
                      .append(')')
                      .toString();

              return endpoint;
          }
          case 3:
          {
              // Field 9 holds the rule type and must be present here, since it is unboxed without
              // a null check. If the IpDns property is present, 2 and 3 map to the allow and deny
              // labels and every other type gets DFWRuleSuffix; otherwise VPNConnSuffix is
              // appended.
              SnmpInt typeVar = (SnmpInt)row.fieldAt(9);
              int type=typeVar.getIntValue();
              // Type 4 returns the SnmpInt itself rather than a String.
              if (type==4) return typeVar;
              if (row.getProperty("VPNplus@IpDns")!=null)
              {
                  switch (type)
                  {
                  case 0:
                  case 1:
                  default:
                      return new StringBuffer(typeVar.toString()).append(ConnectionsTableSources.DFWRuleSuffix).toString();
                  case 2:
                      return ConnectionsTableSources.AllowRuleType;
                  case 3:
                      return ConnectionsTableSources.DenyRuleType;
                  }
              }
              else
              {
                  return new StringBuffer(typeVar.toString()).append(ConnectionsTableSources.VPNConnSuffix).toString();
              }
            }
          // Columns 4 and 5 are blank unless the type is 1; with type 1 the case falls through to
          // default and shows the mapped field.
          case 4:
          case 5:
            {
              SnmpInt type = (SnmpInt)row.fieldAt(9);
              if(type == null || type.getIntValue() != 1) return "";
            }
          default: break;
        }
        // templateColumnIndices comes from ConnectionsTableConstants and maps a view column to a
        // row field index.
        return row.fieldAt(templateColumnIndices[colIndex]);
    }



    ////////////////////////////////////////////////////////////////////////////
    final public Row rowAt(int rowIndex)
    {
        Row row = connectionsEditor.templatesTable.rowAt(rowIndex);

        return row;
    }



    ////////////////////////////////////////////////////////////////////////////
    final public void rowChanged(int i)
    {
        fireTableRowsUpdated(i, i);
    }



    ////////////////////////////////////////////////////////////////////////////
    final void insertRow(Row row, int irow)
    {
        // The row is inserted into the Table before the event fires, so listeners already see it;
        // irow must lie between 0 and the current size.
        Table templatesTable = connectionsEditor.templatesTable;

        templatesTable.insertRowAt(row, irow);

        fireTableRowsInserted(irow, irow);

        JTable table = connectionsEditor.component.table;

        // Selects only the new row.
        table.setRowSelectionInterval(irow, irow);

        // Scroll the new row into view
        Rectangle cellRect = table.getCellRect(irow, 0, false);
        table.scrollRectToVisible(cellRect);
    }



    ////////////////////////////////////////////////////////////////////////////
    final void removeRows(int[] rows)
    {
        // Expects indices in ascending order and removes from the end. For [1, 3], row 3 goes
        // first, then row 1; in forward order the old row 4 would have shifted to 3 and been
        // removed instead. Each removal fires its own event.
        if (rows != null && rows.length > 0) {

            Table templatesTable = connectionsEditor.templatesTable;

            // Going backwards preserves indices of deleted flows
            // to remain intact. This is quite an importand issue
            // if update should occur per row.
            for (int i = rows.length; --i >= 0;) {
                templatesTable.removeRowAt(rows[i]);
                fireTableRowsDeleted(rows[i], rows[i]);
            }
        }
    }



    ////////////////////////////////////////////////////////////////////////////
    final void removeAll()
    {
        // A structure-changed event is fired instead of a rows-deleted range, because every row is
        // gone at once.
        connectionsEditor.templatesTable.removeAllRows();
        super.fireTableStructureChanged();
    }



    ////////////////////////////////////////////////////////////////////////////
    final public void fireTableStructureChanged()
    {
        // Only delegates to the superclass; it is redeclared so it is final here.
        super.fireTableStructureChanged();
    }
}
