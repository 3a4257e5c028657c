/*
 * Shows a list of items as table rows, one column per item property, and keeps that list sorted
 * and its selection stable. Any sorting change, and each fill while sorting is enabled or
 * alwaysSorted is set, runs sort(). sort() records the selected items, reorders the model with the
 * current comparator, then selects the same items again at their new rows. Items are matched with
 * List.indexOf, so equals decides the match and only the first equal row counts. Cell text comes
 * from ItemRenderingCustomizer, which asks the column's property rather than using the raw cell
 * value.
 */
package com.telteno.common.awt.table.item;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.util.PropertiesStore;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;

public class ItemsTable <Item> extends FTable {

   /**
    * Defaults to an ItemPropertyComparator built on this table's model and the table itself; it is
    * read only when sort() runs.
    */
   private Comparator<Item> comparator;
   /**
    * When true, fill() sorts even if sorting is disabled on the table.
    */
   private boolean alwaysSorted = false;


   public ItemsTable(final List<? extends ItemProperty<Item>> properties) {
      this(new ItemPropertiesTableModel<Item>(properties));
   }

   /**
    * Wires up the default comparator, the property-based renderer and a listener so that every
    * sorting change re-sorts the rows.
    */
   @SuppressWarnings({"OverridableMethodCallInConstructor"})
   public ItemsTable(final ItemPropertiesTableModel<Item> model) {
      super(model);
      comparator = new ItemPropertyComparator<Item>(getModel(), this);
      setTableObjectRenderingCustomizer(new ItemRenderingCustomizer<Item>(this));
      addSortingChangeListener(new SortingChangeListener() {

         public void sortingChanged(final SortingChangeEvent e) {
            sort();
         }
      });
   }


   public ItemPropertiesTableModel<Item> getModel() {
      return (ItemPropertiesTableModel<Item>) super.getModel();
   }

   public Comparator<Item> getComparator() {
      return comparator;
   }


   /**
    * Does not re-sort; the new comparator takes effect at the next sort() call.
    */
   public void setComparator(final Comparator<Item> comparator) {
      this.comparator = comparator;
   }


   public boolean isAlwaysSorted() {
      return alwaysSorted;
   }

   public void setAlwaysSorted(final boolean alwaysSorted) {
      this.alwaysSorted = alwaysSorted;
   }

   /**
    * Replaces the model's items, then sorts only when the table has sorting enabled or
    * alwaysSorted is set.
    */
   public void fill(final List<Item> items) {
      getModel().fill(items);
      if (isSortingEnabled() || alwaysSorted) {
         sort();
      }
   }

   /**
    * The selection is captured as items before sorting because the row indices change;
    * setSelectedItems then finds each item's new row.
    */
   public void sort() {
      final List<Item> selectedItems = getSelectedItems();
      getModel().sort(comparator);
      setSelectedItems(selectedItems);
   }

   public List<Item> getSelectedItems() {
      // The selected row indices are passed to the model as they are, with no view-to-model
      // conversion.
      return getModel().getItems(getSelectedRows());
   }

   public Item getSelectedItem() {
      final int selectedRow = getSelectedRow();
      // -1 means no row is selected, so the result is null.
      if (selectedRow == -1) {
         return null;
      }
      return getModel().getItem(selectedRow);
   }

   /**
    * Replaces the selection with the first row whose item equals the argument and scrolls its
    * first cell into view; if no row matches, the selection is left unchanged and false is
    * returned.
    */
   public boolean setSelectedItem(final Item item) {
      final int rowSelectionIndex = getModel().getItems().indexOf(item);
      if (rowSelectionIndex != -1) {
         setRowSelectionInterval(rowSelectionIndex, rowSelectionIndex);
         scrollRectToVisible(getCellRect(rowSelectionIndex, 0, true));
         return true;
      }
      return false;
   }

   /**
    * Items with no matching row are skipped. The cell rectangles of the found rows are merged so
    * that one scroll shows them all; for example, rows 2 and 7 give one rectangle from the top of
    * row 2 to the bottom of row 7. If nothing matches, the selection stays empty and the table
    * does not scroll.
    */
   public void setSelectedItems(final List<Item> items) {
      clearSelection();
      Rectangle rect = null;
      for (final Item item : items) {
         final int rowSelectionIndex = getModel().getItems().indexOf(item);
         if (rowSelectionIndex != -1) {
            addRowSelectionInterval(rowSelectionIndex, rowSelectionIndex);
            final Rectangle cellRect = getCellRect(rowSelectionIndex, 0, true);
            if (rect == null) {
               rect = cellRect;
            } else {
               rect = rect.union(cellRect);
            }
         }
      }
      if (rect != null) {
         scrollRectToVisible(rect);
      }
   }

   /**
    * Passes the property ids, in model column order, to the base class, so the saved column state
    * is keyed by property id rather than by position.
    */
   public void restoreUiState(final PropertiesStore store, final String tablePropPrefix) {
      final List<ItemProperty<Item>> properties = getModel().getProperties();
      final List<String> columnIds = new ArrayList<String>(properties.size());
      for (final ItemProperty<Item> property : properties) {
         columnIds.add(property.getId());
      }
      super.restoreUiState(store, tablePropPrefix, columnIds);
   }


   /**
    * Formats a cell by asking that column's ItemProperty for the visual value of the row's item,
    * so the value the table passes in is ignored.
    */
   public static class ItemRenderingCustomizer <Item> extends DefaultObjectRenderingCustomizer {

      private final ItemsTable<Item> table;

      public ItemRenderingCustomizer(final ItemsTable<Item> table) {
         this.table = table;
      }

      @Override
      public String getObjectVisualRepresentation(final JTable table,
                                                  final Object value,
                                                  final int row,
                                                  final int column) {
         final ItemPropertiesTableModel<Item> model = this.table.getModel();
         // The view column is converted to a model column so that reordered columns still map to
         // the right property; the row index is used unconverted.
         final ItemProperty<Item> itemProperty = model.getProperties().get(table.convertColumnIndexToModel(column));
         final Item item = model.getItem(row);
         return itemProperty.getVisualValueRepresentation(item);
      }
   }
}
