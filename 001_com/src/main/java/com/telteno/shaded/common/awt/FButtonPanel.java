package com.telteno.shaded.common.awt;

import java.awt.GridBagConstraints;

import javax.swing.AbstractButton;

public class FButtonPanel extends FPanel {

    private AbstractButton[] buttons = null;
    private int minCountWidth = 1; // minimum buttons in a row before wrapping
    /**
     * Counts down so that only two consecutive layouts rebuild the grid. The third only lays out
     * and re-arms it, which stops the parent validate below from recursing forever.
     */
    private int nv = 2; // remaining layout passes that rebuild the grid

    /** Creates panel for buttons. Buttons wrap to a new row when they don't
     * fit and the row already has at least minCountWidth buttons.
     */
    public FButtonPanel(int minCountWidth, AbstractButton[] buttons) {
        super(new FGridBagLayout());
        this.minCountWidth = minCountWidth;
        this.buttons = buttons;
    }

    /** Sets the buttons to lay out in place of the earlier ones, and lays the panel out again. */
    public void setButtons(AbstractButton[] buttons) {
        for (int i = 0; i < this.buttons.length; i++) {
            remove(this.buttons[i]);
        }
        this.buttons = buttons;
        revalidate();
        repaint();
    }

    public void doLayout() {
        if (nv-- > 0) {
            FGridBagConstraints c = FGridBagLayout.getDefaultSharedConstraints();
            // RELATIVE is -1, so the first increment below puts the first button at gridx 0.
            c.gridx = GridBagConstraints.RELATIVE;
            c.gridy = 0;
            c.weightx = 1;
            c.anchor = GridBagConstraints.CENTER;
            c.left = 5;
            c.right = 5;
            c.top = 5;
            c.bottom = 5;

            int minWidth = 0;
            // Before the panel has a size this is 0, so each row then wraps as soon as it holds
            // minCountWidth buttons.
            int maxWidth = getSize().width;
            int countWidth = 0;
            int maxCountWidth = 0;

            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i].isVisible()) {
                    /* Wrap to next row if button doesn't fit and row has enough buttons */
                    if (countWidth >= minCountWidth
                            && (minWidth + buttons[i].getMinimumSize().width + 10 > maxWidth)) {
                        minWidth = buttons[i].getMinimumSize().width + 10;
                        c.gridx = 0;
                        if (countWidth > maxCountWidth) {
                            maxCountWidth = countWidth;
                        }
                        countWidth = 0;
                        c.gridy++;
                    } else {
                        minWidth = minWidth + buttons[i].getMinimumSize().width + 10;
                        c.gridx++;
                    }
                    countWidth++;
                    // Every visible button is added again on each rebuild, so a hidden button
                    // keeps no grid cell.
                    add(buttons[i], c);
                }
            }

            super.doLayout();

            if (getParent() != null) {
                // The parent is revalidated so it can react to any change in the number of rows.
                getParent().validate();
            }
        } else {
            super.doLayout();
            nv = 2;
        }
    }
}
