/*
 * Runs a FileAction up to retryCount times, sleeping retryPeriod milliseconds after each failed
 * try but the last. After the last failure it asks the TransactionErrorHandler module whether to
 * go on. If it says yes, a full new round of retryCount tries starts; if not, the last IOException
 * is thrown. A pending interrupt is checked before each try and ends the method with
 * InterruptedException.
 */
package com.telteno.fsa.comm.file;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.TransactionErrorHandler;
import com.telteno.fsa.comm.TransactionOperationType;

import java.io.IOException;

public final class FileExecuter
{
	private final FsaPrivateApi fsa;
	private final int retryCount;
	private final int retryPeriod;
	
	public FileExecuter(final FsaPrivateApi fsa, final int retryCount, final int retryPeriod)
	{
		this.fsa = fsa;
		this.retryCount = retryCount;
		this.retryPeriod = retryPeriod;
	}
	
	public void perform(final TransactionOperationType failureType, final FileAction action) throws IOException, InterruptedException
	{		
		// With retryCount 0 or less the action never runs and the method returns normally.
		for (int i = 0; i < retryCount; i++)
		{
			try
			{
				// Thread.interrupted clears the flag as it reads it.
				if (Thread.interrupted())
				{
					throw new InterruptedException();
				}
				
				action.perform();
				return;
			}
			catch (IOException ex)
			{
				if (i < retryCount - 1)
				{
					Thread.sleep(retryPeriod);
				}
				else
				{
					TransactionErrorHandler handler = (TransactionErrorHandler)fsa.getContext().getModule(TransactionErrorHandler.MODULE_ID);
                    AssertUtils.assertTrue(handler != null);
                    
					boolean retryAgain = handler.shouldRetry(failureType, ex);
					
					if (retryAgain)
					{
						// Set to -1 so the loop increment restarts the count at 0, giving a new
						// round of retryCount tries.
						i = -1;
					}
					else
					{
						throw ex;
					}
				}
			}
		}
	}
}
