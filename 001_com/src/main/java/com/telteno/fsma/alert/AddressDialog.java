/*
 * Edits an encoded parameter string that maps product OIDs to address lists, either as one list
 * per product in a two-column table or as one shared list in a text field. editParams builds one
 * row per product MIB, parses the string into those rows, sizes the dialog from session properties
 * and shows it. ok() commits any open cell edit, optionally validates email addresses and
 * re-encodes the rows into the string that getParams returns. The productsParameters array is the
 * shared state: the table model reads and writes it, the shared field overwrites every entry, and
 * updateOkButton inspects it. The encoded form is oid:"list" pairs joined by colons, or *:"list"
 * for all products.
 */
package com.telteno.fsma.alert;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBProduct;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.table.FTableCellEditor;
import com.telteno.common.net.EmailAddress;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.mib.MIBManagerPrv;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

final class AddressDialog extends AbstractPropertiesDialog {

    /*======================================================================*
     * Constants
     *======================================================================*/

    static final String ADDRESS_DIALOG_WIDTH_PROPERTY =
            "fsa.afte.addressDialog.width";

    /**
     * Together with the width key above, this key is read in editParams and written in dispose, so
     * the dialog reopens at the size it had when it was last closed.
     */
    static final String ADDRESS_DIALOG_HEIGHT_PROPERTY =
            "fsa.afte.addressDialog.height";

    /**
     * Placeholder until createProductParams runs, so the table model reports zero rows rather than
     * dereferencing null.
     */
    private static final ProductParam[] NO_PRODUCT_PARAMS = new ProductParam[0];

    /*======================================================================*
     * Fields
     *======================================================================*/

    private final FsaInternalApi fsa;

    /**
     * Set once by the constructor; when true, the check box and text field are disabled, their
     * listeners are never added, and no table cell is editable.
     */
    private boolean readOnlyMode = false;

    /**
     * One entry per product row. It is replaced on each editParams call and read directly by the
     * table model, by the encoder and by updateOkButton.
     */
    private ProductParam[] productsParameters = NO_PRODUCT_PARAMS;

    /**
     * Holds the raw string given to parseParams, and after ok() the re-encoded string.
     */
    private String parameters = "";

    /**
     * Validate additionally email addresses in the parameters edit field
     */
    private boolean emailAddresses;

    /**
     * Reads and writes productsParameters directly, so code that changes the array must fire a
     * table event for the view to follow.
     */
    private final AddressTableModel tableModel = new AddressTableModel();

    private final FTable addressTable =
            new FTable(tableModel, null, null, "addresses");

    /**
     * Installed on column 1 only; its own filtered document limits typed characters and refreshes
     * the OK button on every change.
     */
    private final TableCellValueEditor tableCellValueEditor =
            new TableCellValueEditor();

    /**
     * When selected, one address list applies to every product, and the text field beside it is
     * the only place to edit it.
     */
    private final FCheckBox allProductsCheckBox =
            new FCheckBox(ResourceUtils.getResourceString("useSameAddressCheckBox"),
                          null, false, false, "useSameAddress");
    private final FTextField allProductsTextField =
            new FTextField(null, null, 0, "addresses");

    /**
     * Each edit in this document copies the field text into every product row, through the undo
     * listener registered in the constructor.
     */
    private final ParametersDocument allProductsDocument
            = new ParametersDocument();

    /*======================================================================*
     * Constructor
     *======================================================================*/

    AddressDialog(FsaInternalApi fsa, boolean readOnlyMode) {
        super("alertForwarding.addressDialog",
              fsa.getGUIManager().getMainWindow(),
              ResourceUtils.getResourceString("title"));
        this.fsa = fsa;
        this.readOnlyMode = readOnlyMode;

        setResizable(true);

        allProductsCheckBox.setMnemonic(ResourceUtils
                .getMnemonicFromResources("useSameAddressCheckBox.mnemonic"));
        // Single selection matters because setSomeAddressForAllProducts saves and restores exactly
        // one selected row around a full table refresh.
        addressTable.getSelectionModel()
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Column 1 holds the addresses; column 0 shows product names and is never editable.
        TableColumn col = addressTable.getColumnModel().getColumn(1);
        col.setCellEditor(tableCellValueEditor);

        FScrollPane scrollPanel = new FScrollPane(addressTable);

        FPanel content = new FPanel(new FGridBagLayout());
        // Row 0 holds the check box and the text field, and the field takes any spare width; row 1
        // holds the table, which spans both columns and takes all remaining space.
        content.add(allProductsCheckBox, FGridBagLayout.getSharedConstraints(
                0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        content.add(allProductsTextField, FGridBagLayout.getSharedConstraints(
                1, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 8, 0, 0));
        content.add(scrollPanel, FGridBagLayout.getSharedConstraints(
                0, 1, 2, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTH,
                FGridBagConstraints.Fill.GB_BOTH, 8, 0, 0, 0));
        insertContent(ResourceUtils.getResourceString("heading"), content);

        // In read-only mode these stay visible but cannot be used.
        allProductsCheckBox.setEnabled(!readOnlyMode);
        allProductsTextField.setEnabled(!readOnlyMode);
        // Undoable edits are reported for each insert and each removal, so every keystroke, and
        // every setText on the field, pushes the field text into all rows and recomputes the OK
        // state.
        allProductsDocument.addUndoableEditListener(new UndoableEditListener() {
            public void undoableEditHappened(UndoableEditEvent e) {
                setSomeAddressForAllProducts(allProductsTextField.getText());
                updateOkButton();
            }
        });

        setReadOnly(readOnlyMode);
        if (!readOnlyMode) {
            // Runs on both selecting and clearing the box. An open cell edit is committed first so
            // its text reaches productsParameters. All rows are then merged into one sorted list,
            // which is shown in the field, and the resulting setText writes that same list back to
            // every row, so after clearing the box every row holds the merged list.
            allProductsCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (addressTable.isEditing())
                        tableCellValueEditor.stopCellEditing();
                    allProductsTextField.setText(
                            setSomeAddressForAllProducts(null));
                    boolean allProductsTextFieldVisible =
                            allProductsCheckBox.isSelected();
                    allProductsTextField.setVisible(
                            allProductsTextFieldVisible);
                    // Showing or hiding the field changes the layout, so the root pane is laid out
                    // again.
                    UiUtils.revalidateAndRepaint(getRootPane());
                    if (allProductsTextFieldVisible)
                        allProductsTextField.requestFocus();
                    else
                        addressTable.requestFocus();
                    updateOkButton();
                }
            });
            // Each time the dialog appears, this fits the columns, selects the first row and
            // focuses whichever control is in use.
            addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent e) {
                    addressTable.sizeColumnsToFit(1);
                    addressTable.getSelectionModel().setSelectionInterval(0, 0);
                    if (allProductsCheckBox.isSelected())
                        // Request focus for text field with single address
                        allProductsTextField.requestFocus();
                    else
                        // Otherwise focus goes to table component
                        addressTable.requestFocus();
                }
            });
        }
        // From here on, text set on the field passes through ParametersDocument and fires its undo
        // listener.
        allProductsTextField.setDocument(allProductsDocument);
        allProductsTextField.enableInputMethods(false);
    }

    /*======================================================================*
     * Public methods
     *======================================================================*/

    boolean editParams(String parameters, boolean emailAddresses) {
        // Rows must exist before parsing, because parseParams writes into the current
        // productsParameters array; emailAddresses is set only afterwards, and then drives the
        // document filter and ok().
        createProductParams();
        parseParams(parameters);
        this.emailAddresses = emailAddresses;

        // These sizes come from the session properties that dispose stores.
        int widthDialog = fsa.getSessionManager()
                                .getIntProperty(ADDRESS_DIALOG_WIDTH_PROPERTY);
        int heightDialog = fsa.getSessionManager()
                                .getIntProperty(ADDRESS_DIALOG_HEIGHT_PROPERTY);
        setSize(widthDialog, heightDialog);
        updateOkButton();
        // The result is read after show() returns; when ok() has run to its end, encodeParams has
        // already replaced the string that getParams returns.
        show();
        return isOk();
    }

    private void createProductParams() {
        // The capacity of 4 is only a starting size; the list grows to one entry per product MIB.
        List<ProductParam> productsParametersList =
                new ArrayList<ProductParam>(4);
        // The cast assumes that the MIB manager is a MIBManagerPrv; rows follow the order of the
        // list it returns.
        List mibs = ((MIBManagerPrv) fsa.getMIBManager()).getProductMibs();
        int mibCount = mibs.size();
        for (int i = 0; i < mibCount; i++) {
            MIBCompany companyMib = ((MIB) mibs.get(i)).getCompany();
            MIBProduct mibProduct = companyMib.getProduct();
            ProductParam pp = new ProductParam();
            pp.name = mibProduct.getName();
            // The row key is the company id and the product id joined by a dot: company 12 and
            // product 7 give "12.7", which parseParams compares with the encoded OIDs.
            pp.oid = Long.toString(companyMib.getId()) + '.' + mibProduct.getId();
            productsParametersList.add(pp);
        }
        productsParameters = new ProductParam[productsParametersList.size()];
        productsParametersList.toArray(productsParameters);
    }

    /**
     * An open cell edit is committed first, so its text is validated and encoded. If email
     * checking is on and any address fails, the method returns without encoding or calling
     * super.ok().
     */
    protected void ok() {
        if(addressTable.isEditing())
            tableCellValueEditor.stopCellEditing();
        if (emailAddresses && !checkEmailAddresses())
            return;
        encodeParams();
        super.ok();
    }

    /**
     * Walks rows from last to first and splits each row on commas and spaces, so "a@x, b@y" yields
     * two tokens. The first invalid token is named in an error message and ends the check with
     * false; empty rows yield no tokens and pass.
     */
    private boolean checkEmailAddresses() {
        for (int i = productsParameters.length; --i >= 0;) {
            ProductParam productsParameter = productsParameters[i];
            String productParameters = productsParameter.parameters.trim();
            StringTokenizer tokenizer =
                    new StringTokenizer(productParameters, ", "); // NON-NLS

            while (tokenizer.hasMoreTokens()) {
                String address = tokenizer.nextToken();
                // Invalid email address in parameters
                if (!EmailAddress.isValid(address)) {
                    fsa.getGUIManager().showErrorMessage(
                            ResourceUtils.getResourceString
                                    ("invalidEmailAddressList", // NON-NLS
                                    new Object[]{address}));
                    return false;
                }
            }
        }
        return true;
    }

    public void dispose() {
        // An open edit is cancelled, not committed, so text typed but not yet committed is
        // dropped.
        if (addressTable.isEditing())
            tableCellValueEditor.cancelCellEditing();

        // Save current window size in the session
        Dimension size = getSize();
        fsa.getSessionManager().setIntProperty(ADDRESS_DIALOG_WIDTH_PROPERTY, size.width);
        fsa.getSessionManager().setIntProperty(ADDRESS_DIALOG_HEIGHT_PROPERTY, size.height);

        // If the field holds text, clearing it fires the undo listener, which also blanks every
        // row; the encoded string kept in parameters is not touched.
        allProductsTextField.setText("");

        super.dispose();
    }

    /*======================================================================*
     * Private methods
     *======================================================================*/

    private void parseParams(String params) {
        // The raw input is kept, then every row is cleared, so products that are absent from the
        // string end up empty.
        parameters = params;
        for (int i = productsParameters.length; --i >= 0;) {
            productsParameters[i].parameters = "";
        }
        // Input that is blank after trimming, or is a single character, is treated as empty.
        // Otherwise it is split on ':' alone into alternating OID and quoted-list tokens:
        // 12.7:"a@x":12.9:"b@y" sets row 12.7 to a@x and row 12.9 to b@y. ParametersDocument
        // rejects ':' and '"', so typed lists cannot break this pairing.
        if (params != null && params.trim().length() > 1) {
            StringTokenizer st = new StringTokenizer(params, ":"); // NON-NLS

            while (st.hasMoreTokens()) {
                String oid = st.nextToken();
                String address = "";
                if (st.hasMoreTokens())
                    address = st.nextToken();
                // The quotes are removed by dropping the first and last characters; a token of two
                // characters or fewer, such as "", becomes empty.
                if (address.length() > 2)
                    // Encoded parameters are quoted
                    address = address.substring(1, address.length() - 1);
                else
                    address = "";

                // A "*" entry selects the check box and gives every row the same list; setText
                // then fires the undo listener, which writes that list to every row again.
                if (oid.equals("*")) {
                    allProductsCheckBox.setSelected(true);
                    for (int i = productsParameters.length; --i >= 0;)
                        productsParameters[i].parameters = address;
                    // fill one address text field for all products
                    allProductsTextField.setText(address);
                    // enable single address text field
                    allProductsTextField.setVisible(true);
                }
                else {
                    // disable single address text field
                    allProductsTextField.setVisible(false);
                    // Any other OID clears the check box and fills only the rows whose trimmed OID
                    // matches, so unknown OIDs are ignored; with mixed entries, the last entry
                    // processed decides the check box state.
                    allProductsCheckBox.setSelected(false);
                    for (int i = productsParameters.length; --i >= 0;) {
                        if (productsParameters[i].oid.trim().equals(oid.trim()))
                            productsParameters[i].parameters = address;
                    }
                }
            }
        }
        else { // params are empty
            allProductsCheckBox.setSelected(false);
            // disable single address text field
            allProductsTextField.setVisible(false);
        }
    }

    private void encodeParams() {
        parameters = "";

        // table editable
        if (!allProductsCheckBox.isSelected()) {

            // Rows are visited from last to first and each pair is prepended, so the output
            // follows table order: rows 12.7=a@x and 12.9=b@y build 12.7:"a@x":12.9:"b@y": and
            // empty rows are skipped.
            for (int i = productsParameters.length; --i >= 0;) {
                ProductParam productsParameter = productsParameters[i];
                if (productsParameter.parameters.trim().length() != 0)
                    parameters = new StringBuilder().append(productsParameter.oid).append(':').append('\"')
                            .append(productsParameter.parameters.trim()).append('\"')
                            .append(':').append(parameters).toString();
            }
            // If every row was empty, the string stays "" and nothing is cut.
            if (parameters.length() > 1)
                // Drop trailing separator
                parameters = parameters.substring(0, parameters.length() - 1);
        }
        else { // encode from one text field
            // In shared mode every row holds the same list, so row 0 stands for all of them; this
            // assumes at least one product row. A non-blank list becomes *:"list", and a blank one
            // is kept as it is.
            parameters = productsParameters[0].parameters;
            if (parameters.trim().length() != 0)
                parameters = new StringBuilder("*:\"").append(parameters).append('\"').toString();
        }
    }

    /**
     * Returns the raw string given to editParams until ok() re-encodes it.
     */
    public String getParams() {
        return parameters;
    }

    /**
     * A non-null address is copied to every row. Null merges the comma- or space-separated
     * addresses of all rows into a de-duplicated list in string order, joined by ", ", and copies
     * that: rows "b@y, a@x" and "a@x" give "a@x, b@y", and rows with no addresses give "". The
     * text written is returned.
     */
    private String setSomeAddressForAllProducts(String address) {
        // The selection is saved here because fireTableDataChanged below clears it on the table.
        int selectedRow = addressTable.getSelectedRow();
        if (address == null) {
            // default text set only on "allProductsCheckBox" switch on.

            /* Rule: if some addresses set then use it.
            * Produce summary for all addresses.
            * If no addresses set use empty string
            */
            Set<String> addressSet = new TreeSet<String>();
            for (int i = productsParameters.length; --i >= 0;) {
                String parameters = productsParameters[i].parameters.trim();
                if (parameters.length() > 0) {
                    StringTokenizer st =
                            new StringTokenizer(parameters, ", "); // NON-NLS

                    while (st.hasMoreTokens()) {
                        addressSet.add(st.nextToken().trim());
                    }
                }
            }
            int addressCount = addressSet.size();
            if (addressCount > 0) {
                String[] addressesArray = new String[addressCount];
                addressesArray = addressSet.toArray(addressesArray);

                StringBuilder summaryAdresses = new StringBuilder(addressesArray[0]);
                for (int j = 1; j < addressesArray.length; j++) {
                    summaryAdresses.append(", ");
                    summaryAdresses.append(addressesArray[j]);
                }
                address = summaryAdresses.toString();
            }
            else
                address = "";
        }

        for (int i = productsParameters.length; --i >= 0;)
            productsParameters[i].parameters = address;

        tableModel.fireTableDataChanged();
        addressTable.getSelectionModel()
                .setSelectionInterval(selectedRow, selectedRow);
        return address;
    }

    private void updateOkButton() {
        boolean enabled;
        // In shared mode, OK needs only non-blank text in the field.
        if (allProductsCheckBox.isSelected()) {
            // Ok button requires only single address text field
            enabled = allProductsTextField.getText().trim().length() > 0;
        }
        else {
            boolean editing = addressTable.isEditing();
            int editingRow = addressTable.getEditingRow();

            // Otherwise, an open edit whose untrimmed text is non-empty enables OK at once;
            // getEditingRow is -1 when no edit is open.
            enabled = editing && addressTable.getCellEditor()
                    .getCellEditorValue().toString().length() > 0;

            if (!enabled) {
                // editing a new value is not empty or
                // not editing and there is at least one non-empty address in the table

                for (int i = productsParameters.length; --i >= 0;) {
                    // Failing that, OK needs a non-blank stored list in some row other than the
                    // one being edited, because that row's stored value may already be replaced by
                    // the editor's empty text. For example, clearing the only filled row while
                    // editing it disables OK.
                    if (productsParameters[i].parameters.trim().length() > 0) {
                        /* Check that it's not editing address which was previously empty.
                           If editing it has empty value still, then ignore it
                         */
                        if (!editing || i != editingRow) {
                            enabled = true;
                            break;
                        }
                    }
                }
            }
        }
        getOkButton().setEnabled(enabled);
    }

    /*======================================================================*
     * Inner classes
     *======================================================================*/

    private static final class ProductParam {
        /**
         * Column 0 shows name, oid is the companyId.productId key used in the encoded string, and
         * parameters holds the row's address list; all start as empty strings, so trim() never
         * meets null.
         */
        String name = "";
        String oid = "";
        String parameters = "";
    }

    /**
     * Indexes the current productsParameters array on every call, so the row count changes as soon
     * as the array is replaced.
     */
    private final class AddressTableModel extends AbstractTableModel {
        public String getColumnName(int column) {
            if (column == 0)
                return ResourceUtils.getResourceString("productColumnName");
            else
                return ResourceUtils.getResourceString("addressColumnName");
        }

        public int getColumnCount() {
            return 2;
        }

        public int getRowCount() {
            return productsParameters.length;
        }

        public Object getValueAt(int rowIndex, int colIndex) {
            if (colIndex == 0)
                return productsParameters[rowIndex].name;
            return productsParameters[rowIndex].parameters;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the address column is editable, and only outside read-only mode while the check
            // box is clear; in shared mode the text field feeds the rows instead.
            return !readOnlyMode && columnIndex == 1
                    && !allProductsCheckBox.isSelected();
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Null is stored as an empty string so that later trim() calls stay valid.
            productsParameters[rowIndex].parameters =
                    aValue == null? "": aValue.toString();
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    /**
     * Space and comma are always allowed, as separators between addresses. Any other character
     * must pass the base filter and must not be ':' or '"', which would break the oid:"list"
     * encoding; when emailAddresses is set, it must also be valid in an email address.
     */
    private final class ParametersDocument extends FPlainDocument {
        public boolean isAllowed(char ch) {
            return (ch == ' '
                    || ch == ',') // separator between multiple addresses
                    || (super.isAllowed(ch)
                            && ch != ':' // separator between oid and parameters
                            && '"' != ch // quotes to separate multiple parameters
                            && (!emailAddresses
                                    || EmailAddress.isValidChar(ch)));
        }

    }

    /**
     * Uses its own ParametersDocument instance, so table text obeys the same character rules as
     * the shared field; each document change recomputes the OK state while the edit is still
     * uncommitted.
     */
    private class TableCellValueEditor extends FTableCellEditor {
        TableCellValueEditor() {
            super(new FTextField());
            ParametersDocument document = new ParametersDocument();
            document.addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    updateOkButton();
                }

                public void removeUpdate(DocumentEvent e) {
                    updateOkButton();
                }

                public void changedUpdate(DocumentEvent e) {
                    updateOkButton();
                }
            });
            ((FTextField) delegate).setDocument(document);
            delegate.enableInputMethods(false);
        }

        /**
         * A keystroke starts an edit only if its character passes the same ParametersDocument
         * rules, or if it is Delete or Backspace.
         */
        protected boolean isCellEditable(KeyEvent event) {
            return super.isCellEditable(event)
                    && (allProductsDocument.isAllowed(event.getKeyChar())
                            || event.getKeyCode() == KeyEvent.VK_DELETE
                            || event.getKeyCode() == KeyEvent.VK_BACK_SPACE);
        }

        /**
         * Committing changes what updateOkButton sees, so the button is recomputed after the base
         * class finishes.
         */
        public boolean stopCellEditing() {
            boolean result = super.stopCellEditing();
            updateOkButton();
            return result;
        }

        /**
         * Cancelling restores the stored value, so the OK state is recomputed from it.
         */
        public void cancelCellEditing() {
            super.cancelCellEditing();
            updateOkButton();
        }
    }

}
