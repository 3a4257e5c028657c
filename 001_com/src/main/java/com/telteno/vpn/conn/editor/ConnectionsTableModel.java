/*
 * Adapts the editor's connections table to a Swing table model, so every read goes straight to
 * connectionsEditor.connectionsTable and the model keeps no rows of its own. Column names and
 * count come from ConnectionsTableSources.connectionsColumns. The edit methods change the shared
 * table first and then fire the matching event, so the JTable repaints from data that has already
 * changed. Both removal methods keep rows that carry a VPNplus@TemplateID property.
 */
package com.telteno.vpn.conn.editor;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;
import NortaZo.TelteNo.policy.impl.Table;

import com.telteno.shaded.common.util.Resources;
import com.telteno.vpn.conn.ConnectionsTableConstants;
import com.telteno.vpn.conn.Templates;

import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ConnectionsTableModel
extends AbstractTableModel
implements ConnectionsTableConstants
{
   public ConnectionsTableModel(ConnectionsEditor connEditor)
   {
      // Remember the editor
      connectionsEditor = connEditor;
   }


   public String getColumnName(int col)
   {
      return ConnectionsTableSources.connectionsColumns[col];
   }


   public int getColumnCount()
   {
      return ConnectionsTableSources.connectionsColumns.length;
   }


   public final int getRowCount()
   {
      Table aTable = connectionsEditor.connectionsTable;

      // A missing connections table reads as empty, which keeps the JTable from calling
      // getValueAt, where no such null check is made.
      return aTable == null ? 0 : aTable.size();
   }


   public Object getValueAt(int row, int col)
   {
      Row aRow = connectionsEditor.connectionsTable.rowAt(row);
      switch (col) {
         case 0:
         {
            // Priority is the one-based row position. A row built from a template also shows that
            // template's one-based position, so row 2 from the first template gives priority 3 and
            // template number 1.
            String aPriStr = Integer.toString(row + 1);
            if (aRow.getProperty("VPNplus@TemplateID") != null) {
               int aTemplateNo = Templates.findTemplateForConnection(
                  connectionsEditor.templatesTable, aRow) + 1;

               return Resources.get("prio&Templ", aPriStr, new Integer(aTemplateNo));
            } else {
               return aPriStr;
            }
         }

         case 1:
         {
            // Local identity
            SnmpVar aTmp = aRow.fieldAt(2);
            String aStr = aTmp != null ? aTmp.toString() : "";
            aTmp = aRow.fieldAt(4);
            // Joins the two fields as a value plus a bracketed qualifier: values a and b give "a
            // (b)", and a missing qualifier gives just a.
            return aTmp != null ? aStr + " (" + aTmp.toString() + ')' : aStr;
         }

         case 2:
         {
            // Remote identity
            SnmpVar aTmp = aRow.fieldAt(6);
            String aStr = aTmp != null ? aTmp.toString() : "";
            aTmp = aRow.fieldAt(8);
            return aTmp != null ? aStr + " (" + aTmp.toString() + ')' : aStr;
         }

         case 4:
         case 5:
         {
            // Shown only when field 9 has the value 1, otherwise empty string
            SnmpInt connectionType = (SnmpInt) aRow.fieldAt(9);
            // Only type 1 falls through to the generic lookup below; any other or missing type
            // blanks the IKE and IPSEC cells.
            if (connectionType == null || connectionType.getIntValue() != 1)
               return "";
         }
      }

      // Columns 3 and 6, and columns 4 and 5 of type 1 rows, map through connectionsColumnIndices
      // to a field of the row.
      return aRow.fieldAt(connectionsColumnIndices[col]);
   }


   public final Row rowAt(int row)
   {
      return connectionsEditor.connectionsTable.rowAt(row);
   }


   public final void rowChanged(int row)
   {
      fireTableRowsUpdated(row, row);
   }


   final void insertRow(Row aRow, int irow)
   {
      Table aTable = connectionsEditor.connectionsTable;
      aTable.insertRowAt(aRow, irow);

      // Fired before selecting, since setRowSelectionInterval rejects an index beyond the row
      // count the JTable knows of.
      fireTableRowsInserted(irow, irow);

      // Select the inserted row and scroll it into view
      JTable theTable = connectionsEditor.component.table;
      theTable.setRowSelectionInterval(irow, irow);

      Rectangle aCellRect = theTable.getCellRect(irow, 0, false);
      theTable.scrollRectToVisible(aCellRect);
   }


   final void removeRows(int[] selectedRows)
   {
      if (selectedRows != null && selectedRows.length > 0)
      {
         Table aTable = connectionsEditor.connectionsTable;
         // Remove the rows from the table.
         // Do this in reverse order so the indices wont change as the rows are removed.
         int i = selectedRows.length;
         // Reverse order keeps the remaining indices valid only if selectedRows is ascending.
         while (--i >= 0)
         {
            // Rows with a TemplateID entry are not removed here

            Row aRow = aTable.rowAt(selectedRows[i]);
            if (aRow.getProperty("VPNplus@TemplateID") == null)
            {
               aTable.removeRowAt(selectedRows[i]);
               fireTableRowsDeleted(selectedRows[i], selectedRows[i]);
            }
         }
      }
   }

   final void removeAllActualConnections()
   {
      Table aTable = connectionsEditor.connectionsTable;

      int i = 0;
      // The index advances only past kept rows, because a removal shifts the next row into
      // position i.
      while (i < aTable.size())
      {
         Row aRow = aTable.rowAt(i);

         // If the row has a TemplateID entry, do not delete it from table
         // Delete only the actual connections

         if (aRow.getProperty("VPNplus@TemplateID") == null)
            aTable.removeRowAt(i);
         else
            i++;
      }

      // One structure event covers the whole sweep instead of a deletion event per row.
      super.fireTableStructureChanged();
   }

   public final void fireTableStructureChanged()
   {
      super.fireTableStructureChanged();
   }

   // ------------------------------------------------------------------------
   //                   THE INSTANCE VARIABLES (PRIVATE)
   // ------------------------------------------------------------------------

   // The Connections Editor
   protected final ConnectionsEditor connectionsEditor;
}
