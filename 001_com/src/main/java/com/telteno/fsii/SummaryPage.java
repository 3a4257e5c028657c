/*
 * Shows the overview text from the FSII wizard window on the last wizard page as a grid of labels
 * and offers only Finish. Each show pulls the text and passes it to setMessage, which rebuilds the
 * labels inside a scroll pane; clear empties the grid by passing null.
 */
package com.telteno.fsii;

import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.WizardPage;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.StringTokenizer;

final class SummaryPage
    extends WizardPage
    implements Debug
{
    // Audit.
    final static JTrace T = JTrace.CREATE_TRACE();

    /**
     * Panel for summary.
     */
    private final SummaryPanel panel = new SummaryPanel();



    /**
     * Constructor.
     *
     * @param title Title.
     */
    SummaryPage(final String title)
    {
        super(title);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        validate();
    }



    /**
     * Sets message string.
     * @param message Message string to show.
     */
    final void setMessage(final String message)
    {
        // Old labels are always removed first, so a null message leaves the panel empty.
        panel.messagePanel.removeAll();

        if(message != null)
        {
            FGridBagConstraints constraints =
                FGridBagLayout.getDefaultSharedConstraints();

            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.weightx = 1.0;
            constraints.weighty = 0.0;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.top = 0;
            constraints.left = 5;
            constraints.bottom = 0;
            constraints.right = 0;
            int k = 0;
            int chars = 0;

            // Delimiters come back as tokens so newlines can start rows and tabs can separate
            // columns.
            StringTokenizer st =
                new StringTokenizer(message, "\n\t", true);

            while(st.hasMoreElements())
            {
                String labelText = (String)st.nextElement();

                // A newline moves to the next row and back to column 0; rows after the first get
                // weightx 0.0, so only labels on the first line share extra width.
                if(labelText.equals("\n"))
                {
                    k++;
                    chars = 0;
                    constraints.weightx = 0.0;
                    constraints.fill = GridBagConstraints.HORIZONTAL;
                }
                else if(labelText.equals("\t") == false)
                {
                    constraints.gridy = k;
                    constraints.gridx = chars++;
                    panel.messagePanel.add
                        (new FLabel(labelText), constraints);
                }
            }
            // A blank panel with large weighty and BOTH fill takes the leftover height so the
            // labels stay at the top.
            constraints.gridy = k++;
            constraints.gridx = 0;
            constraints.weighty = 10.0;
            constraints.fill = GridBagConstraints.BOTH;
            panel.messagePanel.add(new FPanel(), constraints);
        }
        validate();
    }

    public void clear()
    {
        setMessage(null);
    }



    /**
     * Returns <code>false</code>. Finish is only possible action.
     * @see WizardPage
     * @return <code>false</code>. Finish is only possible action.
     */
    public boolean isNextEnabled()
    {
        // Always false, as this is the last page; the wizard is closed through finish.
        return false;
    }




    /**
     * It is called when user press finish button.
     */
    public void finish()
    {
        getWizard().finish();
    }




    /**
     * Summary page panel.
     * @see ConnectionPanel
     */
    final class SummaryPanel
        extends ConnectionPanel
    {
        /**
         * Panel for message.
         */
        final FPanel messagePanel =
            new FPanel(new FGridBagLayout());



        /**
         * Scroll pane for messagePanel.
         */
        final FScrollPane sp =
            new FScrollPane(messagePanel);




        SummaryPanel()
        {
            setHelp(Resources.get("helpText"));

            controlPanel.add
                (sp, FGridBagLayout.getSharedConstraints
                 (0, 0, 1, 2, 1.0, 1.0,
                  GridBagConstraints.CENTER,
                  GridBagConstraints.BOTH,
                  0, 0, 0, 0, 0, 0));
        }
    }




    /**
     * Shows page.
     */
    public void show()
    {
        // The overview is reloaded on every show rather than once in the constructor.
        setMessage(((FSIIWizard)getWizard().getWindow()).getOverview());
        super.show();
    }
}
