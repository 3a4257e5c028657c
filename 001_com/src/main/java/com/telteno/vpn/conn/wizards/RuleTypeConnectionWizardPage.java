package com.telteno.vpn.conn.wizards;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This class present wizard dialog where DFW rule type is chosen. 
 */

final class RuleTypeConnectionWizardPage extends ConnectionWizardPage implements Debug
{
	/**
	 * Allow type constant
	 */
	public static final int AllowType = 2;

	/**
	 * DENY type constant
	 */
	public static final int DenyType = 3;

	/**
	 * ConnectionPanel where connection types are shown.
	 */
	private final RuleTypeConnectionPane panel;

	
	/**
	 * Current connection type
	 */
	private int currentConnectionType=AllowType;

	JTrace T;

	/**
	 * RuleType wizard page constructor
	 * @param title Wizard page topic text
	 */
	RuleTypeConnectionWizardPage( String title)
	{
		super(title);
		panel=new RuleTypeConnectionPane();
		setLayout(new BorderLayout());
		add(panel,BorderLayout.CENTER);
		setControlTitle(Resources.get(RuleTypeConnectionWizardPage.class,"RuleTypePageTitle"));

		// Swing's ButtonGroup deselects the old button before selecting the new one. Both events
		// call connectChange, so the select of the new button is the last call and decides the
		// type.
		panel.allowTypeRadioButton.addItemListener(
		new ItemListener(){
			public final void itemStateChanged(ItemEvent e){
				connectChange(AllowType);
			}
		});
		panel.denyTypeRadioButton.addItemListener(
		new ItemListener(){
			public final void itemStateChanged(ItemEvent e){
				connectChange(DenyType);
			}
		});
	}

	/**
	 * Set Permit help for RuleType wizard page
	 */
	public final void setHelp(String help)
	{
		panel.helpLabel.setText(help);
	}

	/**
	 * Show RuleType wizard page
	 */
	public final void show()
	{
		super.show();
	}

	/**
	 * Reset RuleType wizard page
	 */
	public final void clear()
	{
		// The radio selection and the stored type are reset together so they cannot disagree.
		panel.ConnectionTypeGroup.setSelected(panel.allowTypeRadioButton.getModel(), true);	
		currentConnectionType=AllowType;	
	}

	/**
	 * Sets the current DFW connection type
	 * @param connectionType Triggered choice
	 */	 
	private void connectChange(int connectionType)
	{
		currentConnectionType = connectionType;
	}
	
	/**
	 * Wizard disables next button if this function returns false
	 * @return If true next button is enabled
	 */
	public boolean isNextEnabled()
	{
		return true;
	}
	
	/**
	 * Gets the current DFW connection type
	 * @return Current DFW connection type
	 */
	public final int getConnectionType()
	{
		return currentConnectionType;
	}
	
	/**
	 * Sets the current DFW connection type
	 * @param connectionType Rule type
	 */
	public final void setConnectionType(int connectionType)
	{
		// Setting the current type again does nothing. Values other than AllowType and DenyType
		// are ignored.
		if(currentConnectionType!=connectionType)
		{
			switch(connectionType)
			{
				case AllowType:
					//set connection type radiobutton as selected.
					panel.ConnectionTypeGroup.setSelected(panel.allowTypeRadioButton.getModel(), true);
					// setSelected may already have called connectChange through the listener.
					// Calling it again only reassigns the same value.
					connectChange(connectionType);
				break;

				case DenyType:
					//set connection type radiobutton as selected.
					panel.ConnectionTypeGroup.setSelected(panel.denyTypeRadioButton.getModel(), true);
					connectChange(connectionType);
				break;
			}
		}
	}
	
	
	public String toString()
	{
		// The result is the label plus Allow or Deny, ending with a newline. Any other type yields
		// the label alone.
		StringBuffer sb=new StringBuffer(Resources.get(this.getClass(),"RuleType"));
		
		switch(currentConnectionType)
		{
			case AllowType:
				sb.append(Resources.get(ConnectionWizard.class,"Allow"));
			break;
			case DenyType:
				sb.append(Resources.get(ConnectionWizard.class,"Deny"));
			break;
		}
		sb.append("\n");
		return sb.toString();
	}
}
