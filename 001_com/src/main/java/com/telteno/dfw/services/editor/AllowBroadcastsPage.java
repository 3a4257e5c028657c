/*
 * A wizard page with one check box that records whether broadcasts are allowed. Callers set and
 * read it through setAllowBroadcasts and isBroadcastsAllow; clear() unchecks it, and toString
 * renders it as a single overview line. Whether Finish is enabled is decided by the ServicesWizard
 * window that owns the page.
 */
package com.telteno.dfw.services.editor;

import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;

final class AllowBroadcastsPage extends SevicesWizardPage implements Debug
{
    static final JTrace T = JTrace.CREATE_TRACE();
    private final AllowBroadcastsPanel panel = new AllowBroadcastsPanel();

    AllowBroadcastsPage(String title, String help)
    {
        super(title);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        setHelp(help);
        
    }

    public void setHelp(String help)
    {
        panel.setHelp(help);
    }
    
    public boolean isFinishEnabled()
    {
        // The cast requires the wizard's window to be a ServicesWizard; any other window type
        // throws ClassCastException.
        return ((ServicesWizard) getWizard().getWindow()).isFinishEnabled();
    }

    final void setAllowBroadcasts (boolean isAllow)
    {
        panel.allowCheckBox.setSelected(isAllow);
    }

    final boolean isBroadcastsAllow()
    {
        return panel.allowCheckBox.isSelected();
    }
    
    public final void clear()
    {
        panel.allowCheckBox.setSelected(false);
    }
    
    /**
     * Produces the resource label followed by "true" or "false" and a newline.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(Resources.get("allowOverview"));
        sb.append(isBroadcastsAllow());
        sb.append("\n");

        return sb.toString();
    }

    /**
     * Puts the check box in the top-left cell of the inherited controlPanel, using the inherited
     * shared constraints.
     */
    final static class AllowBroadcastsPanel extends WizardPagePanel
    {
        final JCheckBox allowCheckBox = new FCheckBox(Resources.get("allowLabel"));

        public AllowBroadcastsPanel()
        {
            allowCheckBox.setMnemonic(Resources.getMnemonic("allowCheckBoxMnemonic"));
           
            gbc.gridx       = 0;
            gbc.gridy       = 0;
            gbc.weightx     = 1;
            gbc.weighty     = 1;
            gbc.anchor      = GridBagConstraints.NORTHWEST;
            gbc.fill        = GridBagConstraints.NONE;
            gbc.top         = 10;
            gbc.left        = 10;
            gbc.bottom      = 15;
            gbc.right       = 0;
            
            controlPanel.add(allowCheckBox, gbc);
        }
    }
}
