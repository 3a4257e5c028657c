/*
 * Builds a wizard page where the user picks which items a scheduled task targets (nothing, all,
 * only a listed set, or all but a listed set) and edits that list in a table. The radio buttons
 * drive the page: selecting one calls targetPatternChanged, which copies the table rows into the
 * included or excluded list of the pattern that was showing, then fills the table from the list of
 * the new pattern, or hides it for the other two. The two lists, not the table, are read from and
 * written to the task settings, through subclass hooks that deserialize, serialize and filter
 * items. initFromTaskSettings loads the page, next checks the visible list, and saveTaskSettings
 * writes the pattern and both lists back.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_CENTER;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTHWEST;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_BOTH;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_NONE;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_VERTICAL;

abstract class TargetPage<T> extends ScheduledTaskWizardPage {
  /**
   * Each constant carries the string stored in the target pattern setting, "0" to "3" in
   * declaration order.
   */
  enum TargetPattern {
    NOTHING("0"),
    ALL("1"),
    ONLY_INCLUDED("2"),
    ALL_EXCEPT_EXCLUDED("3");

    /**
     * Linear search over the four constants; a null or unknown value matches none and ends in
     * IllegalArgumentException, so a stored value outside "0" to "3" makes initFromTaskSettings
     * fail.
     */
    static TargetPattern mapChoiceValueToTarget(String choiceValue) {
      for (TargetPattern target : values()) {
        if (target.getChoiceValue().equals(choiceValue)) {
          return target;
        }
      }
      throw new IllegalArgumentException("No target pattern that corresponds to " +
                                         "'" + choiceValue + " choice value");
    }

    private final String choiceValue;

    TargetPattern(String choiceValue) {
      this.choiceValue = choiceValue;
    }

    /**
     * Value of the SNMP choice.
     */
    String getChoiceValue() {
      return choiceValue;
    }
  }

  /**
   * Shared empty list used to clear the table while it is hidden.
   */
  private final List<T> noTableItems = Collections.emptyList();
  private ItemsTable<T> table;
  private FPanel tablePanel;
  private FTitledBorder tableTitle;

  /**
   * Settings this page reads and writes, chosen by the subclass: one for the pattern choice and
   * two for the serialized included and excluded lists.
   */
  private final TaskSetting targetPatternSetting;
  private final TaskSetting includedItemsSetting;
  private final TaskSetting excludedItemsSetting;

  private FButton addButton;
  private FButton removeButton;
  private FButton removeAllButton;
  /**
   * Pattern whose list the table currently shows; saveTableItems uses it to know which list the
   * rows belong to, so it must be updated after every load.
   */
  private TargetPattern previousPattern = null;
  /**
   * Filled once per pattern in createMainPanel; setScanTarget and getTargetPattern depend on it,
   * so neither may run before the UI is built.
   */
  private final Map<TargetPattern, FRadioButton> targetToRadioButton =
        new HashMap<TargetPattern, FRadioButton>();
  /**
   * Working copies of the two lists; saveTableItems may replace them with unmodifiable copies, so
   * code must reassign them rather than change them in place.
   */
  protected List<T> includedItems = new ArrayList<T>();
  protected List<T> excludedItems = new ArrayList<T>();

  protected TargetPage(Class<? extends TargetPage<T>> pageClazz,
                       ScheduledTaskWizard taskWikzard,
                       GUIManagerInt guiManager, SettingValuesEditor valuesEditor,
                       TaskSetting targetPatternSetting, TaskSetting includedItemsSetting,
                       TaskSetting excludedItemsSettign, TaskSettings settings) {
    super(pageClazz, taskWikzard, guiManager, valuesEditor, settings);

    this.targetPatternSetting = targetPatternSetting;
    this.includedItemsSetting = includedItemsSetting;
    this.excludedItemsSetting = excludedItemsSettign;

    // The radio-button map and the table must exist before the calls below touch them.
    createUi();

    // Explicitly setup the table and buttons after creating gui.
    setScanTarget(TargetPattern.NOTHING);
    // The item listener fires only on a change to SELECTED, so this call makes sure the table is
    // emptied and hidden and previousPattern is set even if no event fired; with previousPattern
    // still null, the save step stores nothing.
    targetPatternChanged();
  }

  @Override
  protected FPanel createMainPanel() {
    FPanel panel = new FPanel(new FGridBagLayout());
    FButtonGroup targetGroup = new FButtonGroup();
    for (final TargetPattern target : TargetPattern.values()) {
      FRadioButton radioButton = UiResourceUtils.setTextAndMnemonicFromResources(pageClazz, new FRadioButton(), target.name());
      targetToRadioButton.put(target, radioButton);
      targetGroup.add(radioButton);
      radioButton.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          // Deselection events of the old button are ignored, so one switch triggers one save and
          // load.
          if (e.getStateChange() == ItemEvent.SELECTED) {
            targetPatternChanged();
          }

        }
      });
      panel.add(radioButton, FGridBagLayout.getSharedConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                                                                 GB_NORTHWEST, GB_NONE, 0, 0, 0, 0));
    }

    table = new ItemsTable<T>(getItemTableProperties());
    tablePanel = createTablePanel();

    FPanel wrapperPanel = new FPanel(new FGridBagLayout());
    wrapperPanel.add(tablePanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 1,
                                                                     GB_CENTER, GB_BOTH, 0, 0, 0, 0));


    panel.add(wrapperPanel, FGridBagLayout.getSharedConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                                                                GB_NORTHWEST, GB_BOTH,
                                                                10, 0, 0, 0));

    ListSelectionListener selectionButtonsUpdater = new ListSelectionListener() {

      @Override
      public void valueChanged(ListSelectionEvent e) {
        // Skips intermediate events while a drag selection is in progress, so the buttons are
        // updated once per finished selection.
        if (!e.getValueIsAdjusting()) {
          updateTableButtonsState();
        }
      }
    };
    table.getSelectionModel().addListSelectionListener(selectionButtonsUpdater);

    // Update buttons state when a cell editor is shown or hidden.
    PropertyChangeListener inPlaceEditingButtonsUpdater = new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent event) {
        updateTableButtonsState();
      }
    };
    // JTable fires a "tableCellEditor" property change when an editor is installed or removed,
    // which keeps the buttons in step with in-place editing.
    table.addPropertyChangeListener("tableCellEditor", inPlaceEditingButtonsUpdater);
    return panel;
  }

  private FPanel createTablePanel() {
    FPanel panel = new FPanel(new FGridBagLayout());
    tableTitle = new FTitledBorder("", FTitledBorder.Renderers.STYLISH_RENDERER);
    panel.setBorder(tableTitle);
    
    FScrollPane scrollPanel = new FScrollPane(table);
    // Height is fixed at nine rows for both preferred and minimum size; width 0 leaves the
    // horizontal size to the layout.
    scrollPanel.setPreferredSize(new Dimension(0, 9 * table.getRowHeight()));
    scrollPanel.setMinimumSize(new Dimension(0, 9 * table.getRowHeight()));
    panel.add(scrollPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 1,
                                                               GB_CENTER, GB_BOTH, 0, 0, 0, 0));

    panel.add(createTableButtonsPanel(), FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0, 1,
                                                                             GB_CENTER, GB_VERTICAL,
                                                                             0, 10, 0, 0));

    // Works on a copy of the rows, appends one new item and refills the table, because the model
    // is replaced as a whole rather than changed row by row.
    addButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        List<T> items = getTableItems();
        items.add(createNewItem());
        table.fill(items);

        int size = table.getRowCount();
        // Selects the appended row, which is last after the refill; with three rows before, size
        // becomes 4 and row 3 is selected.
        table.setRowSelectionInterval(size - 1, size - 1);
        table.setColumnSelectionInterval(0, 0); // begin editing first column

        updateTableButtonsState();

        // Editing starts only after selection and button state are set, so the editor opens on the
        // new row's first column.
        table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
      }
    });

    removeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Remembers the lowest selected row so the selection can stay near the same place after
        // removal.
        int selectedIndex = table.getSelectedRow();
        List<T> items = getTableItems();
        items.removeAll(table.getSelectedItems());
        table.fill(items);
        
        int size = table.getRowCount();
        if (size > 0) {
          // Keeps the same index if rows remain below it, else selects the new last row; removing
          // the last of three rows gives selectedIndex 2 and size 2, so row 1 is selected. An
          // emptied table gets no selection.
          if (selectedIndex < size) {
            table.setRowSelectionInterval(selectedIndex, selectedIndex);
          } else {
            table.setRowSelectionInterval(size - 1, size - 1);
          }
        }

        updateTableButtonsState();
      }
    });

    removeAllButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Only the table is cleared; the stored list for the pattern changes when saveTableItems
        // next copies the table.
        table.fill(new ArrayList<T>());
        updateTableButtonsState();
      }
    });
    return panel;
  }

  private FPanel createTableButtonsPanel() {
    FPanel panel = new FPanel(new FGridBagLayout());
    addButton = UiResourceUtils.setTextAndMnemonicFromResources(new FButton(), "addButton");
    removeButton = UiResourceUtils.setTextAndMnemonicFromResources(new FButton(), "removeButton");
    removeAllButton = UiResourceUtils.setTextAndMnemonicFromResources(new FButton(), "removeAllButton");

    panel.add(addButton, FGridBagLayout.getSharedConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                                                             GB_CENTER, GB_NONE, 0, 0, 0, 0));
    panel.add(removeButton, FGridBagLayout.getSharedConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                                                                GB_CENTER, GB_NONE, 5, 0, 0, 0));
    panel.add(removeAllButton, FGridBagLayout.getSharedConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                                                                   GB_CENTER, GB_NONE, 5, 0, 0, 0));
    // Empty filler added last, below the three buttons, in the vertical space of the column.
    panel.add(new FPanel(), FGridBagLayout.getSharedConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 1,
                                                                GB_CENTER, GB_VERTICAL, 0, 0, 0, 0));
    return panel;
  }

  /**
   * Refreshes the buttons each time the page is shown, since the table may have been refilled
   * while the page was not visible.
   */
  public void willBecomeCurrentPage() {
    updateTableButtonsState();
  }

  public void clear() {
    setScanTarget(TargetPattern.NOTHING);
    // The lists may be unmodifiable copies, so replace them instead of clearing in place.
    includedItems = new ArrayList<T>();
    excludedItems = new ArrayList<T>();
  }

  /**
   * Remove needs at least one selected row and remove all needs at least one row; add stays
   * enabled.
   */
  public void updateTableButtonsState() {
    removeButton.setEnabled(table.getSelectedRowCount() > 0);
    removeAllButton.setEnabled(table.getRowCount() > 0);
  }

  /**
   * Selecting a button that was not selected fires the item listener and so a full
   * targetPatternChanged; selecting the current button fires nothing.
   */
  protected void setScanTarget(TargetPattern target) {
    targetToRadioButton.get(target).setSelected(true);
  }

  /**
   * Order matters: the rows must be saved under the old pattern before the table is refilled, and
   * previousPattern is updated only after both steps. Example: in ONLY_INCLUDED with rows A and B,
   * switching to ALL stores [A, B] as includedItems and hides the table; switching back shows A
   * and B again.
   */
  private void targetPatternChanged() {
    saveTableItems();
    loadTableItems();
    previousPattern = getTargetPattern();
    updateTableButtonsState();
  }

  /**
   * Does nothing when the previous pattern is NOTHING, ALL or null, because the table then holds
   * no user list.
   */
  private void saveTableItems() {
    if (previousPattern == TargetPattern.ONLY_INCLUDED) {
      this.includedItems = FCollections.unmodifiableListCopy(getTableItems());
    } else if (previousPattern == TargetPattern.ALL_EXCEPT_EXCLUDED) {
      this.excludedItems = FCollections.unmodifiableListCopy(getTableItems());
    }
  }

  /**
   * Fills the table with a copy of the stored list, so editing the table never changes the list
   * until saveTableItems runs.
   */
  private void loadTableItems() {
    TargetPattern newPattern = getTargetPattern();
    if (newPattern == TargetPattern.ONLY_INCLUDED) {
      table.fill(FCollections.unmodifiableListCopy(includedItems));
      tableTitle.setTitle(ResourceUtils.getResourceString(pageClazz, "includedItems"));
      tablePanel.setVisible(true);
    } else if (newPattern == TargetPattern.ALL_EXCEPT_EXCLUDED) {
      table.fill(FCollections.unmodifiableListCopy(excludedItems));
      tableTitle.setTitle(ResourceUtils.getResourceString(pageClazz, "excludedItems"));
      tablePanel.setVisible(true);
    } else {
      // Table is inactive now, but can contain some items from before.
      table.fill(noTableItems);
      tablePanel.setVisible(false);
    }
  }

  /**
   * Returns a modifiable copy of the model's items, so callers can add or remove entries and then
   * pass the result to fill.
   */
  private List<T> getTableItems() {
    return FCollections.modifiableListCopy(table.getModel().getItems());
  }

  /**
   * The button group allows at most one selected button, so map order does not matter; with none
   * selected, which the constructor's setScanTarget call rules out afterwards, it throws
   * IllegalStateException.
   */
  protected TargetPattern getTargetPattern() {
    for (Map.Entry<TargetPattern, FRadioButton> entry : targetToRadioButton.entrySet()) {
      if (entry.getValue().isSelected()) {
        return entry.getKey();
      }
    }
    throw new IllegalStateException();
  }

  public boolean isHelp() {
    return true;
  }

  @Override
  public boolean next() {
    // Validation runs only for the two list patterns; NOTHING and ALL always pass.
    if (isTableActive()) {
      String errorMessage = validateTableItems(getTableItems());
      if (errorMessage != null) {
        // validateTableItems returns a resource key, which is resolved against the page class
        // before it is shown.
        getGuiManager().showErrorMessage(ResourceUtils.getResourceString(pageClazz, errorMessage));
        return false;
      }
    }

    // After a pass, the table is refilled with the filtered rows, so the user sees the list that
    // will be saved.
    table.fill(filterItems(getTableItems()));
    return true;
  }

  private boolean isTableActive() {
    TargetPattern targetPattern = getTargetPattern();
    return targetPattern == TargetPattern.ONLY_INCLUDED ||
           targetPattern == TargetPattern.ALL_EXCEPT_EXCLUDED;
  }

  protected abstract List<? extends ItemProperty<T>> getItemTableProperties();

  protected abstract T createNewItem();

  @Override
  protected void initFromTaskSettings() {
    // Selecting the stored pattern may fire targetPatternChanged, which loads the table from the
    // old lists; the lines below replace those lists and reload, so the result does not depend on
    // whether the event fired.
    setScanTarget(TargetPattern.mapChoiceValueToTarget(getSetting(targetPatternSetting).getValue()));
    // Set here so that the next save copies the table into the list that matches the loaded
    // pattern.
    previousPattern = getTargetPattern();
    includedItems = deserializeItems(getSetting(includedItemsSetting).getValue());
    excludedItems = deserializeItems(getSetting(excludedItemsSetting).getValue());

    // Must come after both lists are deserialized, otherwise the table would show the lists from
    // before.
    loadTableItems();
    updateTableButtonsState();
  }

  @Override
  protected void saveTaskSettings() {
    // Writes the pattern choice value and keeps the policy restriction of the existing setting
    // value.
    setSetting(targetPatternSetting, SnmpVar.createSnmpVar(0,
                                                           getTargetPattern().getChoiceValue(),
                                                           getSetting(targetPatternSetting).getPolicyRestriction()));
    // Copies any unsaved table edits into their list before both lists are serialized.
    saveTableItems();
    // Both lists are written whatever the pattern, so a list hidden by choosing NOTHING or ALL is
    // still kept in the settings.
    setSetting(includedItemsSetting, createOctetVar(serializeItems(filterItems(includedItems))));
    setSetting(excludedItemsSetting, createOctetVar(serializeItems(filterItems(excludedItems))));
  }

  /**
   * Uses the same type code, 6, that TaskSetting gives the item-list settings.
   */
  private SnmpVar createOctetVar(String valueStr) {
    return SnmpVar.createSnmpVar(6, valueStr);
  }

  /**
   * @return error message title key or null if everything is OK.
   */
  private String validateTableItems(List<T> items) {
    // Only items that survive the subclass filter count; a table whose rows all have empty or
    // duplicate-only names still yields at least one item if any name is set, but an all-empty
    // table yields the "noItemsSpecified" key.
    List<T> filtedItems = filterItems(items);
    if (filtedItems.isEmpty()) {
      return "noItemsSpecified";
    }
    return null;
  }

  /**
   * @return deserialized items.
   */
  protected abstract List<T> deserializeItems(String itemsStr);

  protected abstract String serializeItems(List<T> items);

  /**
   * Filter items, skip empty or duplicate items, etc.
   */
  protected abstract List<T> filterItems(List<T> items);
}
