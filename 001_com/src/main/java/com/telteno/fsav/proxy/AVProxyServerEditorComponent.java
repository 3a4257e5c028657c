/*
 * Panel that supplies a table and a set of action buttons to a policy editor. The editor reaches
 * every part through integer IDs: getComponentByID maps each ID to one field, and the visibility,
 * enable and listener methods all resolve their target through it, doing nothing when the ID is
 * unknown. Nothing is laid out until init is called. In read-only mode the button panel is still
 * placed in the layout, but it stays empty. Several editor callbacks have no implementation.
 */
package com.telteno.fsav.proxy;

import com.telteno.fsa.policy.editors.PolicyEditorComponent;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.util.Resources;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

final class AVProxyServerEditorComponent extends FPanel
                                         implements PolicyEditorComponent {
  
  /**
   * The managed policy data table.
   */
  private final FTable tableComponent = new FTable();
  
  /**
   * The managed policy data table's scrollpane.
   */
  private final FScrollPane tableScrollPane = new FScrollPane(tableComponent);
  
  /**
   * The button panel.
   */
  private final FPanel buttonPanel = new FPanel(new FGridBagLayout());

  /**
   * The add button.
   */
  private final FButton addButton = new FButton(Resources.get("add"));
  
  /**
   * The edit button.
   */
  private final FButton editButton = new FButton(Resources.get("edit"));
  
  /**
   * The clear row button.
   */
  private final FButton clearRowButton = new FButton(Resources.get("clearRow"));
  
  /**
   * The clear table button.
   */
  private final FButton clearTableButton = new FButton(Resources.get("clearTable"));
  
  /**
   * The force row button.
   */
  private final FButton forceRowButton = new FButton(Resources.get("forceRow"));
  
  /**
   * The force table button.
   */
  private final FButton forceTableButton = new FButton(Resources.get("forceTable"));
  
  /**
   * The undo button.
   */
  private final FButton undoButton = new FButton(Resources.get("undo"));
  
  /**
   * Creates the component.
   */  
  AVProxyServerEditorComponent() {
    // Children are added only later, in init, not here.
    super( /*layoutManager=*/new FGridBagLayout() );
  }
  
  /**
   * @see PolicyEditorComponent#getComponentByID(int)
   */
  public Component getComponentByID(int componentID) {
    // Nine IDs are known: 1 undo, 3 add, 4 edit, 5 clear row, 6 clear table, 7 the table itself
    // (not its scroll pane), 9 the button panel, 11 force row and 12 force table.
    switch(componentID) {
      case 9: {
        return buttonPanel;
      }
      
      case 3: {
        return addButton;
      }
      
      case 4: {
        return editButton;
      }
      
      case 5: {
        return clearRowButton;
      }
      
      case 6: {
        return clearTableButton;
      }
      
      case 7: {
        return tableComponent;
      }
      
      case 11: {
        return forceRowButton;
      }

      case 12: {
        return forceTableButton;
      }
      
      case 1: {
        return undoButton;
      }
    }
    
    // Any other ID, such as 2, 8 or 10, yields null, which every caller below treats as a request
    // to do nothing.
    return null;
  }
  
  /**
   * @see PolicyEditorComponent#setComponentVisible(int, boolean)
   */
  public void setComponentVisible(int componentID, boolean isVisible) {
    Component component = getComponentByID(componentID);
    // The state is changed only when it differs from the one requested, so repeated calls with the
    // same value do not touch the component again.
    if ((component != null) && (component.isVisible() != isVisible)) {
      component.setVisible(isVisible);
    }
  }
  
  /**
   * @see PolicyEditorComponent#setComponentEnabled(int, boolean)
   */
  public void setComponentEnabled(int componentID, boolean isEnabled) {
    Component component = getComponentByID(componentID);
    if ((component != null) && (component.isEnabled() != isEnabled)) {
      component.setEnabled(isEnabled);
    }
  }
  
  /**
   * @see PolicyEditorComponent#addActionListener(int, ActionListener)
   */
  public void addActionListener(int componentID, ActionListener l) {
    try {
      // Casting null succeeds, so unknown IDs are handled by the null check; an ID whose component
      // is not an AbstractButton throws ClassCastException, which is swallowed so the call has no
      // effect.
      AbstractButton button = (AbstractButton)getComponentByID(componentID);
      if (button != null) {
        button.addActionListener(l);
      }
    } catch (ClassCastException ex) {}
  }
  
  /**
   * @see PolicyEditorComponent#removeActionListener(int, ActionListener)
   */
  public void removeActionListener(int componentID, ActionListener l) {
    try {
      // Same lookup rules as addActionListener: unknown IDs and components that are not buttons
      // are ignored.
      AbstractButton button = (AbstractButton)getComponentByID(componentID);
      if (button != null) {
        button.removeActionListener(l);
      }
    } catch (ClassCastException ex) {}
  }
  
  /**
   * @see PolicyEditorComponent#setEditable(boolean)
   */
  public void setEditable(boolean isEditable) {
    // no implementation
  }
  
  /**
   * @see PolicyEditorComponent#init(boolean)
   */
  public void init(boolean isReadOnlyMode) {
    // Keeps the table from rebuilding its columns from the model whenever a model is set, so
    // existing column definitions survive model changes.
    tableComponent.setAutoCreateColumnsFromModel(false);
    
    // Without this call the button panel added below stays empty, which is how read-only mode
    // hides every button.
    if (!isReadOnlyMode) {
      createButtonPanel();
    }
    
    // The title spans three columns across the top row.
    add(new FLabel(Resources.get("titleLabel")), FGridBagLayout.getSharedConstraints(
      0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
      0, 0, 0, 0, 0, 0));
      
    // A blank label in the first column indents the table below the title.
    add(new FLabel("      "), FGridBagLayout.getSharedConstraints(
      0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
      0, 0, 0, 0, 0, 0));
      
    // The table's scroll pane carries both weights of 1.0 and fills both directions, so it takes
    // all extra space when the panel grows.
    add(tableScrollPane, FGridBagLayout.getSharedConstraints(
    1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
      5, 0, 0, 0, 0, 0));
      
    // The button panel takes the third column beside the table, anchored to the top.
    add(buttonPanel, FGridBagLayout.getSharedConstraints(
      2, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
    5, 5, 0, 5, 0, 0));
  }
  
  /**
   * Buttons are placed in two columns: add, edit, clear row and undo in the first, then force row,
   * force table and clear table in the second. Only undo has a vertical weight of 1.0, so it takes
   * the leftover height; its NORTH anchor keeps it at the top of that cell, so the whole group
   * stays packed upward.
   */
  private void createButtonPanel() {
    buttonPanel.add(addButton, FGridBagLayout.getSharedConstraints(
      0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
      0, 0, 0, 0, 0, 0));
      
    buttonPanel.add(editButton, FGridBagLayout.getSharedConstraints(
      0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
      5, 0, 0, 0, 0, 0));
      
    buttonPanel.add(clearRowButton, FGridBagLayout.getSharedConstraints(
      0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
      5, 0, 0, 0, 0, 0));
      
    buttonPanel.add(undoButton, FGridBagLayout.getSharedConstraints(
      0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
      5, 0, 0, 0, 0, 0));
      
    buttonPanel.add(forceRowButton, FGridBagLayout.getSharedConstraints(
      1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
      0, 5, 0, 0, 0, 0));
      
    buttonPanel.add(forceTableButton, FGridBagLayout.getSharedConstraints(
      1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
      5, 5, 0, 0, 0, 0));
      
    buttonPanel.add(clearTableButton, FGridBagLayout.getSharedConstraints(
      1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
      5, 5, 0, 0, 0, 0));
  }
  
  /**
   * @see PolicyEditorComponent#setValueEditor(JComponent)
   */
  public void setValueEditor(JComponent valueEditor) {
    // no implementation
  }
  
  /**
   * @see PolicyEditorComponent#setRange(String, String, boolean)
   */
  public void setRange(String minDefValue, String maxDefValue, boolean useTwoLine) {
    // no implementation
  }
  
  /**
   * @see PolicyEditorComponent#setAllComponentsEnabled(boolean)
   */
  public void setAllComponentsEnabled(boolean isEnabled) {
    // The undo button is not changed here; its state is set only through setComponentEnabled with
    // ID 1.
    addButton.setEnabled(isEnabled);
    editButton.setEnabled(isEnabled);
    clearRowButton.setEnabled(isEnabled);     
    clearTableButton.setEnabled(isEnabled);
    forceRowButton.setEnabled(isEnabled);
    forceTableButton.setEnabled(isEnabled);    
  }
  
  /**
   * @see PolicyEditorComponent#setRestrictionEditor(JComponent)
   */
  public void setRestrictionEditor(JComponent restrictionEditor) {
    // no implementation
  }
  
  /**
   * @see PolicyEditorComponent#removeRestrictionEditor()
   */
  public void removeRestrictionEditor() {
    // no implementation
  }
  
  /**
   * @see PolicyEditorComponent#isRestrictionEditorInited()
   */
  public boolean isRestrictionEditorInited() { return false; }
  
  /**
   * If this runs from the superclass constructor, field initializers have not run yet and
   * buttonPanel is still null, which the check below allows for.
   */
  public void setOpaque(boolean isOpaque) {
    super.setOpaque(isOpaque);
    // Keeps the button panel's opacity the same as the outer panel's.
    if (buttonPanel != null) buttonPanel.setOpaque(isOpaque);
  }
}
