/*
 * A modal editor for per-product forwarding addresses, kept as one encoded string: pairs such as
 * 1.2:"a@x":3.4:"b@y", or *:"a@x" when one value applies to every product. editParams builds one
 * row per product MIB, parses the string into those rows, sizes the dialog from session properties
 * and shows it. It returns whether OK ended the dialog, and after OK getParams returns the
 * re-encoded string. A checkbox switches between per-row editing and a single field whose text is
 * copied into every row. Read-only mode hides OK and blocks editing.
 */
package com.telteno.fsa.alert.editors;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBProduct;

import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.fsa.mib.MIBManagerPrv;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.table.FTableCellEditor;
import com.telteno.shaded.common.net.EmailAddress;
import com.telteno.shaded.common.util.FArrayList;
import com.telteno.shaded.common.util.Resources;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

final class AlertForwardingAddressDialog extends FDialog {

	/**
	 * Session property keys for the dialog size. editParams reads them and dispose writes them
	 * back.
	 */
	private static final String addressDialogWidth = "fsa.afte.addressDialog.width";
	private static final String addressDialogHeight = "fsa.afte.addressDialog.height"; 
	
	/**
	 * Private helper class for storing Product parameters.
	 */
	private final static class ProductParam {
		/**
		 * Shown in column 0.
		 */
		String name = "";
		/**
		 * Formed as "companyID.productID" and matched against the keys in the encoded string.
		 */
		String oid = "";
		/**
		 * The comma- or space-separated address text shown and edited in column 1.
		 */
		String parameters = "";
	}

	private AbstractExtension owner = null;
	private boolean readOnlyMode = false;
	/**
	 * One entry per product MIB, rebuilt on each editParams call. Table row i is entry i.
	 */
	private ProductParam[] productsParameters = null;
	/**
	 * Set to the input by parseParams and replaced by encodeParams only when OK is accepted.
	 */
	private String parameters = "";
	/**
	 * When true, the documents accept only valid email characters and OK checks every address.
	 */
	private boolean emailAddresses;
	private final FPanel buttonPanel = new FPanel(new FGridBagLayout());

	private final FButton okButton = new FButton(Resources.get("ok"));
	private final FButton cancelButton = new FButton(Resources.get("cancel"));

	private AddressTableModel tableModel = null;
	private final FTable jtable = new FTable();
	private final FScrollPane scrollPanel = new FScrollPane(jtable);
	private final TableCellValueEditor tableCellValueEditor = new TableCellValueEditor();

	private final FCheckBox allProductsCheckBox = new FCheckBox(Resources.get("useSameAddressCheckBox"));
	private final FTextField allProductsTextField = new FTextField();
	/**
	 * Also used by the cell editor as the character filter for keys that start editing.
	 */
	private final ParametersDocument allProductsDocument = new ParametersDocument();

	/**
	 * Set true only by okButtonAction, and read by editParams after show() returns.
	 */
	private boolean ok = false;

	AlertForwardingAddressDialog (AbstractExtension owner, boolean readOnlyMode) {
		super(owner.getGUIManager().getMainFrame(), Resources.get("title"), true);

		this.owner = owner;
		this.readOnlyMode = readOnlyMode;

		uiInit();
		
		allProductsCheckBox.setEnabled(!readOnlyMode);
		allProductsTextField.setEnabled(!readOnlyMode);

		setDefaultButton(okButton);
		
		// Every edit in the shared field copies its text into all rows and re-checks the OK
		// button.
		allProductsDocument.addUndoableEditListener(new UndoableEditListener() {
			
			public void undoableEditHappened(UndoableEditEvent e) {
				setSomeAddressForAllProducts(allProductsTextField.getText());
				updateOkButton();
			}
			
		});
		
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				cancelButtonAction();
			}
		});

		// In read-only mode OK gets no listener and is hidden, and Cancel is relabelled to close.
		if (!readOnlyMode) {
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed (ActionEvent e) {
					okButtonAction();
				}
			});
			allProductsCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed (ActionEvent e) {
					// A pending cell edit is committed first so its text is part of the merged
					// summary.
					if (jtable.isEditing()) {
						tableCellValueEditor.stopCellEditing();
					}

					// null means merge. For example, rows "b@x, a@x" and "a@x" become "a@x, b@x",
					// which is written to every row and shown in the field.
					allProductsTextField.setText(setSomeAddressForAllProducts(null));

					boolean allProductTextField2Visible = allProductsCheckBox.isSelected();
					allProductsTextField.setVisible(allProductTextField2Visible);
					getRootPane().revalidate();

					if (allProductTextField2Visible) {
						allProductsTextField.requestFocus();
					} else {
						jtable.requestFocus();
					}

					updateOkButton();
				}
			});

			addComponentListener (new ComponentAdapter() {
				public void componentShown (ComponentEvent e) {
					jtable.sizeColumnsToFit(1);
					// Row 0 is selected whenever the dialog is shown.
					jtable.getSelectionModel().setSelectionInterval(0, 0);
					if (allProductsCheckBox.isSelected()) {
						allProductsTextField.requestFocus();
					} else {
						jtable.requestFocus();
					}
				}
			});
		} else {
			cancelButton.setText(Resources.get("close"));
			okButton.setVisible(false);
		}
		
		allProductsTextField.setDocument(allProductsDocument);
		allProductsTextField.enableInputMethods(false);
	}

	private void uiInit () {

		allProductsCheckBox.setMnemonic(Resources.getMnemonic("useSameAddressCheckBox.mnemonic"));

		Container contentPane = getContentPane();
		contentPane.setLayout(new FGridBagLayout());

		// Row 0 holds the checkbox and shared field, row 1 the table across both columns, and row
		// 3 the buttons.
		contentPane.add(allProductsCheckBox, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
			0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 10, 10, 2, 0, 0, 0));
			contentPane.add(allProductsTextField, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 
					1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 10, 5, 0, 10, 0, 0));
		contentPane.add(scrollPanel, FGridBagLayout.getSharedConstraints(0, 1, 2, 1,
			1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, 
					10, 10, 10, 10, 0, 0));

		contentPane.add(buttonPanel, FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 1.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 0, 0, 10, 0, 0, 0));
		// This empty panel takes all horizontal weight, which pushes OK and Cancel to the right.
		buttonPanel.add(new FPanel(), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 0, 10, 0, 5, 0, 0));
		buttonPanel.add(okButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 10, 0, 5, 0, 0));
		buttonPanel.add(cancelButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 5, 0, 10, 0, 0));

		this.tableModel = new AddressTableModel();
		jtable.setModel(tableModel);
		jtable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Only the address column gets the filtering editor.
		TableColumn col = jtable.getColumnModel().getColumn(1);
		col.setCellEditor(tableCellValueEditor);

		setResizable(true);
	}
	
	boolean editParams (String parameters, boolean emailAddresses) {

		// The product rows must exist before parseParams, because parsing writes into them.
		createProductParams();

		parseParams(parameters);
		this.emailAddresses = emailAddresses;

		// Reset so that closing without OK reports false.
		ok = false;

		int widthDialog = owner.getSessionManager().getIntProperty(addressDialogWidth);
		int heightDialog = owner.getSessionManager().getIntProperty(addressDialogHeight);

		setSize(widthDialog, heightDialog);
		updateOkButton();
		show();

		return ok;
	}

	private void createProductParams () {
		FArrayList productsParametersList = new FArrayList(4);

		List mibs = ((MIBManagerPrv)owner.getMIBManager()).getProductMIBs();
		for (int i = 0, mibCount = mibs.size(); i < mibCount; i++) {
			final MIBCompany companyMib = ((MIB) mibs.get(i)).getCompany();
			final MIBProduct mibProduct = companyMib.getProduct();
			ProductParam pp = new ProductParam();
			pp.name = mibProduct.getName();
			// For example, company ID 5 and product ID 12 give "5.12".
			pp.oid = "" + companyMib.getID() + "." + mibProduct.getID();
			productsParametersList.add(pp);
		}

		productsParameters = new ProductParam[productsParametersList.size()];
		productsParameters = (ProductParam[])productsParametersList.toArray(productsParameters);
	}

	private void cancelButtonAction () {
		ok = false;
		dispose();
	}

	private void okButtonAction () {
		// Commits any edit in progress so its text is validated and encoded.
		if (jtable.isEditing()) {
			tableCellValueEditor.stopCellEditing();
		}

		// An invalid address leaves the dialog open and the parameters unchanged.
		if (emailAddresses && !checkEmailAddresses()) {
			return;
		}

		encodeParams();
		ok = true;
		dispose();
	}

	private boolean checkEmailAddresses() {
		for (int i = productsParameters.length; --i >= 0; ) {
			ProductParam productsParameter = productsParameters[i];
			String productParameters = productsParameter.parameters.trim();
			// Commas and spaces both separate addresses. The first invalid token, for example
			// "bad" in "a@x, bad", is reported and stops the check.
			final StringTokenizer tokenizer = new StringTokenizer(productParameters, ", ");
			while (tokenizer.hasMoreTokens()) {
				final String address = tokenizer.nextToken();
				if (!EmailAddress.isValid(address)) {
					owner.getGUIManager().showErrorMessage(Resources.get("invalidEmailAddressList", address));
					return false;
				}
			}
		}
		
		return true;
	}

	public void dispose () {
		// Cancels rather than commits, so closing with Cancel discards an unfinished cell edit.
		if (jtable.isEditing()) {
			tableCellValueEditor.cancelCellEditing();
		}

		//save real dialogs sizes, because user can change it
		Dimension size = getSize();
		owner.getSessionManager().setIntProperty(addressDialogWidth, size.width);
		owner.getSessionManager().setIntProperty(addressDialogHeight, size.height);
		allProductsTextField.setText("");
		super.dispose();
	}

	private void parseParams (String params) {
		this.parameters = params;

		for (int i = productsParameters.length; --i >= 0; ) {
			// Every row is cleared first, so products absent from the string end up blank.
			productsParameters[i].parameters = "";
		}

		// Null, or a string of at most one non-blank character, counts as empty and leaves per-row
		// mode with all rows blank.
		if (params != null && params.trim().length() > 1) {
			// Tokens alternate between key and quoted address. The first and last characters of
			// the address are stripped as quotes, and an address of two characters or fewer
			// becomes "".
			StringTokenizer st = new StringTokenizer(params, ":");
			while (st.hasMoreTokens()) {
				String oid = st.nextToken();
				String address = "";
				if (st.hasMoreTokens()) {
					address = st.nextToken();
				}
				if (address.length() > 2) {
					address = address.substring(1, address.length() - 1);
				} else {
					address = "";
				}

				// "*" turns on all-products mode and fills every row. Any other key turns that
				// mode off, so the last pair decides the mode. A key that matches no product is
				// ignored.
				if (oid.equals("*")) {
					allProductsCheckBox.setSelected(true);
					for (int i = productsParameters.length; --i >= 0; ) {
						productsParameters[i].parameters = address;
					}
					allProductsTextField.setText(address);
					allProductsTextField.setVisible(true);
				} else {
					allProductsTextField.setVisible(false);
					allProductsCheckBox.setSelected(false);
					for (int i = productsParameters.length; --i >= 0; ) {
						if (productsParameters[i].oid.trim().equals(oid.trim())) {
							productsParameters[i].parameters = address;
						}
					}
				}
			}
		} else {
			allProductsCheckBox.setSelected(false);
			allProductsTextField.setVisible(false);
		}
	}

	private void encodeParams () {
		parameters = "";
		if (!allProductsCheckBox.isSelected()) {
			// Walks backward and prepends, so the output keeps row order. Rows 1.2 "a@x", 3.4 ""
			// and 5.6 "b@y" give 1.2:"a@x":5.6:"b@y" once the trailing ':' is cut. All blank rows
			// give "".
			for (int i = productsParameters.length; --i >= 0; ) {
				ProductParam productsParameter = productsParameters[i];
				if (productsParameter.parameters.trim().length() != 0) {
					parameters = productsParameter.oid + ":" +
						"\"" + productsParameter.parameters.trim() + "\"" +
						":" + parameters;
				}
			}
			if (parameters.length() > 1) {
				parameters = parameters.substring(0, parameters.length() - 1);
			}
		} else {
			// In this mode every row holds the same text, so row 0 stands for all. It is wrapped
			// as *:"..." only when non-blank, and it is not trimmed.
			parameters = productsParameters[0].parameters;
			if (parameters.trim().length() != 0) {
				parameters = "*:\"" + parameters + "\"";
			}
		}
	}

	public final String getParams () {
		return this.parameters;
	}

	/**
	 * A non-null address is copied as is. null builds the merged list instead. Either way the
	 * result is returned for the shared field.
	 */
	private String setSomeAddressForAllProducts (String address) {
		int selectedRow = jtable.getSelectedRow();

		if (address == null) {
			// TreeSet to keep strings in alphabetical order
			final TreeSet addressSet = new TreeSet();
			for (int i = productsParameters.length; --i >= 0; ) {
				final String parameters = productsParameters[i].parameters.trim();
				if (parameters.length() > 0) {
					final StringTokenizer st = new StringTokenizer(parameters, ", ");
					while (st.hasMoreTokens()) {
						addressSet.add(st.nextToken().toString().trim());
					}
				}
			}

			final int addressCount = addressSet.size();

			if (addressCount > 0) {
				final String[] addressesArray = new String[addressCount];
				final String[] addresses = (String[])addressSet.toArray(addressesArray);
				final StringBuffer summaryAdresses = new StringBuffer(addresses[0]);

				for (int i = 1; i < addresses.length; i++) {
					summaryAdresses.append(", ");
					summaryAdresses.append(addresses[i]);
				}
				
				address = summaryAdresses.toString();
			} else {
				address = "";
			}
		}

		for (int i = productsParameters.length; --i >= 0; ) {
			productsParameters[i].parameters = address;
		}

		// Refreshing the whole table drops the selection, so the earlier selected row is selected
		// again.
		tableModel.fireTableDataChanged();
		jtable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
		
		return address;
	}

	private void updateOkButton () {
		boolean enabled;

		// In all-products mode, OK needs only a non-blank shared field.
		if (allProductsCheckBox.isSelected()) {
			enabled = (allProductsTextField.getText().trim().length() > 0);
		} else {
			boolean editing = jtable.isEditing();
			int editingRow = jtable.getEditingRow();

			// The live editor text counts even before it is committed. It is not trimmed here.
			enabled = (editing && jtable.getCellEditor().getCellEditorValue().toString().length() > 0);

			if (!enabled) {
				for (int i = productsParameters.length; --i >= 0; ) {
					if (productsParameters[i].parameters.trim().length() > 0) {
						// The editing row's stored value may be stale, so only the editor text
						// counts for that row.
						if (editing && i == editingRow) {
							continue;
						}

						enabled = true;
						break;
					}
				}
			}
		}

		okButton.setEnabled(enabled);
	}

	/**
	 * TableModel for the product address table.
	 */
	private class AddressTableModel extends AbstractTableModel {

		public String getColumnName (int column) {
			return column == 0 ? Resources.get("productColumnName") : Resources.get("addressColumnName");
		}

		public int getColumnCount () {
			return 2;
		}

		public int getRowCount () {
			return productsParameters.length;
		}

		public Object getValueAt (int rowIndex, int colIndex) {
			return colIndex == 0 ? productsParameters[rowIndex].name : productsParameters[rowIndex].parameters;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Editable only in the address column, outside read-only mode and outside all-products
			// mode.
			return !readOnlyMode && columnIndex == 1 && !allProductsCheckBox.isSelected();
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// null is stored as "".
			productsParameters[rowIndex].parameters = (aValue == null ? "" : aValue.toString());
		}

	}

	private final class ParametersDocument extends FPlainDocument {

		public boolean isAllowed(char ch) {
			// Space and comma are always allowed as separators. ':' and '"' are always refused
			// because they delimit the encoded string. With emailAddresses, any other character
			// must also be a valid email character.
			return (ch == ' ') || (ch == ',') || (super.isAllowed(ch) && ch != ':' && ch != '"' && (!emailAddresses || EmailAddress.isValidChar(ch)));
		}

	}

	private class TableCellValueEditor extends FTableCellEditor {
		
		TableCellValueEditor () {
			super(new FTextField());

			// Each editor keystroke re-checks OK, so the button follows the text being typed.
			ParametersDocument document = new ParametersDocument();
			document.addDocumentListener(new DocumentListener() {
				public void insertUpdate (DocumentEvent e) {
					updateOkButton();
				}
	
				public void removeUpdate (DocumentEvent e) {
					updateOkButton();
				}
	
				public void changedUpdate (DocumentEvent e) {
					updateOkButton();
				}
			});
			((FTextField) delegate).setDocument(document);
			delegate.enableInputMethods(false);
		}

		protected boolean isCellEditable(KeyEvent event) {
			// A key starts editing only if its character passes the same filter, or if it is
			// Delete or Backspace.
			return super.isCellEditable(event) && (allProductsDocument.isAllowed(event.getKeyChar()) ||
				event.getKeyCode() == KeyEvent.VK_DELETE || event.getKeyCode() == KeyEvent.VK_BACK_SPACE);
		}

		public boolean stopCellEditing() {
			boolean result = super.stopCellEditing();
			// Once editing ends, the editing row is no longer excluded, so OK is checked again.
			updateOkButton();
			
			return result;
		}

		public void cancelCellEditing() {
			super.cancelCellEditing();
			updateOkButton();
		}

	}

}
