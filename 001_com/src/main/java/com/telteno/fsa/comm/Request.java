/*
 * Read-only view of one request's command, identities, timing, numbering, encoding and content
 * length, handed to RequestListener callbacks.
 */
package com.telteno.fsa.comm;

public interface Request {
	public String getCommandName();

	public int getPackageType();

	public String getIdentities();

	public long getStartTime();

	public long getRequestTime();

	public long getRequestNumber();

	public int getCode();

	public String getName();

	public String getAcceptEncoding();

	public String getContentLength();
}
