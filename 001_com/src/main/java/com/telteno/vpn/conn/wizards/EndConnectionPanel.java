/*
 * Builds the closing page's panel inside the inherited controlPanel: a scrollable summary area on
 * top and a labelled comment field below it. EndConnectionWizardPage fills messagePanel with the
 * summary, reads and writes commentField, and hides or shows the summary through showSummary.
 */
package com.telteno.vpn.conn.wizards;

/**
 * Class EndConnectionPanel
 */
final class EndConnectionPanel
    extends ConnectionPanel
    implements com.telteno.shaded.common.jtrace.Debug
{
    /**
     * JTrace object for debugging purposes.
     */
    static com.telteno.shaded.common.jtrace.JTrace T = com.telteno.shaded.common.jtrace.JTrace.CREATE_TRACE();
    final com.telteno.shaded.common.awt.FPanel messagePanel
        = new com.telteno.shaded.common.awt.FPanel(new com.telteno.shaded.common.awt.FGridBagLayout());
    final com.telteno.shaded.common.awt.FScrollPane sp
        = new com.telteno.shaded.common.awt.FScrollPane(messagePanel);
    final com.telteno.shaded.common.awt.FTextField commentField = new com.telteno.shaded.common.awt.FTextField();
    final com.telteno.shaded.common.awt.FLabel commentLabel = new com.telteno.shaded.common.awt.FLabel(
        com.telteno.shaded.common.util.Resources.get("CommentLabel"));

    /**
     * Class EndConnectionPanel Constructor
     */
    EndConnectionPanel()
    {
        commentField.setColumns(50);

        // The summary area is sized in label heights while keeping the widths the scroll pane
        // computed: a 16-pixel label gives 160 pixels preferred and 80 minimum.
        int commentLabelHeight = commentLabel.getPreferredSize().height;
        sp.setPreferredSize(new java.awt.Dimension(sp.getPreferredSize().width,
                commentLabelHeight * 10));
        sp.setMinimumSize(new java.awt.Dimension(sp.getMinimumSize().width,
                commentLabelHeight * 5));

        // gbc and fieldGbc name the same inherited constraints object as this.gbc, so every
        // assignment changes one shared set of fields, and values not reset before a later add
        // carry over, such as gridx 0 for the label.
        com.telteno.shaded.common.awt.FGridBagConstraints gbc = this.gbc;
        this.gbc.gridy = 0;
        gbc.gridx = 0;
        com.telteno.shaded.common.awt.FGridBagConstraints fieldGbc = this.gbc;
        this.gbc.weighty = 100.00;
        fieldGbc.weightx = 100.00;
        this.gbc.gridheight = 1;
        this.gbc.gridwidth = 2;
        this.gbc.anchor = java.awt.GridBagConstraints.CENTER;
        this.gbc.fill = java.awt.GridBagConstraints.BOTH;
        this.gbc.top = 10;
        this.gbc.left = 0;
        this.gbc.bottom = 0;
        this.gbc.right = 0;
        controlPanel.add(sp, this.gbc);
        // Comment label
        commentLabel.setLabelFor(commentField);
        commentLabel.setDisplayedMnemonic(com.telteno.shaded.common.util.Resources.getMnemonic(
                "CommentLabelMnemonic"));
        // Row 1 places the label in column 0, anchored to the top, and the field in column 1,
        // taking the extra width.
        this.gbc.gridy = 1;
        this.gbc.weightx = 0.00;
        this.gbc.weighty = 1.00;
        this.gbc.gridwidth = 1;
        this.gbc.anchor = java.awt.GridBagConstraints.NORTH;
        this.gbc.fill = java.awt.GridBagConstraints.NONE;
        this.gbc.top = 10;
        this.gbc.left = 5;
        this.gbc.bottom = 0;
        this.gbc.right = 10;
        controlPanel.add(commentLabel, this.gbc);
        this.gbc.gridx = 1;
        this.gbc.weightx = 1.00;
        this.gbc.top = 10;
        this.gbc.left = 0;
        this.gbc.bottom = 0;
        this.gbc.right = 0;
        this.gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        controlPanel.add(commentField, this.gbc);
        commentField.setColumns(1);
    }

    /**
     * Class EndConnectionPanel.showSummary
     * 
     * @param show
     */
    public final void showSummary(boolean show)
    {
        // Only the summary is hidden or shown; the comment field stays visible.
        sp.setVisible(show);
    }
}
