/*
 * Edits the alert forwarding policy table, which has one row per severity and one check box column
 * per forwarding agent. Mouse clicks, the space key, and Enter or F2 are routed to toggleState and
 * showParamDialog, which read and write the AlertForwardingTableModel and reuse a single
 * AddressDialog for agent parameters. Click tests depend on the shared
 * AlertForwardingTableCellRenderer handed out by getCellRenderer. setupColumnModel hides the log
 * file column from the view, so toggleState and showParamDialog convert view columns to model
 * indexes before they touch the model.
 */
package com.telteno.fsma.alert;

import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsa.policy.editors.TableEditorComponent;
import com.telteno.fsa.policy.editors.TableRestrictionEditor;

import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

    public final class AlertForwardingTableEditor
    extends TableEditor
    implements AlertForwardingTableConstants
{

    /**
     * Renderers are created lazily by getCellRenderer. The agent renderer is also the instance
     * that isInRenderer lays out for click tests, so it is set once getCellRenderer has been asked
     * for an agent column.
     */
    private SeverityTableCellRenderer severityCellRenderer      = null;

    private AlertForwardingTableCellRenderer alertForwardingTableCellRenderer      = null;

    /**
     * Created on the first parameter edit and reused for every later one.
     */
    private AddressDialog addressDialog                       = null;

    /**
     * Column count seen by the previous columnModelUpdateNeeded call, or -1 before the first call.
     */
    private int previousColumnCount        = -1 ;

    protected PolicyTableModel createTableModel()
    {
        return new AlertForwardingTableModel(fsa, this);
    }


    protected void setupColumnModel()
    {
            super.setupColumnModel();
            JTable table = getTableComponent();
            AlertForwardingTableModel model = getAFTModel();
            TableColumnModel columnModel = table.getColumnModel();

            // Severity column's preferred width should be long enough for all values

            TableColumn column = columnModel.getColumn(0) ;
            // Widens column 0 to fit its longest severity text plus 23 pixels for the icon. Each
            // comparison uses the already widened value: a preferred width of 75 with text widths
            // 60, 90 and 100, taken in that order, grows to 113 and then stays there.
            FontMetrics fm = table.getFontMetrics(table.getFont());
            int preferredWidth = column.getPreferredWidth() ;
            int i = model.getRowCount();
            while (--i >= 0)
            {
               int stringWidth = fm.stringWidth(model.getValueAt(i, 0).toString())  ;
               if (stringWidth > preferredWidth)
               {
                  // Include space needed for icon
                  preferredWidth = stringWidth + 23 ;
               }
            }
            column.setPreferredWidth(preferredWidth);

            // LogFile column should be removed

            int columnIndex        = model.getAgentSubOIDs().indexOf(LogFileSubOID) ;
            // Agent list index k sits in model column k + 1 because column 0 is severity. Only the
            // view column is removed, so the model still holds the log file data.
            if (columnIndex != -1)
            {
               TableColumn logFileColumn = columnModel.getColumn(columnIndex + 1) ;
               columnModel.removeColumn(logFileColumn) ;
            }
    }



      /**
       * Returns true on the first call, and whenever the model's column count differs from the
       * previous call, such as after agents appear or vanish in the MIB. Each call records the
       * count, so a second call with no change in between returns only what the superclass
       * reports.
       */
      protected boolean columnModelUpdateNeeded()
      {
         int columnCount = getModel().getColumnCount() ;
         boolean columnCountChanged = (previousColumnCount == -1) || (columnCount != previousColumnCount) ;
         previousColumnCount = columnCount ;
         
         return super.columnModelUpdateNeeded() || columnCountChanged  ;
    
      }

    protected void setupRestrictionEditor()
    {
            // Row restrictions are edited in a TableRestrictionEditor that follows the session's
            // read-only flag.
            restrictionEditor = new TableRestrictionEditor(getGUIManager().getMainFrame(), getSessionManager().isReadOnlyMode(), getGUIManager().getMessageBoxTitle(), false);
    }

    protected void initComponent()
    {
            super.initComponent();
            JTable table = getTableComponent();
            table.addMouseListener(new MouseAdapter()
                    {
                            public void mousePressed(MouseEvent event)
                            {
                                    // Only primary-button presses on agent columns are handled;
                                    // column 0 is severity and is ignored.
                                    if (event.getButton() == 1)
                                    {
                                            JTable table = getTableComponent();
                                            Point point = event.getPoint();
                                            int column = table.columnAtPoint(point);
                                            if (column > 0)
                                            {
                                            	    int row = table.rowAtPoint(point) ;
                                                    // In read-only mode the check box test is skipped,
                                                    // so a click there opens the parameter dialog only
                                                    // if it also falls on the button. The dialog is
                                                    // built with the session's read-only flag.
                                                    if (!getSessionManager().isReadOnlyMode() && isInRenderer(point, row, column, AlertForwardingTableCellRenderer.CHECKBOX))
                                                    {
                                                        toggleState(row, column);
                                                    } else
									                if (isInRenderer(point, row, column, AlertForwardingTableCellRenderer.PARAMS_BUTTON))
								                        showParamDialog(row, column);
								            }
                                    }
                            }
                    });
            ((TableEditorComponent) component).makeTableFitEditor(5);
            if (!getSessionManager().isReadOnlyMode())
            {
                    // In edit mode the space key toggles the cell at the selection's anchor row in
                    // the selected column. The key is not registered in read-only mode.
                    table.registerKeyboardAction(new ActionListener()
                            {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                    	    JTable table = getTableComponent();
                                            int column = table.getSelectedColumn();
                                            if (column > 0)
                                                    toggleState(table.getSelectionModel().getAnchorSelectionIndex(), column);
                                    }
                            }, KeyStroke.getKeyStroke(32, 0), 0);
            }
            // Enter and F2 open the parameter dialog, but only for an agent that is switched on
            // and takes parameters.
            ActionListener editAction = new ActionListener()
                    {
                            public void actionPerformed(ActionEvent e)
                            {
                                JTable table = getTableComponent();
                                int column = table.getSelectedColumn();
                                int row = table.getSelectedRow(); 
                                AlertForwardingTableModel model = getAFTModel() ;
                                if (column > 0 && model.getValueAt(row, column) != null && model.isDialogNeededForColumn(column))
                                    showParamDialog(row, column);
                            }
                    };
            table.registerKeyboardAction(editAction, KeyStroke.getKeyStroke(10, 0), 0);
            table.registerKeyboardAction(editAction, KeyStroke.getKeyStroke(113, 0), 0);
            component.setComponentVisible(3, false);
            component.setComponentVisible(4, false);
    }

    /**
     * Prepares the shared renderer for the given cell, sizes it to the cell and lays it out, then
     * shifts the chosen part's bounds from renderer coordinates to table coordinates. For example,
     * a check box at (40,2) in a cell starting at (200,48) is tested at (240,50).
     */
    private boolean isInRenderer(Point point, int row, int column, int rendererPart)
    {
            JTable table = getTableComponent();
            Rectangle cellRect = table.getCellRect(row, column, false);
            JComponent component = (JComponent) table.prepareRenderer(alertForwardingTableCellRenderer, row, column);
            component.setSize(cellRect.width, cellRect.height);
            component.doLayout();
            Rectangle checkBoxBounds = alertForwardingTableCellRenderer.getComponentBounds(rendererPart);
            checkBoxBounds.translate(cellRect.x, cellRect.y);
            return checkBoxBounds.contains(point);
    }

    /**
     * Switches an agent on or off for one severity row. Switching on may first ask the user to
     * confirm and, for agents with parameters, ask for those parameters. Cancelling the parameter
     * dialog returns before the model is changed or undo is marked.
     */
    private void toggleState(int row, int column)
    {
	    // Translate column instead of using getSelectedColumn, in order
	    // to take into account logFile column
            column = getTableComponent().getColumnModel().getColumn(column).getModelIndex() ;
	    AlertForwardingTableModel model = getAFTModel();
            if (model.getValueAt(row, column) == null)
            {
               if (!model.needConfirmation(row, column) || getGUIManager().userConfirmed(model.getConfirmation(row, column)))
                  {
                     // An agent without parameters is stored as an empty string, which counts as
                     // switched on; null means switched off.
                     String agentParams  = "" ;
                     if (model.isDialogNeededForColumn(column))
                        {
                   if (addressDialog == null)
                           addressDialog = new AddressDialog(fsa, getSessionManager().isReadOnlyMode());
                           if (!addressDialog.editParams(agentParams, model.isEmail(column)))
                           return ;
                     agentParams = addressDialog.getParams() ;
                        }
                model.setValueAt(agentParams, row, column);
                     }
            }
            else
            {
                       // Switching off needs no confirmation and discards any stored parameters.
                       model.setValueAt(null, row, column);
            }
            // Button states are refreshed and undo is enabled after the model changes.
            updateEditRemoveState();
            setUndoButtonEnabled(true);
    }

     /**
      * Edits the parameters of an agent that is already switched on. Cells that are off and agents
      * without parameters are ignored. A cancelled dialog leaves both the model and the undo state
      * untouched.
      */
     private void  showParamDialog(int row, int column)
    {
		    // Translate column instead of using getSelectedColumn, in order
	            // to take into account logFile column
            column = getTableComponent().getColumnModel().getColumn(column).getModelIndex() ;
	    AlertForwardingTableModel model = getAFTModel();
            if (!model.isDialogNeededForColumn(column))
               return ;
            String agentParams  =  (String) model.getValueAt(row, column);
            if ( agentParams != null)
                           {
                              if (addressDialog == null)
                                      addressDialog = new AddressDialog(fsa, getSessionManager().isReadOnlyMode());
                              if (addressDialog.editParams(agentParams, model.isEmail(column)))
                              {
                                  model.setValueAt(addressDialog.getParams(), row, column);
                                  updateEditRemoveState();
                                  setUndoButtonEnabled(true);
                               }
                     }
     }

    protected TableCellRenderer getCellRenderer(int column)
    {
            // Column 0 gets the severity renderer, and every agent column shares one renderer
            // instance.
            if (column == 0)
            {
                    if (severityCellRenderer == null)
                            severityCellRenderer = new SeverityTableCellRenderer(this);
                    return severityCellRenderer;
            }
            if (alertForwardingTableCellRenderer == null)
                            alertForwardingTableCellRenderer = new AlertForwardingTableCellRenderer(this, getSessionManager()
			.isReadOnlyMode());
            return alertForwardingTableCellRenderer;
    }

    /**
     * No cell editor is supplied for any column; values in this table change through the mouse and
     * key handlers set up in initComponent.
     */
    protected TableCellEditor getCellEditor(int column)
    {
            return null;
    }


    AlertForwardingTableModel getAFTModel()
    {
           return (AlertForwardingTableModel) getModel() ;
    }
}
