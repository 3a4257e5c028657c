/*
 * Class loader type that can also report whether a given MIB's extension jar holds a class.
 */
package com.telteno.fsa.extension;

import NortaZo.TelteNo.mib.MIB;

public abstract class AllExtensionsClassLoader extends ClassLoader {

	protected AllExtensionsClassLoader( final ClassLoader parent ) {
		super( parent );
	}

	public abstract boolean canLoadClass( String name, MIB mib );
}
