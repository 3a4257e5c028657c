/*
 * Provides the wizard's final summary page around an EndConnectionPanel. show() asks the owning
 * ConnectionWizard for its overview text and renders it with setMessage, so the summary reflects
 * the other pages at the moment this page appears. The comment is read and written through
 * getComment and setComment, and clear empties both the summary and the comment.
 */
package com.telteno.vpn.conn.wizards;

/**
 * Class EndConnectionWizardPage
 */
final class EndConnectionWizardPage
    extends com.telteno.vpn.conn.wizards.ConnectionWizardPage
{
    private final EndConnectionPanel panel = new EndConnectionPanel();

    /**
     * Class EndConnectionWizardPage Constructor
     * 
     * @param title
     */
    EndConnectionWizardPage(String title)
    {
        super(title);
        setLayout(new java.awt.BorderLayout());
        add(panel, java.awt.BorderLayout.CENTER);
        this.setControlTitle(com.telteno.shaded.common.util.Resources.get("SummaryTitle"));
        validate();
    }

    /**
     * Class EndConnectionWizardPage.setHelp
     * 
     * @param helpText
     * @param helpTitle
     */
    public void setHelp(String helpText, String helpTitle)
    {
        panel.setHelp(helpText);
    }

    /**
     * Fills the summary panel with one label per tab-separated cell, one row per line.
     */
    final void setMessage(String message)
    {
        // Old labels are removed first so repeated calls do not stack summaries; a null message
        // leaves the panel empty.
        panel.messagePanel.removeAll();

        if (message != null)
        {
            com.telteno.shaded.common.awt.FGridBagConstraints gbc = com.telteno.shaded.common.awt.FGridBagLayout.getDefaultSharedConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = java.awt.GridBagConstraints.NORTHWEST;
            gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gbc.top = 0;
            gbc.left = 5;
            gbc.bottom = 0;
            gbc.right = 0;

            int i = 0;
            int j = 0;
            // Delimiters come back as tokens: a newline moves to the next row and column 0, a tab
            // only separates cells, and any other token becomes a label in the next column. Type,
            // tab, DFW, newline, Host, tab, h1 puts Type and DFW in row 0 and Host and h1 in row
            // 1; repeated tabs add no empty cells.
            java.util.StringTokenizer st = new java.util.StringTokenizer(message, "\n\t", true);
            String token;

            while (st.hasMoreElements())
            {
                token = (String)st.nextElement();

                if (token.equals("\n"))
                {
                    i++;
                    j = 0;
                    // From the second row on labels get no horizontal weight, so only the first
                    // row's cells share the extra width.
                    gbc.weightx = 0.0;
                    gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
                }
                else if (!token.equals("\t"))
                {
                    gbc.gridy = i;
                    gbc.gridx = j++;
                    panel.messagePanel.add(new com.telteno.shaded.common.awt.FLabel(token), gbc);
                }
            }

            // An empty panel with a large vertical weight goes in row i, the newline count, and
            // takes the leftover height so the labels sit at the top; when the text ends with a
            // newline this is the row below the last labels.
            gbc.gridy = i++;
            gbc.gridx = 0;
            gbc.weighty = 10.00;
            gbc.fill = java.awt.GridBagConstraints.BOTH;
            panel.messagePanel.add(new com.telteno.shaded.common.awt.FPanel(), gbc);
        }

        validate();
    }

    /**
     * Class EndConnectionWizardPage.setComment
     * 
     * @param comment
     */
    public final void setComment(String comment)
    {
        // Null shows as an empty field.
        if (comment != null)
            panel.commentField.setText(comment);
        else
            panel.commentField.setText("");
    }

    /**
     * Class EndConnectionWizardPage.getComment
     * 
     * @return
     */
    public final String getComment()
    {
        return panel.commentField.getText();
    }

    /**
     * Class EndConnectionWizardPage.showSummary
     * 
     * @param show
     */
    public final void showSummary(boolean show)
    {
        panel.showSummary(show);
    }

    /* (non-Javadoc)
     * @see ConnectionWizardPage#clear()
     */
    public final void clear()
    {
        setMessage(null);
        setComment(null);
    }

    /**
     * Refreshes the summary from the wizard's overview before showing the page.
     */
    public void show()
    {
        // The summary is refreshed before super.show; the wizard's window must be a
        // ConnectionWizard or the cast fails.
        setMessage(((com.telteno.vpn.conn.wizards.ConnectionWizard)getWizard().getWindow()).getOverview());
        super.show();
    }
}
