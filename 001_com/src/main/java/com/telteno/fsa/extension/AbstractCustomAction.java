/*
 * Base for Swing actions that carry extra settings for where and how they appear. Each constructor
 * chains to the one with fewer parameters and then stores its own extra values in the action's
 * key-value map. The longest form therefore sets the name, both icons, both descriptions, the
 * targets, the installation view name, the tooltip and the mnemonic.
 */
package com.telteno.fsa.extension;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class AbstractCustomAction extends AbstractAction implements CustomAction {

	protected AbstractCustomAction() {
		super();
	}

	protected AbstractCustomAction( final String name ) {
		super( name );
	}

	protected AbstractCustomAction( final String name, final Icon icon ) {
		super( name, icon );
	}

	protected AbstractCustomAction( final String name, final Icon smallIcon, final Icon largeIcon,
			final String desc ) {
		super( name, smallIcon );
		// The large icon and short description go under the standard Action keys, next to the name
		// and small icon set by the superclass.
		putValue( LARGE_ICON_KEY, largeIcon );
		putValue( SHORT_DESCRIPTION, desc );
	}

	protected AbstractCustomAction( final String name, final Icon smallIcon, final Icon largeIcon,
			final String desc, final String longDesc ) {
		this( name, smallIcon, largeIcon, desc );
		putValue( LONG_DESCRIPTION, longDesc );
	}

	protected AbstractCustomAction( final String name, final Icon smallIcon, final Icon largeIcon,
			final String desc, final String longDesc, final int targets ) {
		this( name, smallIcon, largeIcon, desc, longDesc );
		// targets is a bit mask of CustomAction.MENU, TOOLBAR and INSTALLATION, for example MENU |
		// TOOLBAR = 3; it is stored as a boxed Integer.
		putValue( TARGETS_PROPERTY, targets );
	}

	protected AbstractCustomAction( final String name, final Icon smallIcon, final Icon largeIcon,
			final String desc, final String longDesc, final String installationViewName,
			final String tooltipText, final int targets ) {
		this( name, smallIcon, largeIcon, desc, longDesc, targets );
		putValue( INSTALLATION_VIEW_NAME_PROPERTY, installationViewName );
		putValue( TOOLTIP_PROPERTY, tooltipText );
	}

	protected AbstractCustomAction( final String name, final Icon smallIcon, final Icon largeIcon,
			final String desc, final String longDesc, final String installationViewName,
			final String tooltipText, final int targets, final int mnemonic ) {
		this( name, smallIcon, largeIcon, desc, longDesc, installationViewName, tooltipText, targets );
		// The mnemonic is stored as a boxed Integer under MNEMONIC_KEY.
		putValue( MNEMONIC_KEY, mnemonic );
	}
}
