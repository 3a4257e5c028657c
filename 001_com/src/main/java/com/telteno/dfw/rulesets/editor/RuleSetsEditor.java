/*
 * Edits the rule sets table, whose rows hold an id in field 0 and a name in field 1. Adding and
 * editing go through a RuleSetsWizard that is created lazily and then reused. The wizard is given
 * the names of the other rows and, for a new row, an id derived from the last row's id. The
 * overridden setPolicy(MIBNode, Object) also asks the policy manager to update the view of the
 * active rule set leaf, so that leaf's choices can follow table changes. Column widths are
 * computed on first start, saved in stop and reapplied on the next start.
 */
package com.telteno.dfw.rulesets.editor;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Context;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.shaded.common.awt.EventQueueUtilities;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

/**
 * This class define editor for the rule sets table.
 */
public final class RuleSetsEditor extends TableEditor
{
  static final String dfwOID           = "1.3.6.1.4.1.2213.35";
  static final String activeRuleSetLeafID = "1.3.6.1.4.1.2213.35.1.20.18.13";

  private RuleSetsWizard rulesetsWizard = null;
  /**
   * Stays null when the MIB is not found, and then the view refresh in setPolicy is skipped.
   */
  private MIBLeaf activeRuleSetLeaf = null;

  /**
   * The value -1 means the width has not been measured yet.
   */
  private int column0Width = -1;
  private int column1Width = -1;
  
  /**
   * Initialize this editor.
   */
  public void init(Context context)
  {
    super.init(context);
    addMouseListener();

    MIB dfwMib = getMIBManager().getMIB(dfwOID);
    if(dfwMib != null)
    {
      activeRuleSetLeaf = (MIBLeaf)dfwMib.getNode(
        activeRuleSetLeafID, dfwMib.getLatestVersion());
    }
    
    component.setComponentVisible(12, false);
    component.setComponentVisible(11, false);
  }

  /**
   * Startup this editor.
   */
  public void start()
    throws StartRejectedException, StartException
  {
    super.start();
    // Runs later on the event queue, and the table parent's width is read at that time.
    EventQueueUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        JTable jTable = (JTable)component.getComponentByID( 7 );
        
        if( column0Width < 0 )
        {
          // For example, a parent 500 wide gives widths of 150 and 350.
          column0Width = (int)(0.3 * jTable.getParent().getWidth());
          column1Width = jTable.getParent().getWidth() - column0Width;
        }
    
        TableColumnModel model = jTable.getColumnModel();
    
        model.getColumn(0).setPreferredWidth(column0Width);
        model.getColumn(1).setPreferredWidth(column1Width);
      }
    });
  }
  
  /**
   * Re-start this editor.
  */
  public void restart()
    throws StartRejectedException, StartException
  {
  }
  
  /**
   * Stop this editor.
  */
  public void stop()
  {
    JTable jTable = (JTable)component.getComponentByID( 7 );
    
    // The actual widths are saved so that the next start reuses them instead of recomputing them.
    column0Width = jTable.getColumnModel().getColumn(0).getWidth();
    column1Width = jTable.getColumnModel().getColumn(1).getWidth();
    
    super.stop();
  }

  /**
   * Set policy and refresh activeRuleSet id list.
   */
  protected void setPolicy(MIBNode mibNode, Object value)
  {
    super.setPolicy(mibNode,value);
    if(activeRuleSetLeaf != null) getPolicyManager().updateViewNode(activeRuleSetLeaf);
  }
  
  /**
   * Get current domain.
   */
  public Domain getCurrentDomain()
  {
    return getDomainManager().getRootDomain();
  }

  /**
   * Adds a new row through the rule sets wizard.
   */
  protected void addRowActionPerformed()
  {
    if(rulesetsWizard == null)
      rulesetsWizard = new RuleSetsWizard(getGUIManager());
    
    // Build an id that differs from the id of the last row
    java.lang.StringBuffer id = new StringBuffer();
    // Characters of the last id are copied, each incremented when the result is a letter or digit.
    // Once the whole id matches, "0" is appended. For "a9" this gives "b". For "z9", neither 'z'
    // nor '9' increments to a letter or digit, so "z9" is copied and "0" is appended, giving
    // "z90".
    if( currentTable.size() > 0 )
    {
      String lastID = currentTable.rowAt( currentTable.size()-1 ).fieldAt( 0 ).getValue();
      while( id.length() == 0 || (id.length() <= lastID.length() && 
        id.toString().equals(lastID.substring(0, id.length()))) )
      {
        if( id.length() < lastID.length() )
        {
          char c = lastID.charAt(id.length());
          c++;
          if( java.lang.Character.isLetterOrDigit(c) )
          {
            id.append(c);
          }
          else
          {
            id.append(lastID.charAt(id.length()));
          }    
        }
        else
        {
          id.append("0");
        }
      }      
    }
    else
    {
      id.append("0");
    }
    // Passing -1 keeps all row names, and no existing row is passed for a new entry.
    rulesetsWizard.start(getExistedNames(-1), null, id.toString());

    if(rulesetsWizard.isFinished())
    {
      int colnum;
      MIBTableEntry entryNode = mibTable.getEntry();
      colnum = entryNode.getChildrenNumber();
      // The new row is sized to the entry's column count before the wizard fills it.
      Row newRow = new Row(new SnmpVar[colnum]);
      rulesetsWizard.fillRow(newRow);
      addRow(newRow);
    }
  }

  /**
   * Update existed row after editing.
   */
  protected void editCellActionPerformed()
  {
    if(rulesetsWizard == null)
      rulesetsWizard = new RuleSetsWizard(getGUIManager());

    int selectedRowIndex = getTableComponent().getSelectedRow();
    int newRowIndex = selectedRowIndex;
    // The names passed exclude the selected row's own name.
    rulesetsWizard.start( getExistedNames(selectedRowIndex), 
    currentTable.rowAt(selectedRowIndex), "");

    if(rulesetsWizard.isFinished())
    {
      // A copy is filled by the wizard and then replaces the original row.
      Row updatedRow = new Row(currentTable.rowAt(selectedRowIndex));
      rulesetsWizard.fillRow(updatedRow);

      currentTable.setRowAt( updatedRow, selectedRowIndex );
      setPolicy(currentTable);

      getModel().fireTableRowsUpdated(selectedRowIndex, selectedRowIndex);
      // If the row's index changed after setPolicy, both positions are refreshed, and the
      // selection follows the new index.
      newRowIndex = currentTable.indexOf( updatedRow );
      if( newRowIndex != selectedRowIndex )
      {
        getModel().fireTableRowsUpdated(newRowIndex, newRowIndex);
      }
    }
    getTableComponent().setRowSelectionInterval(newRowIndex, newRowIndex);
    updateEditRemoveState();
    setUndoButtonEnabled(true);
  }


  private Vector getExistedNames(int currentRowIndex)
  {
    // Returns null for an empty table. Otherwise names are listed in row order, so removing by
    // index drops the given row's name.
    Vector result = null; 
    if(currentTable.size() > 0)
    {
      result = new Vector();
      Enumeration e = currentTable.rows();
      while(e.hasMoreElements())
      {
        Row row = (Row) e.nextElement();
        result.add(row.fieldAt(1).getValue());
      }
    }
    if( currentRowIndex >= 0 )
    {
      result.remove(currentRowIndex);
    }  
    return result;
  }

  /**
   * Adds mouse listener for table component.
   */
  private void addMouseListener()
  {
    // Double-click editing is only offered outside read-only mode.
    if(!getSessionManager().isReadOnlyMode())
    {
      JTable table = getTableComponent();

      table.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent event)
        {
          if(event.getClickCount() > 1)
          {
            JTable table = getTableComponent();
            // The listener is removed while the edit runs and is added back afterwards.
            table.removeMouseListener(this);

            editCellActionPerformed();

            table.addMouseListener(this);
          } // end if - mouse double clicked
        } // end mouseClicked
      }); // end mouse listener
    } // end if - not readonly
  }

  protected TableCellEditor getCellEditor(int column) 
  { 
    // No column has a cell editor, so edits go through the wizard.
    return null;
  }

  protected void clearRowsActionPerformed()
  {
    super.clearRowsActionPerformed();
    // After the rows are cleared, the remaining table is written back to policy.
    setPolicy(currentTable);
  }

  protected void clearAllRowsActionPerformed()
  {
    super.clearAllRowsActionPerformed();
    // The emptied table is written back to policy in the same way.
    setPolicy(currentTable);
  }

}
