/*
 * Shows a wizard page where the user picks which public folders a scheduled scan covers: none,
 * all, only listed folders, or all but listed folders. The included and excluded lists are edited
 * in two tables that share one set of buttons. PublicFoldersPanel holds the radio group, both
 * tables and the buttons, and FoldersTableModel keeps each list as PublicFolder rows. setValue
 * loads the type and both lists from a policy row and remembers the table entry, fillValue writes
 * them back, and restoreDefaults reloads the leaf defaults through that remembered entry. A list
 * is checked for blank and duplicate names before the user switches away from it or moves to the
 * next page.
 */
package com.telteno.fsav4mse.scheduling;

import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.PolicyChoice;
import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpInt;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Page state is the panel, the table entry remembered by the last setValue, and the owning wizard,
 * which supplies the help dialog and the error messages.
 */
final class PublicFoldersPage extends ShedulingWizardPage {

	// Policy leaf IDs
	
	public static final long SCANING_TYPE_LEAF_ID    = 201;      
	/**
	 * Leaf IDs are resolved to row positions with tableEntry.indexOf. Together with
	 * SCANING_TYPE_LEAF_ID they are also the topics passed to the help dialog.
	 */
	public static final long INCLUDED_FOLDERS_LEAF_ID   = 202;
	public static final long EXCLUDED_FOLDERS_LEAF_ID   = 203;	

	/**
	 * Scan types. These are the values setScaningType accepts and getScaningType returns, and
	 * fillValue uses them as the index into the leaf's choice list.
	 */
	public static final int NOTHING_TYPE   = 0;
	public static final int ALL_TYPE       = 1;
	
	public static final int INCLUDED_TYPE = 2;
	public static final int EXCLUDED_TYPE = 3;

   /**
    * Same three leaf IDs as above, handed to the help dialog by help().
    */
   public static final long [] helpArray = {201, 202, 203	  
   									};	
   
	/**
	 * Column indexes shared by the table model, the edit button and the add button's start-editing
	 * check.
	 */
	private static final int NAME_COLUMN      = 0;
	private static final int RECURSIVE_COLUMN = 1;

	/**
	 * Header texts indexed by column, so their order must match NAME_COLUMN and RECURSIVE_COLUMN.
	 */
	private static final String[] FOLDERS_COLUMN_NAMES =
		new String[] {
			ResourceUtils.getResourceString("PublicFolderColumn"),
			ResourceUtils.getResourceString("ProcessSubfoldersColumn")			
	      		};

	
	
	/**
	 * Four radio buttons in one group pick the type. One bordered panel holds both tables' scroll
	 * panes in the same grid cell, plus add, edit, remove and remove-all buttons that act on
	 * whichever table the current type selects.
	 */
	final class PublicFoldersPanel extends SchedulingWizardPanel {

		final FRadioButton    nothingRadioButton    = new FRadioButton();
		final FRadioButton    allRadioButton    = new FRadioButton();
		final FRadioButton    includedRadioButton    = new FRadioButton();
		final FRadioButton    excludedRadioButton    = new FRadioButton();		

		final FButtonGroup    typeGroup             = new FButtonGroup();

		final FTable includedFoldersTable            = new FTable();
		/**
		 * The flag tells the model which table's editing state to read in isCellEditable.
		 */
		final FoldersTableModel includedTableModel      = new FoldersTableModel(true);
		final FScrollPane includedScrollPanel        = new FScrollPane(includedFoldersTable);

		final FTable excludedFoldersTable            = new FTable();		
		final FoldersTableModel excludedTableModel      = new FoldersTableModel(false);
		final FScrollPane excludedScrollPanel        = new FScrollPane(excludedFoldersTable);		
		
		/**
		 * One border shared by both lists; its title switches between the included and excluded
		 * labels.
		 */
		final FTitledBorder tableTitle = new FTitledBorder(
		ResourceUtils.getResourceString("includedTableLabel"),
		FTitledBorder.Renderers.STYLISH_RENDERER
		);

		final FPanel tablePanel                      = new FPanel();

		final FButton addButton                      = new FButton(ResourceUtils.getResourceString("addButtonLabel"));
		final FButton editButton                     = new FButton(ResourceUtils.getResourceString("editButtonLabel"));
		final FButton removeButton                   = new FButton(ResourceUtils.getResourceString("removeButtonLabel"));
		final FButton removeAllButton                = new FButton(ResourceUtils.getResourceString("removeAllButtonLabel"));

		PublicFoldersPanel() {

			super(true);

			typeGroup.add(nothingRadioButton);
			typeGroup.add(allRadioButton);
			typeGroup.add(includedRadioButton);
			typeGroup.add(excludedRadioButton);

			includedFoldersTable.setModel(includedTableModel);
			
			// Each column's initial width is its header text plus three "w" characters measured in
			// the table's font, which leaves some room around the header.
			FontMetrics fm = includedFoldersTable.getFontMetrics(includedFoldersTable.getFont());
			int colNum = includedTableModel.getColumnCount();
			String colName;
			TableColumnModel columnModel = new DefaultTableColumnModel();
			for (int i = 0; i < colNum; i++) {
				colName = includedTableModel.getColumnName(i);
				TableColumn col = new TableColumn(i, fm.stringWidth(colName + "www"));
				col.setHeaderValue(colName);
				columnModel.addColumn(col);
			}
			includedFoldersTable.setColumnModel(columnModel);


			excludedFoldersTable.setModel(excludedTableModel);
			
			fm = excludedFoldersTable.getFontMetrics(excludedFoldersTable.getFont());
			colNum = excludedTableModel.getColumnCount();
			columnModel = new DefaultTableColumnModel();
			for (int i = 0; i < colNum; i++) {
				colName = excludedTableModel.getColumnName(i);
				TableColumn col = new TableColumn(i, fm.stringWidth(colName + "www"));
				col.setHeaderValue(colName);
				columnModel.addColumn(col);
			}
			excludedFoldersTable.setColumnModel(columnModel);
			
			// Titled group for the four type radio buttons. It sits at the top of controlPanel and
			// stretches horizontally only.
			FPanel mailPanel = new FPanel();
			mailPanel.setLayout(new FGridBagLayout());
			mailPanel.setBorder(
				new FTitledBorder(
					ResourceUtils.getResourceString("ExaminePublicFolders"),
					0
				)
			);

	 		controlPanel.add(
				mailPanel,
				FGridBagLayout.getSharedConstraints(
					0, 0, 1, 1,
					1.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_HORIZONTAL,
					0, 0, 0, 0
				)
			);
			

			// Type radio buttons

			nothingRadioButton.setText(ResourceUtils.getResourceString("nothing"));
			nothingRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("nothingMnemonic"));

			allRadioButton.setText(ResourceUtils.getResourceString("all"));
			allRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("allMnemonic"));

			includedRadioButton.setText(ResourceUtils.getResourceString("included"));
			includedRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("includedMnemonic"));

			excludedRadioButton.setText(ResourceUtils.getResourceString("excluded"));
			excludedRadioButton.setMnemonic(ResourceUtils.getMnemonicFromResources("excludedMnemonic"));			
										

			// Radio buttons stack in column 0, rows 0 to 3; the first one has a larger top inset.
			mailPanel.add(
				nothingRadioButton,
				FGridBagLayout.getSharedConstraints(
					0, 0, 1, 1,
					1.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE,
					10, 20, 0, 10
				)
			);

			mailPanel.add(
				allRadioButton,
				FGridBagLayout.getSharedConstraints(
					0, 1, 1, 1,
					1.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE,
					7, 20, 0, 10
				)
			);

			mailPanel.add(
				includedRadioButton,
				FGridBagLayout.getSharedConstraints(
					0, 2, 1, 1,
					1.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE,
					7, 20, 0, 10
				)
			);

			mailPanel.add(
				excludedRadioButton,
				FGridBagLayout.getSharedConstraints(
					0, 3, 1, 1,
					1.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_NONE,
					7, 20, 0, 10
				)
			);

			
			
			// Hidden until the type is included or excluded; setScaningType and the radio
			// listeners show it.
			tablePanel.setLayout(new FGridBagLayout());
			tablePanel.setBorder(tableTitle);
			tablePanel.setVisible(false);

			// Included

			includedScrollPanel.setPreferredSize(
				new Dimension(0, 9 * includedFoldersTable.getRowHeight())
			);

			// Nine table rows high as both the preferred and the minimum size.
			includedScrollPanel.setMinimumSize(
				new Dimension(0, 9 * includedFoldersTable.getRowHeight())
			);

			tablePanel.add(
				includedScrollPanel,
				FGridBagLayout.getSharedConstraints(
					0, 0, 1, 4,
					1.0, 1.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_BOTH,
					0, 0, 0, 0
				)
			);

			// Excluded

			excludedScrollPanel.setPreferredSize(
				new Dimension(0, 9 * excludedFoldersTable.getRowHeight())
			);

			excludedScrollPanel.setMinimumSize(
				new Dimension(0, 9 * excludedFoldersTable.getRowHeight())
			);

			// Added to the same grid cell as the included pane. The two panes are shown one at a
			// time, so they never compete for the space.
			tablePanel.add(
				excludedScrollPanel,
				FGridBagLayout.getSharedConstraints(
					0, 0, 1, 4,
					1.0, 1.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_BOTH,
					0, 0, 0, 0
				)
			);
			// Both panes start hidden; the type selection decides which one appears.
			excludedScrollPanel.setVisible(false);
			includedScrollPanel.setVisible(false);

			// Buttons

			addButton.setMnemonic(
				ResourceUtils.getMnemonicFromResources("addButtonMnemonic")
			);

			editButton.setMnemonic(
				ResourceUtils.getMnemonicFromResources("editButtonMnemonic")
			);

			removeButton.setMnemonic(
				ResourceUtils.getMnemonicFromResources("removeButtonMnemonic")
			);

			removeAllButton.setMnemonic(
				ResourceUtils.getMnemonicFromResources("removeAllButtonMnemonic")
			);

			// Buttons stack in column 1 beside the table, which spans their four rows.
			tablePanel.add(
				addButton,
				FGridBagLayout.getSharedConstraints(
					1, 0, 1, 1,
					0.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHEAST,
					FGridBagConstraints.Fill.GB_NONE,
					0, 10, 0, 0
				)
			);

			tablePanel.add(
				editButton,
				FGridBagLayout.getSharedConstraints(
					1, 1, 1, 1,
					0.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHEAST,
					FGridBagConstraints.Fill.GB_NONE,
					5, 10, 0, 0
				)
			);

			tablePanel.add(
				removeButton,
				FGridBagLayout.getSharedConstraints(
					1, 2, 1, 1,
					0.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHEAST,
					FGridBagConstraints.Fill.GB_NONE,
					5, 10, 0, 0
				)
			);

			tablePanel.add(
				removeAllButton,
				FGridBagLayout.getSharedConstraints(
					1, 3, 1, 1,
					0.0, 0.0,
					FGridBagConstraints.Anchor.GB_NORTHEAST,
					FGridBagConstraints.Fill.GB_NONE,
					5, 10, 0, 0
				)
			);

			controlPanel.add(
				tablePanel,
				FGridBagLayout.getSharedConstraints(
					0, 1, 1, 1,
					1.0, 1.0,
					FGridBagConstraints.Anchor.GB_NORTHWEST,
					FGridBagConstraints.Fill.GB_BOTH,
					10, 10, 5, 10
				)
			);

			// Listeners

			nothingRadioButton.addItemListener(
				new ItemListener() {

					// Choosing nothing hides the table only when both lists pass validation. A
					// failing check has already switched the type back to that list and shown the
					// error. The excluded list is checked first, and && stops at the first
					// failure, so only one message appears.
					public void itemStateChanged(ItemEvent e) {
						if (e.getStateChange() == ItemEvent.SELECTED) {
							if (canLeaveExcludedCheckBox() && canLeaveIncludedCheckBox()) {																				
								tablePanel.setVisible(false);
							}
						}
					}

			});

			allRadioButton.addItemListener(
				new ItemListener() {

					// Same rule as for nothing.
					public void itemStateChanged(ItemEvent e) {
						if (e.getStateChange() == ItemEvent.SELECTED) {
							if (canLeaveExcludedCheckBox() && canLeaveIncludedCheckBox()) {												
								tablePanel.setVisible(false);
							}
						}
					}

			});
			
			includedRadioButton.addItemListener(
							new ItemListener() {

								// The excluded list must be valid before it can be left. The
								// included list is shown without a check of its own. validate
								// re-lays out the panel after the pane swap, and then the buttons
								// are refreshed for the table now shown.
								public void itemStateChanged(ItemEvent e) {
									if (e.getStateChange() == ItemEvent.SELECTED) {
										if (canLeaveExcludedCheckBox()) {											
											tableTitle.setTitle(
											ResourceUtils.getResourceString("includedTableLabel")
										);
										excludedScrollPanel.setVisible(false);
										includedScrollPanel.setVisible(true);
										tablePanel.setVisible(true);
										tablePanel.validate();
										updateButtonsState();
									}
								}
							}
							});

			excludedRadioButton.addItemListener(
										new ItemListener() {

											// Mirror of the included case: the included list must
											// be valid before the excluded one is shown.
											public void itemStateChanged(ItemEvent e) {
												if (e.getStateChange() == ItemEvent.SELECTED) {
													if (canLeaveIncludedCheckBox()) {																										
														tableTitle.setTitle(
														ResourceUtils.getResourceString("excludedTableLabel")
														);
														excludedScrollPanel.setVisible(true);
														includedScrollPanel.setVisible(false);
														tablePanel.setVisible(true);
														tablePanel.validate();
														updateButtonsState();				
													}
												}
											}
											});
			
			
			addButton.addActionListener(
			new ActionListener() {

				// Appends an empty row to the current type's table and selects it, in the
				// previously selected column or else column 0. When that column is the name
				// column, editing starts at once and the edit button is disabled while the editor
				// is open. Any type other than included uses the excluded table.
				public void actionPerformed(ActionEvent e) {
					if (getScaningType() == INCLUDED_TYPE) {
						int selectedColumn = includedFoldersTable.getSelectedColumn();
						includedTableModel.addRow();
						int size = includedTableModel.getRowCount();
						// size is at least 1 right after addRow, and the last row is the new one.
						if (size > 0) {
							includedFoldersTable.setRowSelectionInterval(size - 1, size - 1);
							if (selectedColumn >= 0) {
								includedFoldersTable.setColumnSelectionInterval(selectedColumn, selectedColumn);
							} else {
								includedFoldersTable.setColumnSelectionInterval(0, 0);
							}
						}
						updateButtonsState();
						if (includedFoldersTable.getSelectedColumn() == NAME_COLUMN) {
							includedFoldersTable.editCellAt(
								includedFoldersTable.getSelectedRow(),
								includedFoldersTable.getSelectedColumn()
							);
							editButton.setEnabled(false);
						}
					} else {
						int selectedColumn = excludedFoldersTable.getSelectedColumn();
						excludedTableModel.addRow();
						int size = excludedTableModel.getRowCount();
						if (size > 0) {
							excludedFoldersTable.setRowSelectionInterval(size - 1, size - 1);
							if (selectedColumn >= 0) {
								excludedFoldersTable.setColumnSelectionInterval(selectedColumn, selectedColumn);
							} else {
								excludedFoldersTable.setColumnSelectionInterval(0, 0);
							}
						}
						updateButtonsState();
						if (excludedFoldersTable.getSelectedColumn() == NAME_COLUMN) {
							excludedFoldersTable.editCellAt(
								excludedFoldersTable.getSelectedRow(),
								excludedFoldersTable.getSelectedColumn()
							);
							editButton.setEnabled(false);
						}
					}
				}

			});

			editButton.addActionListener(new ActionListener() {

				// On the recursive column, the edit button flips the flag directly instead of
				// opening an editor, then returns focus to the table. On the name column, it opens
				// the in-place editor for the selected cell.
				public void actionPerformed(ActionEvent e) {
					if (getScaningType() == INCLUDED_TYPE) {
						if (includedFoldersTable.getSelectedColumn() == RECURSIVE_COLUMN) {
							includedTableModel.toggleValueAt(includedFoldersTable.getSelectedRow());
							includedFoldersTable.requestFocus();
						} else {
							includedFoldersTable.editCellAt(
								includedFoldersTable.getSelectedRow(),
								includedFoldersTable.getSelectedColumn()
							);
							editButton.setEnabled(false);
						}
					} else {
						if (excludedFoldersTable.getSelectedColumn() == RECURSIVE_COLUMN) {
							excludedTableModel.toggleValueAt(excludedFoldersTable.getSelectedRow());
							excludedFoldersTable.requestFocus();
						} else {
							excludedFoldersTable.editCellAt(
								excludedFoldersTable.getSelectedRow(),
								excludedFoldersTable.getSelectedColumn()
							);
							editButton.setEnabled(false);
						}						
					}

				}
			});

			removeButton.addActionListener(new ActionListener() {

				// Removes every selected row, then keeps a selection so the user can continue. It
				// selects the row at the old first-selected index, or the new last row if that
				// index is now past the end. Example: five rows with rows 3 and 4 selected; after
				// removal size is 3, index 3 is not below 3, so row 2 is selected.
				public void actionPerformed(ActionEvent e) {
					if (getScaningType() == INCLUDED_TYPE) {
						int selectedIndex = includedFoldersTable.getSelectedRow();
						int selectedColumn = includedFoldersTable.getSelectedColumn();
						includedTableModel.removeRows(includedFoldersTable.getSelectedRows());
						int size = includedTableModel.getRowCount();
						// With no rows left nothing is selected, and updateButtonsState disables
						// edit and remove.
						if (size > 0) {
							if (selectedIndex < size) {
								includedFoldersTable.setRowSelectionInterval(selectedIndex, selectedIndex);
							} else {
								includedFoldersTable.setRowSelectionInterval(size - 1, size - 1);
							}
							if (selectedColumn >= 0) {
								includedFoldersTable.setColumnSelectionInterval(selectedColumn, selectedColumn);
							} else {
								includedFoldersTable.setColumnSelectionInterval(0, 0);
							}
						}
					} 
					else {
						int selectedIndex = excludedFoldersTable.getSelectedRow();
						int selectedColumn = excludedFoldersTable.getSelectedColumn();
						excludedTableModel.removeRows(excludedFoldersTable.getSelectedRows());
						int size = excludedTableModel.getRowCount();
						if (size > 0) {
							if (selectedIndex < size) {
								excludedFoldersTable.setRowSelectionInterval(selectedIndex, selectedIndex);
							} else {
								excludedFoldersTable.setRowSelectionInterval(size - 1, size - 1);
							}
							if (selectedColumn >= 0) {
								excludedFoldersTable.setColumnSelectionInterval(selectedColumn, selectedColumn);
							} else {
								excludedFoldersTable.setColumnSelectionInterval(0, 0);
							}
						}
					}
					updateButtonsState();
				}

			});

			removeAllButton.addActionListener(new ActionListener() {

				// Empties only the list that belongs to the current type; the other list keeps its
				// rows.
				public void actionPerformed(ActionEvent e) {
					if (getScaningType() == INCLUDED_TYPE) {
						includedTableModel.removeAllRows();
					} else {
						excludedTableModel.removeAllRows();
					}
					updateButtonsState();
					
				}
			});

			// One listener serves both tables. It ignores intermediate events while a selection is
			// still adjusting and refreshes the buttons once the selection settles.
			ListSelectionListener selectionButtonsUpdater = new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if (!e.getValueIsAdjusting()) {
						updateButtonsState();
					}
				}
			};


			includedFoldersTable.getSelectionModel().addListSelectionListener(selectionButtonsUpdater);
			excludedFoldersTable.getSelectionModel().addListSelectionListener(selectionButtonsUpdater);

			// Fires when the table's cell editor property changes, that is when in-place editing
			// starts or stops, so the edit button follows the editing state.
			PropertyChangeListener inPlaceEditingButtonsUpdater = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					updateButtonsState();
				}
			};

			includedFoldersTable.addPropertyChangeListener("tableCellEditor", inPlaceEditingButtonsUpdater);
			excludedFoldersTable.addPropertyChangeListener("tableCellEditor", inPlaceEditingButtonsUpdater);
			
		}

		/**
		 * Refreshes the buttons from the current type's table. Any type other than included,
		 * including nothing and all, uses the excluded table.
		 */
		public void updateButtonsState() {
			if (getScaningType() == INCLUDED_TYPE) {
				updateButtonsState(includedFoldersTable);
			} else {
				updateButtonsState(excludedFoldersTable);
			}
		}

		/**
		 * Edit needs a non-empty table, at least one selected row, exactly one selected column and
		 * no open editor. Remove needs a selected row, and remove-all only needs rows. Example:
		 * two rows, one row selected and two columns selected leaves edit disabled and remove and
		 * remove-all enabled.
		 */
		private void updateButtonsState(FTable foldersTable) {
			// Disable edit button when foldersTable is edited.
			boolean editing = foldersTable.isEditing();
			int selectedCount = foldersTable.getSelectedRowCount();
			boolean isEmpty = foldersTable.getRowCount() <= 0;
			editButton.setEnabled(!isEmpty && selectedCount > 0 && foldersTable.getSelectedColumnCount() == 1 && !editing);
			removeButton.setEnabled(!isEmpty && selectedCount > 0);
			removeAllButton.setEnabled(!isEmpty);		
		}

		/**
		 * Selects the radio button for type and shows or hides the matching pane and title
		 * directly. Unlike the radio listeners, it runs no validation and does not refresh the
		 * buttons. Any value outside 0 to 3 throws RuntimeException.
		 */
		public void setScaningType(int type) {
			switch (type) {
				case NOTHING_TYPE:
					typeGroup.setSelected(nothingRadioButton.getModel(), true);
					tablePanel.setVisible(false);					
					break;
				case ALL_TYPE:
					typeGroup.setSelected(allRadioButton.getModel(), true);
					tablePanel.setVisible(false);					
					break;
				case INCLUDED_TYPE:
					typeGroup.setSelected(includedRadioButton.getModel(), true);
					tableTitle.setTitle(
						ResourceUtils.getResourceString("includedTableLabel")
					);
					excludedScrollPanel.setVisible(false);
					includedScrollPanel.setVisible(true);
					tablePanel.setVisible(true);
					break;
				case EXCLUDED_TYPE:
					typeGroup.setSelected(excludedRadioButton.getModel(), true);
					tableTitle.setTitle(
						ResourceUtils.getResourceString("excludedTableLabel")
					);
					excludedScrollPanel.setVisible(true);
					includedScrollPanel.setVisible(false);
					tablePanel.setVisible(true);
					break;					
				default:
					throw new RuntimeException("unknown type: " + type);
			}
		}

		/**
		 * Reads the type back from the radio buttons in order; when none is selected it reports
		 * EXCLUDED_TYPE.
		 */
		public int getScaningType() {
			if (nothingRadioButton.isSelected()) {
				return NOTHING_TYPE;
			} else if (allRadioButton.isSelected()) {
				return ALL_TYPE;
			} else if (includedRadioButton.isSelected()) {
				return INCLUDED_TYPE;
			} else {
				return EXCLUDED_TYPE;
			}
			
		}
	}

	/**
	 * One list row: a folder name and whether subfolders are processed. The flag defaults to true
	 * for new rows and for names read without a flag.
	 */
	private static final class PublicFolder {

		private String name = null;
		private boolean recursive = true;

		/**
		 * Names from the policy value are stored unquoted. setName, used by table editing, stores
		 * the text as given.
		 */
		PublicFolder(String name) {
			this.name = QuotedStringUtils.unquote(name);
		}


		boolean isRecursive() {
			return recursive;
		}

		void setRecursive(boolean recursive) {
			this.recursive = recursive;
		}

		/**
		 * Flag in policy form: "1" for recursive, "0" otherwise.
		 */
		String getRecursivePolicyValue() {
			return recursive ? "1" : "0";
		}

		/**
		 * Only the exact string "1" means recursive; any other text clears the flag.
		 */
		void setRecursivePolicyValue(String s) {
			recursive = s.equals("1");
		}

		String getName() {
			return name;
		}

		void setName(String name) {
			this.name = name;
		}

		/**
		 * Policy form of one row: the quoted name, a comma and the flag. This is the pair format
		 * setValues reads back.
		 */
		public String toString() {
			return QuotedStringUtils.quote(name) + ',' + getRecursivePolicyValue();
		}

	}

	/**
	 * Table model over an ordered list of PublicFolder rows, with a name column and a Boolean
	 * recursive column.
	 */
	final class FoldersTableModel extends AbstractTableModel {

		/**
		 * The page's validation methods read this list directly, so row order here is the order
		 * used in their 1-based error messages.
		 */
		final List<PublicFolder> foldersList = new ArrayList<PublicFolder>();

		/**
		 * Never changed in this class, so isCellEditable allows editing of every cell.
		 */
		private boolean isReadOnlyMode = false;
		private boolean included;

		FoldersTableModel(boolean included) {
			this.included = included;
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			return FOLDERS_COLUMN_NAMES[column];
		}

		public Class<?> getColumnClass(int columnIndex) {
					if (columnIndex == NAME_COLUMN) {
						return Object.class;
					}
					return Boolean.class;
		}

		public int getRowCount() {
			return foldersList.size();
		}

		public Object getValueAt(int rowIndex, int colIndex) {

			PublicFolder folder = foldersList.get(rowIndex);
			if (colIndex == NAME_COLUMN) {
				return folder.getName();
			}
			// Autoboxed Boolean for the recursive column; any column index other than NAME_COLUMN
			// lands here.
			return folder.isRecursive();
			
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex) {

			// Add an event to the event queue to make sure that editButton will be set
			// enabled or disabled depending on availability of editor in table cell.
			// It could not be called at once because table.isEditing returns false
			// if rowIndex, columnIndex are changed to new values but it is not
			// invoked to set new editing cell.

			EventQueueUtilities.invokeLater(new Runnable() {
				public void run() {
					if (included) {
						panel.editButton.setEnabled(
						!panel.includedFoldersTable.isEditing());
					} else {
						panel.editButton.setEnabled(
							!panel.excludedFoldersTable.isEditing());
					}
				}
			});
			
			// The result does not depend on the row or column asked about.
			return !isReadOnlyMode;
		}

		/**
		 * Table edits land here. Column 0 takes the editor's String as the name, and any other
		 * column takes a Boolean as the flag. The cell update event lets the table repaint.
		 */
		public void setValueAt(Object value, int rowIndex, int columnIndex) {

			PublicFolder folder = foldersList.get(rowIndex);
			if (columnIndex == NAME_COLUMN) {
				folder.setName((String)value);
			} else {
				folder.setRecursive(((Boolean)value).booleanValue());
			}
			fireTableCellUpdated(rowIndex, columnIndex);
		}

		/**
		 * Used by the edit button instead of a cell editor; fires the same update event as
		 * setValueAt.
		 */
		public void toggleValueAt(int rowIndex) {
			PublicFolder folder = foldersList.get(rowIndex);
			folder.setRecursive(!folder.isRecursive());
			fireTableCellUpdated(rowIndex, RECURSIVE_COLUMN);
		}

		/**
		 * New rows start from an empty string passed through the unquoting constructor and are
		 * recursive by default.
		 */
		public void addRow() {
			foldersList.add(new PublicFolder(""));
			fireTableRowsInserted(foldersList.size(), foldersList.size());
		}

		/**
		 * Removes from the last index toward the first, so each removal leaves the earlier indices
		 * still to be removed in place. This relies on the indices being in ascending order. One
		 * data-changed event follows.
		 */
		public void removeRows(int[] rows) {
			for (int i = rows.length - 1; i >= 0; i--) {
				foldersList.remove(rows[i]);
			}
			fireTableDataChanged();
		}

		/**
		 * size is the last index, and an empty list fires no event. Example: three rows give size
		 * 2 and a delete event for rows 0 to 2.
		 */
		public void removeAllRows() {
			int size = foldersList.size() - 1;
			if (size >= 0) {
				foldersList.clear();
				fireTableRowsDeleted(0, size);
			}
		}

		/**
		 * Joins each row's policy form with commas. An empty list yields null rather than an empty
		 * string, and fillValue passes that result on as it is. Example: rows A (recursive) and B
		 * (not) give quoted A, then ",1,", then quoted B, then ",0".
		 */
		public String getValues() {
			String result = null;

			if (foldersList.size() > 0) {
				final StringBuilder sb = new StringBuilder();
				for (PublicFolder folder: foldersList) {
					if (sb.length() > 0) {
						sb.append(',');
					}
					sb.append(folder);
				}
				result = sb.toString();
			}
			return result;
		}

		/**
		 * Appends to the current rows without clearing them and fires no table event. Null or
		 * empty input adds nothing. The list is split at the commas outside quoted names, and each
		 * name is unquoted by PublicFolder.
		 */
		public void setValues(String svalue) {

			if (svalue != null && svalue.length() > 0) {

				final Iterator<String> st = QuotedStringUtils.split(svalue).iterator();

				String token;
				int index = 0;
				PublicFolder folder = null;
				// Tokens alternate: folder name, recursive flag
				while (st.hasNext()) {
					token = st.next();
					// index cycles 0, 1, 0, 1. At 0 a new folder is created and added; at 1 the
					// flag is applied to it and index is reset to -1, so the increment returns it
					// to 0. Example: tokens A, 1, B, 0 create A recursive and B not recursive.
					// With an odd count, the last folder keeps its default of true.
					if (index == 0) {
						folder = new PublicFolder(token);
						foldersList.add(folder);
					} else {
						folder.setRecursivePolicyValue(token);
						if (index == 1) {
							index = -1;
						}
					}
					index++;
				}
			}
		}
	}

	/**
	 * Built once in createUI and used by every page method.
	 */
	private PublicFoldersPanel panel = null;

	/**
	 * Remembered by setValue so restoreDefaults can look up the leaf defaults later; null until
	 * then.
	 */
	private MIBTableEntry tableEntry = null;

	private SchedulingWizard schedulingWizard;

	/**
	 * createUI must run before the panel is used. The page then starts with type nothing and
	 * hidden tables, and the panel's restore button resets the page to the policy defaults.
	 */
	PublicFoldersPage(SchedulingWizard schedulingWizard, String subtitle) {
		super(subtitle);
		this.schedulingWizard = schedulingWizard;
		createUI();

		panel.setHelp(ResourceUtils.getResourceString("publicFoldersHelp"));

		panel.setScaningType(NOTHING_TYPE);

		panel.restoreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restoreDefaults();
			}
		});
	}

	private void createUI() {
		panel = new PublicFoldersPanel();
		add(panel, BorderLayout.CENTER);

	}

	/**
	 * Resets the type, then empties both lists; delete events fire only for lists that had rows.
	 */
	public void clear() {
		panel.setScaningType(NOTHING_TYPE);
		panel.includedTableModel.removeAllRows();
		panel.excludedTableModel.removeAllRows();
	}

	/**
	 * Loads the type and both lists from the row, skipping any leaf the entry lacks or whose field
	 * is empty. setValues appends, so rows already in a table remain alongside the loaded ones.
	 */
	void setValue(Row row, MIBTableEntry tableEntry) {

		this.tableEntry = tableEntry;

		SnmpVar value;

		int index = tableEntry.indexOf(SCANING_TYPE_LEAF_ID, getMibVersion());

		if (index >= 0) {
			value = row.fieldAt(index);
			try {
				// A type that cannot be parsed is ignored and the current type stays. A stored
				// number outside 0 to 3 makes setScaningType throw, and this catch does not cover
				// that.
				if (value != null && value.getValue() != null && value.getValue().length() > 0) {
					
					int scaningType = ((SnmpInt)value).getIntValue();

					panel.setScaningType(scaningType);
				}
			} catch (FNumberFormatException ignore) {}			
		}

		index = tableEntry.indexOf(INCLUDED_FOLDERS_LEAF_ID, getMibVersion());
		
		if (index >= 0) {
			value = row.fieldAt(index);

			if (value != null && value.getValue() != null && value.getValue().length() > 0) {
				panel.includedTableModel.setValues(value.getValue());
			}
			
			// Selects the first cell so the buttons and keyboard start on a row. The button
			// refresh reflects the current type's table, whichever list was just loaded.
			if (panel.includedTableModel.getRowCount() > 0) {

				panel.includedFoldersTable.setRowSelectionInterval(0, 0);
				panel.includedFoldersTable.setColumnSelectionInterval(0, 0);
				panel.includedFoldersTable.requestFocus();
			}
			panel.updateButtonsState();
		}

		index = tableEntry.indexOf(EXCLUDED_FOLDERS_LEAF_ID, getMibVersion());
		
		if (index >= 0) {
			value = row.fieldAt(index);

			if (value != null && value.getValue() != null && value.getValue().length() > 0) {
				panel.excludedTableModel.setValues(value.getValue());
			}

			if (panel.excludedTableModel.getRowCount() > 0) {

				panel.excludedFoldersTable.setRowSelectionInterval(0, 0);
				panel.excludedFoldersTable.setColumnSelectionInterval(0, 0);
				panel.excludedFoldersTable.requestFocus();
			}
			panel.updateButtonsState();
		}
		
	}

	/**
	 * Writes the current type and both lists into the row at the positions the entry gives,
	 * skipping leaves the entry lacks.
	 */
	void fillValue(Row row, MIBTableEntry tableEntry) {

		SnmpVar value = null;

		int index = tableEntry.indexOf(SCANING_TYPE_LEAF_ID, getMibVersion());
		if (index >= 0) {
			
			final MIBLeaf scaningTypeNode = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
			final PolicyChoice restriction = (PolicyChoice)scaningTypeNode.getRestriction();
			// With a choice restriction, the type number is an index into its choices, and the
			// chosen item's value and visible text are stored. If no item exists at that index, or
			// there is no restriction, the decimal type number is stored as text. Example: type 2
			// stores the value of choiceAt(2) when it exists, and otherwise "2".
			if (restriction != null) {
				final SnmpVar item = restriction.choiceAt(panel.getScaningType());
				if (item != null) {
					value = SnmpVar.createSnmpVar(
						scaningTypeNode,
						item.getValue(),
						restriction,
						item.getVisibleValue()
					);
				} else {
					value =
						SnmpVar.createSnmpVar(
							scaningTypeNode,
							"" + panel.getScaningType(),
							restriction);
				}
			} else {
				value =
					SnmpVar.createSnmpVar(scaningTypeNode, "" + panel.getScaningType());
			}
			row.setFieldAt(value, index);
		} 

		// An empty list gives null from getValues, and that null is passed in for the leaf.
		index = tableEntry.indexOf(INCLUDED_FOLDERS_LEAF_ID, getMibVersion());
		if (index >= 0) {
			value =
				SnmpVar.createSnmpVar(
					(MIBLeaf)tableEntry.getChildAt(index, getMibVersion()),
					panel.includedTableModel.getValues());
			row.setFieldAt(value, index);
		}

		index = tableEntry.indexOf(EXCLUDED_FOLDERS_LEAF_ID, getMibVersion());
		if (index >= 0) {
			value =
				SnmpVar.createSnmpVar(
					(MIBLeaf)tableEntry.getChildAt(index, getMibVersion()),
					panel.excludedTableModel.getValues());
			row.setFieldAt(value, index);
		}
		
	}

	/**
	 * Does nothing until setValue has stored a table entry. A missing, empty or unparsable default
	 * type falls back to nothing; an out-of-range number makes setScaningType throw.
	 */
	void restoreDefaults() {
		if (tableEntry != null) {
			int index = tableEntry.indexOf(SCANING_TYPE_LEAF_ID, getMibVersion());
			SnmpVar value;
			if (index >= 0) {
				final MIBLeaf scaningTypeNode = (MIBLeaf)tableEntry.getChildAt(index, getMibVersion());
				value = scaningTypeNode.getDefVal();
				if (value == null || value.getValue() == null || value.getValue().length() <= 0) {
					panel.setScaningType(NOTHING_TYPE);					
				} else {
					try {
						panel.setScaningType(((SnmpInt)value).getIntValue());
					} catch (FNumberFormatException ignore) {
						panel.setScaningType(NOTHING_TYPE);
					}
				}
			}

			index = tableEntry.indexOf(INCLUDED_FOLDERS_LEAF_ID, getMibVersion());
			
			if (index >= 0) {
				// Each list is emptied and refilled from the leaf's default. setValues fires no
				// event, so fireTableDataChanged tells the table about the new rows. A missing
				// leaf or an empty default leaves the list empty.
				value = ((MIBLeaf)tableEntry.getChildAt(index, getMibVersion())).getDefVal();
				if (value == null || value.getValue() == null || value.getValue().length() <= 0) {
					panel.includedTableModel.removeAllRows();
				} else {
					panel.includedTableModel.removeAllRows();
					panel.includedTableModel.setValues(value.getValue());
					panel.includedTableModel.fireTableDataChanged();
				}
			} else {
				panel.includedTableModel.removeAllRows();
			}

			index = tableEntry.indexOf(EXCLUDED_FOLDERS_LEAF_ID, getMibVersion());
			if (index >= 0) {
				value = ((MIBLeaf)tableEntry.getChildAt(index, getMibVersion())).getDefVal();				
				if (value == null || value.getValue() == null || value.getValue().length() <= 0) {
					panel.excludedTableModel.removeAllRows();
				} else {
					panel.excludedTableModel.removeAllRows();
					panel.excludedTableModel.setValues(value.getValue());
					panel.excludedTableModel.fireTableDataChanged();
				}
			} else {
				panel.excludedTableModel.removeAllRows();
			}
		}
	}
	

	// Help required.
	
	public boolean isHelp() {
		return true;
	}

	/**
	 * Shows the wizard's shared help dialog, titled from the wizard's resources, with the three
	 * leaf IDs as topics.
	 */
	public void help() {
		HelpDialog dlg = schedulingWizard.getHelpDialog();
		dlg.setHelp(ResourceUtils.getResourceString(SchedulingWizard.class, "publicFoldersTitle"), helpArray);
		dlg.show();
	}
	
	/**
	 * Returns null when the excluded list is valid, and otherwise the message for the first
	 * problem in row order. A blank name is reported by its 1-based row; a repeated name by the
	 * 1-based rows of both occurrences. Names are compared exactly, so "a" and "a " differ, though
	 * whitespace-only names count as blank. Example: names a, b, a give the duplicate message with
	 * 1 and 3.
	 */
	private String checkPublicFoldersExcluded() {
		
		final List<PublicFolder> folderList = panel.excludedTableModel.foldersList;
		
		final List<String> folderNames = new ArrayList<String>();
		PublicFolder folder;
		String name;
		int index;
		for (int i = 0; i < folderList.size(); i++) {
			folder = folderList.get(i);
			name = folder.getName();
			if (name == null || name.trim().length() == 0) {
				return ResourceUtils.getResourceString(
				"publicFolderNameIsEmpty",
				new Object[]{Integer.valueOf(i + 1)});
			}
			index = folderNames.indexOf(name);
			if (index >= 0) {
				return ResourceUtils.getResourceString(
				"publicFolderNameIsNotUnique",
				new Object[]{Integer.valueOf(index + 1), Integer.valueOf(i + 1)});
			}
			folderNames.add(name);
		}
		return null;
		
	}
	/**
	 * Same rules as checkPublicFoldersExcluded, applied to the included list.
	 */
	private String checkPublicFoldersIncluded() {
		
		final List<PublicFolder> vector = panel.includedTableModel.foldersList;		
		
		final List<String> intersect = new ArrayList<String>();
		PublicFolder folder;
		String name;
		int index;
		for (int i = 0; i < vector.size(); i++) {
			folder = vector.get(i);
			name = folder.getName();
			if (name == null || name.trim().length() == 0) {
				return ResourceUtils.getResourceString(
				"publicFolderNameIsEmpty",
				new Object[]{Integer.valueOf(i + 1)});
			}
			index = intersect.indexOf(name);
			if (index >= 0) {
				return ResourceUtils.getResourceString(
				"publicFolderNameIsNotUnique",
				new Object[]{Integer.valueOf(index + 1), Integer.valueOf(i + 1)});
			}
			intersect.add(name);
		}
		return null;
		
	}	

	/**
	 * On an invalid included list, switches the type back to included so the offending table is
	 * visible, shows the error and returns false. The calling radio listener then leaves the
	 * layout as it is.
	 */
	boolean canLeaveIncludedCheckBox() {
		String str = checkPublicFoldersIncluded();
		
		if (str != null) {
			panel.setScaningType(INCLUDED_TYPE);
			schedulingWizard.getGUIManager().showErrorMessage(str);
			return false;
		}
		return true;
	}
	
	/**
	 * Counterpart for the excluded list, switching back to excluded.
	 */
	boolean canLeaveExcludedCheckBox() {
		String str = checkPublicFoldersExcluded();
		
		if (str != null) {
			panel.setScaningType(EXCLUDED_TYPE);
			schedulingWizard.getGUIManager().showErrorMessage(str);
			return false;
		}
		return true;
	}	
	
	/**
	 * Validates both lists without showing any message.
	 */
	public boolean canNextWithoutWarning() {
		return checkPublicFoldersExcluded() == null && checkPublicFoldersIncluded() == null;
	}

	

	/**
	 * Checks the excluded list first and shows only the first error found; the type selection is
	 * left unchanged.
	 */
	public boolean next() {
		String str = checkPublicFoldersExcluded();
		
		if (str != null) {
			schedulingWizard.getGUIManager().showErrorMessage(str);
			return false;
		}
		
		str = checkPublicFoldersIncluded();
		if (str != null) {
			schedulingWizard.getGUIManager().showErrorMessage(str);
			return false;
		}		
		
		return true;
	}	
}
