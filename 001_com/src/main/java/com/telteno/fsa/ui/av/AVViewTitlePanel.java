/*
 * Title bar of an AV view: a label on the left and an optional links component on the right, each
 * centred vertically in a band AVLF.titleHeight high. Whenever the label is resized or its text
 * changes, its font is reset to AVLF.titleFont. It is then shrunk one point at a time so a long
 * title fits the label width, but never below MINIMUM_FONT_SIZE.
 */
package com.telteno.fsa.ui.av;

import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

final class AVViewTitlePanel extends FPanel {

    private static final int MINIMUM_FONT_SIZE = 9;

    private final FLabel titleLabel;

    AVViewTitlePanel(String initialTitle, JComponent links) {
        super(new FGridBagLayout());

        setOpaque(false);
        setBorder(AVLF.titleBorder);

        titleLabel = new FLabel(initialTitle);
        titleLabel.setForeground(AVLF.titleForeground);
        titleLabel.setFont(AVLF.titleFont);
        titleLabel.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) { adjustFont(); }
        });
        titleLabel.addPropertyChangeListener("text", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) { adjustFont(); }
        });

        // Subtraction binds tighter than >>, so this is half the spare height, used as both top
        // and bottom inset; a band of 30 and a label 16 high give 7.
        int verticalOffset = AVLF.titleHeight - titleLabel.getPreferredSize().height >> 1;
        add(titleLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, verticalOffset, 10, verticalOffset, 3, 0, 0));

        if (links != null) {
            verticalOffset = AVLF.titleHeight - links.getPreferredSize().height >> 1;
            add(links, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
                    GridBagConstraints.NONE, verticalOffset, 0, verticalOffset, 5, 0, 0));
        }

    }

    /**
     * Starting again from the full title font on each call lets the text grow back when the label
     * widens. With width 200 and a preferred width of 240 at 14 points, the size drops until the
     * text fits in 200 or reaches 9.
     */
    private void adjustFont() {
        int width = titleLabel.getWidth();

        Font titleFont = AVLF.titleFont;
        int fontSize = titleFont.getSize();

        // The full font is set before measuring, so the first preferred width is taken at full
        // size.
        titleLabel.setFont(titleFont);
        int preferredWidth = titleLabel.getPreferredSize().width;

        while (width < preferredWidth && fontSize > MINIMUM_FONT_SIZE) {
            fontSize--;
            titleFont = new Font(titleFont.getName(), titleFont.getStyle(), fontSize);
            titleLabel.setFont(titleFont);
            preferredWidth = titleLabel.getPreferredSize().width;
        }

    }

    void setTitle(String title) {
        titleLabel.setText(title);
    }

}
