/*
 * Panel that puts a TimeTicksField and a combo box in the same grid cell and keeps at most one of
 * them visible. editComponent records the active one and stays null until useTextField or
 * useChoice is first called. The constructor hides both children, and TimeTicksEditor calls
 * useTextField right afterwards. Key, focus and enable calls are forwarded to both children so
 * they keep working across mode switches. setAlighnment swaps the grid constraints of both
 * children between centred and left-aligned copies.
 */
package NortaZo.TelteNo.policy.editors;

import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.TimeTicksField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.SwingConstants;

/**
 * Class which is used in TimeTicksEditor as the component.
 */
final class TimeTicksEditorComponent extends FPanel {
  /**
   * Cloned, so this class holds its own copies of the shared constraints. All three use cell 0,0
   * with horizontal weight 1. The field copy is centred without fill, the choice copy is centred
   * and stretched horizontally, and the left copy is anchored west without fill and is used for
   * both children.
   */
  private static final FGridBagConstraints
        centerAlignedFieldGBC = FGridBagLayout.getSharedConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,0,0,0,0,0,0).clone(),
        centerAlignedChoiceGBC = FGridBagLayout.getSharedConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,0,0,0,0,0,0).clone(),
        leftAlignedGBC = FGridBagLayout.getSharedConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,0,0,0,0,0,0).clone();

  /** Edit field for editing snmp variable value */
  TimeTicksField valueTimeField = null;

  /** Choice which contains all valid values for the variable */
  FComboBox valueTimeChoice = new FComboBox();

  /**
   * Null until the first mode call; getPreferredSize falls back to the field in that case.
   */
  private Component editComponent = null;
  /** 0 for center alignment, 2 for left alignment */
  private int alignment = SwingConstants.CENTER;

  /**
   * Kept so setAlighnment can replace the children's constraints after they are added.
   */
  private final FGridBagLayout layout;

  TimeTicksEditorComponent() {
    this(false);
  }

  TimeTicksEditorComponent(boolean inplace) {
    // Create UI
    super(new FGridBagLayout());
    layout = (FGridBagLayout)getLayout();
    setOpaque(false);

    // Both child fields are still null while the super constructor runs, which the null checks in
    // hasFocus and the listener methods cover.
    valueTimeField =  new TimeTicksField(inplace);

    valueTimeChoice.setLightWeightPopupEnabled(true);

    valueTimeField.setVisible(false);
    valueTimeChoice.setVisible(false);

    // reduce the preferred and minimum height of the drop down list by 2 pixels
    valueTimeChoice.setBackground(Color.white);
    Dimension size = valueTimeChoice.getPreferredSize();
    size.height -= 2;
    valueTimeChoice.setPreferredSize(size);

    size = valueTimeChoice.getMinimumSize();
    size.height -= 2;
    valueTimeChoice.setMinimumSize(size);

    // Both children share cell 0,0, so visibility alone decides which one shows.
    add(valueTimeField, centerAlignedFieldGBC);
    add(valueTimeChoice, centerAlignedChoiceGBC);
  }

  final boolean isUseChoice () { return editComponent == valueTimeChoice; }

  final void useChoice(SnmpVar[] items) {
    if (editComponent == valueTimeField) {
      valueTimeField.setVisible(false);
    }
    valueTimeChoice.setVisible(true);
    editComponent = valueTimeChoice;
    validate();
    // Read before the items are removed, so a refill can reselect the same position. For example,
    // index 2 is kept when the new array has at least 3 entries. An empty array leaves only the "
    // " placeholder, and null entries are skipped.
    int currentElementNum = valueTimeChoice.getSelectedIndex();
    valueTimeChoice.removeAllItems();

    if ( items.length == 0 ) valueTimeChoice.addItem(" ");

    for (int i = 0; i < items.length; i++) {
      if (items[i] != null) {
        valueTimeChoice.addItem(items[i]);
      }
    }
    if (currentElementNum > -1 && items.length > currentElementNum )
      valueTimeChoice.setSelectedIndex(currentElementNum);
  }

  /**
   * Visibility changes only when switching from the combo or on the first call; a repeated call
   * just revalidates.
   */
  final void useTextField() {
    if (editComponent == valueTimeChoice) {
      valueTimeChoice.setVisible(false);
      valueTimeField.setVisible(true);
    }

    if(editComponent == null) {//initialization. The case when the editor is created first time
      valueTimeField.setVisible(true);
    }
    editComponent = valueTimeField;

    validate();
  }

  public Dimension getPreferredSize() {
    // The panel takes the preferred size of the shown child only.
    return editComponent==null ? valueTimeField.getPreferredSize() : editComponent.getPreferredSize();
  }

  public boolean hasFocus() {
    // Focus in either child counts, whether or not it is the visible one.
    return super.hasFocus() ||
           (valueTimeChoice != null && (valueTimeChoice.hasFocus() || valueTimeField.hasFocus()));
  }

  public void requestFocus() {
    if (editComponent != null) editComponent.requestFocus();
    // The popup is shown later on the event queue, after the focus request. isUseChoice is checked
    // when the task runs, so in field mode it does nothing.
    EventQueueUtilities.invokeLater(new Runnable() {
                          public void run()
                          {
                            if(isUseChoice()) valueTimeChoice.showPopup();
                          }
                        });
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    valueTimeChoice.setEnabled(enabled);
    valueTimeField.setEnabled(enabled);
  }

  /**
   * Add a key listener to the editor.
   *
   * @param keyListener The KeyListener to add.
   *
   * @see java.awt.Component#addKeyListener
   */
  public final void addKeyListener(KeyListener keyListener) {
    // Listeners go to both children so they hear events in either mode; the panel itself only gets
    // them before the children exist.
    if (valueTimeField!=null) {
      valueTimeField.addKeyListener(keyListener);
      valueTimeChoice.addKeyListener(keyListener);
    }
    else
      super.addKeyListener(keyListener);
  }

  /**
   * Remove a key listener from the editor.
   *
   * @param keyListener The KeyListener to remove.
   *
   * @see java.awt.Component#removeKeyListener
   */
  public final void removeKeyListener(KeyListener keyListener) {
    // Also removed from the panel, which covers listeners added to it while the children were
    // still null.
    super.removeKeyListener(keyListener);
    if (valueTimeField!=null) {
      valueTimeField.removeKeyListener(keyListener);
      valueTimeChoice.removeKeyListener(keyListener);
    }
  }

  /**
   * Add a focus listener to the editor.
   *
   * @param focusListener The FocusListener to add.
   *
   * @see java.awt.Component#addFocusListener
   */
  public final void addFocusListener(FocusListener focusListener) {
    if (valueTimeField!=null) {
      valueTimeField.addFocusListener(focusListener);
      valueTimeChoice.addFocusListener(focusListener);
    }
    else
      super.addFocusListener(focusListener);
  }

  /**
   * Remove a focus listener from the editor.
   *
   * @param focusListener The FocucsListener to remove.
   *
   * @see java.awt.Component#removeFocusListener
   */
  public final void removeFocusListener(FocusListener focusListener) {
    // Same order as removeKeyListener: panel first, then both children.
    super.removeFocusListener(focusListener);
    if (valueTimeField!=null) {
      valueTimeField.removeFocusListener(focusListener);
      valueTimeChoice.removeFocusListener(focusListener);
    }
  }

  /**
   * Only CENTER and LEFT are accepted, and any other value throws IllegalArgumentException. An
   * unchanged alignment does nothing, and both children always switch together.
   */
  final void setAlighnment(int alignment) {
    if(alignment!=this.alignment) {
      switch (alignment) {
        case SwingConstants.CENTER:
          layout.setConstraints(valueTimeField, centerAlignedFieldGBC);
          layout.setConstraints(valueTimeChoice, centerAlignedChoiceGBC);
          break;
        case SwingConstants.LEFT:
          layout.setConstraints(valueTimeField, leftAlignedGBC);
          layout.setConstraints(valueTimeChoice, leftAlignedGBC);
          break;
        default:
          throw new IllegalArgumentException("invalid alignment: "+alignment);
      }
      this.alignment = alignment;
    }
  }
}
