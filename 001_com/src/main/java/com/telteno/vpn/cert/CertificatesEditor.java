/*
 * Edits the certificate table, where column 0 holds a row index, column 2 the certificate text and
 * column 3 a comment. Certificate cells are never typed into. Adding a row, the edit action or a
 * double-click on column 2 opens a file dialog through getCertificateFromFile. setCert then stores
 * the text, fills an empty comment with the file path, refreshes the view and hands the whole
 * table back to the policy manager.
 */
package com.telteno.vpn.cert;

import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpString;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.extension.AbstractEditor;
import com.telteno.fsa.policy.editors.PolicyEditorComponent;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.shaded.common.awt.FFileDialog;
import com.telteno.shaded.common.io.IOUtils;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.util.Resources;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public final class CertificatesEditor
    extends TableEditor
    implements CertificatesConstants, Debug
{

    /**
     * Shared with CertificateEditor. Returns {certificate text, absolute path}, or null when no
     * file is chosen or reading fails, in which case an error message is shown.
     */
    static String[] getCertificateFromFile(AbstractEditor editor)
    {
        FFileDialog fileDialog = FFileDialog.getInstance(editor.getComponent(), Resources.get("fileDialogTitle"));
        fileDialog.setDirectory(editor.getSessionManager().getProperty("VPN.CertDir"));
        fileDialog.show();
        String result[] = null;
        // Nothing is read or remembered unless a file was chosen.
        if(fileDialog.getFile() != null)
        {
            // The chosen directory is stored so the next dialog opens there.
            editor.getSessionManager().setProperty("VPN.CertDir", fileDialog.getDirectory());
            File file = new File(fileDialog.getDirectory() + fileDialog.getFile());
            InputStream in = null;
            try
            {
                // Only the first 8192 bytes of the file are read
                int length = (int)file.length();
                if(length > 8192)
                    length = 8192;
                in = new FileInputStream(file);
                byte cert[] = new byte[length];
                IOUtils.copyStream(in, cert);
                in.close();
                result = new String[2];
                // This constructor sets the high byte of every char to 0, so each byte becomes one
                // char with the same value and no charset decoding happens.
                result[0] = new String(cert, 0);
                result[1] = file.getAbsolutePath();
            }
            catch(FileNotFoundException e)
            {
                editor.getGUIManager().showErrorMessage(Resources.get("certFileNotFound", file.getAbsolutePath()));
            }
            catch(IOException e)
            {
                editor.getGUIManager().showErrorMessage(Resources.get("cannotOpenCert", e));
            }
            finally
            {
                if(in != null)
                    try
                    {
                        in.close();
                    }
                    catch(IOException e) { }
            }
        }
        return result;
    }

    protected void initComponent(PolicyEditorComponent component)
    {
        super.initComponent(component);
        getTableComponent().addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent event)
            {
                // Only double-clicks open the file dialog.
                if(event.getClickCount() <= 1)
                    return;
                JTable table = getTableComponent();
                Point point = event.getPoint();
                int row = table.rowAtPoint(point);
                int column = table.columnAtPoint(point);
                // Points outside the rows give -1, so this check skips clicks below the data.
                if(row >= 0 && column == 2)
                    editCert(row);
            }

        }
);
    }

    protected void editCellActionPerformed()
    {
        int selectedRow = getTableComponent().getSelectedRow();
        int selectedColumn = getTableComponent().getSelectedColumn();
        // A selected certificate cell imports a file instead of opening a cell editor.
        if(selectedRow >= 0 && selectedColumn == 2)
            editCert(selectedRow);
        else
            super.editCellActionPerformed();
    }

    private void editCert(int row)
    {
        String cert[] = getCertificateFromFile(this);
        if(cert != null)
        {
            setCert(row, cert);
            setUndoButtonEnabled(true);
        }
    }

    protected final TableCellEditor getCellEditor(int column)
    {
        // No cell editor for the certificate column, so its text can only change through a file
        // import.
        if(column == 2)
            return null;
        else
            return super.getCellEditor(column);
    }

    protected void addRowActionPerformed()
    {
        String cert[] = getCertificateFromFile(this);
        if(cert != null)
        {
            MIBTableEntry entryNode = mibTable.getEntry();
            int columnCount = entryNode.getChildrenNumber();
            SnmpVar fields[] = new SnmpVar[columnCount];
            // Column 0 is skipped here; it receives the computed index below.
            for(int column = 1; column < columnCount; column++)
            {
                MIBLeaf columnLeaf = (MIBLeaf)entryNode.getChildAt(column);
                SnmpVar defaultValue = columnLeaf.getDefVal();
                fields[column] = defaultValue;
            }

            int size = currentTable.size();
            int indexValue;
            // The new index is one past the last row's index: a last index of 7 gives 8, and an
            // empty table gives 1. A missing, blank or invalid last index falls back to the row
            // count, so three rows give 3.
            if(size > 0)
            {
                Row lastRow = currentTable.rowAt(size - 1);
                SnmpInt lastRowIndex = (SnmpInt)lastRow.fieldAt(0);
                if(lastRowIndex == null || lastRowIndex.getValue() == null || lastRowIndex.getValue().trim().length() <= 0 || !lastRowIndex.isValid())
                    indexValue = size;
                else
                    indexValue = lastRowIndex.getIntValue() + 1;
            } else
            {
                indexValue = 1;
            }
            fields[0] = new SnmpInt(indexValue, null, null);
            addRow(new Row(fields));
            // The certificate goes into the row now at the last position.
            setCert(currentTable.size() - 1, cert);
        }
    }

    private void setCert(int rowIndex, String cert[])
    {
        String certText = cert[0];
        // Column 2 matches CertificateColumnInd and column 3 matches CommentColumnInd.
        currentTable.setFieldAt(new SnmpString(certText, null, null), rowIndex, 2);
        Row row = currentTable.rowAt(rowIndex);
        // The file path becomes the comment unless one is already set
        if(row.fieldAt(3) == null)
            currentTable.setFieldAt(new SnmpString(cert[1], null, null), rowIndex, 3);
        // Firing the update redraws the row; setPolicy then stores the changed table under the
        // current node.
        getModel().fireTableRowsUpdated(rowIndex, rowIndex);
        getPolicyManager().setPolicy(getCurrentMIBNode(), currentTable);
    }
}
