/*
 * Presents a policy table of severity rows as a severity column followed by one column per
 * forwarding agent that is visible in the MIB. Each row's forwarding methods string is decoded
 * into a ForwardingRule, which the agent columns read and write. setValueAt then rebuilds the row
 * and stores it back in the editor's table. setupAgents must refresh agentNames and agentSubOIDs
 * before validate rebuilds the rules, which is the order setup follows.
 */
package com.telteno.fsma.alert;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.policy.editors.PolicyTableModel;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.common.util.FArrayList;
import com.telteno.common.util.ResourceUtils;

import java.util.List;

final class AlertForwardingTableModel
    extends PolicyTableModel
    implements AlertForwardingTableConstants
{

    /**
     * Display names and sub-OIDs of the visible agents, kept in parallel: model column c > 0 maps
     * to index c - 1 in both lists.
     */
    private FArrayList agentNames             = new FArrayList(11) ;

    private FArrayList agentSubOIDs           = new FArrayList(11) ;

    /**
     * One ForwardingRule per row of currentTable, rebuilt by validate; every rule holds a
     * reference to agentSubOIDs.
     */
    private FArrayList rules                   = null ;
    
    private MIB mib = null ;

    AlertForwardingTableModel(FsaInternalApi fsa, TableEditor editor)
    {
        super(fsa, editor);
        this.mib = fsa.getMIBManager().getMib(ManagementExtensionsSOID) ;
        setupAgents();
    }


    public void setup()
    {
            setupAgents();
            super.setup();
            validate() ;
    }

    private void setupAgents()
    {

            agentNames.clear() ;
            agentSubOIDs.clear() ;
            for ( int i = 0 ; i < Agents.length ; i++)
            {
               String agentSubOID = Agents[i] ;
               // An agent whose node is missing or hidden gets no column. With "4" hidden, column
               // 1 is "10" and column 2 is "2.9".
               MIBNode agentNode = mib.getNode(ManagementExtensionsSOID + "." + agentSubOID) ;
               if (agentNode != null && agentNode.isVisible())
               {
               		agentSubOIDs.add (agentSubOID);
                        String name = CustomAgentNames[i] ;
                        if (name == null)
                           name = agentNode.getName() ;
                        agentNames.add(name);
               }
            }

    }

     /**
      * Column 0 maps to leaf 0, the severity. Every agent column maps to leaf 1, because all
      * agents are stored in the row's single methods string.
      */
     protected int[] createColumnIndexes()
    {
            int leafIndexes[] = new int[getColumnCount()];
            leafIndexes[0] = 0;
            int i = leafIndexes.length;
            while (--i > 0)
                    leafIndexes[i] = 1;

            return leafIndexes ;
    }


    /**
     * Returns the model's own list rather than a copy.
     */
    public List getAgentSubOIDs()
    {
        return agentSubOIDs ;
    }

    /**
     * Scans AgentsWithParams for the column's sub-OID; column 0 never needs a dialog.
     */
    boolean isDialogNeededForColumn(int columnIndex)
    {
        if (columnIndex > 0)
		{
			String suboid = agentSubOIDs.get(columnIndex - 1).toString();
			int i = AgentsWithParams.length ;
			while (--i >= 0)
	            if (suboid.equals(AgentsWithParams[i]))
	            {
	                return true ;
	            }
		}

	    return false ;
    }
    
    /**
     * Expects an agent column, since column 0 would look up index -1.
     */
    boolean isEmail(int columnIndex)
    {
     return agentSubOIDs.get(columnIndex - 1).toString().equals(SMTPSubOID);
    }

    /**
     * Only the first two rows ask for confirmation before an agent is switched on, and the event
     * log agent never asks.
     */
    boolean needConfirmation(int rowIndex, int columnIndex)
    {
                if (columnIndex > 0 && rowIndex < 2)
			    {
	                    String soid       = agentSubOIDs.get(columnIndex - 1).toString();
	                    return !soid.equals(EventLogSubOID);
	            }
	            return false ;
    }

     
    /**
     * The question text comes from the row's ForwardingRule and uses the agent's display name.
     */
    String getConfirmation(int rowIndex, int columnIndex)
    {
    	if (columnIndex > 0)
		{
			 return ((ForwardingRule) rules.get(rowIndex)).getConfirmation(agentNames.get(columnIndex - 1).toString());
		}
	    return "" ;
    }
    
    public Object getValueAt(int rowIndex, int columnIndex)
    {
            if (columnIndex > 0)
                    return ((ForwardingRule) rules.get(rowIndex)).getFieldAt(columnIndex - 1);
            else
                    return super.getValueAt(rowIndex, columnIndex);
    }
    
    public String getColumnName(int column)
    {
            if (column == 0)
                    return ResourceUtils.getResourceString("severity");
            else
                    return (String) agentNames.get(column - 1);
    }

    public int getColumnCount()
    {
            return agentNames.size() + 1 ;
    }

    /**
     * Updates the rule, which re-encodes its methods string, then writes a new row of severity
     * plus methods into the editor's table. The severity is copied with the policy choice taken
     * from the default value of the current MIB entry's child 1.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
	((ForwardingRule) rules.get(rowIndex)).setFieldAt(columnIndex - 1, (String) aValue);

        RITable table = editor.getValue() ;
        SnmpInt severity = (SnmpInt) getValueAt(rowIndex, 0);
        PolicyChoice pc = (PolicyChoice) ((MIBLeaf) editor.getCurrentMIBNode().getEntry().getChild(1L)).getDefVal().getPolicyRestriction();
        SnmpInt secerityWithRestr = new SnmpInt (severity.getValue(), pc, severity.getVisibleValue());
        
        SnmpString methods = new SnmpString (((ForwardingRule) rules.get(rowIndex)).getMethods(), null, null);
        Row newRow = new Row (new SnmpVar [] {secerityWithRestr, methods});
        table.setRowAt(newRow, rowIndex) ;
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    /**
     * The superclass removes the rows first; the rules are then rebuilt so their indexes stay
     * aligned with the table.
     */
    public void removeRows(int[] rows)
    {
            super.removeRows(rows);
            validate() ;
    }

    public void clearAllRows()
    {
            super.clearAllRows();
            validate() ;
    }

    /**
     * Rebuilds the rules from currentTable; when there is no table the list stays empty.
     */
    private void validate() 
    {
       rules = new FArrayList(5) ;
       if (currentTable != null)
       {
	        int rowCount = currentTable.size() ;
        	for (int i = 0 ; i < rowCount ; i++)
		{
			Row row = currentTable.rowAt(i);
			SnmpInt severity = (SnmpInt) row.fieldAt(0) ;
			int ackQuestionID;
			try {
				// The severity's integer value serves as the confirmation question id.
				// getConfirmation returns empty text for any id that is not above 0.
				ackQuestionID = severity.getIntValue();
			} catch (FNumberFormatException e) {
				ackQuestionID = 0; // no confirmation question
			}
			SnmpVar methodsVar = row.fieldAt(1);
			// A missing methods field yields a rule with every agent switched off.
			ForwardingRule rule = new ForwardingRule(methodsVar != null ? methodsVar.getValue() : null, ackQuestionID, agentSubOIDs);
			rules.add(rule);
		}
       }
    }
}
