/*
 * Shows a MIB table's policy value (an RITable) in a JTable and lets the user add, edit, clear and
 * force rows, while a restriction editor mirrors the table's final/hidden flags and fixed-size
 * setting. init must run first: it builds the component, the table model, the shared cell editor
 * and renderer, and the restriction editor and its dialog. start loads the current table from the
 * policy manager, takes an undo mark, derives the aggregate final/hidden states, and builds one
 * column per visible leaf with saved widths; stop writes the widths back to the leaves and
 * releases the mark. PolicyTableModel reads and writes currentTable directly, and every button
 * handler changes it through the model, then refreshes button enablement with
 * updateEditRemoveState and updateAccessControl.
 */
package com.telteno.fsav4mse.scheduling;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.policy.RITable;
import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.ExtendedVar;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.PolicyRestriction;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleAlreadyInitializedException;
import com.telteno.fsa.extension.AbstractEditor;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.policy.editors.PolicyEditorComponent;
import com.telteno.fsa.policy.editors.RestrictionEditorDialog;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsa.policy.editors.TableEditorComponent;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.awt.table.FTableCellEditor;
import com.telteno.shaded.common.awt.table.FTableCellRenderer;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SchedulingTableEditor extends AbstractEditor {

	private static final boolean DEBUG = false;

	private static JTrace T = JTrace.CREATE_TRACE();

	/**
	 * Aggregate flag states computed by checkAcessState: unselected when no visible cell has the
	 * flag, selected when every visible cell has it, indefinite when cells disagree, unknown
	 * before any cell has been seen.
	 */
	final static int unselectedState = 0;
	final static int selectedState = 1;
	final static int indefiniteState = 2;
	final static int unknownState = 3;

	/**
	 * Selects which restriction flag setAccessModifiers asks modifyAccessRestrictions to change.
	 */
	private final byte finalModif = 0;
	private final byte hiddenModif = 1;

	/**
	 * Leaf property key that holds a column width as a decimal string; start reads it and stop
	 * writes it.
	 */
	public static final String ColumnWidthPropertyName = "TableColumnWidthProperty";

	private boolean inPlaceRestrictionEditor = true; // Editor display mode.
														// Default value is
														// taken to be 'true' so
														// that the restriction
														// editor will work
														// before the start()
														// has recalculated the
														// correct state.
	private ViewRestrictionEditorMenuItemListener viewRestrictionEditorMenuItemListener = null;

	/**
	 * Fixed-size setting captured at start in fixedSizeOldValue, so undo can restore the
	 * restriction editor to an inherited, fixed or unfixed state.
	 */
	private static final byte fixed = 0, unFixed = 1, inherited = 2;
	private byte fixedSizeOldValue = fixed;

	/**
	 * Token from markPolicy in start; resetPolicy uses it on undo and unmarkPolicy on stop. It is
	 * only set in writable sessions, and undoFinal/undoHidden hold the start states with unknown
	 * replaced by unselected.
	 */
	protected Object undoMark = null;
	protected byte undoFinal = inherited;
	protected byte undoHidden = inherited;
	/**
	 * The policy value being edited; the model reads and writes it directly, and undo replaces it
	 * with the value returned by resetPolicy.
	 */
	protected RITable currentTable = null;
	/**
	 * Set by setEditable; while true the model reports no cell as editable.
	 */
	protected boolean isReadOnlyMode = false;
	protected RestrictionEditorDialog restrictionEditorDialog = null;
	protected SchedulingTableRestrictionEditor restrictionEditor = null;

	protected MIBTable mibTable = null;
	/**
	 * MIB default version from setCurrentMIBNode, passed to every getChildAt and getChildrenNumber
	 * call.
	 */
	protected int currentMIBVersion = 0;
	private PolicyTableModel tableModel = null;
	private JTable tableComponent = null;
	private TableCellValueEditor tableCellEditor = null;
	private RITableCellRenderer tableCellRenderer = null;

	protected PolicyEditorComponent component = null;
	/**
	 * Cached aggregate states: checkAcessState recomputes them, and
	 * setFinalSubtreeLeaf/setHiddenSubtreeLeaf set them directly without a rescan.
	 */
	private byte currentFinalState = unknownState;
	private byte currentHiddenState = unknownState;
	/**
	 * True only from the end of start to the beginning of stop; changeHelp, the clear handlers and
	 * model error handling check it.
	 */
	private boolean isEditorStarted = false;

	/**
	 * Raised while setRestrictionValue pushes values into the restriction editor, so the action
	 * events those pushes cause are ignored by restrictionEditorActionPerformed.
	 */
	private boolean internalEditRestriction = false;

	/**
	 * Initializes the editor.
	 */
	public void init(Context context) throws ModuleAlreadyInitializedException {
		// setComponent must come before the listeners below because it assigns tableComponent.
		super.init(context);
		setComponent();

		tableModel = new PolicyTableModel();
		tableCellEditor = new TableCellValueEditor();
		tableCellRenderer = new RITableCellRenderer();

		restrictionEditorDialog = new RestrictionEditorDialog(this.getGUIManager().getMainFrame(),
				Resources.get("tableRestrictionEditorDialogTitle"), false);
		// The restriction editor gets the session's read-only flag at creation; setEditable later
		// changes its enabled state.
		restrictionEditor = new SchedulingTableRestrictionEditor(this.getGUIManager().getMainFrame(),
				getSessionManager().isReadOnlyMode(), this.getGUIManager().getMessageBoxTitle());

		viewRestrictionEditorMenuItemListener = new ViewRestrictionEditorMenuItemListener();

		// Restriction editor actions go to restrictionEditorActionPerformed, which applies them
		// only in in-place mode.
		restrictionEditor.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				restrictionEditorActionPerformed(e);
			}
		});

		// Gaining focus shows the selected column's help. On a permanent focus loss the check is
		// deferred to the event queue so focus has settled; if it moved to the cell-edit button,
		// the column help is kept, otherwise changeHelp falls back to the table's help.
		tableComponent.addFocusListener(new java.awt.event.FocusListener() {

			public void focusGained(java.awt.event.FocusEvent e) {
				if (e.isTemporary() == false) {
					changeHelp();
				}
			}

			public void focusLost(java.awt.event.FocusEvent e) {
				if (e.isTemporary() == false) {
					EventQueueUtilities.invokeLater(new Runnable() {
						public void run() {
							if (!component.getComponentByID(PolicyEditorComponent.CELLEDIT_BUTTON).hasFocus())
							{
								changeHelp();
							}
						}
					});
				}
			}

		});

		// The column layout comes from tableModel.setup() and the column model built in start.
		tableComponent.setModel(tableModel);
	}

	/**
	 * Starts editing the policy table of the current MIB node.
	 */
	public void start() throws StartException, StartRejectedException {
		// setCurrentMIBNode returns false for any node that is not a MIBTable, so the editor
		// refuses to start.
		if (!setCurrentMIBNode(getPolicyManager().getCurrentMIBNode())) {
			throw new StartException("TableEditor can be used for MIBTable nodes only");
		}
		Domain currentDomain = getDomainManager().getCurrentDomain();
		this.currentTable = (RITable) getValueFromPolicy();
		// defTable is the parent domain's value, or the edited table itself in a domain without a
		// parent; only its fixed-size flag is used, as the inherited state shown by the
		// restriction editor.
		RITable defTable;
		if (currentDomain.getParent() != null) {
			// Get default policy value
			defTable = (RITable) getPolicyManager().getPolicy(currentDomain.getParent(), mibTable);
		} else {
			defTable = currentTable;
		}
		// The undo mark is only taken when writable; stop releases it under the same check.
		if (!getSessionManager().isReadOnlyMode()) {
			undoMark = this.getPolicyManager().markPolicy(mibTable);
		}
		checkAcessState();

		// No rows or no visible column leaves a state unknown, which is stored for undo as
		// unselected.
		if (currentFinalState == unknownState) {
			this.undoFinal = unselectedState;
		} else {
			this.undoFinal = currentFinalState;
		}

		if (currentHiddenState == unknownState) {
			this.undoHidden = unselectedState;
		} else {
			this.undoHidden = currentHiddenState;
		}

		this.restrictionEditor.setFixedSizeInheritedState(defTable.getFixedSize());
		// fixedSizeOldValue remembers the start setting; for example a table with its own fixed
		// size false gives unFixed, and undo then calls setFixedSize(false).
		if (this.currentTable.isFixedSizeInherited()) {
			fixedSizeOldValue = inherited;
			this.restrictionEditor.setInheritedFixedSize(this.currentTable.getFixedSize());
		} else {
			if (this.currentTable.getFixedSize()) {
				fixedSizeOldValue = fixed;
			} else {
				fixedSizeOldValue = unFixed;
			}
			this.restrictionEditor.setFixedSize(this.currentTable.getFixedSize());
		}

		updateAccessControl(this.currentFinalState, this.currentHiddenState);

		// When the MIB table allows a restriction editor, the View menu check box chooses where it
		// lives: embedded in the component (in-place) or in the dialog opened by the restriction
		// editor button. It is moved only if it is not already in the target. Otherwise it is
		// removed and the button is hidden.
		if (mibTable.getShowRestrictionEditor()) {
			viewRestrictionEditorMenuItemListener.start();
			inPlaceRestrictionEditor = viewRestrictionEditorMenuItemListener.getCurrentState(); // set
																								// current
																								// infoView
																								// mode
			if (inPlaceRestrictionEditor) {
				if (!this.component.isRestrictionEditorInited()) {
					this.restrictionEditorDialog.removeRestrictionEditor();
					this.component.setRestrictionEditor(restrictionEditor);
				}
			} else {
				if (!this.restrictionEditorDialog.isRestrictionEditorInited()) {
					this.component.removeRestrictionEditor();
					this.restrictionEditorDialog.setRestrictionEditor(restrictionEditor);
					this.component.setComponentVisible(PolicyEditorComponent.RESTRICTIONEDITOR_BUTTON, true);
				}
			}
		} else {
			this.component.removeRestrictionEditor();
			this.component.setComponentVisible(PolicyEditorComponent.RESTRICTIONEDITOR_BUTTON, false);
		}

		JTable jtable = (JTable) tableComponent;
		tableModel.setup();

		// Columns are rebuilt on every start. The default width is the header text plus "www" in
		// the table font, so header "Name" gets stringWidth("Namewww"); a width saved in the leaf
		// property overrides it.
		FontMetrics fm = jtable.getFontMetrics(jtable.getFont());
		TableColumn col = null;
		MIBNode colLeaf = null;
		int colNum = tableModel.getColumnCount();
		TableColumnModel model = new DefaultTableColumnModel();
		for (int i = 0; i < colNum; i++) {
			String colName = tableModel.getColumnName(i);
			col = new TableColumn(i, fm.stringWidth(colName + "www"));
			col.setHeaderValue(colName);
			// The view column index is mapped to a leaf index because invisible leaves have no
			// column.
			colLeaf = mibTable.getEntry().getChildAt(tableModel.getLeafIndexForColumn(i), currentMIBVersion);
			if (colLeaf.getProperty(ColumnWidthPropertyName) != null)
				col.setWidth(Integer.parseInt(colLeaf.getProperty(ColumnWidthPropertyName).toString()));
			col.setCellEditor(this.getCellEditor(i));
			col.setCellRenderer(this.getCellRenderer(i));
			// While a cell is being edited, column property changes keep the editor aligned: if
			// the changed column is the one being edited, the editor takes its new width;
			// otherwise the editor's x is reset to the editing column's header x and its y is
			// kept.
			col.addPropertyChangeListener(new PropertyChangeListener() {
				public final void propertyChange(PropertyChangeEvent event) {
					if (tableComponent.isEditing() && event.getPropertyName() == "columWidth") {
						int editingColumtindex = tableComponent.getEditingColumn();
						if (tableComponent.getColumnModel().getColumn(editingColumtindex) == event.getSource()) {
							getCellEditor(editingColumtindex).setWidth(
									tableComponent.getColumnModel().getColumn(editingColumtindex).getWidth());
						} else {
							int columnLocationX = tableComponent.getTableHeader().getHeaderRect(editingColumtindex).x;
							Point editorLocation = getCellEditor(editingColumtindex).getLocation();
							getCellEditor(editingColumtindex).setLocation(new java.awt.Point(columnLocationX, (int) editorLocation.y));
						}
					}
				}
			});
			model.addColumn(col);
		}
		jtable.setColumnModel(model);
		// Column selection changes update the help once the selection stops adjusting.
		model.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					changeHelp();
				}
			}
		});

		// Selects the top-left cell when the table has rows, giving the edit and force buttons a
		// target.
		if (currentTable.size() != 0) {
			jtable.setRowSelectionInterval(0, 0);
			jtable.setColumnSelectionInterval(0, 0);
		}
		// setEditable also sets isReadOnlyMode, which isCellEditable reads.
		this.setEditable(!getSessionManager().isReadOnlyMode());
		updateEditRemoveState();
		// Undo starts disabled because nothing has changed since the mark.
		component.setComponentEnabled(PolicyEditorComponent.UNDO_BUTTON, false);

		// Forcing to subdomains is offered only for non-host domains; forcing single rows also
		// needs rows and a selection.
		component.setComponentEnabled(PolicyEditorComponent.FORCEROWS_BUTTON,
				!getDomainManager().getCurrentDomain().isHost() && tableComponent.getRowCount() > 0
						&& tableComponent.getSelectedRowCount() > 0);
		component.setComponentEnabled(PolicyEditorComponent.FORCEALLROWS_BUTTON,
				!getDomainManager().getCurrentDomain().isHost());
		component.validate();
		// Set last, so the help and selection listeners fired during setup stay inert.
		isEditorStarted = true;
	}

	/**
	 * Stops and starts the editor again.
	 */
	public void restart() throws StartException, StartRejectedException {
		// Stopping first saves the widths and releases the undo mark; start then takes a new mark
		// and rebuilds the columns.
		stop(true);
		start();
	}

	/**
	 * Stops editing the current policy table.
	 */
	public void stop() {
		stop(false);
	}

	protected void stop(boolean isRestart) {
		// Cleared first, so listeners triggered by ending an edit do not update the help.
		isEditorStarted = false;
		// With children, a pending edit is committed and the widths are saved; without children, a
		// pending edit is cancelled.
		if (mibTable.getChildrenNumber(currentMIBVersion) > 0) {
			if (tableComponent.isEditing()) {
				getCellEditor().stopCellEditing();
			}
			if (mibTable.getEntry() != null) {
				int currentLeafCount = mibTable.getEntry().getChildrenNumber(currentMIBVersion);
				// Walks view columns from last to first and stores each width as a string in its
				// leaf property for the next start. The loop ends at the first column whose leaf
				// index is not below the current leaf count.
				int i = tableComponent.getColumnModel().getColumnCount();
				while (--i >= 0 && tableModel.getLeafIndexForColumn(i) < currentLeafCount) {
					mibTable.getEntry().getChildAt(tableModel.getLeafIndexForColumn(i), currentMIBVersion)
							.setProperty(
									ColumnWidthPropertyName,
									Integer.toString(tableComponent.getColumnModel().getColumn(i)
											.getWidth()));
				}
			}
		} else {
			if (tableComponent.isEditing()) {
				getCellEditor().cancelCellEditing();
			}
		}

		// The menu listener is detached under the same condition start used to attach it.
		if (mibTable.getShowRestrictionEditor()) {
			viewRestrictionEditorMenuItemListener.stop();
		}

		if (!getSessionManager().isReadOnlyMode()) {
			getPolicyManager().unmarkPolicy(undoMark);
		}
	}

	void changeHelp() {
		// Table-level help is shown when the table is neither focused nor editing, or when no
		// column is selected; otherwise the help of the leaf behind the selected column is shown.
		if (isEditorStarted) {
			if (!tableComponent.hasFocus() && !tableComponent.isEditing()) {
				getExtensionManager().setHelp(mibTable.getHelpText(), false);
			} else {
				final int columnIndex = tableComponent.getSelectedColumn();
				if (columnIndex >= 0) {
					getExtensionManager().setHelp(
							mibTable.getEntry().getChildAt(tableModel.getLeafIndexForColumn(columnIndex), currentMIBVersion).getHelpText(),
							false);
				} else {
					getExtensionManager().setHelp(mibTable.getHelpText(), false);
				}
			}
		}
	}

	/**
	 * Leaf formating is done here for leafs that are displayed in table.
	 */

	public Object formatValueAt(Object value, int row, int column) {
		// Returns the value unchanged; getValueAt passes every cell through this method, so an
		// override changes what cells display.
		return value;
	}

	// policy component

	protected void setComponent() {
		initComponent(new TableEditorComponent());
	}

	public final java.awt.Component getComponent() {
		return (java.awt.Component) component;
	}

	/**
	 * Stores the component, initialises it with the read-only flag and picks its table. If the
	 * TABLE slot holds no JTable, a new FTable is created instead.
	 */
	protected void initComponent(PolicyEditorComponent component) {
		this.component = component;
		component.init(getSessionManager().isReadOnlyMode());

		if (component.getComponentByID(PolicyEditorComponent.TABLE) instanceof JTable) {
			tableComponent = (JTable) component.getComponentByID(PolicyEditorComponent.TABLE);
		} else {
			tableComponent = new FTable();
		}

		// The row buttons, Insert key and selection listener are wired only in writable sessions;
		// the restriction editor button is always wired.
		if (!getSessionManager().isReadOnlyMode()) {
			component.addActionListener(PolicyEditorComponent.ADDROWS_BUTTON, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addRowActionPerformed();
				}
			});

			component.addActionListener(PolicyEditorComponent.CELLEDIT_BUTTON, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editCellActionPerformed();
				}
			});

			component.addActionListener(PolicyEditorComponent.CLEARROWS_BUTTON, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					clearRowsActionPerformed();
				}
			});

			component.addActionListener(PolicyEditorComponent.CLEARALLROWS_BUTTON, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					clearAllRowsActionPerformed();
				}
			});

			component.addActionListener(PolicyEditorComponent.FORCEROWS_BUTTON, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					forceRowsActionPerformed();
				}
			});

			component.addActionListener(PolicyEditorComponent.FORCEALLROWS_BUTTON, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					forceAllRowsActionPerformed();
				}
			});

			component.addActionListener(PolicyEditorComponent.UNDO_BUTTON, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					undoActionPerformed();
				}
			});

			// Insert adds a row like the add button and is consumed so the table does not handle
			// it too.
			tableComponent.addKeyListener(new KeyAdapter() {
				public final void keyPressed(KeyEvent ev) {
					switch (ev.getKeyCode()) {
					case KeyEvent.VK_INSERT:
						addRowActionPerformed();
						ev.consume();
						break;
					}
				}
			});

			// Each finished selection change commits an edit in progress before the button states
			// are recalculated.
			tableComponent.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if (!e.getValueIsAdjusting()) {
						if (tableComponent.isEditing()) {
							getCellEditor().stopCellEditing();
						}
						updateEditRemoveState();
					}
				}
			});
		}

		component.addActionListener(PolicyEditorComponent.RESTRICTIONEDITOR_BUTTON, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showRestrictionEditorDialog();
			}
		});
	}

	// Policy accessors

	protected boolean setCurrentMIBNode(MIBNode node) {
		// Only MIBTable nodes are stored. For any non-null node the version is read from mibTable
		// and the node's help text is shown; the result tells start whether the node was a table.
		boolean correctType = (node instanceof MIBTable);
		if (correctType && mibTable != node) {
			mibTable = (MIBTable) node;
		}
		if (node != null) {
			currentMIBVersion = mibTable.getMIB().getDefaultVersion();
			getExtensionManager().setHelp(node.getHelpText(), false);
		}
		return correctType;
	}

	protected final MIBNode getCurrentMIBNode() {
		return mibTable;
	}

	// Button action

	protected void undoActionPerformed() {
		// The edit is cancelled first so the cell editor cannot write into the table being
		// replaced. resetPolicy returns the value at the undo mark, which becomes currentTable.
		// The fixed-size, final and hidden settings captured at start are then pushed back into
		// the restriction editor, and undo is disabled until the next change.
		if (tableComponent.isEditing()) {
			getCellEditor().cancelCellEditing();
		}
		this.currentTable = (RITable) getPolicyManager().resetPolicy(undoMark);
		tableModel.fireTableDataChanged();
		this.component.setComponentEnabled(PolicyEditorComponent.UNDO_BUTTON, false);

		if (this.fixedSizeOldValue == inherited) {
			this.restrictionEditor.setInheritedFixedSize(this.currentTable.getFixedSize());
		} else {
			this.restrictionEditor.setFixedSize(this.fixedSizeOldValue == fixed);
		}
		this.restrictionEditor.setFinal(undoFinal);
		this.restrictionEditor.setHidden(undoHidden);
		updateEditRemoveState();
	}

	protected void addRowActionPerformed() {
		if (tableComponent.isEditing()) {
			getCellEditor().stopCellEditing();
		}

		// Builds a row with one slot per leaf, including invisible ones, each filled with that
		// leaf's default value at its own index.
		MIBTableEntry entryNode = mibTable.getEntry();
		SnmpVar[] row = new SnmpVar[entryNode.getChildrenNumber(currentMIBVersion)];

		SnmpVar defVal;
		MIBLeaf colLeaf;

		int i = entryNode.getChildrenNumber(currentMIBVersion);
		while (--i >= 0) {
			colLeaf = (MIBLeaf) entryNode.getChildAt(i, currentMIBVersion);
			defVal = (SnmpVar) colLeaf.getDefVal();

			// A DisplayString default is used as a MessageFormat pattern with row count plus one,
			// so a default such as "Task {0}" with three rows becomes "Task 4".
			if (defVal instanceof SnmpDisplayString) {
				// make unique DisplayString default value !
				defVal = new SnmpDisplayString(MessageFormat.format(defVal.toString(),
						new Object[] { new Integer(tableModel.getRowCount() + 1) }), colLeaf
						.getRestriction(), null);
			}
			row[i] = defVal;
		}
		this.addRow(new Row(row));
	}

	protected void addRow(Row row) {
		// The model inserts and selects the row; the table is then written to the policy, and
		// updateAccessControl rescans the flags and enables undo.
		tableModel.addRow(row);
		component.setComponentEnabled(PolicyEditorComponent.CLEARALLROWS_BUTTON, true);
		updateEditRemoveState();
		setPolicy(this.currentTable);
		updateAccessControl();
	}

	protected void editCellActionPerformed() {
		// Runs only when a cell is selected; focus is requested first so the editor receives
		// keyboard input.
		if (tableComponent.getSelectedRow() >= 0 && tableComponent.getSelectedColumn() >= 0) {
			tableComponent.requestFocus();
			tableComponent.editCellAt(tableComponent.getSelectedRow(), tableComponent.getSelectedColumn());
		}
	}

	protected void clearRowsActionPerformed() {
		int sellength = tableComponent.getSelectedRowCount();
		// The wording depends on whether one or several rows are selected. The confirmation is
		// asked before isEditorStarted is checked.
		if (sellength > 0
				&& getGUIManager()
						.askConfirmation(
								(sellength == 1) ? Resources.get(TableEditor.class, "question1") : Resources.get(
										TableEditor.class, "question2")) == JOptionPane.OK_OPTION
				&& isEditorStarted) {
			// The selected rows and editing column are read before cancelling, because cancelling
			// ends the editing state that getEditingColumn reports.
			int[] clearedRowsIndexArray = tableComponent.getSelectedRows();
			int columnIndex = tableComponent.getEditingColumn();
			if (tableComponent.isEditing()) {
				getCellEditor().cancelCellEditing();
			}
			Row oldRow = null;
			// The first selected row is searched for after removal. Inherited rows are skipped by
			// removeRows, so it may still exist; then it is reselected with the former editing
			// column, otherwise row 0 is selected if any rows remain.
			if (clearedRowsIndexArray.length > 0) {
				oldRow = currentTable.rowAt(clearedRowsIndexArray[0]);
			}
			tableModel.removeRows(clearedRowsIndexArray);
			if (oldRow != null) {
				int newIndex;
				if ((newIndex = currentTable.searchRow(oldRow)) != -1) {
					tableComponent.setRowSelectionInterval(newIndex, newIndex);
					if (columnIndex >= 0) {
						tableComponent.setColumnSelectionInterval(columnIndex, columnIndex);
					}
				} else {
					if (currentTable.size() > 0) {
						tableComponent.setRowSelectionInterval(0, 0);
					}
				}
			}
			updateEditRemoveState();
			updateAccessControl();
		}
	}

	protected void clearAllRowsActionPerformed() {
		if (getGUIManager().askConfirmation(Resources.get(TableEditor.class, "clearAllConfirmaion")) == JOptionPane.OK_OPTION
				&& isEditorStarted) {
			// The selection is captured before the rows are removed, so it can be restored on any
			// rows that remain.
			int[] rowSelected = tableComponent.getSelectedRows();
			if (tableComponent.isEditing()) {
				getCellEditor().cancelCellEditing();
			}
			tableModel.clearAllRows();
			// The table's own fixed-size setting is cleared, and the restriction editor shows
			// whichever state the table then reports.
			this.currentTable.clearFixedSize();
			if (this.currentTable.isFixedSizeInherited()) {
				this.restrictionEditor.setInheritedFixedSize(this.currentTable.getFixedSize());
			} else {
				this.restrictionEditor.setFixedSize(this.currentTable.getFixedSize());
			}
			int tableSize = tableModel.getRowCount();
			// Remaining rows get back their old selection where the index is still in range; for
			// example {1, 5} with three rows left reselects only row 1. If nothing is selected,
			// row 0 is.
			if (tableSize > 0) {
				if (rowSelected.length > 0) {
					for (int i = rowSelected.length; --i >= 0;) {
						if (rowSelected[i] < tableSize) {
							tableComponent.addRowSelectionInterval(rowSelected[i], rowSelected[i]);
						}
					}
				}
				if (tableComponent.getSelectedRowCount() == 0) {
					tableComponent.setRowSelectionInterval(0, 0);
				}
			}
			updateEditRemoveState();
			updateAccessControl();
		}
	}

	protected void forceRowsActionPerformed() {
		int sellength = tableComponent.getSelectedRowCount();
		// After confirmation, each selected row index is forced to the subdomains, working from
		// the last selected row to the first.
		if (isEditorStarted && sellength > 0) {
			String confirmation = Resources.get(TableEditor.class, (sellength == 1) ? "forceOneRowConfirmaion"
					: "forceRowsConfirmaion");
			if (getGUIManager().userConfirmed(confirmation, 1)) {
				int[] rows = tableComponent.getSelectedRows();
				int i = rows.length;
				while (--i >= 0) {
					this.getPolicyManager().forcePoliciesToSubdomains(getDomainManager().getCurrentDomain(),
							mibTable.getEntry(), rows[i]);
				}
			}
		}
	}

	protected void forceAllRowsActionPerformed() {
		// Forces the whole table, not single rows, to the subdomains of the current domain.
		if (getGUIManager().userConfirmed(Resources.get(TableEditor.class, "forceAllConfirmaion"),
				1)) {
			this.getPolicyManager().forcePoliciesToSubdomains(getDomainManager().getCurrentDomain(), mibTable);
		}
	}

	protected void viewRestrictionEditorMenuItemStateChanged(boolean newState) {
		// Moves the restriction editor between the component and the dialog. In-place mode hides
		// the dialog button and reloads the fixed-size state, because in dialog mode
		// showRestrictionEditorDialog reloads it before opening.
		if (mibTable.getShowRestrictionEditor()) {
			inPlaceRestrictionEditor = newState;
			if (inPlaceRestrictionEditor) {
				this.restrictionEditorDialog.removeRestrictionEditor();
				this.component.setRestrictionEditor(restrictionEditor);
				component.setComponentVisible(PolicyEditorComponent.RESTRICTIONEDITOR_BUTTON, false);
				setRestrictionValue();
			} else {
				this.component.removeRestrictionEditor();
				component.setComponentVisible(PolicyEditorComponent.RESTRICTIONEDITOR_BUTTON, true);
				this.restrictionEditorDialog.setRestrictionEditor(restrictionEditor);
			}
		}
	}

	protected void restrictionEditorActionPerformed(java.awt.event.ActionEvent event) {
		// Changes apply immediately only in in-place mode; in dialog mode
		// showRestrictionEditorDialog applies them when the dialog is accepted. IDs 2 and 4 set
		// and clear hidden, 3 and 5 set and clear final, and 8 copies the fixed-size choice into
		// the table. Every accepted event enables undo, including IDs not listed.
		if (!internalEditRestriction && inPlaceRestrictionEditor) {
			switch (event.getID()) {
			case 2:
				setHiddenSubtreeLeaf(true);
				break;
			case 3:
				setFinalSubtreeLeaf(true);
				break;
			case 4:
				setHiddenSubtreeLeaf(false);
				break;
			case 5:
				setFinalSubtreeLeaf(false);
				break;
			case 8:
				if (this.restrictionEditor.isFixedSizeInherited()) {
					this.currentTable.clearFixedSize();
				} else {
					this.currentTable.setFixedSize(this.restrictionEditor.isFixedSize());
				}
				break;
			}
			this.component.setComponentEnabled(PolicyEditorComponent.UNDO_BUTTON, true);
			updateEditRemoveState();
		}
	}

	protected JTable getTableControll() {
		return tableComponent;
	}

	protected AbstractTableModel getModel() {
		return tableModel;
	}

	/**
	 * Returns the editor for the editing column, which is -1 when no cell is being edited.
	 */
	protected FTableCellEditor getCellEditor() {
		return getCellEditor(tableComponent.getEditingColumn());
	}

	/**
	 * The same editor and renderer instance serve every column; the column argument is not used.
	 */
	protected FTableCellEditor getCellEditor(int column) {
		return tableCellEditor;
	}

	protected FTableCellRenderer getCellRenderer(int column) {
		return tableCellRenderer;
	}

	// Restriction editor

	protected void setRestrictionValue() {
		// The guard flag is raised around the updates so the editor's resulting events are
		// ignored; the component is validated only when the editor is embedded.
		internalEditRestriction = true;
		if (this.currentTable.isFixedSizeInherited()) {
			this.restrictionEditor.setInheritedFixedSize(this.currentTable.getFixedSize());
		} else {
			this.restrictionEditor.setFixedSize(this.currentTable.getFixedSize());
		}
		if (inPlaceRestrictionEditor) {
			this.component.validate();
		}
		internalEditRestriction = false;
	}

	protected void showRestrictionEditorDialog() {
		// The fixed-size state is loaded first. When the dialog's start returns true, only the
		// final and hidden states that differ from the cached ones are applied; for example a
		// cached indefinite final with the dialog reporting selected calls
		// setFinalSubtreeLeaf(true). The fixed size is always copied back and undo is enabled.
		setRestrictionValue();
		if (this.restrictionEditorDialog.start()) {
			if (this.restrictionEditor.getFinalState() != this.currentFinalState) {
				setFinalSubtreeLeaf(this.restrictionEditor.getFinalState() == selectedState);
			}
			if (this.restrictionEditor.getHiddenState() != this.currentHiddenState) {
				setHiddenSubtreeLeaf(this.restrictionEditor.getHiddenState() == selectedState);
			}
			this.component.setComponentEnabled(PolicyEditorComponent.UNDO_BUTTON, true);

			if (this.restrictionEditor.isFixedSizeInherited()) {
				this.currentTable.clearFixedSize();
			} else {
				this.currentTable.setFixedSize(this.restrictionEditor.isFixedSize());
			}
		}
	}

	/**
	 * Returns the same RITable object the model edits.
	 */
	public ExtendedVar getValue() {
		return currentTable;
	}

	protected final void setHiddenSubtreeLeaf(boolean state) {
		// Applies the flag, repaints, enables undo and then sets the cached state directly to
		// selected or unselected instead of rescanning.
		setAccessModifiers(currentTable, hiddenModif, state);
		tableComponent.repaint();
		component.setComponentEnabled(PolicyEditorComponent.UNDO_BUTTON, true);
		// The stored state follows the value state has.
		currentHiddenState = (byte) (state ? selectedState : unselectedState);
	}

	protected final void setFinalSubtreeLeaf(boolean state) {
		setAccessModifiers(currentTable, finalModif, state);
		tableComponent.repaint();
		currentFinalState = (byte) (state ? selectedState : unselectedState);
		component.setComponentEnabled(PolicyEditorComponent.UNDO_BUTTON, true);
	}

	private void setAccessModifiers(RITable mTable, byte modifier, boolean modValue) {
		// The same value goes to both flags, but only the flag matching the modifier is marked for
		// change; hiddenModif with true passes (false, true, true, true).
		mTable.modifyAccessRestrictions(modifier == finalModif, modValue, modifier == hiddenModif, modValue);

	}

	// Internal class

	public class PolicyTableModel extends AbstractTableModel {
		/**
		 * Maps view columns to leaf indexes; setup fills it from getColumnIndexes.
		 */
		private int[] leafIndexes = null;
		/**
		 * setingInProgress makes isCellEditable return false during a write. setValueFailed
		 * records that the last write was rejected, so addRow shows no second error for it.
		 */
		boolean setingInProgress = false;
		boolean setValueFailed = false;

		public String getColumnName(int column) {
			return mibTable.getEntry().getChildAt(leafIndexes[column], currentMIBVersion).getName();
		}

		public int getColumnCount() {
			return leafIndexes.length;
		}

		public int getRowCount() {
			// Counts rows on currentTable itself, so after undo replaces the table, a data-changed
			// event is enough to show the new rows.
			return currentTable.size();
		}

		public int getLeafIndexForColumn(int colIndex) {
			return leafIndexes[colIndex];
		}

		public Object getValueAt(int rowIndex, int colIndex) {
			Row row = currentTable.rowAt(rowIndex);
			return formatValueAt(row.fieldAt(leafIndexes[colIndex]), rowIndex, colIndex);
		}

		/**
		 * A cell is editable only when the session is writable, no write is in progress, the table
		 * has rows and an editor exists.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (isReadOnlyMode || setingInProgress
					|| currentTable.size() <= 0 || getCellEditor(columnIndex) == null) {
				return false;
			} else {
				return true;
			}
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// If the new text equals the old value's text, the method returns without writing; for
			// example an old value "10" with typed "10" changes nothing.
			setingInProgress = true;
			setValueFailed = false;
			ExtendedVar oldValue = null;
			if (currentTable != null && aValue != null) {
				Row row = currentTable.rowAt(rowIndex);
				if (row != null && (oldValue = currentTable.rowAt(rowIndex).fieldAt(leafIndexes[columnIndex])) != null
						&& oldValue.toString().equals(aValue.toString())) {
					setingInProgress = false;
					return;
				}
			}

			SnmpVar value = null;
			if (aValue instanceof SnmpVar) {
				value = (SnmpVar) aValue;
			} else {
				MIBLeaf colLeaf = (MIBLeaf) mibTable.getEntry().getChildAt(leafIndexes[columnIndex],
						currentMIBVersion);
				// Creation of SnmpVar from editor value(String)

				if (colLeaf != null || oldValue != null && oldValue instanceof SnmpVar) {
					PolicyRestriction restr = null;
					String visibleValue = null;
					if (oldValue != null && oldValue instanceof SnmpVar) {
						restr = ((SnmpVar) oldValue).getPolicyRestriction();
						visibleValue = ((SnmpVar) oldValue).getVisibleValue();
					}
					String svalue = aValue.toString();
					value = SnmpVar.createSnmpVar(colLeaf, svalue, restr, visibleValue);
				}
			}

			if (currentTable != null && aValue != null) {
				Row row = currentTable.rowAt(rowIndex);
				if (row != null) {
					// A copy of the row with the new value is kept so it can be found again if the
					// write grows the table.
					Row newRow = new Row(row);
					newRow.setFieldAt(value, leafIndexes[columnIndex]);

					try {
						int tableSize = currentTable.size();
						currentTable.setFieldAt(value, rowIndex, leafIndexes[columnIndex]);
						// If the size grew, an insertion is fired and the matching row is selected
						// later on the event queue; otherwise only the button states are
						// refreshed.
						if (tableSize < currentTable.size()) {
							this.fireTableRowsInserted(currentTable.size(), currentTable.size());
							final int newRowIndex;
							if ((newRowIndex = currentTable.searchRow(newRow)) >= 0) {
								EventQueueUtilities.invokeLater(new Runnable() {
									public void run() {
										tableComponent.setRowSelectionInterval(newRowIndex, newRowIndex);
									}
								});
							}
						} else {
							updateEditRemoveState();
						}
					} catch (IllegalArgumentException e) {
						setValueFailed = true;
						getGUIManager().showErrorMessage(e.getLocalizedMessage());
						EventQueueUtilities.invokeLater(new Runnable() {
							public void run() {
								tableComponent.requestFocus();
							}
						});
					}
				}
			}
			setingInProgress = false;
		}

		public void setup() {
			// Recomputes the column mapping; start builds its own column model afterwards.
			leafIndexes = getColumnIndexes();
			fireTableDataChanged();
		}

		public void addRow(Row row) {
			try {
				currentTable.addRow(row);
				// A successful add reports an insertion at index 0 and selects cell (0, 0).
				fireTableRowsInserted(0, 0);
				tableComponent.setRowSelectionInterval(0, 0);
				tableComponent.setColumnSelectionInterval(0, 0);
			} catch (IllegalArgumentException e) {
				// If the preceding setValueAt already failed and showed its message, the flag is
				// just reset; otherwise the generic cannot-add message is shown.
				if (!setValueFailed) {
					getGUIManager().showErrorMessage(
							Resources.get(TableEditor.class,
									"cannotAddRowMessage"));
				} else {
					setValueFailed = false;
				}

				// While started, the selection moves to the row that searchRow reports for the
				// rejected row.
				if (isEditorStarted) {
					tableComponent.clearSelection();
					int i = currentTable.searchRow(row);
					tableComponent.setRowSelectionInterval(i, i);
					tableComponent.setColumnSelectionInterval(0, 0);
				}
			}
		}

		public void removeRows(int[] rows) {
			// Works from the end of the array backward; inherited rows are left in place, and a
			// data-changed event is fired per index.
			int i = rows.length;
			while (--i >= 0) {
				if (!currentTable.isRowInheritedAt(rows[i])) {
					currentTable.clearRowAt(rows[i]);
				}
				fireTableDataChanged();
			}
		}

		public void clearAllRows() {
			currentTable.removeAllRows();
			fireTableDataChanged();
		}
	}

	protected int[] getColumnIndexes() {
		// First pass scans leaves from last to first and collects the visible ones in descending
		// order; the second pass reverses them. For five leaves with 1 and 3 invisible, the first
		// pass gives 4, 2, 0 and the result is [0, 2, 4].
		int leafsCount = mibTable.getEntry().getChildrenNumber(currentMIBVersion);
		int[] allIndexesArray = new int[leafsCount];
		int visibleLeafsCount = 0;
		for (int i = allIndexesArray.length; --i >= 0;) {
			if (mibTable.getEntry().getChildAt(i, currentMIBVersion).isVisible()) {
				allIndexesArray[visibleLeafsCount++] = i;
			}
		}
		int[] leafIndexes = new int[visibleLeafsCount];
		for (int i = 0, j = visibleLeafsCount; --j >= 0;) {
			leafIndexes[i++] = allIndexesArray[j];
		}
		return leafIndexes;
	}

	protected void updateEditRemoveState() {
		// Runs only in writable sessions. Clear-rows is enabled as soon as one selected row,
		// scanning from the last, is not inherited. Cell-edit needs exactly one selected row.
		// Clear-all is enabled while the table has rows or its own fixed-size setting.
		if (!getSessionManager().isReadOnlyMode()) {
			int selRowCount = tableComponent.getSelectedRowCount();

			boolean enabled = false;
			if (!currentTable.isEmpty()) {
				int[] selectedRowsIndexies = tableComponent.getSelectedRows();
				int i = selectedRowsIndexies.length - 1;
				while (!enabled && i >= 0) {
					enabled = !currentTable.isRowInheritedAt(selectedRowsIndexies[i--]);
				}
			}
			component.setComponentEnabled(PolicyEditorComponent.CLEARROWS_BUTTON, enabled);

			component.setComponentEnabled(PolicyEditorComponent.FORCEROWS_BUTTON,
					!getDomainManager().getCurrentDomain().isHost() && tableComponent.getRowCount() > 0
							&& selRowCount > 0);

			component.setComponentEnabled(PolicyEditorComponent.CELLEDIT_BUTTON,
					tableComponent.getRowCount() > 0 && selRowCount == 1);
			component.setComponentEnabled(PolicyEditorComponent.CLEARALLROWS_BUTTON, !currentTable.isEmpty()
			|| !currentTable.isFixedSizeInherited());
		}
	}

	private final void setEditable(boolean flag) {
		// Also sets isReadOnlyMode, which the model's isCellEditable reads.
		isReadOnlyMode = !flag;
		component.setEditable(flag);
		restrictionEditor.setEnabled(flag);
	}

	private final void updateAccessControl() {
		// Used after row changes: rescans the flags, pushes them to the restriction editor and
		// enables undo.
		checkAcessState();
		updateAccessControl(this.currentFinalState, this.currentHiddenState);
		this.component.setComponentEnabled(PolicyEditorComponent.UNDO_BUTTON, true);
	}

	/**
	 * The parameters hide the fields. Final/hidden access control is enabled only when writable
	 * and the table has rows; the states, unknown included, are passed through unchanged.
	 */
	private final void updateAccessControl(byte currentFinalState, byte currentHiddenState) {
		this.restrictionEditor.setEnabledAccessControl(!getSessionManager().isReadOnlyMode()
				&& currentTable.size() > 0);
		this.restrictionEditor.setFinal(currentFinalState);
		this.restrictionEditor.setHidden(currentHiddenState);
		this.restrictionEditor.setEnabled(!getSessionManager().isReadOnlyMode());
	}

	private final void checkAcessState() {
		// Folds every visible cell of every row into the two states. The first cell fixes selected
		// or unselected, a later disagreeing cell makes the state indefinite, and indefinite never
		// changes back. Null cells and cells without a restriction count as neither final nor
		// hidden.
		this.currentFinalState = unknownState;
		this.currentHiddenState = unknownState;
		Enumeration et = this.currentTable.rows();
		RowLoop: while (et.hasMoreElements()) {
			Row row = (Row) et.nextElement();
			// Example with one visible column: row 1 final and not hidden, row 2 not final gives
			// final unknown→selected→indefinite and hidden unknown→unselected→unselected. An empty
			// table leaves both unknown.
			ColumnLoop: for (int i = mibTable.getEntry().getChildrenNumber(currentMIBVersion); --i >= 0;) {
				if (!mibTable.getEntry().getChildAt(i, currentMIBVersion).isVisible()) {
					continue ColumnLoop; // Filter not visible columns
				}
				SnmpVar cellValue = row.fieldAt(i);
				boolean isFinal = false;
				boolean isHidden = false;
				if (cellValue != null) {
					PolicyRestriction restr = (cellValue.getPolicyRestriction());
					if (restr != null) {
						isFinal = restr.isFinal();
						isHidden = restr.isHidden();
					}
				}
				switch (currentFinalState) {
				case unselectedState:
					if (isFinal) {
						currentFinalState = indefiniteState;
					}
					break;
				case selectedState:
					if (!isFinal) {
						currentFinalState = indefiniteState;
					}
					break;
				case unknownState:
					if (isFinal) {
						currentFinalState = selectedState;
					} else {
						currentFinalState = unselectedState;
					}
					break;
				}

				switch (currentHiddenState) {
				case unselectedState:
					if (isHidden) {
						currentHiddenState = indefiniteState;
					}
					break;
				case selectedState:
					if (!isHidden) {
						currentHiddenState = indefiniteState;
					}
					break;
				case unknownState:
					if (isHidden) {
						currentHiddenState = selectedState;
					} else {
						currentHiddenState = unselectedState;
					}
					break;
				}
				// The scan ends once both states are indefinite, since no further cell can change
				// them.
				if (currentHiddenState == indefiniteState && currentFinalState == indefiniteState) {
					break RowLoop;
				}
			}
			if (currentHiddenState == indefiniteState && currentFinalState == indefiniteState) {
				return;
			}
		}
	}

	protected void setPolicy(Object value) {
		setPolicy(null, value);
	}

	protected void setPolicy(MIBNode mibNode, Object value) {
		// A null node means this editor's table; the value is cast to ExtendedVar before storing.
		if (mibNode == null) {
			mibNode = mibTable;
		}
		this.getPolicyManager().setPolicy(mibNode, (value == null ? null : (ExtendedVar) value));
	}

	protected RITable getValueFromPolicy() {
		// Reads the table's policy value from the policy manager.
		RITable res = (RITable) getPolicyManager().getPolicy(this.mibTable);
		return res;
	}

	final class RITableCellRenderer extends FTableCellRenderer {
		protected Color getForeground(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Inherited rows are drawn gray, or in a fixed RGB color when selected; other rows use
			// the default foreground.
			if (currentTable.isRowInheritedAt(row)) {
				return isSelected ? new Color(210, 190, 0) : Color.gray;
			}
			return (super.getForeground(jTable, value, isSelected, hasFocus, row, column));
		}
	}

	/**
	 * Connects the "View.RestrictionEditor" check box menu item: start and stop attach and detach
	 * this listener, and each change forwards the item's check state to
	 * viewRestrictionEditorMenuItemStateChanged.
	 */
	class ViewRestrictionEditorMenuItemListener implements ItemListener {

		private JCheckBoxMenuItem viewRestrictionEditorMenuItem = null;

		ViewRestrictionEditorMenuItemListener() {
			this.viewRestrictionEditorMenuItem = (JCheckBoxMenuItem) getGUIManager().getMenuItem(
					"View.RestrictionEditor");
		}

		void start() {
			this.viewRestrictionEditorMenuItem.addItemListener(this);
		}

		void stop() {
			this.viewRestrictionEditorMenuItem.removeItemListener(this);
		}

		boolean getCurrentState() {
			return this.viewRestrictionEditorMenuItem.getState();
		}

		public void itemStateChanged(java.awt.event.ItemEvent event) {
			SchedulingTableEditor.this.viewRestrictionEditorMenuItemStateChanged(getCurrentState());
		}
	}

	public class TableCellValueEditor extends FTableCellEditor {
		/**
		 * valueEditor and columnNode are rebuilt each time editing starts, in
		 * getTableCellEditorComponent.
		 */
		protected ValueEditor valueEditor = null;
		private MIBLeaf columnNode = null;
		private static final boolean DEBUG = false;

		public TableCellValueEditor() {
			// Mouse editing starts only on a double click.
			this.minMouseClickCount = 2;
		}

		public void cancelCellEditing() {
			// Re-enables the cell-edit button, which is disabled while editing. setRowHeight(int)
			// resets all rows to one height, undoing a tripled row.
			super.cancelCellEditing();
			component.setComponentEnabled(PolicyEditorComponent.CELLEDIT_BUTTON, true);
			JTable jTable = (JTable) component.getComponentByID(PolicyEditorComponent.TABLE);
			jTable.setRowHeight(jTable.getRowHeight());
		}

		public boolean stopCellEditing() {
			// Also enables undo, and always returns true whatever the superclass reports.
			super.stopCellEditing();
			component.setComponentEnabled(PolicyEditorComponent.UNDO_BUTTON, true);
			component.setComponentEnabled(PolicyEditorComponent.CELLEDIT_BUTTON, true);
			JTable jTable = (JTable) component.getComponentByID(PolicyEditorComponent.TABLE);
			jTable.setRowHeight(jTable.getRowHeight());
			return true;
		}

		protected void setValue(JTable jTable, Object value, int row, int col) {
			SnmpVar snmpValue = (SnmpVar) value;
			// For choice values, each choice item gets the temporary property "fsa@isValid" set to
			// "true" or "false", depending on whether the leaf default's choice restriction
			// accepts it.
			if (snmpValue != null && snmpValue.getPolicyRestriction() instanceof PolicyChoice) {
				if (columnNode.getDefVal() != null && columnNode.getDefVal().getPolicyRestriction() != null
						&& columnNode.getDefVal().getPolicyRestriction() instanceof PolicyChoice) {
					PolicyChoice defChoice = (PolicyChoice) columnNode.getDefVal().getPolicyRestriction();
					PolicyChoice choices = (PolicyChoice) snmpValue.getPolicyRestriction();
					Enumeration eChoices = choices.choices();
					while (eChoices.hasMoreElements()) {
						SnmpVar item = (SnmpVar) eChoices.nextElement();
						item.setTempProperty("fsa@isValid", defChoice.isAcceptable(item) ? "true"
								: "false");
					}
				}
			}
			valueEditor.setValue(snmpValue);
		}

		protected Object getValue() {
			return valueEditor.getValue();
		}

		public Component getTableCellEditorComponent(JTable currentTable, Object value, boolean isSelected, int row,
				int column) {
			// The value editor is chosen from the leaf's type, multiline flag and unicode flag,
			// and becomes the delegate component.
			columnNode = (MIBLeaf) mibTable.getEntry().getChildAt(tableModel.getLeafIndexForColumn(column), currentMIBVersion);
			valueEditor = ValueEditor.getEditor(columnNode.getType(), columnNode
					.hasMultilineRepresentation(), true, columnNode.getUseUnicode());
			valueEditor.setDefault(false);
			valueEditor.setEditable(true);
			setDelegate(valueEditor.getComponent());
			component.setComponentEnabled(PolicyEditorComponent.CELLEDIT_BUTTON, false);

			SnmpVar snmpValue = (SnmpVar) value;
			// Multiline leaves that are not choice values get a row three times the table's row
			// height; 16 becomes 48. stop and cancel reset it.
			if (columnNode.hasMultilineRepresentation()
					&& (snmpValue == null || !(snmpValue.getPolicyRestriction() instanceof PolicyChoice))) {
				// multiline editors get a triple-height row
				currentTable.setRowHeight(row, currentTable.getRowHeight() * 3);
			}
			return super.getTableCellEditorComponent(currentTable, value, isSelected, row, column);
		}

		protected void processKeyEvent(KeyEvent e) {
			// filter enter key usage in table cell editor
			if (e.getKeyCode() != KeyEvent.VK_ENTER) {
				super.processKeyEvent(e);
			}
		}
	}
}
