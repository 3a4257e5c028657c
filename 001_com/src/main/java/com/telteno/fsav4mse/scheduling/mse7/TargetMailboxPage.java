/*
 * Wizard page for choosing target mailboxes, binding the generic TargetPage to the mailbox scan
 * flag and to the included and excluded mailbox settings. Items are edited in a single name
 * column. Before serializing, the list is filtered to drop blank names and repeated names.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class TargetMailboxPage extends TargetPage<Mailbox> {

  public TargetMailboxPage(
      ScheduledTaskWizard taskWikzard,
      GUIManagerInt guiManager,
      SettingValuesEditor valuesEditor,
      TaskSettings settings) {
    super(
        TargetMailboxPage.class,
        taskWikzard,
        guiManager,
        valuesEditor,
        TaskSetting.SCAN_MAILBOXES,
        TaskSetting.INCLUDED_MAILBOXES,
        TaskSetting.EXCLUDED_MAILBOXES,
        settings);
  }

  @Override
  protected Mailbox createNewItem() {
    // New rows start with an empty name, so they are dropped on serialization unless the user
    // types a name.
    return new Mailbox("");
  }

  @Override
  protected List<? extends ItemProperty<Mailbox>> getItemTableProperties() {
    // A single column with a localized header and the property key "name"; it is always editable
    // and writes the cell value back as a String.
    return Arrays.asList(
        new AbstractItemProperty<Mailbox>(
            ResourceUtils.getResourceString("nameColumn"),
            "name") {

          @Override
          public Object getValue(Mailbox item) {
            return item.getName();
          }

          @Override
          public boolean isEditable(Mailbox item) {
            return true;
          }

          @Override
          public void setValue(Mailbox item, Object value) {
            item.setName((String) value);
          }
        });
  }

  @Override
  protected List<Mailbox> filterItems(List<Mailbox> items) {
    // Keeps the first mailbox for each non-empty name and preserves order, with exact,
    // case-sensitive matching; e.g. [a, "", a, b] becomes [a, b].
    List<Mailbox> filtedItems = new ArrayList<Mailbox>();
    Set<String> names = new HashSet<String>();
    for (Mailbox mailbox : items) {
      String name = mailbox.getName();
      if (!StringUtils.isNullOrEmpty(name) && !names.contains(name)) {
        filtedItems.add(mailbox);
        names.add(name);
      }
    }
    return filtedItems;
  }

  @Override
  protected List<Mailbox> deserializeItems(String itemsStr) {
    return Mailbox.deserializeMailboxes(itemsStr);
  }

  @Override
  protected String serializeItems(List<Mailbox> items) {
    // Filtering happens only here, on the way out; deserializeItems returns whatever the stored
    // string holds.
    return Mailbox.serializeMailboxes(filterItems(items));
  }
}
