/*
 * A FileAction that removes a PackageDirectory by calling its delete method, so FileExecuter can
 * retry it.
 */
package com.telteno.fsa.comm.file;

import com.telteno.fsa.comm.PackageDirectory;

import java.io.IOException;

public final class DeleteAction extends FileAction
{
	private final PackageDirectory location;
	
	public DeleteAction(final PackageDirectory location)
	{
		this.location = location;
	}
	
	@Override
	public void perform() throws IOException
	{
		location.delete();
	}
}
