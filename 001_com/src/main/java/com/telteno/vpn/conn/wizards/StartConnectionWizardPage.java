/*
 * Shows the first wizard step, where the user picks a connection kind: VPN connections,
 * distributed firewall rules or user-definable. Each radio button's item listener calls
 * connectChange with that button's type. connectChange stores the type, passes it to the owning
 * ConnectionWizard through setStartWizardType and fires a state change, but only when the type
 * differs from the stored one. init should run before the page is shown, so the available buttons
 * match the extension's MIBs and one of them is preselected.
 */
package com.telteno.vpn.conn.wizards;

import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.vpn.VPN;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class StartConnectionWizardPage extends ConnectionWizardPage implements Debug
{
      // Connection types
    public static final int VPNConnectionsType         = 1;
    public static final int DFWRulesType               = 2;
    public static final int UserDefinableType          = 3;
    private final StartConnectionPane panel            = new StartConnectionPane();
    private int currentConnectionType = VPNConnectionsType;
    
    JTrace T = JTrace.CREATE_TRACE();
    
    StartConnectionWizardPage ( String title, String help )
    {
        super(title);
        setLayout( new BorderLayout() );
        add(panel, BorderLayout.CENTER);
        panel.vpnConnectionTypeRadioButton.addItemListener(
            new ItemListener(){
                public final void itemStateChanged(final ItemEvent event)
                {
                    connectChange(VPNConnectionsType);
                }
            }
        );
        panel.distributedFirewallTypeRadioButton.addItemListener(
            new ItemListener(){
                public final void itemStateChanged(final ItemEvent event)
                {
                    connectChange(DFWRulesType);
                }
            }
        );
        panel.userDefinableTypeRadioButton.addItemListener(
            new ItemListener(){
                public final void itemStateChanged(final ItemEvent event)
                {
                    connectChange(UserDefinableType);
                }
            }
        );

        panel.helpLabel.setText(help);
    }//StartConnectionWizardPage

    public final void setHelp(final String help)
    {
        panel.helpLabel.setText(help);
    }//setHelp

    public final void init(
        final boolean vpnConnectionsIsCurrent,
        final AbstractExtension extension
    )
    {
        panel.setPageMode( null!=VPN.getVpnMIB(extension), null!=VPN.getDfwMIB(extension) );
        // Set to an invalid value so the connectChange call below always counts as a change, even
        // when the same type as before is chosen again.
        currentConnectionType = -1;
        if( null!=VPN.getVpnMIB(extension) && vpnConnectionsIsCurrent )
        {
            panel.connectionTypeGroup.setSelected(panel.vpnConnectionTypeRadioButton.getModel(),true);
            connectChange(VPNConnectionsType);
        }
        else
        {
            // Fallback when VPN is absent or not current: with a firewall MIB but no VPN MIB, the
            // firewall button and DFWRulesType are chosen; with neither, user-definable is chosen.
            panel.connectionTypeGroup.setSelected(
                null!=VPN.getDfwMIB(extension)?
                    panel.distributedFirewallTypeRadioButton.getModel(): 
                    panel.userDefinableTypeRadioButton.getModel(),
                true
            );
            connectChange(
                null!=VPN.getDfwMIB(extension)?
                    DFWRulesType:
                    UserDefinableType
            );
        }
    }//init

    public final void show()
    {
    	super.show();
    }
    
    private void connectChange(final int type)
    {
        // A deselect event on the previously chosen button repeats the stored type, so this check
        // skips it, and only the newly selected button notifies the wizard.
        if( currentConnectionType != type )
        {
            currentConnectionType = type;
            ((ConnectionWizard)getWizard().getWindow()).setStartWizardType(type);
            fireStateChanged();
        }
    }

    public boolean isNextEnabled() {
	return true;
    }

    /**
     * Returns VPNConnectionsType before init runs; after init it holds whichever type init
     * selected.
     */
    public final int getConnectionType()
    {
        return currentConnectionType;
    }

    public String toString()
    {
   	return "";
    }
    
}//StartConnectionWizardPage
