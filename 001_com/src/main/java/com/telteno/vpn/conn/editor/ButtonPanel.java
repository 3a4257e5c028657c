/*
 * Grid-bag panel that wraps its registered buttons into rows that fit the panel's width, while
 * addAfterButton and downButton are pinned at row 1, columns 0 and 1. doLayout alternates between
 * two passes. With needValidate set, it rebuilds all constraints, clears the flag and validates
 * the parent. The next call runs the normal layout and sets the flag again.
 */
package com.telteno.vpn.conn.editor;

import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.util.FArrayList;

import javax.swing.JButton;

final class ButtonPanel extends FPanel
{
////////////////////////////////////////////////////////////////////////////////
// FIELDS


    private int minCountWidth;
    /**
     * Holds only the buttons that wrap; the two pinned buttons are kept in their own fields.
     */
    private final FArrayList buttons = new FArrayList(7);

    /**
     * Assigned directly by ConnectionsEditorComponent and may stay null; a null button is simply
     * not placed.
     */
    FButton addAfterButton = null;
    FButton downButton = null;

    // This flag indicates, that we should perform real
    // validation at doLayout().
    private boolean needValidate = true;



    ////////////////////////////////////////////////////////////////////////////
    ButtonPanel(int minCountWidth)
    {
        super(new FGridBagLayout());
        // Minimum number of buttons a row must hold before the next one may wrap;
        // ConnectionsEditorComponent passes 2.
        this.minCountWidth = minCountWidth;
    }


    ////////////////////////////////////////////////////////////////////////////
    final void addButton(FButton button)
    {
        buttons.add(button);
    }



    ////////////////////////////////////////////////////////////////////////////
    final public void doLayout()
    {
        if (needValidate) {

            FGridBagConstraints gbc =FGridBagLayout.getDefaultSharedConstraints();
            gbc.bottom = 5;
            gbc.right  = 5;

            // Don't relayout that specific buttons

            if (addAfterButton != null && addAfterButton.isVisible()) {
                gbc.gridx = 0;
                gbc.gridy = 1;
                // When hidden, addAfterButton is taken out of the panel so it leaves no cell
                // behind.
                add(addAfterButton, gbc);
            } else if (addAfterButton != null) {
                remove(addAfterButton);
            }

            gbc.gridx = 1;
            gbc.gridy = 1;
            // downButton is placed at (1, 1) whether or not it is visible.
            if (downButton != null)
                add(downButton, gbc);

            // Initialize grid positions step by step,
            // and layout the rest of buttons

            gbc.gridx = -1;
            // gridx starts at -1, so the first increment puts the first button at column 0 of row
            // 0.
            gbc.gridy = 0;

            int minWidth = 0;

            int maxWidth = getWidth();
            if (maxWidth == 0 && getParent() != null) {
                // Before the panel has been sized its width is 0, so the parent's width minus 10
                // is used.
                maxWidth = getParent().getSize().width - 10;
            }

            int countWidth = 0;

            for (int i = 0; i < buttons.size(); ++i) {
                JButton button = (JButton) buttons.get(i);
                if (button.isVisible()) {
                    int minButtonWidth = button.getMinimumSize().width;
                    // Don't count up button's here, refer directly to
                    // addAfterButton and downButton fields.
                    if (   countWidth >= minCountWidth
                        && minWidth + minButtonWidth + 10 > maxWidth)
                    {
                        // Starts a new row. Example with a width of 200, buttons 80 wide and
                        // minCountWidth 2: the first goes to column 0 (85), the second to column 1
                        // (170). For the third, 2 ≥ 2 and 170 + 80 + 10 = 260 > 200, so it goes to
                        // row 1, column 0 with a running width of 85.
                        minWidth = minButtonWidth + 5;
                        gbc.gridx = 0;
                        countWidth = 1;
                        ++gbc.gridy;
                    } else {
                        minWidth += minButtonWidth + 5;
                        ++gbc.gridx;
                        ++countWidth;
                    }

                    if (   gbc.gridx == 0
                        && gbc.gridy == 1
                        && addAfterButton != null
                        && addAfterButton.isVisible())
                    {
                        // A button that lands on addAfterButton's cell moves one column right. The
                        // current button's width stands in for the pinned one, and the row may
                        // wrap again.
                        ++countWidth;
                        minWidth += minButtonWidth + 5;
                        gbc.gridx++;
                        if (   countWidth >= minCountWidth
                            && minWidth > maxWidth)
                        {
                            minWidth = minButtonWidth + 5;
                            gbc.gridx = 0;
                            countWidth = 1;
                            ++gbc.gridy;
                        }
                    }
                    if (   gbc.gridx == 1
                        && gbc.gridy == 1
                        && downButton != null
                        && downButton.isVisible())
                    {
                        // Likewise, a button that lands on downButton's cell is moved to column 2
                        // or wrapped.
                        ++countWidth;
                        minWidth += minButtonWidth + 5;
                        gbc.gridx = 2;
                        if (   countWidth >= minCountWidth
                            && minWidth > maxWidth)
                        {
                            minWidth = minButtonWidth + 5;
                            gbc.gridx = 0;
                            countWidth = 1;
                            ++gbc.gridy;
                        }
                    }
                    add(button, gbc);
                }
            }

            // Notify that real validation is over
            needValidate = false;

            // Validating the parent is what leads to the next doLayout, which takes the else
            // branch.
            if (getParent() != null)
                getParent().validate();
        } else {
            super.doLayout();

            // Notify, that next time a real invalidation should occur
            needValidate = true;
        }
    }
}
