/*
 * Edits a multi-valued path setting as a one-column table of strings. setValue splits the SnmpVar
 * text on "|" into the shared items list, and getValue joins the items with " | " into a new
 * SnmpVar for the editor's current MIB node. Buttons, the Enter/Delete/Insert keys and the cell
 * editor all change that same list, and the table model reads it directly, so each change is
 * followed by a table model event. add() inserts a blank row at index 0 and sets isEditNewValue,
 * so cancelling or committing an empty edit removes that row again without reporting a value
 * change. Committed text is checked by checkValue for path validity and case-insensitive
 * duplicates before it reaches the model.
 */
package com.telteno.fsfc;

import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBNode;
import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.FArrayList;
import com.telteno.common.util.ResourceUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Implements ActionListener itself, so one actionPerformed handles all four buttons by comparing
 * the event source.
 */
final class FolderListValueEditor extends ValueEditor
   implements Debug, ActionListener {

   static JTrace T = JTrace.CREATE_TRACE();
   static final String SYSTEM_EXCLUDED_OID =
      "1.3.6.1.4.1.2213.14.1.10.4";
   /**
    * When the current node's numbered OID equals TOP_SECRET_OID or ADMIN_TOP_SECRET_OID, entries
    * are validated as directory paths instead of file names, both in checkValue and in
    * generatePolicy.
    */
   static final String TOP_SECRET_OID =
      "1.3.6.1.4.1.2213.14.1.10.5";
   static final String USER_EXCLUDED_OID =
      "1.3.6.1.4.1.2213.14.1.10.6";
   static final String ADMIN_TOP_SECRET_OID =
      "1.3.6.1.4.1.2213.14.1.10.9";
   /**
    * Log name and queue names passed to the message manager; the queue is given both as a
    * localized string and as a default-locale string.
    */
   static final String FLE_MESSAGE_LOG = "FileCrypto";
   static final String FLE_MESSAGE_QUEUE = ResourceUtils.getResourceString("fsfcMessageQueue");
   static final String FLE_MESSAGE_QUEUE_nonLocalized = ResourceUtils.getDefaultResourceString("fsfcMessageQueue");

   /**
    * Last SnmpVar set or generated; its policy restriction is carried into every value that
    * generatePolicy builds.
    */
   private SnmpVar value = null;
   /**
    * Backing list for the table rows, shared by the model, the cell editor and the button actions;
    * entries are read back through toString.
    */
   private FArrayList items = new FArrayList();
   private FolderListEditor fle = null;
   private final FolderListEditorComponent component = new FolderListEditorComponent();
   private FolderListTableModel foldersModel = new FolderListTableModel();
   JTextField cellEditorComponent = null;
   FLECellEditor cellEditor = null;
   /**
    * True from add() until the new row's edit is committed or cancelled, so an empty or cancelled
    * new row is dropped silently.
    */
   private boolean isEditNewValue = false;
   private boolean editable = true;

   public FolderListValueEditor(FolderListEditor fle) {
      super(1);

      this.fle = fle;
      // The text field uses FilePathDocument, so disallowed characters are filtered as they are
      // typed or pasted.
      this.cellEditorComponent = new FTextField(new FilePathDocument());
      this.cellEditor = new FLECellEditor(this.cellEditorComponent);
      this.component.foldersTable.setModel(this.foldersModel);

      // Renderer and editor are registered for the class of column 0, so they apply to the only
      // column.
      Class columnClass = this.component.foldersTable.getColumnClass(0);
      this.component.foldersTable.setDefaultRenderer(columnClass, new FLECellRenderer());
      this.component.foldersTable.setDefaultEditor(columnClass, this.cellEditor);

      this.addListeners();
   }

   /**
    * Return the GUI component.
    */
   public final JComponent getComponent() {
      return this.component;
   }

   public final void actionPerformed(ActionEvent e) {
      // Remove acts on every selected row, while Edit uses only the lead selected row.
      if (e.getSource() == this.component.removeButton)
         this.remove(this.component.foldersTable.getSelectedRows());
      else if(e.getSource() == this.component.removeAllButton)
         this.removeAll();
      else if(e.getSource() == this.component.addButton)
         this.add();
      else if(e.getSource() == this.component.editButton)
         this.edit(this.component.foldersTable.getSelectedRow());
   }

   /**
    * From ValueEditor
    */
   public final void addKeyListener(KeyListener l) {
      // We have no keyListeners for our component, everything is
      // done in CellEditor keyListeners
   }

   /**
    * From ValueEditor
    */
   public final void removeKeyListener(KeyListener l) {
      // We have no keyListeners for our component
      // everything is done in CellEditor keyListeners
   }

   /**
    * From ValueEditor
    */
   public final void addFocusListener(FocusListener l) {
      this.component.addFocusListener(l);
   }

   /**
    * From ValueEditor
    */
   public final void removeFocusListener(FocusListener l) {
      this.component.removeFocusListener(l);
   }

   /**
    * From ValueEditor
    */
   public final void requestFocus() {
      this.component.foldersTable.requestFocus();
   }

   protected void addListeners() {
      this.component.foldersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            // Updates only once the selection has settled; the second selection listener added
            // below runs on every event.
            if (!e.getValueIsAdjusting())
               FolderListValueEditor.this.updateControls();
         }
      });

      this.component.foldersTable.addKeyListener(new KeyAdapter() {
         public final void keyPressed(KeyEvent ev) {
            switch(ev.getKeyCode()) {
            // Enter edits only when exactly one row is selected, but the event is consumed in
            // every case, so JTable's default Enter handling (moving to the next row) never runs.
            case KeyEvent.VK_ENTER:         // edit value
               if(FolderListValueEditor.this.component.foldersTable.getSelectedRowCount() == 1)
                  FolderListValueEditor.this.edit(FolderListValueEditor.this.component.foldersTable.getSelectedRow());
               ev.consume();
               break;
            case KeyEvent.VK_DELETE:     // remove value
               if(FolderListValueEditor.this.component.foldersTable.getSelectedRowCount() > 0)
                  FolderListValueEditor.this.remove(
                     FolderListValueEditor.this.component.foldersTable.getSelectedRows());
               ev.consume();
               break;

            // Insert is ignored while a cell is being edited and is not consumed.
            case KeyEvent.VK_INSERT:     // add value
               if(!FolderListValueEditor.this.component.foldersTable.isEditing())
                  FolderListValueEditor.this.add();
               break;
            }
         }
      });
      this.cellEditorComponent.addKeyListener(new KeyAdapter() {
         public final void keyPressed(KeyEvent ev) {
            switch(ev.getKeyCode()) {
            // Cancelling through cellEditor rather than the table makes sure a blank row added by
            // add() is removed again.
            case KeyEvent.VK_ESCAPE:  // cell editing cancel
               if(FolderListValueEditor.this.component.foldersTable.isEditing())
                  FolderListValueEditor.this.cellEditor.cancelCellEditing();
               ev.consume();
               break;
            }
         }
      });
      this.component.removeButton.addActionListener(this);
      this.component.removeAllButton.addActionListener(this);

      this.component.addButton.addActionListener(this);
      this.component.editButton.addActionListener(this);

      this.component.foldersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public final void valueChanged(ListSelectionEvent e) {
            FolderListValueEditor.this.updateControls();
         }
      });
   }

   /**
    * Add and Edit are disabled during an edit; Edit also needs exactly one selected row, and
    * Remove needs both items and a selection. Button enablement ignores editable; setEditable
    * hides the whole button panel instead.
    */
   protected void updateControls() {
      int selectedCounts = this.component.foldersTable.getSelectedRowCount();
      this.component.addButton.setEnabled(!this.component.foldersTable.isEditing());
      this.component.editButton.setEnabled(!this.component.foldersTable.isEditing() && selectedCounts == 1);
      this.component.removeButton.setEnabled(this.items.size() > 0 && selectedCounts > 0);
      this.component.removeAllButton.setEnabled(this.items.size() > 0);
   }

   /**
    * From ValueEditor.
    */
   public final void setEditable(boolean editable) {
      this.editable = editable;
      this.component.buttonPanel.setVisible(this.editable);
      this.updateControls();
   }

   /**
    * From ValueEditor.
    */
   public void setValue(SnmpVar var) {
      // Any open edit is cancelled before the list is replaced, so the editor cannot write into a
      // row of the new list.
      if (this.component.foldersTable.isEditing()) {
         this.cellEditor.cancelCellEditing();
      }

      this.value = var;
      // The model's setValue fires no event itself, so the data-changed event must follow it.
      this.foldersModel.setValue(this.value);
      this.foldersModel.fireTableDataChanged();
      this.setRowSelection(0);
      this.updateControls();
   }

   /**
    * Create new policy for this item from our GUI.
    *
    * @return New policy object
    */
   public SnmpVar getValue() {
      // Builds a new SnmpVar on each call, which also replaces the stored value.
      return this.generatePolicy(this.fle.getCurrentMIBNode());
   }

   /** Fire event to our parent. */
   void fireValueChanged() {
      this.notifyValueChangeListeners();
      // Marking the value as no longer default switches getValueColor from the inherited color to
      // the table foreground.
      this.setDefault(false);
   }


   /**
    * Create new policy for this item from folderslist.
    * @param node MIB node for this item.
    * @return New policy object
    */
   private final SnmpVar generatePolicy(MIBNode node) {
      // Non-leaf nodes produce null instead of a value.
      if (!(node instanceof MIBLeaf)) {
         // invalid
         return null;
      }

      StringBuffer sb = new StringBuffer();
      boolean validity = true;

      // create new value
      int itemsSize = this.items.size();
      if (itemsSize > 0) {
         for (int i = 0; i < itemsSize; i++) {
            // Example: items "C:\a" and "D:\b" are joined as "C:\a | D:\b", which setValue splits
            // and trims back into the same two entries.
            String nextString = this.items.get(i).toString();
            boolean isFileName = true;
            if (node.getNumberedOidString().equals(TOP_SECRET_OID) ||
                node.getNumberedOidString().equals(ADMIN_TOP_SECRET_OID)) {
               isFileName = false;
            }
            // validate all entries so we get error when saving if they are wrong.
            if (!FileNameChecker.isValidFileName(nextString, isFileName)) {
               validity = false;
            }

            sb.append(nextString);
            if (i < itemsSize-1) {
               sb.append(" | ");
            }
         }
      }

      // An empty list yields a null string value rather than an empty string.
      String sValue = sb.length() > 0 ? sb.toString() : null;
      // always create a fresh SnmpVar, keeping the current policy restriction
      value = SnmpVar.createSnmpVar((MIBLeaf)node,
                                    sValue,
                                    this.value != null ?
                                        this.value.getPolicyRestriction() : null,
                                    sValue, validity);
      return this.value;
   }

   /**
    * Clamps the index into range, e.g. with 3 items an index of 5 selects row 2 and -1 selects row
    * 0; with no items nothing is selected. The row is also scrolled into view.
    */
   private void setRowSelection(int rowIndex) {
      if (this.items.size() > 0) {
         if (rowIndex >= this.items.size()) {
            rowIndex = this.items.size()-1;
         }

         if (rowIndex < 0) {
            rowIndex = 0;
         }

         this.component.foldersTable.setRowSelectionInterval(rowIndex, rowIndex);
         this.component.foldersTable.scrollRectToVisible(
            this.component.foldersTable.getCellRect(rowIndex, 0, true));
      }
   }

   /**
    * Returns false on an invalid path or a duplicate. needToAddMessage sends the error to the
    * message manager using the ".MsgView" key and the node; otherwise it is shown through the GUI
    * manager.
    */
   final boolean checkValue(String value, int index, boolean needToAddMessage) {
      MIBNode node = this.fle.getCurrentMIBNode();
      String messageID;
      boolean returnStatus = true;
      boolean isFileName = true;
      if (node.getNumberedOidString().equals(TOP_SECRET_OID) ||
          node.getNumberedOidString().equals(ADMIN_TOP_SECRET_OID)) {
         isFileName = false;
      }
      if (!FileNameChecker.isValidFileName(value, isFileName)) {
         returnStatus = false;
         messageID = isFileName ? "invalidFilePath" : "invalidDirPath";
         if (needToAddMessage) {
            messageID += ".MsgView";
            this.fle.getMessageManager().addMessage(FLE_MESSAGE_LOG, FLE_MESSAGE_QUEUE,
            FLE_MESSAGE_QUEUE_nonLocalized, this, 2,
               ResourceUtils.getResourceString(messageID, node, value),
               ResourceUtils.getDefaultResourceString(messageID, node, value));
         } else {
            this.fle.getGUIManager().showErrorMessage(ResourceUtils.getResourceString(messageID, value));
         }
      }
      if (returnStatus) {
         // Scans from the last entry down, skipping the row being edited. Example: items "A" and
         // "b", editing row 1 to "a": row 1 is skipped, row 0 "A" matches ignoring case, so the
         // result is false.
         int i = this.items.size();
         // check validity against our context:
         // the value must not equal (ignoring case) any other entry
         while (returnStatus && --i >= 0) {
            returnStatus = i==index || !this.items.get(i).toString().equalsIgnoreCase(value);
         }

         if (returnStatus == false) {
            messageID = "pathIsAlreadyExist";
            if (needToAddMessage) {
               messageID += ".MsgView";
               this.fle.getMessageManager().addMessage(FLE_MESSAGE_LOG, FLE_MESSAGE_QUEUE,
               FLE_MESSAGE_QUEUE_nonLocalized, this, 2,
                  ResourceUtils.getResourceString(messageID, node, value),
                  ResourceUtils.getDefaultResourceString(messageID, node, value));

            } else {
               this.fle.getGUIManager().showErrorMessage(ResourceUtils.getResourceString(messageID, value));
            }
         }
      }
      return returnStatus;
   }

   final void add() {
      // Does nothing when not editable; otherwise a blank first row is inserted, selected and
      // opened for editing.
      if (this.editable) {
         this.isEditNewValue = true;
         this.items.add(0, "");
         this.foldersModel.fireTableRowsInserted(0,0);
         this.setRowSelection(0);
         this.edit(0);
      }
   }

   final void edit(int index) {
      if (this.editable) {
         // The ActionEvent's source is this editor, which FLECellEditor.isCellEditable accepts;
         // the model's isCellEditable must also allow it, so no edit starts while another is open.
         this.component.foldersTable.editCellAt(index, 0, new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Edit"));
         // Focus goes to the text field so that typing lands in the cell straight away.
         this.cellEditorComponent.requestFocus();
      }
   }

   final void stopEditing(boolean needToAddMessage) {
      // Commits the open edit with the chosen error routing; does nothing when no cell is being
      // edited.
      if (this.editable && this.component.foldersTable.isEditing()) {
         this.cellEditor.stopCellEditing(needToAddMessage);
      }
   }

   public final void remove(int[] rows) {
      if (this.editable) {
         // The size is taken before cancelling, because cancelling a new-row edit removes a row
         // and would shift the selected indexes; in that case nothing is removed.
         int size = this.items.size();
         if (this.component.foldersTable.isEditing()) {
            this.cellEditor.cancelCellEditing();
         }
         if (size == this.items.size()) {
            if (this.fle.getGUIManager().askConfirmation(ResourceUtils.getResourceString("removeConfirmationQuestion")) == JOptionPane.YES_OPTION) {
               // Removes from the last index to the first, so that earlier removals don't shift
               // the remaining indexes; JTable returns selected rows in ascending order.
               int i = rows.length;
               while (--i >= 0) {
                  this.items.remove(rows[i]);
               }
               this.foldersModel.fireTableDataChanged();
               this.fireValueChanged();
               // The first removed index is clamped by setRowSelection, e.g. removing rows 3 and 4
               // of 5 selects row 2.
               this.setRowSelection(rows[0]);
               this.updateControls();
               this.component.foldersTable.repaint();
            }
         }
      }
   }

   public final void removeAll() {
      if (this.editable) {
         // An open edit is cancelled first, so a blank new row is gone before the count is taken.
         if (this.component.foldersTable.isEditing()) {
            this.cellEditor.cancelCellEditing();
         }

         int length = this.items.size();
         // The user is asked only when there is something to remove, and updateControls runs
         // either way.
         if (length > 0) {
            if (this.fle.getGUIManager().askConfirmation(ResourceUtils.getResourceString("removeAllConfirmationQuestion")) == JOptionPane.YES_OPTION) {
               this.items.clear();
               this.foldersModel.fireTableRowsDeleted(0, length - 1);
               this.fireValueChanged();
               this.component.foldersTable.repaint();
            }
         }

         this.updateControls();
      }
   }
   /**
    * Get the value color for the current SnmpVar
    */
   public final Color getValueColor() {
      // Default (inherited) values are drawn in the inherited color, everything else in the
      // table's normal foreground.
      return this.isDefault() ? ValueEditor.TEXT_INHERITED_COLOR :
         this.component.foldersTable.getForeground();
   }

   /** Text document that drops characters not allowed in paths. */
   private final class FilePathDocument extends FPlainDocument {
      public FilePathDocument() {
         super(510, false);
      }
      /**
       * Strips every " < > | and / from the inserted text, typed or pasted, e.g. "a|b/c" becomes
       * "abc". Removing "|" keeps an entry from being split by the separator that setValue and
       * generatePolicy use.
       */
      public void insertString(int offs, String str, AttributeSet a)
         throws BadLocationException {
         // A null insert is ignored.
         if(str == null)
            return;
         while(str.indexOf("\"") >= 0)
            str = str.substring(0, str.indexOf("\"")) + str.substring(str.indexOf("\"") + 1);
         while(str.indexOf("<") >= 0)
            str = str.substring(0, str.indexOf("<")) + str.substring(str.indexOf("<") + 1);
         while(str.indexOf(">") >= 0)
            str = str.substring(0, str.indexOf(">")) + str.substring(str.indexOf(">") + 1);
         while(str.indexOf("|") >= 0)
            str = str.substring(0, str.indexOf("|")) + str.substring(str.indexOf("|") + 1);
         while(str.indexOf("/") >= 0)
            str = str.substring(0, str.indexOf("/")) + str.substring(str.indexOf("/") + 1);
         super.insertString(offs, str, a);
      }
   }

   private final class FolderListTableModel extends AbstractTableModel {
      public int getRowCount() {
         return FolderListValueEditor.this.items.size();
      }

      public int getColumnCount() {
         return 1;
      }

      public Object getValueAt(int row, int col) {
         return FolderListValueEditor.this.items.get(row);
      }

      public String getColumnName(int col) {
         return null;
      }

      /**
       * Cells can be edited only when the editor is editable and no other cell is being edited.
       */
      public boolean isCellEditable(int row, int col) {
         return FolderListValueEditor.this.editable
            && !FolderListValueEditor.this.component.foldersTable.isEditing();
      }

      public void setValueAt(Object aValue, int row, int col) {
         // A non-blank value replaces the row and reports a change. A blank value deletes the row,
         // and reports a change only if the row was an existing entry, not a new one from add().
         if(aValue != null && aValue.toString().trim().length() != 0) {
            FolderListValueEditor.this.items.set(row, aValue);
            FolderListValueEditor.this.fireValueChanged();
            FolderListValueEditor.this.component.foldersTable.repaint();
            FolderListValueEditor.this.isEditNewValue = false;
         } else {
            FolderListValueEditor.this.items.remove(row);
            this.fireTableRowsDeleted(row, row);
            if(!FolderListValueEditor.this.isEditNewValue) {
               FolderListValueEditor.this.fireValueChanged();
               FolderListValueEditor.this.component.foldersTable.repaint();
            }

            if(FolderListValueEditor.this.items.size() > 0) {
               // The selection moves to the previous row, e.g. deleting row 2 selects row 1, and
               // deleting row 0 selects the new row 0.
               int index = row == 0 ? 0 : row - 1;
               FolderListValueEditor.this.component.foldersTable.setRowSelectionInterval(index, index);
            }
            FolderListValueEditor.this.isEditNewValue = false;
         }
         // Deferred because JTable calls setValueAt before removing the editor; run later,
         // updateControls sees isEditing() as false.
         EventQueueUtilities.invokeLater(new Runnable() {
            public void run() {
               FolderListValueEditor.this.updateControls();
            }
         });
      }

      /**
       * Set new value into this model.
       */
      public void setValue(SnmpVar var) {
         FolderListValueEditor.this.items.clear();
         if (var != null) {
            // StringTokenizer skips empty segments, so "a||b" gives two entries; each token is
            // trimmed.
            StringTokenizer st = new StringTokenizer(var.toString(), "|");
            while (st.hasMoreElements()) {
               FolderListValueEditor.this.items.add(st.nextToken().trim());
            }
         }
      }
   }

   /** just to get correct color */
   private final class FLECellRenderer extends FTableCellRenderer {
      protected Color getForeground() {
         // Unselected rows use getValueColor, so default values appear in the inherited color;
         // selected rows keep the renderer's own colors.
         if(!selected)
            return FolderListValueEditor.this.getValueColor();
         return super.getForeground();
      }
   }

   /** Private CellEditor class */
   final class FLECellEditor extends DefaultCellEditor implements TableCellEditor {
      /**
       * svalue is the cell text when editing began, used to detect unchanged edits; index is the
       * row being edited.
       */
      private String svalue = null;
      JTextField cellEditorComponent = null;
      int index = 0;

      public FLECellEditor(JTextField pathField) {
         super(pathField);
         this.cellEditorComponent = pathField;
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
         boolean isSelected,
         int row, int column) {
         // The cast requires every row object to be a String.
         this.svalue = (String)value;
         this.index = row;
         // Deferred so that updateControls runs after the editor is installed and sees isEditing()
         // as true, disabling Add and Edit.
         EventQueueUtilities.invokeLater(new Runnable() {
            public void run() {
               FolderListValueEditor.this.updateControls();
            }
         });
         return super.getTableCellEditorComponent(table, value, isSelected, row, column);
      }

      public void cancelCellEditing() {
         super.cancelCellEditing();
         // Only a row inserted by add() is removed on cancel, and the selection moves to the row
         // before it; an existing row keeps its old text.
         if(FolderListValueEditor.this.isEditNewValue) {
            FolderListValueEditor.this.items.remove(this.index);
            FolderListValueEditor.this.foldersModel.fireTableRowsDeleted(this.index, this.index);
            FolderListValueEditor.this.isEditNewValue = false;

            if(FolderListValueEditor.this.items.size() > 0)
               FolderListValueEditor.this.component.foldersTable.setRowSelectionInterval(
                  this.index == 0 ? 0 : this.index - 1, this.index == 0 ? 0 : this.index - 1);
         }
         EventQueueUtilities.invokeLater(new Runnable() {
            public void run() {
               FolderListValueEditor.this.updateControls();
            }
         });
      }

      /**
       * The no-argument form, which JTable calls itself, sends errors to the GUI manager instead
       * of the message manager.
       */
      public boolean stopCellEditing() {
         return this.stopCellEditing(false);
      }

      final boolean stopCellEditing(boolean needToAddMessage) {
         String value = this.cellEditorComponent.getText();

         boolean result = false;
         // An unchanged existing entry is cancelled instead of committed, so no change event
         // fires, and the method returns false.
         if(!FolderListValueEditor.this.isEditNewValue && value.equals(this.svalue))
            this.cancelCellEditing();
         else if(value.trim().length() == 0) {
            result = super.stopCellEditing();
         } else if(FolderListValueEditor.this.checkValue(value, this.index, needToAddMessage)) {
            result = super.stopCellEditing();
         } else {
            // invalid name: keep the row selected and return focus to the editor
            EventQueueUtilities.invokeLater(new Runnable() {
               public void run() {
                  FolderListValueEditor.this.component.foldersTable.setRowSelectionInterval(FLECellEditor.this.index, FLECellEditor.this.index);
                  FLECellEditor.this.cellEditorComponent.requestFocus();
               }
            });
         }

         return result;
      }

      public boolean isCellEditable(EventObject anEvent) {
         // Editing starts only from this editor's own ActionEvent sent by edit(), a double click,
         // or an Enter key event; single clicks and typing never start an edit.
         if((anEvent instanceof ActionEvent
               && ((ActionEvent)anEvent).getSource() == FolderListValueEditor.this )
            || (anEvent instanceof MouseEvent
               && ((MouseEvent)anEvent).getClickCount()>1)
            || (anEvent instanceof KeyEvent
               && ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_ENTER))
            return true;
         return false;
      }
   }
}
