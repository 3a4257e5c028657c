/*
 * Callbacks that report an import run: its start, IO errors, autoreg deletion with per-autoreg
 * outcomes, and the final imported and failed counts.
 */
package com.telteno.fsa.autoreg;

import java.io.IOException;

public interface ImportHostHandler
{
	public void startImport();

	public void importError( IOException exception );

	public void startDeletingAutoregs( int numHosts );

	public void autoregWasDeleted( Autoreg autoreg );

	public void cannotDeleteAutoreg( Autoreg autoreg, Exception exception );

	public void endDeletingAutoregs();

	public void endImport( int imported, int failed );
}
