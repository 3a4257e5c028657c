/*
 * Shows a read-only overview of the rule being built and lets the user type a comment for it. Each
 * time the page is shown, it asks RuleWizard for the text of the other pages and lays that text
 * out as a grid of labels, with one row per line and one column per tab-separated piece. Edits to
 * the comment field ask the wizard to update its state, and RuleWizard reads the comment through
 * getComment when it fills the row.
 */
package com.telteno.fsavns.rule.wizard;

import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Summary and comment wizard page
 */
final class SummaryPage extends WizardPage
{
    private final CommentPanel panel = new CommentPanel();

    /**
     * Creates a new instance of SummaryPage
     */
    SummaryPage()
    {
        super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));
        panel.commentField.setDocument(new CommentPageDocument());
        panel.helpLabel.setText(ResourceUtils.getResourceString("help"));
        add(panel, BorderLayout.CENTER);
    }

    public boolean isFinishEnabled()
    {
        return ((RuleWizard) getWizard().getWindow()).isFinishEnabled();
    }

    /**
     * Old labels are removed first, so repeated calls replace the overview rather than add to it;
     * null leaves the panel empty.
     */
    void setMessage(String text)
    {
        panel.messagePanel.removeAll();
        if (text != null)
        {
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
            int i = 0, j = 0;
            // Delimiters come back as tokens. Each "\n" moves to the next row and restarts at
            // column 0, each "\t" is skipped, and any other text becomes a label in the next
            // column. Trace: "Type:\tAllow\n\nHosts:\tAny\n" puts "Type:" at column 0 and "Allow"
            // at column 1 of row 0. The two newlines leave row 1 empty, "Hosts:" and "Any" fill
            // row 2, and i ends at 3.
            StringTokenizer st = new StringTokenizer(text, "\n\t", true);
            while (st.hasMoreElements())
            {
                String token = (String) st.nextElement();
                if (token.equals("\n"))
                {
                    ++i;
                    j = 0;
                    // Only labels in the first row get horizontal weight; labels in later rows get
                    // none.
                    gbc.weightx = 0.0;
                    gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
                    continue;
                }
                else if (token.equals("\t"))
                {
                    continue;
                }
                gbc.gridy = i;
                gbc.gridx = j++;
                panel.messagePanel.add(new FLabel(token), gbc);
            }
            // An empty panel goes in the row after the text with a large vertical weight. It takes
            // the spare height, so the labels sit at the top.
            gbc.gridy = i++;
            gbc.gridx = 0;
            gbc.weighty = 10.0;
            gbc.fill = FGridBagConstraints.Fill.GB_BOTH;
            panel.messagePanel.add(new FPanel(), gbc);
        }
        // Lays the panel out again now that its children have changed.
        validate();
    }

    void setComment(SnmpVar v)
    {
        // A null variable passes null text, which is how clear() empties the comment.
        panel.commentField.setText(v != null ? v.getValue() : null);
    }

    String getComment()
    {
        return panel.commentField.getText();
    }

    public void clear()
    {
        setMessage(null);
        setComment(null);
    }

    /**
     * The overview is rebuilt on every show, so it reflects changes made on earlier pages since
     * the last visit.
     */
    public void show()
    {
        setMessage(((RuleWizard) getWizard().getWindow()).getOverview());
        super.show();
    }

    private static final class CommentPanel extends WizardPagePanel
    {
        final FPanel messagePanel = new FPanel(new FGridBagLayout());
        final FScrollPane sp = new FScrollPane(messagePanel);
        final FTextField commentField = new FTextField();
        final FLabel commentLabel = new FLabel(ResourceUtils.getResourceString("commentLabel"));

        CommentPanel()
        {
            commentField.setColumns(50);
            // The label's mnemonic moves focus to the comment field.
            commentLabel.setLabelFor(commentField);
            commentLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("commentFieldMnemonic"));
            // The scroll pane's height is measured in label heights: 15 for the preferred size and
            // 10 for the minimum.
            sp.setPreferredSize(new Dimension(sp.getPreferredSize().width,
                    15 * commentLabel.getPreferredSize().height));
            sp.setMinimumSize(new Dimension(sp.getMinimumSize().width,
                    10 * commentLabel.getPreferredSize().height));
            sp.setMinimumSize(new Dimension(sp.getMinimumSize().width,
                    10 * commentLabel.getPreferredSize().height));
            // The overview spans both columns of row 0, while the label and the field share row 1.
            controlPanel.add(sp,
                    FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
            controlPanel.add(commentLabel,
                    FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_NONE, 5, 0, 0, 0));
            controlPanel.add(commentField,
                    FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 0, 0));
            commentField.setColumns(1);
        }
    }

    /**
     * The edit is applied first; then the wizard, if there is one, updates its state, so its state
     * follows the comment as it is typed.
     */
    final class CommentPageDocument extends FPlainDocument
    {
        public void remove(int offs, int len) throws BadLocationException
        {
            super.remove(offs, len);
            if (getWizard() != null)
                getWizard().updateState();
        }

        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
        {
            super.insertString(offs, str, a);
            if (getWizard() != null)
                getWizard().updateState();

        }
    }
}
