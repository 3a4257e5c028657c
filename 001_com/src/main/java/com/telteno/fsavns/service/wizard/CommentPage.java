/*
 * Shows a read-only summary page. Each time the page is shown, it asks the owning ServiceWizard
 * window for its overview text and lays that text out as a grid of labels inside a scrolling
 * panel. setMessage rebuilds the grid from scratch, with newlines starting rows and tabs
 * separating cells. clear empties the grid by passing null.
 */
package com.telteno.fsavns.service.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.StringTokenizer;

final class CommentPage extends ServiceWizardPage {

    private final CommentPanel panel = new CommentPanel();

    CommentPage(String title, String help) {
        super(new BorderLayout(), title);
        add(panel, BorderLayout.CENTER);

        setHelp(help);
    }

    public void setHelp(String help) {
        panel.setHelp(help);
    }

    void setMessage(String message) {
        // Old labels are removed first, so repeated calls replace the grid instead of adding to
        // it. A null message leaves the grid empty.
        panel.messagePanel.removeAll();
        if (message != null) {
            FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 0;
            gbc.anchor = FGridBagConstraints.Anchor.GB_NORTHWEST;
            gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
            gbc.top = 0;
            gbc.left = 5;
            gbc.bottom = 0;
            gbc.right = 0;
            int i = 0, j = 0;
            // Delimiters come back as tokens so newlines and tabs can be acted on. For example,
            // the text Name:<tab>web<newline>Ports:<tab>80 puts Name: and web in columns 0 and 1
            // of row 0, then Ports: and 80 in columns 0 and 1 of row 1.
            StringTokenizer st = new StringTokenizer(message, "\n\t", true);
            while (st.hasMoreElements()) {
                String token = (String)st.nextElement();
                if (token.equals("\n")) {
                    ++i;
                    j = 0;
                    // From the second row on, labels carry no horizontal weight, so the column
                    // weights come from the first row's labels.
                    gbc.weightx = 0;
                    gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
                } else if (token.equals("\t")) {
                    // tabs only separate labels, they don't take a column
                } else {
                    gbc.gridy = i;
                    gbc.gridx = j++;
                    panel.messagePanel.add(new FLabel(token), gbc);
                }
            }
            // A blank filler panel with weighty 10 goes in column 0 of row i and takes up the
            // spare height, pressing the labels towards the top.
            gbc.gridy = i;
            gbc.gridx = 0;
            gbc.weighty = 10;
            gbc.fill = FGridBagConstraints.Fill.GB_BOTH;
            panel.messagePanel.add(new FPanel(), gbc);
        }
        // Runs even for null, so the panel lays out again after its labels were removed.
        validate();
    }

    public void clear() {
        setMessage(null);
    }

    public void show() {
        // The text is rebuilt from the wizard's current overview on every show, so text from an
        // earlier show is not kept.
        setMessage(((ServiceWizard)getWizard().getWindow()).getOverview());
        super.show();
    }

    final class CommentPanel extends WizardPagePanel {

        CommentPanel() {
            FLabel emptyLabel = new FLabel();
            int emptyLabelHeight = emptyLabel.getPreferredSize().height;
            // The scroll pane is sized in label heights: 15 empty-label heights preferred and 10
            // minimum, while its widths stay as computed.
            sp.setPreferredSize(new Dimension(sp.getPreferredSize().width, 15 * emptyLabelHeight));
            sp.setMinimumSize(new Dimension(sp.getMinimumSize().width, 10 * emptyLabelHeight));
            controlPanel.add(sp, FGridBagLayout.getSharedConstraints(0,//gridx
                                                                     0,//gridy
                                                                     1,//gridwidth
                                                                     1,//gridheight
                                                                     1,//weightx
                                                                     1,//weighty
                                                                     FGridBagConstraints.Anchor.GB_CENTER,
                                                                     FGridBagConstraints.Fill.GB_BOTH,
                                                                     0,//top
                                                                     0,//left
                                                                     0,//bottom
                                                                     10//right
                                                                     ));
        }


        /**
         * Field initializers run before the constructor body whatever their position, so
         * messagePanel and sp already exist when the constructor sizes and adds sp.
         */
        final FPanel messagePanel = new FPanel(new FGridBagLayout());
        final FScrollPane sp = new FScrollPane(messagePanel);
    }

}
