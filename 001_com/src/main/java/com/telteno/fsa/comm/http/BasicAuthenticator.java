/*
 * Supplies credentials to java.net HTTP authentication by asking the ConnectionAuthenticator
 * module in the FSA context for a user and password. A flag records that credentials were just
 * handed out, so the next request returns null, which makes the connection give up instead of
 * retrying the same credentials; that null also clears the flag for later requests.
 */
package com.telteno.fsa.comm.http;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.ConnectionAuthenticator;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class BasicAuthenticator extends Authenticator
{
	private final FsaPrivateApi fsa;
	private boolean authenticated;
	
	BasicAuthenticator(FsaPrivateApi fsa)
	{
		this.authenticated = false;
		this.fsa = fsa;
	}

    protected java.net.PasswordAuthentication getPasswordAuthentication() 
    {
    	if (authenticated)
    	{
    		// in case authentication didn't succeed
        	authenticated = false;
        	return null;
    	}
    	
		ConnectionAuthenticator connectionAuthenticator = (ConnectionAuthenticator) fsa.getContext().getModule(ConnectionAuthenticator.MODULE_ID);
		AssertUtils.assertTrue(connectionAuthenticator != null);
		PasswordAuthentication ret = connectionAuthenticator.getUserPasswordAuthentication();
		// Only a non-null result sets the flag, so while the module has no credentials each
		// request asks it again.
		if (ret != null)
			authenticated = true;
		return ret;
        }
}
