/*
 * Builds a connection wizard that has only the flags and end pages. Its init forwards to
 * ConnectionWizard.init with false as the last argument, then sets the start type to
 * user-definable.
 */
package com.telteno.vpn.conn.wizards;

import NortaZo.TelteNo.mib.MIBTable;
import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.fsa.extension.AbstractExtension;

/**
 * VPN Connection userdefinable wizard
 */
public final class UserDefinableWizard extends ConnectionWizard
{
    public UserDefinableWizard( final AbstractExtension extension )
    {
        super( extension );
        addPage( flagsPage, "flags" );
        addPage( endPage, "end" );
    }//UserDefinableWizard
    
    public void init( 
    	final MIBTable mibTable,
    	final Row row,
    	final int current_wizard_type,
 		final boolean isTemplate
    )
    {
    	super.init(
    		mibTable,
			row,
			current_wizard_type,
			isTemplate,
			false 
    	);
        // Runs after super.init, so the user-definable type is the last start type set.
        setStartWizardType( StartConnectionWizardPage.UserDefinableType );
    }
}//UserDefinableWizard
