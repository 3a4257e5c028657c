/*
 * A Swing panel that shows an ordered list of SnmpVar choices. When its context reports it
 * editable, it also shows a side panel of buttons to create, edit, remove or remove all items, or
 * to add back predefined values. A single listener routes button clicks to the action methods;
 * each one opens a shared, lazily created NewChoiceDialog, updates the DefaultListModel when the
 * dialog closes with OK, and notifies registered ActionListeners with id 6 and "change choice
 * command". The list model, the predefined items, the tracked selectValue and the enabled,
 * useDefChoice, isDefault and invalidMode flags together drive button enabling and cell colours,
 * so updateButtons runs after each change to them. Items whose text matches no predefined value
 * are drawn as errors, and isValidChoices reports whether any exist.
 */
package com.telteno.policy.editors.restrictions;

import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FList;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.FEventListenerList;
import com.telteno.common.util.ResourceUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.Enumeration;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicGraphicsUtils;

final class ChoiceEditor extends FPanel {
    /**
     * Read only by the renderer: when true, ordinary items are drawn grey (yellow when selected)
     * and error items pink; enterNewItemAction clears it.
     */
    private boolean isDefault = false;
    /**
     * Set through setEditMode; when true, the Add button replaces New and Edit, and the remove
     * actions skip their confirmation question.
     */
    protected boolean useDefChoice = false;
    /**
     * Mirrors the last setEnabled argument; updateButtons and the list's action handler do nothing
     * while it is false.
     */
    protected boolean enabled = true;
    private DefaultListModel choicesListModel = null;
    protected ValueEditor valueEditor = null;
    /**
     * Private copy of the predefined values; null means no restriction, so isErrorItem treats
     * every item as valid and canAddDeletedItems returns false.
     */
    private SnmpVar defItems[] = null;
    /**
     * Tracked apart from the list's own selection; the action methods keep it pointing at an item
     * still in the list, matching items by toString.
     */
    private SnmpVar selectValue = null;
    private Frame parent = null;

    private final FList choicesList =  new FList();
    private final FScrollPane listScrollPane =   new FScrollPane(choicesList);
    /**
     * The buttons and both panels stay null unless editable, so any code touching them must check
     * editable first, as updateButtons and setEditMode do.
     */
    private FButton newButton = null;
    private FButton editButton = null;
    private FButton removeButton = null;
    private FButton removeAllButton = null;
    private FButton addButton = null;
    private JPanel buttonPanel = null;
    private JPanel  emptyPanel = null;

    /**
     * Created on the first getItemDialog call and then reused by every action.
     */
    private NewChoiceDialog itemDialog = null;
    private ValueRestrictionEditor context = null;
    private final boolean editable;
    /**
     * When true, the renderer draws every item red and isErrorItem reports every item as an error.
     */
    private boolean invalidMode = false;

    private boolean DEBUG = false;
    JTrace T = JTrace.CREATE_TRACE();
    private final FEventListenerList actionListeners =
        new FEventListenerList();

    public ChoiceEditor(final Frame parent, final ValueRestrictionEditor context){
        if (DEBUG) T.BEGIN_METHOD("ChoiceEditor", parent, context);
        this.parent = parent;
        this.context = context;
        editable = context.isEditable();
        if (editable) {
          newButton = new FButton();
          editButton = new FButton();
          removeButton = new FButton();
          removeAllButton = new FButton();
          addButton = new FButton();
          buttonPanel = new FPanel();
          emptyPanel = new FPanel();
        }

        // uiInit sets labels on the buttons and adds them, so they must be created above before
        // this call when editable.
        uiInit();

        choicesListModel = new DefaultListModel();
        choicesList.setModel(choicesListModel);
        choicesList.setCellRenderer(new RestrictionListRenderer());
        if (editable) {
          // Keeps Remove, Edit and the other buttons in step with each change of list selection.
          choicesList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
              updateButtons();
            }
          });
          // Opens the edit dialog only when Edit is visible and enabled, so in add mode (Edit
          // hidden) or with several rows selected the list's action does nothing.
          choicesList.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
              if(enabled && editButton != null && editButton.isVisible() &&
                  editButton.isEnabled())
                  editItemAction();
            }});
        }
        if (DEBUG) T.END_METHOD();
    }

    public void stop() {
      if (DEBUG) T.BEGIN_METHOD("stop");
      // setDefaultItems(null) finishes with updateButtons, so the buttons reflect the emptied
      // list.
      removeAllItems();
      selectValue = null;
      setDefaultItems(null);
      if (DEBUG) T.END_METHOD();
    }

    public void setValueEditor(ValueEditor valueEditor) {
      if (DEBUG) T.BEGIN_METHOD("setValueEditor", valueEditor);
      // A dialog created later receives this editor in getItemDialog, so only an existing dialog
      // needs it passed on here.
      this.valueEditor = valueEditor;
      if (itemDialog != null) {
        itemDialog.setValueEditor(valueEditor);
      }
      if (DEBUG) T.END_METHOD();
    }

    /**
     * When editable, swaps the button panel for an empty one on disabling;
     * otherwise disables item selection in the list.
     */
    @Override
    public void setEnabled(boolean enabled) {
      // Only the field and the layout change; in editable mode the list itself is left enabled.
      this.enabled = enabled;
      if (editable) {
        if (enabled) {
          // Disabling swaps the button panel for an empty one that fills vertically with 60-pixel
          // insets, keeping the list's share of space close to what it had.
          remove(emptyPanel);
          add(buttonPanel, FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
              0.1, 1.0, GridBagConstraints.NORTH,
              GridBagConstraints.NONE, 5, 0, 5,
              0, 0, 0));
        } else {
          remove(buttonPanel);
          add(emptyPanel, FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
              0.0, 1.0, GridBagConstraints.NORTH,
              GridBagConstraints.VERTICAL, 60, 0,
              60, 0, 0, 0));
        };
      } else {
        // Non-editable mode has no buttons, so the list is disabled directly and painted in the
        // "control" colour.
        choicesList.setEnabled(enabled);
        choicesList.setBackground(UIManager.getColor(
            enabled ? "List.background" : "control"));
      }
    }

    void setInvalidMode(final boolean invalid) {
      // Acts only on a change; the list is disabled directly as well because setEnabled leaves it
      // alone in editable mode.
      if (invalidMode != invalid) {
        invalidMode = invalid;
        setEnabled(!invalid);
        choicesList.setEnabled(!invalid);
      }
    }

    boolean isInvalidMode() {
        return invalidMode;
    }

    public final void addActionListener(ActionListener aListener) {
      if (DEBUG) T.BEGIN_METHOD("addActionListener", aListener);
      actionListeners.add(aListener);
      if (DEBUG) T.END_METHOD();
    }

    public final void removeActionListener(ActionListener aListener) {
      if (DEBUG) T.BEGIN_METHOD("removeActionListener", aListener);
      actionListeners.remove(aListener);
      if (DEBUG) T.END_METHOD();
    }

    protected void fireActionPerformed(ActionEvent event) {
        // Walks the array from its last element to the first, casting each entry to
        // ActionListener.
        Object[] listeners = actionListeners.getListenerList();
        for (int i = listeners.length; --i >= 0;) {
          ((ActionListener)listeners[i]).actionPerformed(event);
        }
    }

    @Override
    public void addKeyListener(KeyListener keyListener){
        // Forwarded to the list so that keys typed while it has focus reach the listener.
        choicesList.addKeyListener(keyListener);
    }

    public void setEditMode(boolean value){
      if (DEBUG) T.BEGIN_METHOD("setEditMode", value);
      // true shows Add and hides New and Edit; validate re-lays out the button panel after the
      // visibility change.
      if (useDefChoice != value) {
        useDefChoice = value;
        if (editable) {
          addButton.setVisible(value);
          newButton.setVisible(!value);
          editButton.setVisible(!value);
          validate();
        }
      }
      // Runs whether or not the mode changed, and the dialog is switched to edit component 1 in
      // both modes.
      updateButtons();
      if (itemDialog != null) {
        itemDialog.setEditComponent((byte) 1);
      }
      if (DEBUG) T.END_METHOD();
    }

/**
 * Defines the predefined restriction values; those missing from the list
 * can be added back.
 */
    public void setDefaultItems(SnmpVar[] items) {
      if (DEBUG) T.BEGIN_METHOD("setDefaultItems");
      // arraycopy copies only the array, so the caller can later change its own array without
      // touching defItems, though the SnmpVar objects are shared.
      if (items != null) {
        defItems = new SnmpVar[items.length];
        System.arraycopy(items, 0, defItems, 0, items.length);
      } else {
        defItems = null;
      }
      updateButtons();
      if (DEBUG) T.END_METHOD();
    }

    public void addItem(SnmpVar item) {
      if (DEBUG) {
        T.BEGIN_METHOD("addItem", item);
      }
      if (DEBUG) T.NEXT_LEVEL();
      if (DEBUG) {
        if (item == null) {
          T.TRACE("item == null");
        } else {
          T.TRACE("addItem.getValue(): " + item.getValue());
          T.TRACE("addItem.toString(): " + item.toString());
        }
      }
      // null is ignored; duplicates are kept because addElement does not check, and button states
      // are not refreshed here.
      if (item != null) {
        choicesListModel.addElement(item);
      }
      if (DEBUG) T.END_METHOD();
    }

    public boolean containsItem(SnmpVar item) {
        // DefaultListModel.contains matches by equals, not by the toString comparison the action
        // methods use.
        return choicesListModel.contains(item);
    }

    public void removeAllItems(){
      if (DEBUG) T.BEGIN_METHOD("removeAllItems");
      choicesListModel.removeAllElements();
      if (DEBUG) T.END_METHOD();
    }

    public SnmpVar[] getItems(){
      if (DEBUG) T.BEGIN_METHOD("getItems");
      // Returns a new array in list order on each call, so changing it does not touch the model.
      SnmpVar[] itemsArray = new SnmpVar[choicesListModel.size()];
      int i = 0;
      Enumeration e = choicesListModel.elements();
      while(e.hasMoreElements()){
        itemsArray[i] = (SnmpVar)e.nextElement();
        i++;
      }
      if (DEBUG) T.END_METHOD(itemsArray);
      return itemsArray;
    }

    //only for SNMP objects
    public void setSelectedValue(SnmpVar selectValue){
      if (DEBUG) T.BEGIN_METHOD("setSelectedValue", selectValue);
      // The field and the list selection are set together; JList scrolls to the value, and with
      // null it clears its selection.
      this.selectValue = selectValue;
      choicesList.setSelectedValue(selectValue, true);
      updateButtons();
      if (DEBUG) T.END_METHOD();
    }

    final SnmpVar getSelectedValue() { return selectValue; }

    protected final void updateButtons() {
      // With 3 items and 2 selected, Remove All and Remove are enabled and Edit disabled; Add is
      // enabled only if some predefined value is missing from the list.
      if (enabled && editable) {
        removeAllButton.setEnabled(choicesListModel.getSize() > 0);
        removeButton.setEnabled(
            choicesListModel.getSize() > 0 &&
            choicesList.getSelectedValues().length > 0);
        editButton.setEnabled(
            choicesListModel.getSize() > 0 &&
            choicesList.getSelectedValues().length == 1);
        addButton.setEnabled(canAddDeletedItems());
      };
    }

   protected final NewChoiceDialog getItemDialog(final boolean resizeble) {
      if (DEBUG) T.BEGIN_METHOD("getItemDialog");
      // The dialog starts with the new-item title and the current value editor; each call then
      // sets resizability and clears the dialog's item, and callers set their own title.
      if (itemDialog == null) {
        itemDialog = new NewChoiceDialog(parent, context,
            ResourceUtils.getResourceString("newItemDialogTitle"));
        itemDialog.setValueEditor(valueEditor);
      }
      itemDialog.setResizable(resizeble);
      itemDialog.clearItem();
      if (DEBUG) T.END_METHOD(itemDialog);
      return itemDialog;
    }

    private final void enterNewItemAction() {
      if (DEBUG) T.BEGIN_METHOD("enterNewItem");

      getItemDialog(false);
      itemDialog.setTitle(ResourceUtils.getResourceString("newItemDialogTitle"),
                          ResourceUtils.getResourceString("newItemDialogBorderTitle"));
      // Edit component 0 is the single-item editor, also used by editItemAction, as opposed to the
      // list of values that addItemAction fills.
      itemDialog.setEditComponent((byte) 0);
      itemDialog.clearItem();

      // toArray returns Object[], so the items are copied into an SnmpVar[] for setExistingItems.
      Object[] choicesArray = choicesListModel.toArray();
      SnmpVar[] existingItems = new SnmpVar[choicesArray.length];
      System.arraycopy(choicesArray, 0, existingItems, 0, choicesArray.length);
      itemDialog.setExistingItems(existingItems);

      itemDialog.show();
      // The result is read after show() returns; cancelling leaves list, selection and listeners
      // untouched.
      if (itemDialog.isClosedOk) {
        SnmpVar snmpVar = itemDialog.getItem();
        choicesListModel.addElement(snmpVar);
        choicesList.setSelectedValue(snmpVar, true);
        // The first item ever created becomes the tracked value; later ones leave it alone.
        if (selectValue == null)
          selectValue = snmpVar;
        fireActionPerformed(new ActionEvent(newButton,
                                            6,
                                            "change choice command"));
        // A user edit ends default mode so the list is drawn in normal colours.
        setDefault(false);
        updateButtons();
      }
      if (DEBUG) T.END_METHOD();
    }

    private final boolean canAddDeletedItems(){
      // With defItems {a, b, c} and list {a, c}, b is missing, so this returns true.
      if (defItems != null) {
        for (int i = defItems.length; --i >= 0;) {
          if(!choicesListModel.contains(defItems[i])){
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Shows only the predefined values missing from the list; whatever the user picks is appended
     * in dialog order and the first one selected, while selectValue and isDefault stay unchanged.
     */
    protected void addItemAction(){
      if (DEBUG) T.BEGIN_METHOD("addItemAction");

      getItemDialog(true);
      itemDialog.setTitle(ResourceUtils.getResourceString("addItemDialogTitle"),
                          ResourceUtils.getResourceString("addItemDialogBorderTitle"));
      // Clears values left in the dialog from a previous call before the missing ones are added.
      itemDialog.setDefItems(null);
      for (int i = defItems.length; --i >= 0;) {
        if(!choicesListModel.contains(defItems[i])){
          itemDialog.addItem(defItems[i]);
        }
      }
      itemDialog.setEditComponent((byte) 1);
      itemDialog.show();
      if (itemDialog.isClosedOk) {
        Object[] addItems = itemDialog.getItems();
        if (addItems != null) {
          for (int i = 0; i < addItems.length; i++) {
            choicesListModel.addElement(addItems[i]);
          }
          // The first appended item is selected only if the dialog returned at least one;
          // listeners are notified even for an empty array.
          if (addItems.length != 0) {
            choicesList.setSelectedValue(addItems[0], true);
          }
          fireActionPerformed(new ActionEvent(addButton,
                                              6,
                                              "change choice command"));
        }
        updateButtons();
      }
      if (DEBUG) T.END_METHOD();
    }

    protected void editItemAction() {
      if (DEBUG) T.BEGIN_METHOD("editItemAction");

      getItemDialog(false);
      itemDialog.setTitle(ResourceUtils.getResourceString("editItemDialogTitle"),
                          ResourceUtils.getResourceString("editItemDialogBorderTitle"));
      // The index is saved before the dialog opens so the edited value replaces the item at the
      // same position.
      int select = choicesList.getSelectedIndex();
      itemDialog.setEditComponent((byte) 0);
      itemDialog.setItem(choicesList.getSelectedValue());
      Object[] choicesArray = choicesListModel.toArray();
      SnmpVar[] existingItems = new SnmpVar[choicesArray.length];
      System.arraycopy(choicesArray, 0, existingItems, 0, choicesArray.length);
      itemDialog.setExistingItems(existingItems);
      itemDialog.show();
      if (itemDialog.isClosedOk) {
        SnmpVar snmpVar = itemDialog.getItem();
        // The tracked value follows the edit when it was the edited item (by toString) or unset:
        // with list [a, b, c], b selected and tracked, and b edited to d, the list becomes [a, d,
        // c] and selectValue d.
        if (selectValue == null || selectValue.toString().equals(
            choicesListModel.getElementAt(select).toString()))
          selectValue = snmpVar;
        choicesListModel.removeElementAt(select);
        choicesListModel.insertElementAt(snmpVar, select);
        choicesList.setSelectedValue(snmpVar, true);
        fireActionPerformed(new ActionEvent(editButton,
                                            6,
                                            "change choice command"));
        updateButtons();
      }
      if (DEBUG) T.END_METHOD();
    }

    protected void removeItemsAction(){
      if (DEBUG) T.BEGIN_METHOD("removeItemsAction");

      int code = 0;
     // A confirmation code of 0 means proceed; in add mode no question is asked and the code stays
     // 0.
     if (!useDefChoice)
       code = context.getOptionPane().askConfirmation(
           ResourceUtils.getResourceString("removeConfirmationQuestion"));
      if (code == 0) {
        Object[] sel = choicesList.getSelectedValues();
        // getSelectedValues returns items in ascending index order, so this is the lowest selected
        // position.
        int firstRemovedIndex = 0;
        if (sel.length != 0)
          firstRemovedIndex = choicesListModel.indexOf(sel[0]);
        for (int i = 0; i < sel.length; i++) {
          if (DEBUG) T.TRACE("selectValue: " + selectValue);
          // If the tracked value is removed it is cleared and then reset below to the first
          // remaining item.
          if (selectValue != null && sel[i].toString().equals(selectValue.toString()))
            selectValue = null;
          choicesListModel.removeElement(sel[i]);
        }
      if (selectValue == null && choicesListModel.getSize() != 0) {
        selectValue = (SnmpVar)choicesListModel.getElementAt(0);
      }
      if (DEBUG) T.TRACE("firstRemovedIndex: " + firstRemovedIndex);
      if (choicesListModel.getSize() != 0)
        choicesList.setSelectedIndex(firstRemovedIndex != 0 ? firstRemovedIndex - 1 : 0);
      if (DEBUG) T.TRACE("2 choicesList.getSelectedValue(): " + choicesList.getSelectedValue());
      fireActionPerformed(new ActionEvent(removeButton,
                                          6,
                                          "change choice command"));
      updateButtons();
      }
      if (DEBUG) T.END_METHOD();
    }

    protected void removeAllItemsAction(){
        if (DEBUG) T.BEGIN_METHOD("removeAllItemsAction");
        int code = 0;
       if (!useDefChoice)
         code = context.getOptionPane().askConfirmation(
             ResourceUtils.getResourceString("removeAllConfirmationQuestion"));
        if (code == 0) {
          // Clears the tracked value too, since no item remains for it to point at.
          choicesListModel.removeAllElements();
          selectValue = null;
          fireActionPerformed(new ActionEvent(removeAllButton,
                                              6,
                                              "change choice command"));
          updateButtons();
        }
        if (DEBUG) T.END_METHOD();
    }

    @Override
    public void setVisible(boolean visible){
      // Button states are refreshed before the panel is shown so they match the current list.
      updateButtons();
      super.setVisible(visible);
    }

    private final void uiInit(){
      setLayout(new FGridBagLayout());

      // The list keeps at least 100 by 100 pixels and takes the larger share of horizontal space
      // beside the buttons.
      listScrollPane.setPreferredSize(new Dimension(100, 100));
      listScrollPane.setMinimumSize(new Dimension(100, 100));
      add(listScrollPane, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
          2.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
          5, 5, 5, 6, 0, 0));
      if (editable) {
        newButton.setText(ResourceUtils.getResourceString("newButtonLabel"));
        removeButton.setText(ResourceUtils.getResourceString("removeButtonLabel"));
        removeAllButton.setText(ResourceUtils.getResourceString("removeAllButtonLabel"));
        addButton.setText(ResourceUtils.getResourceString("addButtonLabel"));
        editButton.setText(ResourceUtils.getResourceString("editButtonLabel"));
        // One listener serves all five buttons and dispatches by comparing the event source with
        // each button field.
        ActionListener al = new ActionListener() {
          public void actionPerformed(ActionEvent e){
            Object source = e.getSource();
            if(source == newButton)
              enterNewItemAction();
            else if(source == removeButton)
              removeItemsAction();
            else if(source == removeAllButton)
              removeAllItemsAction();
            else if(source == addButton)
              addItemAction();
            else if(source == editButton)
              editItemAction();
          }
        };
        newButton.addActionListener(al);
        removeButton.addActionListener(al);
        removeAllButton.addActionListener(al);
        addButton.addActionListener(al);
        editButton.addActionListener(al);
        buttonPanel.setLayout(new FGridBagLayout());


        add(buttonPanel, FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
            0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.VERTICAL,
            5, 5, 5, 5, 0, 0));
        buttonPanel.add(newButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
            1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
            1, 0, 5, 0, 0, 0));
        buttonPanel.add(editButton, FGridBagLayout.getSharedConstraints(0, 1, 2, 1,
            1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
            0, 0, 5, 0, 0, 0));
        buttonPanel.add(addButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
            1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
            5, 0, 5, 0, 0, 0));

        buttonPanel.add(removeButton, FGridBagLayout.getSharedConstraints(0, 2, 2, 1,
            1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
            0, 0, 5, 0, 0, 0));
        buttonPanel.add(removeAllButton, FGridBagLayout.getSharedConstraints(0, 3, 2, 1,
            1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
            0, 0, 5, 0, 0, 0));


        // Add starts hidden; setEditMode swaps it with New and Edit when add mode is turned on.
        addButton.setVisible(false);
      }
    }

    /**
     * Stores the focus and selection flags of the cell last prepared so that paint can pick its
     * focus border colour.
     */
    private final class RestrictionListRenderer extends DefaultListCellRenderer {
      private boolean cellHasFocus = false;
      private boolean isSelected = false;
      private Color borderFocusColor =  UIManager.getColor("TabbedPane.focus");
      private Color borderSelectionFocusColor =
          UIManager.getColor("Tree.selectionBorderColor");
      private Color simpleForeground = UIManager.getColor("List.foreground");
      private Color selectionFocusForeground =
          UIManager.getColor("List.selectionForeground");

      @Override
      public Component getListCellRendererComponent(final JList list,
                                         final Object value,
                                         final int index,
                                         final boolean isSelected,
                                         final boolean cellHasFocus) {
        this.cellHasFocus = cellHasFocus;
        this.isSelected = isSelected;
        setComponentOrientation(list.getComponentOrientation());
        // A selected cell uses the list's selection background only while it has focus, otherwise
        // the "control" colour.
        setBackground(isSelected ? (cellHasFocus ?
            list.getSelectionBackground() :
            UIManager.getColor("control")) :
              list.getBackground());
        if (value instanceof Icon) {
          setIcon((Icon)value);
          setText("");
        } else {
          setIcon(null);
          setText((value == null) ? "" : value.toString());
        }
        // In non-editable mode cells are always drawn enabled, so text stays readable while
        // setEnabled(false) has disabled the list.
        if (editable) {
          setEnabled(list.isEnabled());
        } else {
          setEnabled(true);
        }
        setFont(list.getFont());
        // Colour priority: invalid mode red, then error items red (pink when selected or in
        // default mode), then default mode grey or yellow, then the normal colours.
        if (invalidMode) {
          setForeground(Color.red);
        } else {
          if (isErrorItem(value.toString())) {
            setForeground(!isSelected && !isDefault ? Color.red : Color.pink);
          } else {
            if (isDefault) {
              setForeground(isSelected ? Color.yellow : Color.gray);
            } else {
              setForeground(isSelected && cellHasFocus ?
                selectionFocusForeground : simpleForeground);
            }
          }
        }
        return this;
      }

      @Override
      public void paint(Graphics g) {
        super.paint(g);
        // After normal painting, a focused cell gets a dashed border whose colour depends on
        // whether it is selected.
        if (cellHasFocus) {
          g.setColor(isSelected ? borderSelectionFocusColor : borderFocusColor);
          BasicGraphicsUtils.drawDashedRect(g, 0, 0, getWidth(), getHeight());
        }
      }
    }

    void setDefault(boolean flag){
        isDefault = flag;
        // The flag is read only by the renderer, so a repaint is needed for it to show.
        choicesList.repaint();
    }

    private boolean isErrorItem(String item) {
      if (invalidMode) {
        return true;
      }
      // Matches by text: with defaults "1" and "2", item "3" is an error and "2" is not; with no
      // defaults nothing is an error.
      if (defItems != null) {
        for (int i = defItems.length; --i >= 0;) {
          if (defItems[i].toString().equals(item)) {
            return false;
          }
        }
      } else {
        return false;
      }
      return true;
    }

    public boolean isValidChoices() {
      // With no defaults every list is valid; otherwise it stops at the first item whose text
      // matches no default, and in invalid mode any item makes it false.
      if (defItems != null) {
        Enumeration e = choicesListModel.elements();
        while(e.hasMoreElements()) {
          if (isErrorItem(e.nextElement().toString())) {
            return false;
          }
        }
      }
      return true;
    }
}
