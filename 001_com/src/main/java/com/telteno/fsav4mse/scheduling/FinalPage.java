/*
 * Shows the wizard's summary on the last page as a grid of labels. Each time the page is shown,
 * setMessage takes the wizard's summary text, clears the message panel and lays the text out. A
 * newline starts a new row, tabs separate columns, and each other piece becomes a label in the
 * next column. FinalPanel holds the scrollable message panel, sized in multiples of a text field's
 * height.
 */
package com.telteno.fsav4mse.scheduling;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextField;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.StringTokenizer;

/**
 * Final configuration page.
 */
final class FinalPage extends ShedulingWizardPage {

    private final FinalPanel panel;

    FinalPage(String heading) {
        super(heading);
        panel = new FinalPanel();
        createUi();
        panel.setHelp(ResourceUtils.getResourceString("finalPageHelp"));
    }

    private void createUi() {
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Rebuilds the panel from scratch, so calling it again replaces the old summary; null or empty
     * text leaves the panel empty.
     */
    void setMessage(String text) {

        panel.messagePanel.removeAll();

        if (text != null && text.length() > 0) {
            // One constraints object is reused and changed for every label; the first row starts
            // with weightx 1.0 and a 5-pixel left inset.
            FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = FGridBagConstraints.Anchor.GB_NORTHWEST;
            gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
            gbc.top = 0;
            gbc.left = 5;
            gbc.bottom = 0;
            gbc.right = 0;

            int row = 0;
            int column = 0;
            // Returning delimiters as tokens lets the loop see each newline and tab. For
            // "A\tB\nC", labels go to (0,0), (1,0) and (0,1).
            StringTokenizer tokenizer = new StringTokenizer(text, "\n\t", true);

            while (tokenizer.hasMoreElements()) {
                String token = (String) tokenizer.nextElement();

                // Only text tokens advance the column, so consecutive tabs leave no empty columns.
                if (token.equals("\n")) {
                    ++row;
                    column = 0;
                    // After the first newline, labels are added with weightx 0, so only first-row
                    // labels carry horizontal weight.
                    gbc.weightx = 0;
                    gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
                } else if (token.equals("\t")) {
                    // tabs only separate columns
                } else {
                    gbc.gridy = row;
                    gbc.gridx = column++;

                    panel.messagePanel.add(new FLabel(token), gbc);
                }
            }

            // A filler panel in the last row's column 0, with weighty 10 and fill in both
            // directions, takes the spare height so the labels stay at the top.
            gbc.gridy = row;
            gbc.gridx = 0;
            gbc.weighty = 10;
            gbc.fill = FGridBagConstraints.Fill.GB_BOTH;

            panel.messagePanel.add(new FPanel(), gbc);
        }

        // Re-lays out the page after labels were removed or added.
        validate();
    }

    /**
     * Clear fields.
     */
    public void clear() {
        setMessage(null);
    }

    public void show() {
        // The summary is re-read from the wizard and the panel rebuilt each time the page is
        // shown.
        setMessage(getWizard().getSummaryInformation());
        super.show();
    }

    static final class FinalPanel extends SchedulingWizardPanel {

        final FPanel messagePanel;
        final FScrollPane sp;

        FinalPanel() {
            super(false);

            messagePanel = new FPanel(new FGridBagLayout());
            sp = new FScrollPane(messagePanel);

            FTextField definitionTextField = new FTextField();
            // Preferred height is 15 and minimum height 5 times a text field's preferred height;
            // 20-pixel fields give 300 and 100. The widths stay the scroll pane's own.
            sp.setPreferredSize(new Dimension(
                    sp.getPreferredSize().width,
                    definitionTextField.getPreferredSize().height * 15));
            sp.setMinimumSize(new Dimension(
                    sp.getMinimumSize().width,
                    definitionTextField.getPreferredSize().height * 5));

            // build final page
            controlPanel.add(sp, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 10, 0, 0, 0));
        }
    }
}
