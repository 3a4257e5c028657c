/*
 * Supplies the target page for public folders: each row is a folder name with a recursive flag,
 * stored in the public folder pattern and folder list settings. New rows start with an empty name
 * and recursion on, both columns are editable in place, and filterItems drops rows with an empty
 * name and later rows whose name repeats an earlier one. Serializing and parsing the lists is
 * passed to PublicFolder.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.table.item.AbstractBooleanItemProperty;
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

final class TargetPublicFolderPage extends TargetPage<PublicFolder> {
  public TargetPublicFolderPage(ScheduledTaskWizard taskWikzard, GUIManagerInt guiManager,
                                SettingValuesEditor valuesEditor, TaskSettings settings) {
    super(TargetPublicFolderPage.class, taskWikzard, guiManager, valuesEditor,
          TaskSetting.SCAN_PUBLIC_FOLDERS,
          TaskSetting.INCLUDED_FOLDERS, TaskSetting.EXCLUDED_FOLDERS, settings);
  }

  @Override
  protected PublicFolder createNewItem() {
    // An empty name is dropped by filterItems, so an added row left unnamed is neither saved nor
    // counted by the page's check in next.
    return new PublicFolder("", true);
  }

  @Override
  protected List<? extends ItemProperty<PublicFolder>> getItemTableProperties() {
    return Arrays.asList(new AbstractItemProperty<PublicFolder>(ResourceUtils.getResourceString("nameColumn"),
                                                                "name") {
      @Override
      public Object getValue(PublicFolder item) {
        return item.getName();
      }

      @Override
      public boolean isEditable(PublicFolder item) {
        return true;
      }

      @Override
      public void setValue(PublicFolder item, Object value) {
        // The name column's editor must supply a String, or the cast fails.
        item.setName((String)value);
      }
    }, new AbstractBooleanItemProperty<PublicFolder>(ResourceUtils.getResourceString("recursiveColumn"),
                                                     "recursive") {
      @Override
      public Boolean getValue(PublicFolder item) {
        return item.isRecursive();
      }

      @Override
      public boolean isEditable(PublicFolder item) {
        return true;
      }

      @Override
      public void setValue(PublicFolder item, Boolean value) {
        // Unboxing fails if the editor ever passes a null Boolean.
        item.setRecursive(value.booleanValue());
      }
    });
  }

  @Override
  protected List<PublicFolder> filterItems(List<PublicFolder> items) {
    List<PublicFolder> filtedItems = new ArrayList<PublicFolder>();
    Set<String> names = new HashSet<String>();
    for (PublicFolder folder : items) {
      String name = folder.getName();
      if (!StringUtils.isNullOrEmpty(name) && !names.contains(name)) {
        filtedItems.add(folder);
        names.add(name);
      }
    }
    return filtedItems;
  }

  @Override
  protected List<PublicFolder> deserializeItems(String itemsStr) {
    return PublicFolder.deserializeFolders(itemsStr);
  }

  @Override
  protected String serializeItems(List<PublicFolder> items) {
    return PublicFolder.serializeFolders(items);
  }
}
