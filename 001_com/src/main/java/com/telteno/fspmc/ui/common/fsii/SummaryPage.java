/*
 * Shows the wizard's overview text as a grid of labels, rebuilt from the FSIIWizard window each
 * time the page is shown. The text is split on newlines and tabs: each piece of text becomes a
 * label in the next column of the current row, and a newline starts a new row. An empty filler
 * panel added last takes up the leftover height. Next is always disabled and finish passes on to
 * the wizard.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.util.StringTokenizer;

final class SummaryPage extends WizardPage {
    
    private final SummaryPanel panel = new SummaryPanel();
    
    SummaryPage(final String helpMsg) {
        super(new BorderLayout(), null, helpMsg);
        add(panel, BorderLayout.CENTER);
        validate();
    }
    
    void setMessage(final String message) {
        // Removes the labels of the previous show, so repeated shows do not stack them.
        panel.messagePanel.removeAll();
        if(message != null) {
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
            int i = 0;
            int j = 0;
            // The true flag returns the newline and tab separators as tokens, so "A\tB\nC" puts A
            // at column 0 row 0, B at column 1 row 0 and C at column 0 row 1.
            final StringTokenizer st = new StringTokenizer(message, "\n\t", true); //$NON-NLS-1$
            while(st.hasMoreElements()) {
                final String token = (String) st.nextElement();
                
                if(token.equals("\n")){ //$NON-NLS-1$
                    i++;
                    j = 0;
                    // Labels on the first row get weightx 1.0 and labels on later rows get 0.
                    gbc.weightx = 0;
                    gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
                }
                else if(token.equals("\t")) { //$NON-NLS-1$
                    // tabs only separate columns
                }
                else {
                    gbc.gridy = i;
                    gbc.gridx = j++;
                    panel.messagePanel.add(new FLabel(token), gbc);
                }
            }
            gbc.gridy = i++;
            gbc.gridx = 0;
            // The filler gets weighty 10 and fills both ways, so it takes the spare height and
            // keeps the labels at the top.
            gbc.weighty = 10;
            gbc.fill = FGridBagConstraints.Fill.GB_BOTH;
            panel.messagePanel.add(new FPanel(), gbc);
        }
        validate();
    }
    
    public void clear() {
        // A null message only empties the panel and adds no filler.
        setMessage(null);
    }
    
    public void show(){
        // Fetches the overview again on every show, so it reflects whatever was chosen on earlier
        // pages since the last visit.
        setMessage(((FSIIWizard)getWizard().getWindow()).getOverview());
        super.show();
    }
    
    public boolean isNextEnabled() {
        // This is the last page, so Next is never enabled.
        return false;
    }
    
    public void finish() {
        getWizard().finish();
    }
    
    private static final class SummaryPanel extends WizardPagePanel {
        
        final FPanel messagePanel = new FPanel(new FGridBagLayout());
        final FScrollPane sp = new FScrollPane(messagePanel);
        
        SummaryPanel() {
            setHelp(ResourceUtils.getResourceString("helpText")); //$NON-NLS-1$
            controlPanel.add(sp,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 2, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0,0,0,0));
        }
        
    }
}
