/*
 * Lets the user build the list of services a rule applies to, with each row pairing a service name
 * and a direction arrow, and reads and writes that list as a comma-separated name:direction
 * string. setupServices loads the known names and descriptions from an RITable into parallel lists
 * and sizes ServicesTableModel through init, so it has to run before rows are added or parsed.
 * Rows come from setServicesAsString or the Add button, and the service combo editor offers names
 * from availableServicesNames, which updateAvailableServices rebuilds from the known names not
 * used by other rows. Names outside the known list are kept but marked incorrect and drawn in
 * error colours. The model's maxSize tracks these names, so next() can warn about unknown
 * services, or about a direction repeated beside the all-services row, before getServicesAsString
 * serialises the rows.
 */
package com.telteno.fsavns.rule.wizard;

import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;
import com.telteno.fsavns.rule.RulesTableConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class ServicesWizardPage extends WizardPage {

	/**
	 * Field positions read from each RITable row in setupServices: the unique name, and the
	 * comment that becomes the description column.
	 */
	private final static int SERVICES_UNIQUE_NAME_INDEX = 0; // col. 0 - unique name
	private final static int SERVICES_COMMENT_INDEX = 5; // col. 5 - comment

	/**
	 * Headers for the four model columns, returned by ServicesTableModel.getColumnName in order:
	 * service, description, direction, remote hosts.
	 */
	final String[] columnNames = new String[] {
			ResourceUtils.getResourceString("serviceColumnName"),
			ResourceUtils.getResourceString("servicesDescriptionColumnName"),
			ResourceUtils.getResourceString("directionColumnName"),
			ResourceUtils.getResourceString("remoteHostsColumnName") };

	private final ServicesPanel panel = new ServicesPanel();
	private FTable jTable = null;
	private ServicesTableModel tableModel = null;

	// all services names
	private List servicesNames = new ArrayList();
	// all services names in upper case for comparision;
	private List servicesNamesUppercase = new ArrayList();
	// "current" or available services names when user adds/edits services
	private List availableServicesNames = new ArrayList();
	/**
	 * Parallel to servicesNames: entry i is the description of service i, found through the index
	 * that servicesNamesUppercase.indexOf returns.
	 */
	private List servicesDescriptions = new ArrayList();

	private GUIManagerInt guiManager = null;

	/**
	 * Wires the four buttons to their actions, installs the model and the per-column editors and
	 * renderers, and follows column selection to toggle Edit and Remove. The model holds no rows
	 * and no arrays until setupServices calls init.
	 */
	ServicesWizardPage(GUIManagerInt gManager) {
		super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));
		this.guiManager = gManager;

		panel.helpLabel.setText(ResourceUtils.getResourceString("help"));
		add(panel, BorderLayout.CENTER);
		panel.addButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				addAction();
			}
		});
		panel.editButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				editAction();
			}
		});
		panel.removeButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				removeAction();
			}
		});
		panel.removeAllButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				removeAllAction();
			}
		});

		jTable = panel.table;
		TableCellStyle.init(jTable);
		tableModel = new ServicesTableModel();
		jTable.setModel(tableModel);
		TableColumnModel columnModel = jTable.getColumnModel();
		// Columns 0 and 2 are the only editable ones in ServicesTableModel, so only they get
		// combo-box editors: the service editor lists the available names, and the direction
		// editor lists the three fixed arrows.
		for (int i = 0; i < 4; i++) {
			TableColumn col = columnModel.getColumn(i);
			if (i == 0) {
				col.setCellEditor(new ServicesCellEditor(new ServicesListModel(), false));
				col.setCellRenderer(new ServicesCellRenderer(false));
				col.setPreferredWidth(150);
			} else if (i == 1) {
				col.setCellRenderer(new DefaultCellRenderer());
			} else if (i == 2) {
				col.setCellEditor(new ServicesCellEditor(new DirectionListModel(), true));
				col.setCellRenderer(new ServicesCellRenderer(true));
			} else {
				col.setCellRenderer(new DefaultCellRenderer());
			}
		}
		columnModel.addColumnModelListener(new TableColumnModelListener() {

			public void columnAdded(TableColumnModelEvent e) {}
			public void columnMarginChanged(ChangeEvent e) {}
			public void columnMoved(TableColumnModelEvent e) {}
			public void columnRemoved(TableColumnModelEvent e) {}

			// Column-selection changes are reported here, not row changes, so the Edit and Remove
			// buttons follow which column is selected.
			public void columnSelectionChanged(ListSelectionEvent e) {
				int columnIndex = jTable.getSelectedColumn();
				ServicesWizardPage.this.selectionChanged(columnIndex);
			}
		});
		panel.validate();
		setSubTitle(ResourceUtils.getResourceString("serviceSubTitle"));
	}

	/**
	 * Whether Finish is enabled is decided by the enclosing RuleWizard window, not by this page.
	 */
	public boolean isFinishEnabled() {
		return ((RuleWizard) getWizard().getWindow()).isFinishEnabled();
	}

	/**
	 * With an empty table nothing is replaced and the model's arrays are not allocated. Otherwise
	 * all four lists are rebuilt in step, so index i refers to the same RITable row in each of
	 * them.
	 */
	void setupServices(RITable table) {
		int tableSize = table.size();
		if (tableSize > 0) {
			servicesNames = new ArrayList(tableSize);
			servicesNamesUppercase = new ArrayList(tableSize);
			availableServicesNames = new ArrayList(tableSize);
			servicesDescriptions = new ArrayList(tableSize);
			for (int i = 0; i < tableSize; i++) {
				SnmpVar serviceVar = table.rowAt(i).fieldAt(SERVICES_UNIQUE_NAME_INDEX);
				// A missing name becomes an empty string. A name equal to all in any letter case
				// is replaced by ALL_SERVICES_STRING, so it matches what setServicesAsString
				// produces.
				String service = ((serviceVar != null) ? convertService(serviceVar.toString(), false) : "");
				servicesNames.add(service);
				// Uppercasing with the English locale keeps the case-insensitive lookups the same
				// whatever the default locale is.
				servicesNamesUppercase.add(service.toUpperCase(Locale.ENGLISH));
				availableServicesNames.add(service);

				serviceVar = table.rowAt(i).fieldAt(SERVICES_COMMENT_INDEX);
				String serviceDescription = ((serviceVar != null) ? serviceVar.toString() : "");
				servicesDescriptions.add(serviceDescription);
			}
			// maxSize starts as the number of known services; each unknown row added later raises
			// it by one.
			tableModel.init(servicesNames.size());
		}
	}

	public void clear() {
		tableModel.removeAllRows();
	}

	public void show() {
		// Remote hosts are re-read from the wizard each time the page is shown, so column 3
		// reflects the current value. That column shows the same text on every row.
		tableModel.setRemoteHosts(((RuleWizard) getWizard().getWindow()).getRemoteHosts());
		super.show();
		updateControlState();
	}

	public void setDefaultFocus() {
		jTable.requestFocus();
	}

	public boolean canNextWithoutWarning() {
		// A mismatch means some row names an unknown service, which next() handles with its own
		// question.
		if (tableModel.getMaxSize() != servicesNames.size())
			return false;

		if (tableModel.getRowCount() < 2)
			return true;

		// Only the first row naming all services counts; its direction is then compared with every
		// other row.
		String allDirection = null;
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			if (tableModel.servicesArray[i][0].equals(RulesTableConstants.ALL_SERVICES_STRING)) {
				allDirection = tableModel.servicesArray[i][1];
				break;
			}
		}
		if (allDirection == null)
			return true;
		if (allDirection.equals("both"))
			return false;

		// A named service with the same direction as the all-services row is treated as redundant;
		// for example, all with <= and another service with <= give false.
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			if (!tableModel.servicesArray[i][0].equals(RulesTableConstants.ALL_SERVICES_STRING)
				&& tableModel.servicesArray[i][1].equals(allDirection))
				return false;
		}
		return true;
	}

	/**
	 * A cell still being edited is committed first so the checks below see its value. An
	 * askConfirmation answer of YES_OPTION counts as yes. If the user does not keep unknown services, the
	 * first unknown row is selected so it can be corrected.
	 */
	public boolean next() {
		if (jTable.isEditing()) {
			jTable.getCellEditor().stopCellEditing();
		}
		// maxSize equal to the known count means that no unknown rows remain (see setValueAt,
		// addService and removeRows).
		if (tableModel.getMaxSize() == servicesNames.size()) {
			if (canNextWithoutWarning()) {
				return super.next();
			}
			if (guiManager.askConfirmation(ResourceUtils.getResourceString("reduntantServices")) == JOptionPane.YES_OPTION) {
				return super.next();
			}
		} else {
			if (guiManager.askConfirmation(ResourceUtils.getResourceString("keepNotExistServicesQuestion")) == JOptionPane.YES_OPTION)
				return super.next();
			int i;
			// The loop has an empty body and stops at the first row whose service is not known.
			for (i = 0; (i < tableModel.getRowCount() && tableModel.isCorrect(i)); i++);
			jTable.setRowSelectionInterval(i, i);
			jTable.setColumnSelectionInterval(0, 0);
		}
		return false;
	}

	/**
	 * Serialises the rows as name:direction pairs joined by commas, the inverse of
	 * setServicesAsString. For example, rows (ALL_SERVICES_STRING, <=>) and (svc, =>) give
	 * all:both,svc:out. An empty table gives null, not an empty string.
	 */
	public String getServicesAsString() {
		String result = null;
		if (tableModel.getRowCount() != 0) {
			result =
				convertService(tableModel.servicesArray[0][0], true) + ':' + convert(tableModel.servicesArray[0][1], true);
			for (int i = 1; i < tableModel.getRowCount(); i++)
				result +=
					(',' + convertService(tableModel.servicesArray[i][0], true) + ':' + convert(tableModel.servicesArray[i][1], true));
		}
		return result;
	}

	/**
	 * With out true the display form becomes the stored form (ALL_SERVICES_STRING becomes all);
	 * with out false the reverse applies, and all is matched in any case. Every other name passes
	 * through unchanged.
	 */
	private String convertService(String service, boolean out) {
		if (out) {
			if (service.equals(RulesTableConstants.ALL_SERVICES_STRING))
				return "all";
			return service;
		} else {
			if (service.toUpperCase(Locale.ENGLISH).equals("all".toUpperCase(Locale.ENGLISH)))
				return RulesTableConstants.ALL_SERVICES_STRING;
			else
				return service;
		}
	}

	/**
	 * Translates between the arrows in the direction column and the words in the serialised
	 * string: <= is in, => is out, <=> is both. Words are matched case-insensitively, and any
	 * unrecognised value, in either direction, yields an empty string.
	 */
	private String convert(String dir, boolean out) {
		if (out) {
			if (dir.equals("<="))
				return "in";
			else if (dir.equals("=>"))
				return "out";
			else if (dir.equals("<=>"))
				return "both";
		} else {
			if (dir.toUpperCase(Locale.ENGLISH).equals("in".toUpperCase(Locale.ENGLISH)))
				return "<=";
			else if (dir.toUpperCase(Locale.ENGLISH).equals("out".toUpperCase(Locale.ENGLISH)))
				return "=>";
			else if (dir.toUpperCase(Locale.ENGLISH).equals("both".toUpperCase(Locale.ENGLISH)))
				return "<=>";
		}
		return "";
	}

	/**
	 * Blank or null input keeps the current rows. Otherwise, setting size to 0 drops the old rows
	 * but leaves maxSize and the array lengths as they were, and each parsed pair is appended
	 * through addService.
	 */
	public void setServicesAsString(String services) {
		if (services != null && services.trim().length() > 0) {
			StringTokenizer st = new StringTokenizer(services, ",");
			tableModel.size = 0;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				int i = token.indexOf(":");
				// A token is kept only if its colon is neither first nor last, so both parts are
				// non-empty; :in and svc: are skipped. The split is at the first colon, so in
				// svc:a:b the direction is a:b, which convert turns into an empty string.
				if (i > 0 && token.length() > i + 1) {
					tableModel.addService(
						convertService(token.substring(0, token.indexOf(":")), false),
						convert(token.substring(token.indexOf(":") + 1), false));
				}
			}
		}
		// Rows were written straight into the arrays without events, so the table is told once
		// that all data changed.
		tableModel.fireTableDataChanged();

		if (tableModel.getRowCount() > 0)
			jTable.setRowSelectionInterval(0, 0);
		jTable.setColumnSelectionInterval(0, 0);
		// Refreshes the available names against the selected row. With no rows, getSelectedRow is
		// -1 and the current value counts as empty.
		updateAvailableServices(jTable.getSelectedRow());
	}

	void addAction() {
		// Commits any open edit first, so addRow builds its list of unused names from the
		// committed values.
		if (jTable.isEditing()) {
			jTable.getCellEditor().stopCellEditing();
		}

		tableModel.addRow();

		// set selection
		final int correntRow = tableModel.getRowCount() - 1;
		jTable.setRowSelectionInterval(correntRow, correntRow);
		jTable.setColumnSelectionInterval(0, 0);
		jTable.scrollRectToVisible(jTable.getCellRect(correntRow, 0, true));
		updateControlState();
	}

	/**
	 * editCellAt passes a null event, which ServicesCellEditor.isCellEditable accepts; the call
	 * only takes effect on columns 0 and 2, the editable ones.
	 */
	void editAction() {
		jTable.requestFocus();
		if (jTable.getSelectedRow() >= 0 && jTable.getSelectedColumn() >= 0) {
			if (jTable.isEditing()) {
				jTable.getCellEditor().stopCellEditing();
			}

			jTable.editCellAt(jTable.getSelectedRow(), jTable.getSelectedColumn());
		}
	}

	void removeAction() {
		// The selected rows and the anchor are read before the edit is stopped, because committing
		// can fire fireTableDataChanged, which clears the table's selection.
		int sellength = jTable.getSelectedRowCount();
		if (sellength > 0) {
			int[] clearedRowsIndexArray = jTable.getSelectedRows();
			int selection = jTable.getSelectionModel().getAnchorSelectionIndex();
			if (jTable.isEditing()) {
				jTable.getCellEditor().stopCellEditing();
			}

			tableModel.removeRows(clearedRowsIndexArray);
			// if there's no rule, add "all";
			if (jTable.getRowCount() == 0)
				setServicesAsString("all:both");

			// Keeps the former anchor row selected, clamped to the new last row: an anchor of 4
			// with 3 rows left selects row 2.
			int rowCount = jTable.getRowCount();
			if (selection > rowCount - 1)
				selection = rowCount - 1;
			tableModel.fireTableDataChanged();

			jTable.setRowSelectionInterval(selection, selection);
			updateControlState();
		}
	}

	/**
	 * After confirmation, rows and maxSize are reset and a single all:both row is added, so the
	 * list is not left empty.
	 */
	void removeAllAction() {
		if (guiManager.askConfirmation(ResourceUtils.getResourceString("removeAllQuestion")) == JOptionPane.YES_OPTION) {
			if (jTable.isEditing()) {
				jTable.getCellEditor().stopCellEditing();
			}

			tableModel.removeAllRows();
			setServicesAsString("all:both");
			tableModel.fireTableDataChanged();
			updateControlState();
		}
	}

	/**
	 * Add stays enabled while the row count is below maxSize. Edit and both Remove buttons need at
	 * least one row and a selected row.
	 */
	private void updateControlState() {
		final int selRowCount = jTable.getSelectedRowCount();
		panel.addButton.setEnabled((tableModel.getRowCount() < tableModel.getMaxSize()));
		panel.editButton.setEnabled(tableModel.getRowCount() > 0 && selRowCount > 0);
		panel.removeButton.setEnabled(tableModel.getRowCount() > 0 && selRowCount > 0);
		panel.removeAllButton.setEnabled(tableModel.getRowCount() > 0 && selRowCount > 0);
		jTable.requestFocus();
	}

	/**
	 * Receives the selected column, which is -1 when no column is selected.
	 */
	private void selectionChanged(int columnIndex) {
		// edit button is enabled for SERVICES or DIRECTION
		panel.editButton.setEnabled((columnIndex == 0 || columnIndex == 2));
		panel.removeButton.setEnabled(columnIndex >= 0);
	}

	/**
	 * The first row goes through the firstService resource, wrapped by services, and each further
	 * row goes through service; each passes direction before name. Row 0 is read directly, so the
	 * model arrays must be allocated.
	 */
	public String toString() {
		final String firstServices =
			ResourceUtils.getResourceString("firstService", new Object[] {
				tableModel.servicesArray[0][1],
				tableModel.servicesArray[0][0]
			});
		final StringBuilder sb = new StringBuilder(ResourceUtils.getResourceString("services", new Object[] { firstServices }));
		sb.append('\n');
		for (int i = 1; i < tableModel.getRowCount(); i++) {
			sb.append(
				ResourceUtils.getResourceString("service", new Object[] {
					tableModel.servicesArray[i][1],
					tableModel.servicesArray[i][0]
				}));
			sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * Rows live in fixed arrays: servicesArray[row][0] is the name and [row][1] the direction
	 * arrow, and descriptionArray and isCorrectValue are parallel to it. size is the number of
	 * rows in use, and the arrays may be longer than maxSize, since removals lower maxSize without
	 * shrinking them.
	 */
	final class ServicesTableModel extends AbstractTableModel {
		String[] [] servicesArray = null;
		String[] descriptionArray = null; // service comment;
		boolean[] isCorrectValue = null;

		int size = 0; // containing services quantity
		int maxSize = 0;
		int columnCount = 4;
		/**
		 * Set after rows are added or removed, so the service editor rebuilds its list the next
		 * time it opens.
		 */
		public boolean needUpdateAvailableServices = true;
		private String remoteHosts = "";

		/**
		 * Allocates room for one row per known service and clears the rows without firing events.
		 */
		public void init(int maxSize) {
			this.maxSize = maxSize;
			size = 0;
			servicesArray = new String[maxSize][2];
			isCorrectValue = new boolean[maxSize];
			descriptionArray = new String[maxSize];
		}

		public int getColumnCount() {
			return columnCount;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		public int getRowCount() {
			return size;
		}

		public int getMaxSize() {
			return maxSize;
		}

		/**
		 * Columns 0 and 2 come from servicesArray, and column 3 is the shared remote-hosts text.
		 * Rows outside 0..size-1, such as -1, yield an empty string, which updateAvailableServices
		 * relies on.
		 */
		public Object getValueAt(int rowIndex, int colIndex) {
			if (rowIndex >= 0 && rowIndex < size) {
				switch (colIndex) {
					case 0 :
						return servicesArray[rowIndex][0];
					case 1 :
						return descriptionArray[rowIndex];
					case 2 :
						return servicesArray[rowIndex][1];
					case 3 :
						return remoteHosts;
				}
			}
			return "";
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 0
				|| columnIndex == 2;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Writes beyond maxSize, and null values, are ignored. A known name is stored in its
			// original case, with its description filled in; an unknown name keeps the typed text
			// and gets an empty description.
			if (rowIndex >= maxSize || aValue == null)
				return;
			else if (columnIndex == 0) {
				servicesArray[rowIndex][0] = aValue.toString();
				boolean isCorrect =
					servicesNamesUppercase.contains(aValue.toString().toUpperCase(Locale.ENGLISH));
				if (isCorrect) {
					int index=servicesNamesUppercase.indexOf(aValue.toString().toUpperCase(Locale.ENGLISH));
					servicesArray[rowIndex][0]=(String) servicesNames.get(index); // set service original case
					descriptionArray[rowIndex] = (String) servicesDescriptions.get(index);
				} else {
					descriptionArray[rowIndex] = "";
				}
				// Only a change from unknown to known lowers maxSize, undoing the increment that
				// addService made for that row. addRow presets isCorrectValue to true, so filling
				// a new row leaves maxSize alone.
				if (isCorrect && !isCorrectValue[rowIndex]) {
					maxSize--;
					isCorrectValue[rowIndex] = isCorrect;
					updateControlState();

					// for cells update text color and need update available services (see ServicesCellEditor.getTableCellEditorComponent)
					updateAvailableServices(rowIndex);
					tableModel.fireTableDataChanged();
				}
			} else {
				// Every other column is stored as the direction; of those, only column 2 is
				// editable.
				servicesArray[rowIndex][1] = aValue.toString();
			}
		}

		public boolean isCorrect(int rowIndex) {
			// Rows outside the current range count as incorrect, so renderers show them with error
			// colours.
			if (rowIndex >= 0 && rowIndex < size)
				return isCorrectValue[rowIndex];
			return false;
		}

		public void setup() {
			fireTableStructureChanged();
		}

		/**
		 * Commits any open edit, then repaints every row of one column.
		 */
		void tableColumnUpdate(final int colIndex) {
			if (jTable.isEditing()) {
				jTable.getCellEditor().stopCellEditing();
			}

			for (int i = 0; i < getRowCount(); i++) {
				fireTableCellUpdated(i, colIndex);
			}
		}

		/**
		 * Appends one row at index size without firing events; the caller fires a single change
		 * afterwards, as setServicesAsString does.
		 */
		public void addService(String serviceName, String direction) {
			boolean isCorrect =
				servicesNamesUppercase.contains(serviceName.toUpperCase(Locale.ENGLISH));
			if (!isCorrect) {
				// unknown service: grow the arrays by one row
				String[] [] newServicesArray = new String[maxSize + 1][2];
				boolean[] newCorrectValue = new boolean[maxSize + 1];
				String[] newDescriptionArray = new String[maxSize + 1];
				System.arraycopy(servicesArray, 0, newServicesArray, 0, maxSize);
				System.arraycopy(isCorrectValue, 0, newCorrectValue, 0, maxSize);
				System.arraycopy(descriptionArray, 0, newDescriptionArray, 0, Math.min(maxSize, descriptionArray.length));
				maxSize++;
				servicesArray = newServicesArray;
				isCorrectValue = newCorrectValue;
				descriptionArray = newDescriptionArray;
			}
			// For a known name no growth happens, so the row uses the slots that init allocated;
			// the name is then replaced by its stored case and its description.
			servicesArray[size][0] = serviceName;
			servicesArray[size][1] = direction;
			isCorrectValue[size] = isCorrect;

			if (isCorrect) {
				int index =
					servicesNamesUppercase.indexOf(serviceName.toUpperCase(Locale.ENGLISH));
				servicesArray[size][0] = (String) servicesNames.get(index); // set service original case
				descriptionArray[size] = (String) servicesDescriptions.get(index);
			} else {
				descriptionArray[size] = "";
			}

			size++;
		}

		/**
		 * Passing -1 makes the current value empty, so the list holds only known services not used
		 * by any row, and the new row takes the first of them with direction <=>. When every known
		 * service is already used, no row is added.
		 */
		public void addRow() {
			if (servicesNames != null && size < maxSize) {

				updateAvailableServices(-1);

				if (!availableServicesNames.isEmpty()) {
					isCorrectValue[size] = true;

					setValueAt(availableServicesNames.get(0), size, 0);
					servicesArray[size][1] = "<=>";
					fireTableRowsInserted(size, size);
					size++;
					needUpdateAvailableServices = true;
				}
			}
		}

		/**
		 * Expects distinct indices below size, as getSelectedRows gives. Removed rows are marked
		 * with a null name and the kept rows are shifted down in order: with size 4, removing rows
		 * 1 and 3 moves rows 0 and 2 to 0 and 1 and leaves size 2.
		 */
		public void removeRows(int[] rows) {
			for (int i = rows.length - 1; i >= 0; i--) {
				servicesArray[rows[i]][0] = null;
				// Each removed unknown row takes back the slot that addService added for it.
				if (!isCorrectValue[rows[i]])
					maxSize--;
			}

			int j = 0;
			for (int i = 0; i < size; i++) {
				if (servicesArray[i][0] != null) { // not removed row
					servicesArray[j][0] = servicesArray[i][0];
					servicesArray[j][1] = servicesArray[i][1];
					descriptionArray[j] = descriptionArray[i];
					isCorrectValue[j] = isCorrectValue[i];
					j++;
				}
			}
			needUpdateAvailableServices = true;
			size -= rows.length;
		}

		/**
		 * Only size and maxSize are reset; the array contents and lengths stay in place, and no
		 * event is fired.
		 */
		public void removeAllRows() {
			size = 0;
			maxSize = servicesNames.size();
		}

		public void setRemoteHosts(String address) {
			// The catch-all IPv4 range is shown as ANY_HOST_REPRESENTATION; any other address is
			// shown as given.
			if (address.equals("0.0.0.0/0"))
				remoteHosts = RulesTableConstants.ANY_HOST_REPRESENTATION;
			else
				remoteHosts = address;
		}

		/**
		 * Exact, case-sensitive match against the name column. Known names are stored in their
		 * original case, so comparing them with servicesNames entries matches.
		 */
		public boolean isServiceAlreadyAdded(String service) {
			for (int i = size - 1; i >= 0; i--) {
				if (service.equals(servicesArray[i][0]))
					return true;
			}
			return false;
		}
	}
	/**
	 * Renders the read-only columns as text, styled as an error when the row names an unknown
	 * service.
	 */
	final class DefaultCellRenderer extends FLabel implements TableCellRenderer {
		public Component getTableCellRendererComponent(
			JTable jtable,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int rowIndex,
			int column) {
			setText((value != null) ? value.toString() : "");
			TableCellStyle.setCellExterior(
				this,
				isSelected,
				hasFocus,
				tableModel.isCorrect(rowIndex),
				true);
			return this;
		}

		public boolean isOpaque() {
			return true;
		}
	}

	/**
	 * Draws the combo's items. Colour calls through setForeground or setBackground have no effect
	 * here, so only setRealForeground and setRealBackground change its colours.
	 */
	private final static class DisabledRenderer extends FLabel implements ListCellRenderer {

		DisabledRenderer() {

		}
		/**
		 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(JList, Object, int, boolean, boolean)
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			setText((value != null) ? value.toString() : "");
			// Always styled as correct and without focus; ServicesCellRenderer passes the error
			// colour through setRealForeground instead.
			TableCellStyle.setCellExterior(this,
			                                        isSelected,
			                                        false, // hasFocus
			                                        true,
			                                        true);
			return this;
		}

		/**
		 * Override setBackground() so defaultRenderer.setBackground()
		 * and all its update() methods
		 * have no effect, but we still have to call
		 * setRealBackground() since we call
		 * defaultRenderer.setBackground()
		 * in effect setBackground() is no op and
		 * setRealBackground() actually does something
		 */
		public void setBackground(Color b) {}

		void setRealBackground(Color b) {
			super.setBackground(b);
		}

		/**
		 * Override setForeground() so defaultRenderer.setForeground()
		 * and all its update() methods
		 * have no effect, but we still have to call
		 * setRealForeground() since we call
		 * defaultRenderer.setForeground()
		 * in effect setForground() is no op and
		 * setRealForeground() actually does something
		 */
		public void setForeground(Color b) {
		}

		void setRealForeground(Color b) {
			super.setForeground(b);
		}

		public boolean isOpaque() {
			return true;
		}
	}

	/**
	 * Draws cells of columns 0 and 2 as a combo box that holds only the cell's value, so they look
	 * like their editors.
	 */
	class ServicesCellRenderer extends FComboBox implements TableCellRenderer {
		DisabledRenderer disabledComboboxRenderer = new DisabledRenderer();

		//called once on init
		ServicesCellRenderer(boolean useBoldFont) {
			setRenderer(disabledComboboxRenderer);
			if (useBoldFont)
				setFont(new Font("Monospaced", Font.BOLD, getFont().getSize()));
		}

		public Component getTableCellRendererComponent(
			JTable jtable,
			final Object value,
			boolean isSelected,
			boolean hasFocus,
			int rowIndex,
			int column) {
			// A null value keeps the previously shown item.
			if (value != null) {
				removeAllItems();
				addItem(value.toString());
			}
			Color foreground;
			final boolean isCorrect = tableModel.isCorrect(rowIndex);
			final boolean isEnabled = true;
			// Unknown services use the error colours. The colours are passed to the item renderer
			// through its real setters, because its normal setters do nothing.
			if (!isCorrect) {
				foreground =
					isSelected
						? TableCellStyle.selectionErrorForeground
						: TableCellStyle.errorForeground;
			} else if (isEnabled) {
				foreground =
					isSelected
						? TableCellStyle.selectionForeground
						: TableCellStyle.defForeground;
			} else {
				foreground =
					isSelected
						? TableCellStyle.selectionDisabledForeground
						: TableCellStyle.disabledForeground;
			}
			disabledComboboxRenderer.setRealForeground(foreground);
			Color background =
				isSelected
					? TableCellStyle.selectionBackground
					: TableCellStyle.defBackground;
			disabledComboboxRenderer.setRealBackground(background);
			// Without focus, the border is drawn in the background colour, so it does not show.
			setBorder(
				hasFocus
					? TableCellStyle.focusBorder
					: BorderFactory.createLineBorder(background));
			return this;
		}
	}

	/**
	 * One instance per editable column, reused across rows; currentRow remembers the row it was
	 * last opened for.
	 */
	private final class ServicesCellEditor extends FComboBox implements TableCellEditor {
		/**
		 * Iteration runs over a snapshot, so a listener that removes itself during editingStopped
		 * does not disturb the loop.
		 */
		private final List<CellEditorListener> cellEditorListeners = new CopyOnWriteArrayList<CellEditorListener>();
		private int currentRow = -1;
		boolean isDirection = false;

		//called once on init
		private ServicesCellEditor(final ComboBoxModel model, final boolean isDirection) {
			this.isDirection = isDirection;
			setModel(model);
			if (isDirection)
				setFont(new Font("Monospaced", Font.BOLD, getFont().getSize()));

			addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuCanceled(PopupMenuEvent e) {}

				// Closing the popup ends the edit. The call is deferred to a later event, so it
				// runs after the popup's own handling has finished.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					EventQueueUtilities.invokeLater(new Runnable() {
						public void run() {
							stopCellEditing();
						}
					});
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
			});
		}

		public Object getCellEditorValue() {
			return getSelectedItem();
		}

		public void setValue(Object x) {
			setSelectedItem(x);
		}

		/**
		 * A null event (from editCellAt, as in editAction) or a left click starts editing; other
		 * events do not.
		 */
		public boolean isCellEditable(EventObject event) {
			return event == null || (event instanceof MouseEvent && isCellEditable((MouseEvent) event));
		}
		private boolean isCellEditable(MouseEvent event) {
			return event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() >= 1;
		}
		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}
		/**
		 * Guards against re-entry: if stopping leads to another stopCellEditing before the
		 * listeners return, the inner call returns false and fires nothing.
		 */
		boolean editorStopingInProgress = false;

		public boolean stopCellEditing() {

			if (!editorStopingInProgress) {
				editorStopingInProgress = true;
				fireEditingStopped();

				editorStopingInProgress = false;
				return true;
			} else {
				return false;
			}
		}

		public void cancelCellEditing() {
			fireEditingCanceled();
		}

		public void addCellEditorListener(CellEditorListener l) {
			cellEditorListeners.add(l);
		}

		public void removeCellEditorListener(CellEditorListener l) {
			cellEditorListeners.remove(l);
		}

		private void fireEditingStopped() {
			final ChangeEvent changeEvent = new ChangeEvent(this);
			for (CellEditorListener listener : cellEditorListeners) {
				listener.editingStopped(changeEvent);
			}
		}
		private void fireEditingCanceled() {
			final ChangeEvent changeEvent = new ChangeEvent(this);
			for (CellEditorListener listener : cellEditorListeners) {
				listener.editingCanceled(changeEvent);
			}
		}

		public Component getTableCellEditorComponent(
			JTable jtable,
			Object value,
			boolean isSelected,
			int rowIndex,
			int columnIndex) {
			// the service list depends on the edited row, the direction list is fixed
			if (!isDirection
				&& (tableModel.needUpdateAvailableServices || currentRow != rowIndex)) {
				updateAvailableServices(rowIndex);
				tableModel.needUpdateAvailableServices = false;
			}

			// Refreshes the combo's look before it is placed in the new cell.
			updateUI();
			setValue(value);
			currentRow = rowIndex;

			// The popup opens on a later event, once the table has placed the editor, so a single
			// click shows the list.
			EventQueueUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showPopup();
				}
			});

			return this;
		}
	}

	/**
	 * Rebuilds the names that the service editor offers for one row. An unknown current value
	 * comes first, followed by each known service that is either the current value or unused by
	 * any row. With known names A, B, C and rows A and C, editing the C row gives B, C; for row -1
	 * it gives only B.
	 */
	private void updateAvailableServices(final int rowIndex) {
		final String currentValue = tableModel.getValueAt(rowIndex, 0).toString();
		availableServicesNames.clear();
		if (currentValue.trim().length() > 0 && !servicesNamesUppercase.contains(currentValue.toUpperCase(Locale.ENGLISH)))
			availableServicesNames.add(currentValue);
		for (int i = 0; i < servicesNames.size(); i++) {
			final String service = servicesNames.get(i).toString();
			if (service.equals(currentValue) || !tableModel.isServiceAlreadyAdded(service)) {
				availableServicesNames.add(service);
			}
		}
	}

	/**
	 * Live view of availableServicesNames; the selection is kept apart and may be a value that is
	 * not in the list.
	 */
	private final class ServicesListModel extends AbstractListModel implements ComboBoxModel {

		private Object selectedObject = "";

		public void setSelectedItem(Object anObject) {
			selectedObject = anObject;
		}

		public Object getSelectedItem() {
			return selectedObject;
		}

		public int getSize() {
			return availableServicesNames.size();
		}

		public Object getElementAt(int index) {
			return availableServicesNames.get(index);
		}
	}

	/**
	 * Fixed direction choices in, out and both, in the arrow form that convert maps.
	 */
	private static final class DirectionListModel extends AbstractListModel implements ComboBoxModel {

		private Object selectedObject = "";

		public void setSelectedItem(Object anObject) {
			selectedObject = anObject;
		}

		public Object getSelectedItem() {
			return selectedObject;
		}

		public int getSize() {
			return 3;
		}

		public Object getElementAt(int index) {
			switch (index) {
				case 0 :
					return "<=";
				case 1 :
					return "=>";
				default : // 2
					return "<=>";
			}
		}
	}

	/**
	 * Lays out the table across all four grid columns of row 0, with the four buttons one per
	 * column in row 1.
	 */
	private static class ServicesPanel extends WizardPagePanel {
		final FTable table = new FTable();
		final FScrollPane scrollPanel = new FScrollPane(table);
		final FButton addButton = new FButton(ResourceUtils.getResourceString("add"));
		final FButton editButton = new FButton(ResourceUtils.getResourceString("edit"));
		final FButton removeButton = new FButton(ResourceUtils.getResourceString("remove"));
		final FButton removeAllButton = new FButton(ResourceUtils.getResourceString("removeAll"));

		private ServicesPanel() {
			// The scroll pane's height is set in button heights: 10 preferred and 5 minimum.
			int addButtonHeight = addButton.getPreferredSize().height;

			scrollPanel.setPreferredSize(
				new Dimension(scrollPanel.getPreferredSize().width, 10 * addButtonHeight));
			scrollPanel.setMinimumSize(new Dimension(scrollPanel.getMinimumSize().width, 5 * addButtonHeight));

			controlPanel.add(
				scrollPanel,
				FGridBagLayout.getSharedConstraints(
					0,
					0,
					4,
					1,
					1.0,
					1.0,
					FGridBagConstraints.Anchor.GB_NORTH,
					FGridBagConstraints.Fill.GB_BOTH,
					0,
					0,
					0,
					0));

			controlPanel.add(
				addButton,
				FGridBagLayout.getSharedConstraints(
					0,
					1,
					1,
					1,
					1.0,
					1.0,
					FGridBagConstraints.Anchor.GB_NORTH,
					FGridBagConstraints.Fill.GB_NONE,
					5,
					5,
					0,
					5));
			controlPanel.add(
				editButton,
				FGridBagLayout.getSharedConstraints(
					1,
					1,
					1,
					1,
					1.0,
					1.0,
					FGridBagConstraints.Anchor.GB_NORTH,
					FGridBagConstraints.Fill.GB_NONE,
					5,
					5,
					0,
					5));
			controlPanel.add(
				removeButton,
				FGridBagLayout.getSharedConstraints(
					2,
					1,
					1,
					1,
					1.0,
					1.0,
					FGridBagConstraints.Anchor.GB_NORTH,
					FGridBagConstraints.Fill.GB_NONE,
					5,
					5,
					0,
					5));
			controlPanel.add(
				removeAllButton,
				FGridBagLayout.getSharedConstraints(
					3,
					1,
					1,
					1,
					1.0,
					1.0,
					FGridBagConstraints.Anchor.GB_NORTH,
					FGridBagConstraints.Fill.GB_NONE,
					5,
					5,
					0,
					5));

			addButton.setMnemonic(ResourceUtils.getMnemonicFromResources("addMnemonic"));
			editButton.setMnemonic(ResourceUtils.getMnemonicFromResources("editMnemonic"));
			removeButton.setMnemonic(ResourceUtils.getMnemonicFromResources("removeMnemonic"));
			removeAllButton.setMnemonic(
				ResourceUtils.getMnemonicFromResources("removeAllMnemonic"));

			// Columns keep their set widths, such as 150 for the service column, instead of being
			// stretched to fit the viewport.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
	}
}
