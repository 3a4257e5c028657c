package com.telteno.fsav.proxy;

import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Context;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsa.policy.editors.TableEditorComponent;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 *
 * Internet gateway scanning policy editor
 *
 */
public final class AVProxyServersEditor extends TableEditor implements Debug {

    static final JTrace T=JTrace.CREATE_TRACE();

    /**
     * Wizard used to add and edit the proxy server rows.
     */
    private AVProxyServerWizard avProxyServerWizard=null;

    private int column0Width=-1, column1Width=-1;

    public void init(Context context) {
        super.init(context);
        addMouseListener();
    }

    // column widths are set up only on the first start
    private boolean wasAlreadyStarted = false;


    /**
     * On the first start only, the widths are applied later from the event queue. Column 1 takes
     * the parent's width minus column 0's preferred width. For example, a 400 px parent and a 120
     * px column 0 give column 1 280 px.
     */
    public void start() throws StartRejectedException, StartException {
        super.start();
        if (!wasAlreadyStarted) {
            EventQueueUtilities.invokeLater(new Runnable() {
                public void run() {
                    JTable jTable = (JTable)component.getComponentByID(7);
                    // A width of -1 means no width has been measured or stored by stop() yet.
                    if (column0Width < 0) {
                        column0Width = jTable.getColumnModel().getColumn(0).getPreferredWidth();
                        column1Width = jTable.getParent().getWidth() - column0Width;
                    }
                    jTable.getColumnModel().getColumn(0).setPreferredWidth(column0Width);
                    jTable.getColumnModel().getColumn(1).setPreferredWidth(column1Width);
                }
            });
            wasAlreadyStarted = true;
        }
    }


    public void stop() {
        // remember the current column widths
        JTable jTable = (JTable)component.getComponentByID(7);
        column0Width = jTable.getColumnModel().getColumn(0).getWidth();
        column1Width = jTable.getColumnModel().getColumn(1).getWidth();
        super.stop(); // must be called in the end
    }


    protected void addRowActionPerformed() {

        int id;

        if (avProxyServerWizard==null) {
            avProxyServerWizard=new AVProxyServerWizard(getGUIManager());
        }

        // find free id
        id = 10;
        // The new id is the last row's first field plus 10, rounded up to a multiple of 10. For
        // example, 30 gives 40 and 25 gives 35, which becomes 40. An empty table starts at 10. A
        // non-numeric last id makes Integer.parseInt throw NumberFormatException.
        if (currentTable.size() > 0) {
            String lastID = currentTable.rowAt(currentTable.size()-1).fieldAt(0).getValue();
            int last = Integer.parseInt(lastID);
            id = last + 10;
            // Try to find the nearest higher free ID that can be divided by 10
            if (id % 10 != 0) id = 10 * (1 + id / 10);
        }

        // Adding passes no row and the proposed id; editing passes the existing row and an empty
        // id.
        avProxyServerWizard.start(null, new Integer(id).toString());

        // A row is added only if the wizard finished. Its size is the column count of the entry
        // for the current MIB version.
        if (avProxyServerWizard.isFinished()) {
            MIBTableEntry entryNode=mibTable.getEntry(currentMIBVersion);
            int colnum=entryNode.getChildrenNumber(currentMIBVersion);
            Row newRow=new Row(new SnmpVar[colnum]);
            avProxyServerWizard.fillRow(newRow);
            addRow(newRow);
        }
    }


    /**
     * Actual cell editing occurs in the wizard dialog.
     *
     */
    protected void editCellActionPerformed(){

        if (avProxyServerWizard==null) {
            avProxyServerWizard = new AVProxyServerWizard(getGUIManager());
        }

        int selectedRowIndex=getTableComponent().getSelectedRow();
        // The selection is restored afterwards because fireTableDataChanged makes the JTable clear
        // its selection.
        int newRowIndex=selectedRowIndex;

        avProxyServerWizard.start(currentTable.rowAt(selectedRowIndex), "");

        if(avProxyServerWizard.isFinished()) {
            // The wizard fills a copy of the row, which then replaces the original at the same
            // index.
            Row updatedRow=new Row(currentTable.rowAt(selectedRowIndex));
            avProxyServerWizard.fillRow(updatedRow);
            currentTable.setRowAt(updatedRow, selectedRowIndex);
            getModel().fireTableDataChanged();
        }

        getTableComponent().setRowSelectionInterval(newRowIndex, newRowIndex);
        updateEditRemoveState();
        setUndoButtonEnabled(true);
    }

    /**
     * Adds a mouse listener to the table component which starts editing on
     * a double click.
     */
    private void addMouseListener(){
        // Read-only sessions get no double-click editing.
        if (!getSessionManager().isReadOnlyMode() ) {
            final JTable table=getTableComponent();
            table.addMouseListener(new MouseAdapter(){
                public void mouseClicked(MouseEvent evt){
                    // edit the cell with a double mouse click
                    if(evt.getClickCount() > 1){
                        // Removes listener before calling
                        // editCellActionPerformed, otherwise you call
                        // it several times!
                        table.removeMouseListener(this);
                        editCellActionPerformed();
                        table.addMouseListener(this);
                    }
                }
            });
        }
    }

    /**
     * Just returns null as there are no free text fields
     * in the table. All editing is done in the edit cell dialog box.
     */
    protected TableCellEditor getCellEditor(int column){
        return null;
    }

    /**
     * Create table editor component and set this component to it.
     */
    protected void setComponent(){
        // Layout mode 2 selects the proxy-specific component; any other value uses the generic
        // table component.
        int mode = getSessionManager().getIntProperty("fsa.ui.layoutMode");
        if (mode == 2) {
            initComponent(new AVProxyServerEditorComponent());
        }
        else {
            initComponent(new TableEditorComponent());
        }
    }

}
