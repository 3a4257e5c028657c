/*
 * Stacks a caller's panel above a read-only, scrollable help text pane in a vertical split pane.
 * The constructor sizes the help area from a line count and the font height, and setOpaque keeps
 * the help parts in step with the pane.
 */
package com.telteno.fspmc.ui.av;

import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.FTextPane;
import com.telteno.common.lang.ObjectUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public final class HelpSplitPanel extends FSplitPane {
    private final FTextPane helpLabel;
    private final FScrollPane helpScrollPane;
    private String currentHelp = null;

    public HelpSplitPanel(JComponent centralPanel, int defaultHelpTextLineCount) {
        super(VERTICAL_SPLIT, true);

        helpLabel = new FTextPane();
        helpLabel.setEditable(false);
        helpLabel.setFocusable(true);
        helpLabel.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        helpScrollPane = new FScrollPane(helpLabel);
        helpScrollPane.setBorder(BorderFactory.createEmptyBorder());
        helpScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

        setTopComponent(centralPanel);
        setBottomComponent(helpScrollPane);
        // Weight 1.0 gives all extra space on resize to the central panel, so the help area keeps
        // its height.
        setResizeWeight(1.0);
        setOpaque(false);

        // set the preferred height of the help area to show info for defaultHelpTextLineCount lines
        FontMetrics fm = helpLabel.getFontMetrics(helpLabel.getFont());
        // Width 100 is only nominal; with 3 lines and a 16-pixel font height the help area asks
        // for 48 pixels.
        Dimension dim = new Dimension(100, defaultHelpTextLineCount * fm.getHeight());
        helpScrollPane.setPreferredSize(dim);
    }

    @Override
    public void setOpaque(boolean opaque) {
        super.setOpaque(opaque);
        if (helpLabel != null) {
            helpLabel.setOpaque(opaque);
            helpScrollPane.setOpaque(opaque);
            helpScrollPane.getViewport().setOpaque(opaque);
        }
    }

    public void setHelp(String help) {
        // Skipping equal text keeps the caret and scroll position when the same help is set again;
        // new text is scrolled to its start by the caret reset.
        if (!ObjectUtils.equal(currentHelp, help)) {
            helpLabel.setText(help);
            helpLabel.setCaretPosition(0);
            currentHelp = help;
        }
    }
}
