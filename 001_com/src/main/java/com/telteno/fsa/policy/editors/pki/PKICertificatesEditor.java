/*
 * Editor for a table of certificates whose certificate column is filled only from files.
 * getCertificateFromFile shows a file dialog that opens in the directory stored under
 * CertDirProperty, and returns the file text and its absolute path. editCert, reached by double
 * click or the edit action on that column, and addRowActionPerformed both hand that pair to
 * setCert. setCert writes the text, fills an empty comment with the path, refreshes the row and
 * stores the table back through the policy manager.
 */
package com.telteno.fsa.policy.editors.pki;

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

public final class PKICertificatesEditor
    extends TableEditor
    implements PKICertificatesConstants
{
    /**
     * This method returns the certificate from a file.
     * Method can be used by PKICertificateEditor.
     */
    static String[] getCertificateFromFile(AbstractEditor editor) {

        // Get certificate file name.
        FFileDialog fd = FFileDialog.getInstance(
            editor.getComponent(),
            Resources.get("fileDialogTitle"));

        // The chosen directory is stored back only after a file is picked, so a cancelled dialog
        // leaves the property unchanged.
        fd.setDirectory(editor.getSessionManager().getProperty(CertDirProperty));
        fd.show();
        String[] result = null;

        if (fd.getFile() != null) {
            editor.getSessionManager().setProperty(CertDirProperty, fd.getDirectory());
            // The path is built by plain concatenation, so it relies on the directory string
            // ending with a separator.
            File certFile = new File(fd.getDirectory() + fd.getFile());
            InputStream in = null;
            try {
                // The buffer is capped at 8192 bytes, so no more than that is taken from a longer
                // file.
                int len = (int) certFile.length();
                if (len > 8192) len = 8192;
                in = new FileInputStream(certFile);
                byte[] cert = new byte[len];
                IOUtils.copyStream(in, cert);
                in.close();
                // The String(byte[], int) constructor maps each byte to the char with that low
                // byte and a zero high byte. Element 0 is the text; element 1 is the absolute
                // path, later used as the default comment.
                result = new String[]{new String(cert, 0), certFile.getAbsolutePath()};
            } catch (FileNotFoundException ex) {
                editor.getGUIManager().showErrorMessage(
                    Resources.get("certFileNotFound", certFile.getAbsolutePath()));
            } catch (IOException ex) {
                editor.getGUIManager().showErrorMessage(Resources.get("cannotOpenCert", ex));
            } finally {
                // Closes the stream when a failure happened before the close in the try block;
                // errors from this close are ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }

        return result;
    }

    protected void initComponent(PolicyEditorComponent component) {
        super.initComponent(component);
        // this allows to edit certificates on double click
        getTableComponent().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event){
                // Only multi-clicks on an actual row of the certificate column open the file
                // dialog; rowAtPoint gives -1 below the last row.
                if (event.getClickCount() > 1) {
                    JTable table = PKICertificatesEditor.this.getTableComponent();
                    Point point = event.getPoint();
                    int row = table.rowAtPoint(point);
                    int column = table.columnAtPoint(point);
                    if (row >= 0 && column == CertificateColumnInd) {
                      PKICertificatesEditor.this.editCert(row);
                    }
                }
            }
        });
    }

    protected void editCellActionPerformed() {
        int selectedRow = getTableComponent().getSelectedRow();
        int selectedColumn = getTableComponent().getSelectedColumn();

        // A selected certificate cell is edited through a file, and any other cell through the
        // inherited editor.
        if (selectedRow >= 0 && selectedColumn == CertificateColumnInd) {
            editCert(selectedRow);
        } else {
            super.editCellActionPerformed();
        }
    }

    private void editCert(int row) {
        String[] cert = PKICertificatesEditor.getCertificateFromFile(this);
        if (cert != null) {
            setCert(row, cert);
            setUndoButtonEnabled(true);
        }
    }

    protected final TableCellEditor getCellEditor(int column) {
        // The certificate column has no cell editor; it is set from a file.
        if (column == CertificateColumnInd) {
            return null;
        } else {
            return super.getCellEditor(column);
        }
    }

    protected void addRowActionPerformed() {
        String[] cert = PKICertificatesEditor.getCertificateFromFile(this);
        if (cert != null) {

            // 1. Copy default values
            MIBTableEntry entryNode = mibTable.getEntry();
            int colnum = entryNode.getChildrenNumber();
            SnmpVar[] row = new SnmpVar[colnum];
            // Column 0 is skipped because the index value is computed below; the other columns
            // start from their MIB default values.
            for (int i = 1; i < colnum; i++) {
                MIBLeaf colLeaf = (MIBLeaf) entryNode.getChildAt(i);
                SnmpVar defVal = colLeaf.getDefVal();
                row[i] = defVal;
            }

            // 2. Get index value
            int indexValue;
            int size = currentTable.size();
            // The new index follows the last row's: a last index of 7 gives 8. If that index is
            // missing, blank or invalid, the table size is used, so a three-row table gives 3; an
            // empty table starts at 1.
            if (size > 0) {
                SnmpInt lastRowIndex = (SnmpInt) currentTable.rowAt(size - 1).fieldAt(0);
                if (lastRowIndex != null
                    && lastRowIndex.getValue() != null
                    && lastRowIndex.getValue().trim().length() > 0
                    && lastRowIndex.isValid()) {
                    //last row has proper index value
                    indexValue = lastRowIndex.getIntValue() + 1;
                } else {
                    indexValue = size;
                }
            } else {
                // first row
                indexValue = 1;
            }
            row[0] = new SnmpInt(indexValue, null, null);

            // 3. Create new row and set certificate
            addRow(new Row(row));
            setCert(currentTable.size() - 1, cert);
        }
    }

    private void setCert(int rowi, String[] cert) {
        currentTable.setFieldAt(new SnmpString(cert[0], null, null), rowi, CertificateColumnInd);
        // Set comment if not set yet.
        if (currentTable.rowAt(rowi).fieldAt(CommentColumnInd) == null) {
            currentTable.setFieldAt(new SnmpString(cert[1], null, null), rowi, CommentColumnInd);
        }
        // Listeners refresh this row before the changed table is stored as the policy of the
        // current MIB node.
        getModel().fireTableRowsUpdated(rowi, rowi);
        getPolicyManager().setPolicy(getCurrentMIBNode(), currentTable);
    }
}
