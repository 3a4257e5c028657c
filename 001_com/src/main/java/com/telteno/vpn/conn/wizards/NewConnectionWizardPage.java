package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This class present wizard dialog where connection type starts. 
 */

final class NewConnectionWizardPage extends ConnectionWizardPage
{
	/**
	 * ConnectionPanel where connection types are shown.
	 */
	private final NewConnectionPane panel;

	/**
	 * Current connection type
	 */
	private int currentConnectionType;

	/**
	 * NewConnection wizard page constructor
	 * @param title Wizard page topic text
	 * @param help Wizard page help text
	 */
	NewConnectionWizardPage(String title, String help)
	{
		super(title);
		panel=new NewConnectionPane();
		// host-to-host
		currentConnectionType=1;
		setLayout(new BorderLayout());
		add(panel,BorderLayout.CENTER);
		
		// ItemListener fires on deselect as well as select. The guard in connectChange makes the
		// deselect of the old button a no-op, because its type is still current.
		panel.gatewayRadioButton.addItemListener(
			new ItemListener(){
				public final void itemStateChanged(ItemEvent e){
					// gateway-to-gateway
					connectChange(0);
				}
			}
		);
		panel.hostToHostRadioButton.addItemListener(
			new ItemListener(){
				public final void itemStateChanged(ItemEvent e){
					// host-to-host
					connectChange(1);
				}
			}
		);
		panel.hostToGatewayRadioButton.addItemListener(
			new ItemListener(){
				public final void itemStateChanged(ItemEvent e){
					// host-to-gateway
					connectChange(2);
				}
			}
		);
		panel.helpLabel.setText(help);

		setControlTitle(Resources.get("endpointType"));

	}

	/**
	 * Sets the help text of the page
	 */
	public final void setHelp(String help)
	{
		panel.helpLabel.setText(help);
	}

	/**
	 * Initialize NewConnection wizard page
	 */
	public final void init()
	{
		// Selecting the button may fire the listener. The assignment below also covers the case
		// where host-to-host was already selected and no event fired.
		panel.ConnectionTypeGroup.setSelected(panel.hostToHostRadioButton.getModel(), true);
		// host-to-host
		currentConnectionType=1;
	}

	/**
	* Show new connection wizard page
	*/
	public final void show()
	{
		super.show();
	}

	/**
	 * Set user choise of new connection type
	 * @param connectionType Connection type: 0 gateway-to-gateway, 1 host-to-host, 2 host-to-gateway
	 */
	private void connectChange(int connectionType)
	{
		// Only a real change updates the wizard type and notifies listeners, so repeated events
		// for the same type do nothing.
		if(currentConnectionType!=connectionType){
			currentConnectionType = connectionType;
			((ConnectionWizard)getWizard().getWindow()).setWizardType(currentConnectionType);
			fireStateChanged();
		}
	}
	
	/**
	 * Wizard disables next button if this function returns false
	 * @return If true next button is enabled
	 */
	public boolean isNextEnabled()
	{
		// A radio button is always selected, so Next is never blocked here.
		return true;
	}
	
	/**
	 * Return current connection type
	 */
	public final int getConnectionType()
	{
		return currentConnectionType;
	}
	
	public String toString()
	{
		// This page adds no text to the overview.
		return "";
	}
}
