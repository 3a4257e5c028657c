package com.telteno.vpn.conn.editor;

import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.table.FTableCellRenderer;
import com.telteno.vpn.conn.ConnectionsTableConstants;

import javax.swing.JTable;

public final class ConnectionsTableCellRenderer extends FTableCellRenderer
                                                implements ConnectionsTableConstants
{
   /**
    * The class constructor.
    * @param connEditor The editor this renderer is part of
    */
   ConnectionsTableCellRenderer(ConnectionsEditor connEditor)
   {
      this.connEditor = connEditor;
      // Passes null to setDelegate; setVerticalAlignment below needs whatever delegate the
      // superclass ends up holding to be an FLabel.
      setDelegate(null);
   }

   /**
    * Defines the valid value cells in the table.
    * A row of the selected templates view is invalid when its template
    * has the "VPNplus@v" property set.
    */
   protected final boolean isValueValid(
        JTable theTable, Object theValue, int theRow, int theCol)
   {
      // The row comes from whichever templates view is selected. If neither radio button is
      // selected, aRow stays null.
      Row aRow = null;
      if (connEditor.component.allTemplates.isSelected()) {
         aRow = connEditor.allTemplatesTableModel.rowAt(theRow);
      } else if (connEditor.component.domainTemplates.isSelected()) {
         aRow = connEditor.domainTemplatesTableModel.rowAt(theRow);
      }

      // A missing row counts as valid, so cells only show as invalid when a template row exists
      // and carries the property.
      return (aRow == null) || (aRow.getProperty("VPNplus@v") == null);
   }


   /**
    * Precondition: the delegate must be an FLabel, or the cast throws ClassCastException.
    */
   public final void setVerticalAlignment(int alighnment)
   {
      ((FLabel) delegate).setVerticalAlignment(alighnment);
   }

   // ------------------------------------------------------------------------
   //                   THE INSTANCE VARIABLES (PRIVATE)
   // ------------------------------------------------------------------------

   // The Connections Editor
   private final ConnectionsEditor connEditor;
}
