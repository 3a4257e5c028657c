/*
 * Edits a table cell through a centered checkbox, translating between the checkbox state and two
 * cell values, "1" and "0" unless initValues replaces them. Editing starts only on a mouse press
 * near the cell's center or on the space key, and any toggle of the checkbox immediately commits
 * the edit through stopCellEditing.
 */
package com.telteno.fsav4mse.scheduling;

import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.table.FTableCellEditor;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * A cell editor that edits the cell with a checkbox.
 */
class CheckCellValueEditor extends FTableCellEditor implements Debug {
    static private final JTrace T=JTrace.CREATE_TRACE();
    private FCheckBox delegate=null;

    /**
     * Compared with equals against the incoming cell value; a value matching neither field shows
     * unchecked and, once edited, is written back as unselectedValue.
     */
    private Object selectedValue="1";
    private Object unselectedValue="0";

    // calculated at runtime:
    private Dimension prefSize=null;

    /**
     * The item listener makes a single click both toggle and finish editing, so the table receives
     * the new value without the user leaving the cell.
     */
    CheckCellValueEditor() {
        delegate=new FCheckBox();
        delegate.setHorizontalAlignment(SwingConstants.CENTER);
        delegate.setVerticalAlignment(SwingConstants.CENTER);
        delegate.setBorderPainted(true);
        delegate.setBorderPaintedFlat(true);
        delegate.setMargin(new Insets(0,0,0,0));
        setDelegate(delegate);

        delegate.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    stopCellEditing();
                }
            });
    }

    public void initValues(Object selected, Object unselected) {
        selectedValue=selected;
        unselectedValue=unselected;
    }

    protected void setValue(JTable table, Object value,
                            int row, int col) {
        delegate.setSelected(value!=null && value.equals(selectedValue));
    }

    public Object getCellEditorValue() {
        return delegate.isSelected() ? selectedValue : unselectedValue;
    }

    /**
     * Always returns <code>true</code>.
     */
    public final boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    /**
     * Returns <code>true</code> if the mouse is pressed over the checkbox
     * or the space key is pressed.
     */
    public final boolean isCellEditable(EventObject anEvent) {
        // A null event, a click, a release or any other key returns false, so only a press in the
        // hit area or the space key starts editing.
        boolean res= (anEvent!=null
                      && ((anEvent instanceof MouseEvent &&
                           ((MouseEvent)anEvent).getID()==MouseEvent.MOUSE_PRESSED
                           && isInCheckBox((MouseEvent)anEvent))
                          || (anEvent instanceof KeyEvent
                              && ((KeyEvent)anEvent).getKeyCode()==KeyEvent.VK_SPACE)));
        return res;
    }

    private final boolean isInCheckBox(MouseEvent event) {
        Point point=event.getPoint();
        JTable editingTable=(JTable)event.getComponent();

        int row=editingTable.rowAtPoint(point);
        int column=editingTable.columnAtPoint(point);

        Rectangle cellRect=editingTable.getCellRect(row, column, false);
        int x=cellRect.x;
        int y=cellRect.y;
        int w=cellRect.width;
        int h=cellRect.height;

        // Cached on the first hit test, so later changes to the checkbox's preferred size are not
        // picked up.
        if (prefSize==null)
            prefSize=delegate.getPreferredSize();

        int centerX=x + w/2;
        int centerY=y + h /2;

        // The accepted area reaches a full preferred width and height to each side of the cell
        // center: for a cell at x=0 with width 100 and a checkbox 20 wide, centerX is 50 and x
        // from 30 up to 69 is accepted.
        boolean res=
            (event.getX() >= centerX - prefSize.width && event.getX() < centerX + prefSize.width)
            && (event.getY() >= centerY - prefSize.height && event.getY() < centerY + prefSize.height);
        return res;
    }
}
