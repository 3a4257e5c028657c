/*
 * Splits the space vertically between a content panel on top, optionally wrapped in a borderless
 * scroll pane, and a read-only, scrollable help text pane below. The help pane's preferred height
 * is a chosen number of text lines, and setHelp replaces the text only when it differs.
 */
package com.telteno.fsa.ui.av;

import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FSplitPane;
import com.telteno.shaded.common.awt.FTextPane;
import com.telteno.shaded.common.util.FUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JSplitPane;

final class AVSplitPanel extends FSplitPane {

    private FPanel centerPanel;
    private JEditorPane helpLabel;
    private FScrollPane helpScrollPane;
    private String currentHelp = null;

    AVSplitPanel(final FPanel centralPanel, final boolean wrapCentralPanelIntoScrollPane) {
        // Defaults to a help pane four text lines tall.
        this(centralPanel, wrapCentralPanelIntoScrollPane, 4);
    }

    AVSplitPanel(final FPanel centralPanel, final boolean wrapCentralPanelIntoScrollPane, final int defaultHelpTextLineCount) {
        super(JSplitPane.VERTICAL_SPLIT, true);
        setOpaque(false);
        centerPanel = centralPanel;
        createUI(wrapCentralPanelIntoScrollPane, defaultHelpTextLineCount);
    }

    private void createUI(final boolean wrapCentralPanelIntoScrollPane, final int defaultHelpTextLineCount) {
        setDividerSize(5);
        helpLabel = new FTextPane();
        helpLabel.setOpaque(false);
        helpLabel.setEditable(false);
        helpLabel.setFocusable(true);
        helpLabel.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        helpScrollPane = new FScrollPane(helpLabel);
        helpScrollPane.setOpaque(false);
        helpScrollPane.getViewport().setOpaque(false);
        helpScrollPane.setBorder(BorderFactory.createEmptyBorder());
        helpScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
        if (wrapCentralPanelIntoScrollPane) {
            final FScrollPane centerScrollPane = new FScrollPane(centerPanel);
            centerScrollPane.setOpaque(false);
            centerScrollPane.getViewport().setOpaque(false);
            centerScrollPane.setBorder(BorderFactory.createEmptyBorder());
            centerScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
            setTopComponent(centerScrollPane);
        } else {
            setTopComponent(centerPanel);
        }
        setBorder(BorderFactory.createEmptyBorder());
        setBottomComponent(helpScrollPane);
        setDividerBorder(new DividerBorder());
        // A resize weight of 1.0 gives all extra height to the top panel, so the help pane keeps
        // its size when the window grows.
        setResizeWeight(1.0);
        final FontMetrics fm = helpLabel.getFontMetrics(helpLabel.getFont());
        // The preferred help height is the line count times the font's line height. For example, 4
        // lines of 16 pixels give a 100 by 64 pixel size.
        final Dimension dim = new Dimension(100, defaultHelpTextLineCount * fm.getHeight());
        helpScrollPane.setPreferredSize(dim);
    }

    void setHelp(final String help) {
        // Unchanged text is skipped so the pane is not reset. New text scrolls back to the start
        // because the caret is moved to 0.
        if (!FUtils.equal(currentHelp, help)) {
            helpLabel.setText(help);
            helpLabel.setCaretPosition(0);
            currentHelp = help;
        }
    }
}
