/*
 * Extends the Swing table with keyboard and mouse behaviour, tooltips for truncated cells, column
 * auto-sizing, row activation events and saving and restoring of sorting and column layout. The
 * constructors wire a model listener, Home/End/Enter key actions, focus repaints and right-click
 * selection handling. setModel and setTableHeader keep the model listener on the current model and
 * a ColumnSizeAdjuster on the current header, and they recompute header-based column widths once
 * both exist. Header double-clicks drive setColumnAutoResize through getMaxDataWidth and
 * updateColumnWidth. The shared resizingMode flag stops removeEditor from dropping an open editor
 * during that work. Sorting calls and UI-state save/restore are delegated to an FTableHeader and
 * an FTableColumnModel.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.FTableColumnModel;
import com.telteno.common.awt.table.FTableHeader;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.awt.table.SortingSettingsSource;
import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.IntList;
import com.telteno.common.util.PropertiesStore;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.BitSet;
import java.util.List;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * SortingSettingsSource is implemented by forwarding every sorting call to the table header, which
 * must then be an FTableHeader.
 */
public class FTable extends JTable implements Debug, SortingSettingsSource {

    static final JTrace T = JTrace.CREATE_TRACE();

      /**
       * Color that should be used for selection background when table dont have focus
       */
      private static Color nonFocusedSelectionBackground = null;

    /**
     *  Set of columns that should show tooltip always, even when column is small for
     *  content to be shown without trimming.
     */
    private final BitSet	alwaysShowToolTipForColumns = new BitSet();
    /**
     * Master switch read by isToolTipActual; when false, neither truncated cells nor always-show
     * columns get their value as tooltip, but a renderer's own tooltip is still returned by
     * getToolTipText.
     */
    private boolean     	showToolTip       = true;
    /**
     * setTableHeader creates this when it is null and registers it as a mouse listener on each new
     * header.
     */
    private ColumnSizeAdjuster columnSizeAdjuster = null;
    /**
     * True while a header press or double-click lands on a column separator; removeEditor does
     * nothing while it is set, so a column resize leaves any open cell editor in place.
     */
    private boolean resizingMode = false;
    /**
     * Key event currently being dispatched through processKeyBinding, or null outside that call;
     * editCellAt(int, int) hands it on to the three-argument overload.
     */
    private KeyEvent 	lastKeyEvent = null;
    /**
     * Repaints the whole table whenever focus arrives or leaves, so anything painted differently
     * with and without focus is redrawn.
     */
    private FocusListener tableFocusListener;
    /**
     * Returned by getTableObjectRenderingCustomizer; the setter repaints the table after replacing
     * it.
     */
    private TableObjectRenderingCustomizer tableObjectRenderingCustomizer = new DefaultObjectRenderingCustomizer();
    private TableModelListener modelListener = new TableModelListener() {

        /**
        * When rows are deleted and the selection became empty, selects the nearest remaining row.
        * Done later on the EQ so the table has processed the deletion first.
        */
         public void tableChanged(final TableModelEvent e) {
             if (e.getType() == TableModelEvent.DELETE) {

                 // The event e is captured and read only when the deferred task runs, so
                 // getFirstRow still refers to the index the deletion started at.
                 EventQueueUtilities.invokeLater(new Runnable() {
                     public void run() {
                 if (getSelectionModel().isSelectionEmpty()) {
                     int i = e.getFirstRow();
                     if (i < 0)
                         i = 0;
                     int rowCount = getRowCount();

                     if (rowCount > 0) {
                         // Example: 10 rows with rows 7 to 9 deleted leaves 7 rows and firstRow 7,
                         // which is clamped to 6, the new last row; a negative firstRow was
                         // already raised to 0.
                         if (i >= rowCount)
                             i = rowCount -1;
                         setRowSelectionInterval(i,i);
                     }
                 }
                 }
                 });
             }
         }
      };

    /**
     * Chained constructors pass nulls down, so JTable builds its defaults through the overridden
     * factory methods below (FTableColumnModel, FTableHeader, FListSelectionModel).
     */
    public FTable() {
        this(null);
    }

    public FTable(TableModel dm) {
        this(dm, null);
    }

    public FTable(TableModel dm, TableColumnModel cm) {
        this(dm, cm, null);
    }

    /**
     * @param name component name, e.g. for telling tables apart in saved settings
     */
    public FTable(TableModel dm, TableColumnModel cm,
                  ListSelectionModel sm, String name) {
        this(dm, cm, sm);
        setName(name);
    }

    public FTable(TableModel dm, TableColumnModel cm,
                  ListSelectionModel sm) {
	// The superclass constructor calls setModel and setTableHeader on this object, so those
	// overrides run before this class's field initializers do.
	super(dm, cm, sm);
        // setModel ran in the superclass constructor before modelListener was assigned.
        if (dataModel != null)
            dataModel.addTableModelListener(modelListener);

        // Home: in single-selection mode it selects column 0 and scrolls one horizontal block left
        // (or to the minimum); otherwise it selects the first row and moves the vertical bar to
        // its minimum. With zero rows the row branch does nothing.
        ActionListener actionHome = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                if (getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
                     setColumnSelectionInterval(0,0);
                     setHorizontalBlockIncrement(1);
                } else {
                    if (getRowCount() > 0) {
                        setRowSelectionInterval(0,0);
                        setIncrement(1);
                    }
                }
            }
        };

        KeyStroke homekey = KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0);
        // Registered WHEN_FOCUSED, so it fires only while the table itself owns the focus.
        registerKeyboardAction(actionHome, homekey, JComponent.WHEN_FOCUSED);

        // End mirrors Home: the last column and one horizontal block right (or to the maximum), or
        // the last row and the vertical bar at its maximum.
        ActionListener actionEnd = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                if (getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
                    setColumnSelectionInterval(getColumnCount() -1,getColumnCount() -1);
                    setHorizontalBlockIncrement(-1);
                } else {
                    if (getRowCount() > 0) {
                        setRowSelectionInterval(getRowCount() -1,getRowCount() -1);
                        setIncrement(-1);
                    }
                }
            }
        };

      KeyStroke endkey = KeyStroke.getKeyStroke(KeyEvent.VK_END, 0);
      registerKeyboardAction(actionEnd, endkey, JComponent.WHEN_FOCUSED);

      tableFocusListener = new FocusAdapter () {
            public void focusGained(FocusEvent event) {
                repaint();
            }

            public void focusLost(FocusEvent event) {
                repaint();
            }
        };
        addFocusListener (tableFocusListener);

        // A right-click makes the pressed row and column part of the selection. Without Ctrl the
        // selection is replaced only if that row or column is not selected yet, so an existing
        // multi-row selection survives. With Ctrl it is added to the selection.
        addMouseListener (new MouseAdapter () {
            public void mousePressed(MouseEvent e) {
                if ( (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    // Component can't get focus automatically because of MouseEvent.consume() call in BasicTableUI, BasicListUI, etc.
                    requestFocus();
                    int r = rowAtPoint(e.getPoint());
                    if (r != -1) {
                        if ( (e.getModifiers() & InputEvent.CTRL_MASK) == 0) {
                            if (!isRowSelected(r))
                                setRowSelectionInterval(r, r);
                        }
                        else
                            addRowSelectionInterval(r, r);
                    }

                    int c = columnAtPoint(e.getPoint());
                    if (c != -1) {
                        if ( (e.getModifiers() & InputEvent.CTRL_MASK) == 0) {
                            if (!isColumnSelected(c))
                                setColumnSelectionInterval(c, c);
                        }
                        else
                            addColumnSelectionInterval(c, c);
                    }
                }
            }
        });

        // A left double-click on a row fires an activation event; clicks below the last row give
        // rowAtPoint -1 and are ignored.
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0
                        && rowAtPoint(e.getPoint()) != -1) {
                    fireActionPerformed();
                }
            }
        });
        // Enter fires the same activation event, but only when some row is selected.
        registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                if (getSelectedRow() != -1) {
                    fireActionPerformed();
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);

    // The preferred and minimum viewport height starts at three rows of the current row height,
    // e.g. 16 px rows give 48 px; the width keeps JTable's default.
    Dimension size = new Dimension(getPreferredScrollableViewportSize().width, getRowHeight() * 3);

    setPreferredScrollableViewportSize(size);
    setMinimumSize(size);
    }

    /**
     * Moves modelListener from the old model to the new one, so deletions are tracked on the
     * current model only.
     */
    public void setModel(TableModel newModel) {
        TableModel oldModel = dataModel;
        if (oldModel != null) {
            oldModel.removeTableModelListener(modelListener);
        }

        super.setModel(newModel);
        if (newModel != null)
            newModel.addTableModelListener(modelListener);
        // Header-based widths need both a model and a header, so whichever of setModel and
        // setTableHeader runs second performs the recompute.
        if (dataModel != null && tableHeader != null) {
            adjustColumnWidths();
        }
    }

    /**
     * Detaches the ColumnSizeAdjuster from the replaced header and attaches it to the new one, so
     * separator clicks are handled on the visible header only.
     */
    public void setTableHeader(JTableHeader newHeader) {
        JTableHeader oldHeader = tableHeader;
        if (columnSizeAdjuster == null)
            columnSizeAdjuster = new ColumnSizeAdjuster();
        if (oldHeader != null)
            oldHeader.removeMouseListener(columnSizeAdjuster);
        if (newHeader != null)
            newHeader.addMouseListener(columnSizeAdjuster);

        super.setTableHeader(newHeader);
        if (dataModel != null && tableHeader != null) {
            adjustColumnWidths();
        }
    }

    /**	direction < 0 - Scroll to bottom direction > 0 - scroll to top
     */

    final void setBlockIncrement(int direction) {
        // Moves the anchor by one page of rows: the vertical bar's block increment divided by the
        // row pitch (row height plus vertical intercell spacing). Example: block increment 200 px,
        // row height 16 and spacing 1 give 11 rows; from row 5 with direction -1 the target is row
        // 16, clamped to the last row.
        if (direction == 1 || direction == -1) {
            int row = -1;

            // Acts only when the table sits in a viewport inside a JScrollPane, that is its
            // parent's parent.
            if (getParent().getParent() instanceof JScrollPane) {
                int rowA = getSelectedRow();
                int columnA = getSelectedColumn();
                // The old selection is cleared and its anchor cell repainted first, so no stale
                // highlight is left there.
                clearSelection();
                if (rowA != -1) {
                    repaintAnchorCell(rowA,columnA);
                }

                Dimension intercellSpacing = getIntercellSpacing();
                int y_intercellSpacing = intercellSpacing.height;
                int rowHeight = getRowHeight();

                JScrollPane sp = (JScrollPane) getParent().getParent();

                JScrollBar sb = sp.getVerticalScrollBar();

                int pageOffset = sb.getBlockIncrement(1);

                if (direction == -1) {
                    row = rowA + pageOffset / (rowHeight + y_intercellSpacing);
                    if (row >= getRowCount())
                        row = getRowCount() -1;
                }

                if (direction == 1) {
                    row = rowA - pageOffset / (rowHeight + y_intercellSpacing);
                    if (row < 0)
                        row = 0;
                }

                // row stays -1 only if neither direction branch ran; otherwise the anchor moves
                // and its cell is repainted.
                if (row != -1) {
                    clearSelection();
                    if (getSelectedColumn() != -1) {
                        moveAnchor(row,getSelectedColumn());
                    } else {
                        moveAnchor(row,row);
                    }
                    repaintAnchorCell();
                }
            }

        }
    }

    /**
     * Jumps the vertical scroll bar to an end: -1 to the maximum (bottom), 1 to the minimum (top);
     * the selection itself is set by the caller.
     */
    final void setIncrement(int direction) {
        if (direction == 1 || direction == -1) {
           if (getParent().getParent() instanceof JScrollPane) {
                JScrollPane sp = (JScrollPane) getParent().getParent();

                JScrollBar sb = sp.getVerticalScrollBar();

                if (direction == -1) {
                    sb.setValue(sb.getMaximum());
                }
                if (direction == 1) {
                    sb.setValue(sb.getMinimum());
                }
                repaint();
            }
        }
    }

    /**
     * Scrolls horizontally by one block increment, -1 to the right and 1 to the left, clamped to
     * the bar's range. Example: value 50, block 100 and direction 1 give -50, which is not above
     * 0, so the bar goes to its minimum.
     */
    final void setHorizontalBlockIncrement(int direction) {
        if (direction == 1 || direction == -1) {
           if (getParent().getParent() instanceof JScrollPane) {
                JScrollPane sp = (JScrollPane) getParent().getParent();
                JScrollBar sb = sp.getHorizontalScrollBar();
                int pageOffset = sb.getBlockIncrement(1);
                int value = sb.getValue();

                if (direction == -1) {
                    if (value + pageOffset < sb.getMaximum())
                        sb.setValue(value + pageOffset);
                    else
                        sb.setValue(sb.getMaximum());
                }
                if (direction == 1) {
                    if (value - pageOffset > 0)
                        sb.setValue(value - pageOffset);
                    else
                        sb.setValue(sb.getMinimum());
                }
                repaint();
            }
        }
    }

    /**
     * Repaints only the cell at the current selected row and column, not the whole table.
     */
    private void repaintAnchorCell() {

        int anchorRow = getSelectedRow();
        int anchorColumn = getSelectedColumn();

        Rectangle dirtyRect = getCellRect(anchorRow, anchorColumn, false);
        repaint(dirtyRect);
    }

    private void repaintAnchorCell(int anchorRow, int anchorColumn) {

        Rectangle dirtyRect = getCellRect(anchorRow, anchorColumn, false);
        repaint(dirtyRect);
    }

    /*
     *  Puts initial anchor to given row and column. This does not
     *  call repaint, in order to force repaint invoke repaintAnchorCell().
     */

    private void moveAnchor(int row, int column) {

        // An active edit is committed first; if stopCellEditing returns false the anchor stays
        // where it is.
        if (isEditing()) {
            TableCellEditor editor = getCellEditor();

            if (editor != null) {
                boolean stop = editor.stopCellEditing();

                if (!stop)
                    return;

            }
        }
        updateSelection(row,column,false,true);
    }

    /**
     * Scrolls the cell into view, then applies the same update to the column and the row selection
     * models; moveAnchor passes toggle false and extend true, so the index is added to each model
     * and becomes its lead.
     */
    private void updateSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        // Always select columns in TableColumnModel.
        Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);

        if (cellRect != null) {
            scrollRectToVisible(cellRect);
        }
        ListSelectionModel rsm = getSelectionModel();
        ListSelectionModel csm = getColumnModel().getSelectionModel();
        updateSelectionModel(csm,columnIndex,toggle,extend);
        updateSelectionModel(rsm,rowIndex,toggle,extend);
    }

    /**
     * With extend and toggle the index is removed and the lead is left alone; with extend only the
     * index is added; without extend only setLeadSelectionIndex is called and the selection model
     * decides the effect.
     */
    private void updateSelectionModel(ListSelectionModel sm, int index, boolean toggle, boolean extend) {
        if (extend) {
            if (toggle) {
                sm.removeSelectionInterval(index,index);
                return;
            }
            sm.addSelectionInterval(index,index);
        }
        sm.setLeadSelectionIndex(index);

    }

    /**
     * The cell renderer's component is asked for its own tooltip first, with the event retargeted
     * to it but keeping the table's coordinates. If it has none, the cell value's toString is used
     * when isToolTipActual allows, and otherwise the table's plain tooltip text.
     */
    public String getToolTipText(MouseEvent event) {
         String tip = null;
         Point p = event.getPoint();
         int hitColumnIndex = columnAtPoint(p);
         int hitRowIndex = rowAtPoint(p);
         Object valueAt = null;
         // Outside any cell valueAt stays null, so the table-level tooltip is returned.
         if ((hitColumnIndex != -1) && (hitRowIndex != -1)) {

             valueAt = getValueAt(hitRowIndex, hitColumnIndex);
             TableColumn aColumn = getColumnModel().getColumn(hitColumnIndex);
             TableCellRenderer renderer = aColumn.getCellRenderer();
             if (renderer == null) {
                 Class columnClass = getColumnClass(hitColumnIndex);
                 renderer = getDefaultRenderer(columnClass);
             }
             Component component = renderer.getTableCellRendererComponent(this, valueAt ,false, false, hitRowIndex, hitColumnIndex);
             if (component instanceof JComponent) {
                 MouseEvent newEvent = new MouseEvent(component, event.getID(), event.getWhen(), event.getModifiers(), p.x, p.y, event.getClickCount(), event.isPopupTrigger());
                 tip = ((JComponent)component).getToolTipText(newEvent);

             }
         }
         if (tip == null) {
             return ((valueAt != null) && isToolTipActual(hitRowIndex, hitColumnIndex)) ? valueAt.toString() : getToolTipText() ;
         } else {
            return tip;
         }

    }

    /**
     *  Checks if data for tiven table cell does not fit in table cell, thus tooltip should be shown
     */
    private boolean isToolTipActual(int rowIndex, int colIndex) {
            // Example: a cell 80 px wide whose renderer component prefers 95 px returns true; at
            // 70 px preferred it returns false unless the column is marked always-show.
            if (showToolTip && rowIndex != -1 && colIndex != -1) {

               // Indexes here are view columns, so the always-show flags follow column positions,
               // not model columns.
               if (getAlwaysShowToolTip(colIndex))
                   return true;

                TableColumnModel colModel = getColumnModel();
                TableColumn col = colModel.getColumn(colIndex);
                Object value = getValueAt(rowIndex, colIndex);

                if (value != null ) {
                    TableCellRenderer renderer = col.getCellRenderer();
                        if (renderer == null) {
                            Class columnClass = getColumnClass(colIndex);
                            renderer = getDefaultRenderer(columnClass);
                        }
                        if (renderer != null) {
                            Component component = renderer.getTableCellRendererComponent(this, value, false, false, rowIndex, colIndex);
                            if (getCellRect(rowIndex, colIndex, false).width < component.getPreferredSize().width)
                                return true;
                        }
                }
            }
            return false;
    }

    public final void setShowToolTip(boolean showToolTip) {
        this.showToolTip = showToolTip;
    }

    /**
     *  Sets flag that controles tooltip visibility. If "always show" is set to true this overrides decision of displaying or not
     *  displaying tooltip.
     *
     *  @param	alwaysShowToolTip if true, tooltip of given column is visible always, even if all the data is visible.
     *  @param columnIndex  index of column for which to set "always show" flag
     */
    public final void setAlwaysShowToolTip(int columnIndex, boolean alwaysShowToolTip) {
    	// The BitSet grows as needed; a negative index makes set and clear throw
    	// IndexOutOfBoundsException.
    	if (alwaysShowToolTip)
    		alwaysShowToolTipForColumns.set(columnIndex);
    	else
    		alwaysShowToolTipForColumns.clear(columnIndex);
    }

    /**
     * Columns that were never set read as false.
     */
    public final boolean getAlwaysShowToolTip(int columnIndex) {
        return alwaysShowToolTipForColumns.get(columnIndex);
    }

    /**
     *  Resizes given column to show all the data in the column
     */
    public final void setColumnAutoResize(int columnIndex) {
        // Sizes the column to its data plus one "w" of padding, ignoring the space available.
        setColumnAutoResize(columnIndex,false);
    }

    /**
    *  Resizes given column to disaply all the column data.
    *	@param fillAllPlace If <code>true</code> the column is widened to fill the remaining width of the parent;
    *                       if that space is too small for the data, the column is sized to the data instead
    */
    public final void setColumnAutoResize(int columnIndex, boolean fillAllPlace) {
        TableColumnModel m = getColumnModel();
        TableColumn column = m.getColumn(columnIndex);

        if (fillAllPlace) {
            // delta is the free horizontal space: parent width (the viewport when scrolled) minus
            // the total column width, or the table's own width when there is no parent. It can be
            // negative.
            int delta = getWidth() - m.getTotalColumnWidth();

            Container cont = getParent();
            if (cont != null) {
                delta = cont.getWidth() - m.getTotalColumnWidth();
            }

            int width = column.getWidth();
            int maxData = getMaxDataWidth(columnIndex);

            // Example: parent 600, total 450 and column 100 give a target of 250; data of 180 px
            // fits, so the column becomes 250 px, while data of 300 px falls back to data sizing.
            if (maxData > (delta + width)) {
                // not enough place left, size the column to its data instead
                setColumnAutoResize(columnIndex, false);
                return;
            }

            // With no free space at all (delta 0) nothing changes.
            if (delta != 0) {
                updateColumnWidth(column, columnIndex, delta + width);
                if (tableHeader != null) {
                    tableHeader.resizeAndRepaint();
                }

                resizeAndRepaint();
            }
        } else {
            // Example: widest data 120 px and a "w" 9 px wide in the table font give 129 px.
            int maxWidth = getMaxDataWidth(columnIndex);
            FontMetrics fontMetrics = getFontMetrics(getFont());

            updateColumnWidth(column, columnIndex, maxWidth + fontMetrics.stringWidth("w"));
        }
    }

    /**
    * Returns the width needed to show the header and all the values of the given column.
      */
    public int getMaxDataWidth(int columnIndex) {
        // Starts from the header renderer's preferred width, raises it to the open editor's width
        // plus 5 when this column is being edited, then to the widest cell. columnIndex is a view
        // index, as used with getColumnModel, getValueAt and editingColumn.
        TableColumnModel m = getColumnModel();
        TableColumn column = m.getColumn(columnIndex);

        TableCellRenderer cellRenderer = column.getCellRenderer();

        if (cellRenderer == null) {
           Class columnClass = getColumnClass(columnIndex);
           cellRenderer = getDefaultRenderer(columnClass);
        }

        TableCellRenderer columnRenderer = column.getHeaderRenderer();
        if (columnRenderer == null && tableHeader != null)
            columnRenderer = tableHeader.getDefaultRenderer();

        int columnPrefWidth;
        if (columnRenderer != null) {
         Component columnRendererComponent = columnRenderer.getTableCellRendererComponent(this,
                                                  column.getHeaderValue(),
                                                  false, false,
                                                  0, columnIndex);
        columnPrefWidth = columnRendererComponent.getPreferredSize().width;
        } else
            columnPrefWidth = 0;

        String maxStr = "";
        int maxWidth = columnPrefWidth;

    	if (isEditing() && columnIndex == editingColumn && editorComp != null) {
            int width = editorComp.getPreferredSize().width + 5;
            if (width > maxWidth)
                    maxWidth = width;
    	}

        // Without a renderer the longest toString (by character count, not pixels) is measured in
        // the table font; with one, every non-null cell's component is measured, so the cost grows
        // with the row count.
        if (cellRenderer == null) {
            int rowCount = getRowCount();
            for (int i = 0; i < rowCount; i++) {
                Object value = getValueAt(i, columnIndex);
                if (value == null)
                    continue;

                String valueStr = value.toString();
                if (maxStr.length() < valueStr.length())
                    maxStr = valueStr;

            }

            int stringWidth = getFontMetrics(getFont()).stringWidth(maxStr);
            if (maxWidth < stringWidth)
                maxWidth = stringWidth;
        } else {
            int rowCount = getRowCount();
            for (int i = 0; i < rowCount; i++) {
                Object value = getValueAt(i, columnIndex);
                if (value == null)
                    continue;

                Component component = cellRenderer.getTableCellRendererComponent(this, value, false, false, i, columnIndex);
                int prefWidth = component.getPreferredSize().width;

                if (maxWidth < prefWidth)
                    maxWidth = prefWidth;
            }
        }

        return maxWidth;
    }

    /**
     * Pinning min and max to the target makes setPreferredWidth take it exactly, since TableColumn
     * clamps preferred widths into that range. The original limits are then restored and
     * sizeColumnsToFit redistributes, which can change this column again. Hence the loop runs
     * until the width stops changing.
     */
    private void updateColumnWidth(TableColumn column, int columnIndex, int width) {
        int oldWidth = -1;
        int againstInfinityCounter = 0;
        // oldWidth starts at -1, so the body runs at least once.
        while (oldWidth != column.getWidth() && againstInfinityCounter != 20) {

            oldWidth = column.getWidth();

            int bakMaxWidth = column.getMaxWidth();
            int bakMinWidth = column.getMinWidth();

            column.setMaxWidth(width);
            column.setMinWidth(width);

            column.setPreferredWidth(width); // min and max are pinned so the preferred width is taken as is

            column.setMaxWidth(bakMaxWidth);
            column.setMinWidth(bakMinWidth);

            sizeColumnsToFit(columnIndex);

            // repeat until the column width settles, at most 20 times
            againstInfinityCounter++;
        }
    }

    /**
     * Widened to public; revalidates the layout, then repaints.
     */
    public void resizeAndRepaint() {
        revalidate();
        repaint();
    }

    /**
     * Returns the column whose right edge is under p, or -1. The header cell is shrunk by 3 px on
     * each side, and a point inside it is not on a separator. Example: header cell from x 100 to
     * 200 gives this column for p.x 198 and column - 1 for p.x 101, which is -1 left of the first
     * column.
     */
    private int getResizingColumnIndex(Point p, int column) {
        if (column == -1)
            return -1;

        if (tableHeader == null)
            return -1;

        Rectangle r = tableHeader.getHeaderRect(column);
        r.grow(-3, 0);
        if (r.contains(p))
            return -1;

        int midPoint = r.x + r.width / 2;
        int columnIndex;

        if (p.x < midPoint)
            columnIndex = column - 1;
        else
            columnIndex = column;

        return columnIndex;
    }

	/**
	 *	Gives focus to the editor component when a new editor is set.
	 */
	public void setCellEditor(TableCellEditor anEditor) {
		super.setCellEditor(anEditor);
		// Only a non-null editor with an existing component is focused; clearing the editor with
		// null, as removeEditorWithoutFocus does, requests nothing.
		if (anEditor != null  && editorComp != null)
			editorComp.requestFocus();
	}

    public void removeEditor() {
        // JTable calls this when editing stops or is cancelled; while a header separator is being
        // worked it is skipped and the editor stays.
        if (!resizingMode)
            removeEditorWithoutFocus();
    }

	/**
	 * Removes editor from table but does not change focus.
	 */
	public void removeEditorWithoutFocus() {
		// Focus returns to the table only if the editor component held it. The request is queued,
		// so it runs after the component has been removed.
		TableCellEditor editor = getCellEditor();

		if (editor != null) {
			editor.removeCellEditorListener(this);

			if (editorComp != null) {
				// If the editor held the focus, give it back to the table once the editor is gone.
				if (editorComp.hasFocus()) {
				    EventQueueUtilities.invokeLater(new Runnable () {

				    	public void run() {
				    		requestFocus();
				    	}

				    });

				}
                remove(editorComp);
			}

			// The cell rectangle is taken before editingRow and editingColumn are reset to -1,
			// since the cell cannot be located afterwards.
			Rectangle cellRect = getCellRect(editingRow, editingColumn, false);

			// This goes through the setCellEditor override, which makes no focus request for null.
			setCellEditor(null);
			setEditingColumn(-1);
			setEditingRow(-1);
			editorComp = null;

			repaint(cellRect);
		}
	}

    /*
     * Remembers the key event being processed (except F2) so editCellAt(int, int) can pass it on.
     */
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // F2 is left out, so an edit started by F2 receives a null event.
        if (e.getKeyCode() != KeyEvent.VK_F2)
            this.lastKeyEvent = e;
        boolean resut =  super.processKeyBinding(ks, e, condition, pressed);
        // Cleared right after dispatch, so editCellAt called outside key handling sees null.
        this.lastKeyEvent = null;
        return resut;
    }


    /*
     * Scrolls the cell into view and starts editing with the key event being processed, if any.
     */
    public boolean editCellAt(int row, int column) {
        scrollRectToVisible(getCellRect(row, column, true));
        // The key event, or null, goes to the three-argument overload, which hands it to the
        // editor's isCellEditable.
        return editCellAt(row, column, lastKeyEvent);
    }

      public static Color getNonFocusedSelectionBackground() {
          // Read lazily from the look-and-feel "control" colour; updateUI overwrites it, and
          // because the field is static the last table to update its UI sets it for all tables.
          if (nonFocusedSelectionBackground == null) {
            nonFocusedSelectionBackground = UIManager.getColor("control");
          }
          return nonFocusedSelectionBackground;
      }

      public void updateUI() {
          super.updateUI();

          nonFocusedSelectionBackground = UIManager.getColor("control");

         {
          // Each time the UI is installed, Enter, Shift+Enter, Tab and Shift+Tab are taken out of
          // the look-and-feel's "Table.ancestorInputMap".
          InputMap map =
                (InputMap)UIManager.get("Table.ancestorInputMap");
                map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
                map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_MASK));
                map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
                map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
            }

      }

    /**
     * These factory methods are used by JTable whenever it builds its defaults, supplying this
     * package's column model, header and selection model.
     */
    protected TableColumnModel createDefaultColumnModel() {
        return new FTableColumnModel();
    }

    protected JTableHeader createDefaultTableHeader() {
            return new FTableHeader(columnModel);
    }

    protected void createDefaultRenderers() {
	super.createDefaultRenderers();
	// Object columns, and so any class without a more specific default renderer, use the shared
	// FTableCellRenderer.
	setDefaultRenderer(Object.class, FTableCellRenderer.getSharedInstance());
    }

      protected ListSelectionModel createDefaultSelectionModel() {
	return new FListSelectionModel();
    }


    private void adjustColumnWidths() {
        // Only for columns auto-created from the model: each preferred width becomes the header
        // renderer's preferred width plus one "w" of the UIManager table font. Cell data is not
        // measured here, and the renderer gets the model index as its column.
        if (autoCreateColumnsFromModel) {
            FontMetrics fontMetrics = getFontMetrics(UIManager.getFont("Table.font"));
            int padding = fontMetrics.stringWidth("w");

            TableColumnModel columnModel = getColumnModel();
            int columnCount = columnModel.getColumnCount();
            for (int i = columnCount; --i >= 0; ) {
                TableColumn column = columnModel.getColumn(i);

                TableCellRenderer renderer = column.getHeaderRenderer();
                if (renderer == null && tableHeader != null) {
                    renderer = tableHeader.getDefaultRenderer();
                }

                if (renderer != null) {
                    Component rendererComponent = renderer.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, 0, column.getModelIndex());
                    column.setPreferredWidth(rendererComponent.getPreferredSize().width + padding);
                }
            }
        }
    }


    /**
     * Stores the IDs of the model's columns as dynamic defaults first, so the saved column states
     * can be matched to them.
     */
    public void restoreUiState(PropertiesStore store, String tablePropPrefix, List columnIDs) {
        putDynamicColumnIDs(store, tablePropPrefix, columnIDs);
        // Not the two-argument form: subclasses (ItemsTable) override it to call this one.
        restoreUiState(store, tablePropPrefix, FTableColumnModel.DEFAULT_NEW_COLUMN_ORDER_HANDLER);
    }

    public void restoreUiState(PropertiesStore store, String tablePropPrefix) {
        restoreUiState(store, tablePropPrefix, FTableColumnModel.DEFAULT_NEW_COLUMN_ORDER_HANDLER);
    }

    /**
     * Restores the sorting and the column states, placing columns that the saved settings do not
     * know yet with the given handler.
     */
    public void restoreUiState(PropertiesStore store, String tablePropPrefix,
                               FTableColumnModel.NewColumnOrderHandler newColumnOrderHandler) {
        // Sorting is restored before the column states, and only with an FTableHeader that has
        // sorting enabled; any other header skips it without the IllegalStateException the sorting
        // accessors throw.
        if (tableHeader instanceof FTableHeader) {
            FTableHeader fTableHeader = (FTableHeader)tableHeader;
            if (fTableHeader.isSortingEnabled()) {
                fTableHeader.restoreSorting(store, tablePropPrefix);
            }
        }
        // The column model also receives the data model and the table font metrics.
        if (columnModel instanceof FTableColumnModel) {
            ((FTableColumnModel)columnModel).restoreColumnStates(store, tablePropPrefix, dataModel, getFontMetrics(getFont()), newColumnOrderHandler);
        }
    }


    public void saveUiState(PropertiesStore store, String tablePropPrefix) {
        // Writes the same two parts under the prefix that restoreUiState reads, so both calls must
        // use one prefix.
        if (tableHeader instanceof FTableHeader) {
            FTableHeader fTableHeader = (FTableHeader)tableHeader;
            if (fTableHeader.isSortingEnabled()) {
                fTableHeader.saveSorting(store, tablePropPrefix);
            }
        }
        if (columnModel instanceof FTableColumnModel) {
            ((FTableColumnModel)columnModel).saveColumnStates(store, tablePropPrefix);
        }
    }


    public TableObjectRenderingCustomizer getTableObjectRenderingCustomizer() {
        return tableObjectRenderingCustomizer;
    }

    public void setTableObjectRenderingCustomizer(TableObjectRenderingCustomizer customizer) {
        this.tableObjectRenderingCustomizer = customizer;
        repaint();
    }

    /**
     * Makes the rows at least high enough for icons of the given height.
     */
    public void setRowHeightToFitIcon(int iconHeight) {
        // Rows never shrink: height 16 with a 20 px icon gives 22, while a 12 px icon keeps 16.
        setRowHeight(Math.max(getRowHeight(), iconHeight + 2));
    }

    /**
     * Makes the viewport of an enclosing scroll pane at least this many rows high.
     */
    public void setMinimumVisibleRowCount(int rowCount) {
        // Uses the current row height, so it should follow any row height change; e.g. 18 px rows
        // and a count of 5 give 90 px.
        Dimension size = new Dimension(getPreferredScrollableViewportSize().width, getRowHeight() * rowCount);
        setPreferredScrollableViewportSize(size);
        setMinimumSize(size);
    }

    /**
     * Action listeners are notified when a row is activated: double-clicked or Enter pressed.
     */
    public void addActionListener(ActionListener l) {
        // Stored in JComponent's shared listenerList under the ActionListener key.
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * The event is created on the first listener and shared by all; with no listeners nothing is
     * allocated. The action command is always "activate".
     */
    protected void fireActionPerformed() {
        ActionEvent event = null;
        for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
            if (event == null) {
                event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "activate");
            }
            listener.actionPerformed(event);
        }
    }

    /**
     * IDs are joined with commas after replaceReservedChars, so their own commas and spaces cannot
     * split the list; e.g. "a b" and "c,d" give "a_b,c;d". Elements must be Strings or the cast
     * throws ClassCastException.
     */
    public static void putDynamicColumnIDs(PropertiesStore store, String tablePropPrefix, List columnIDs) {
        int columnIDsCount = columnIDs.size();
        StringBuffer columnIDsProp = new StringBuffer(columnIDsCount * 8);
        for (int i = 0; i < columnIDsCount; i++) {
            String columnID = replaceReservedChars((String)columnIDs.get(i));
            if (i > 0)
                columnIDsProp.append(',');
            columnIDsProp.append(columnID);
        }
        store.setTempProperty(tablePropPrefix + ".columnIDs", columnIDsProp.toString());
    }

    private static String replaceReservedChars(String columnID) {
        // Commas become semicolons and spaces underscores; the mapping cannot be reversed.
        return columnID.replace(',', ';').replace(' ', '_');
    }


    /**
     * Example: ASCENDING, DESCENDING, UNSORTED is stored as "true,false,false"; a null entry also
     * gives false.
     */
    public static void putDynamicDefaultSortingDirections(PropertiesStore store, String tablePropPrefix, List defSortingDirections) {
        int defSortingDirectionsCount = defSortingDirections.size();
        StringBuffer defSortingDirectionsProp = new StringBuffer(defSortingDirectionsCount * 6);
        for (int i = 0; i < defSortingDirectionsCount; i++) {
            SortOrder defSortingDirection = (SortOrder)defSortingDirections.get(i);
            if (i > 0)
                defSortingDirectionsProp.append(',');
            // Each entry is true for ascending and false otherwise, comma-separated, e.g. "true,false".
            defSortingDirectionsProp.append(defSortingDirection == SortOrder.ASCENDING);
        }
        store.setTempProperty(tablePropPrefix + ".sorting.direction.default", defSortingDirectionsProp.toString());
    }


    public void setSortingEnabled(boolean sortingEnabled) {
        // Like all the sorting methods below, it needs an FTableHeader and throws
        // IllegalStateException otherwise, including when there is no header.
        if (tableHeader instanceof FTableHeader) {
            ((FTableHeader)tableHeader).setSortingEnabled(sortingEnabled);
        }
        else {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    public final boolean isSortingEnabled() {
        if (tableHeader instanceof FTableHeader) {
            return ((FTableHeader)tableHeader).isSortingEnabled();
        }
        throw new IllegalStateException("tableHeader is not a FTableHeader");
    }

    public final com.telteno.common.util.IntList getSortingOrder() {
        if (tableHeader instanceof FTableHeader) {
            return ((FTableHeader)tableHeader).getSortingOrder();
        }
        throw new IllegalStateException("tableHeader is not a FTableHeader");
    }

    public final void setSortingOrder(com.telteno.common.util.IntList sortingOrder) {
        if (tableHeader instanceof FTableHeader) {
            ((FTableHeader)tableHeader).setSortingOrder(sortingOrder);
            return;
        }
        throw new IllegalStateException("tableHeader is not a FTableHeader");
    }


    /**
     * Needs an FTableHeader, like the other sorting methods.
     */
    public final List<SortOrder> getDefaultSortingDirections() {
        if (tableHeader instanceof FTableHeader) {
            return ((FTableHeader)tableHeader).getDefaultSortingDirections();
        }
        throw new IllegalStateException("tableHeader is not a FTableHeader");
    }

    public final List getSortingDirections() {
        if (tableHeader instanceof FTableHeader) {
            return ((FTableHeader)tableHeader).getSortingDirections();
        }
        throw new IllegalStateException("tableHeader is not a FTableHeader");
    }


    public final void setSortingDirections(List sortingDirections) {
        if (tableHeader instanceof FTableHeader) {
            ((FTableHeader)tableHeader).setSortingDirections(sortingDirections);
            return;
        }
        throw new IllegalStateException("tableHeader is not a FTableHeader");
    }


    public final void addSortingChangeListener(SortingChangeListener l) {
        if (tableHeader instanceof FTableHeader) {
            ((FTableHeader)tableHeader).addSortingChangeListener(l);
            return;
        }
        throw new IllegalStateException("tableHeader is not a FTableHeader");
    }


    public final void removeSortingChangeListener(SortingChangeListener l) {
        if (tableHeader instanceof FTableHeader) {
            ((FTableHeader)tableHeader).removeSortingChangeListener(l);
            return;
        }
        throw new IllegalStateException("tableHeader is not a FTableHeader");
    }


    /**
    Listens for mouse events on the header: a double click on a column separator
    sizes the column to its data, and pressing on a separator marks resizing mode
    */
    private final class ColumnSizeAdjuster extends MouseAdapter {

      /**
       * Sizes the column left of the separator, as chosen by getResizingColumnIndex. resizingMode
       * is raised around the resize so removeEditor keeps any cell editor open, and the click is
       * marked consumed.
       */
      public void mouseClicked(MouseEvent e) {
          Point point = e.getPoint();

          int columnIndex = getColumnModel().getColumnIndexAtX(point.x);
          int indexOfResizingColumn = getResizingColumnIndex(point, columnIndex);
          int clickCount = e.getClickCount();

          // The point must also lie inside the header cell itself; a -1 separator index, left of
          // the first column, does nothing.
          if (clickCount == 2 && columnIndex != -1 && indexOfResizingColumn != -1 && getTableHeader().getHeaderRect(columnIndex).contains(point)) {
            resizingMode = true;
            setColumnAutoResize(indexOfResizingColumn);
            e.consume();
            resizingMode = false;
          }

      }

        /**
         * resizingMode set here stays on until mouseReleased, covering a drag-resize, so edits are
         * not removed meanwhile.
         */
        public void mousePressed(MouseEvent e) {
            Point point = e.getPoint();

            int columnIndex = getColumnModel().getColumnIndexAtX(point.x);
            int indexOfResizingColumn = getResizingColumnIndex(point, columnIndex);

            if (columnIndex != -1 && indexOfResizingColumn != -1 && getTableHeader().getHeaderRect(columnIndex).contains(point)) {
            resizingMode = true;
            }

    }

    public void mouseReleased(MouseEvent e) {
        // Any release clears the flag, whether or not the press set it.
        resizingMode = false;
    }

      }
}
