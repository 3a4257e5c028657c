package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PolicyDistribution;
import com.telteno.fsa.comm.service.PolicyService;
import com.telteno.shaded.common.io.FByteArrayOutputStream;
import com.telteno.shaded.common.io.FIOException;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.BASE64Encoder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Anonymous autoregistration service for writing the policy into byte array.
 */
public final class AnonymousPolicyService implements PolicyService, PolicyDistribution, Debug
{

	static final JTrace T = JTrace.CREATE_TRACE();

	/**
	 * The signature instance used for avoiding retrieving it every time.
	 */
	private static Signature signature = null;

	private final FsaPrivateApi fsa;
	private FByteArrayOutputStream bpfResult;

	public AnonymousPolicyService(FsaPrivateApi fsa)
	{
		this.fsa = fsa;
	}

	/**
	 * The distribution lifecycle methods do nothing. This service only builds the signed byte
	 * array in addHostPolicy.
	 */
	public void startDistribution() throws IOException, InterruptedException
	{

	}

	public void finishDistribution() throws IOException, InterruptedException
	{

	}

	public void cancelDistribution()
	{

	}

	/**
	 * @exclude
	 */
	public void stopDistributionThread(Thread policyDistributionThread)
	{

	}

	public void addHostPolicy(
		Host host, 
        Domain policyFileSource,
		byte[] policyFile, 
		int policyFileLength) throws IOException
	{
		// A null policy leaves any earlier result in place.
		if(policyFile == null) 
		{
			return;
		}

		try
		{
			try
			{
				// get the signature instance (if hasn't been retrieved already)
				if(signature == null)
					signature = fsa.getSessionManagerPrv().getAdminSigningSignature();

				// Only the first policyFileLength bytes are signed and copied. Any bytes after
				// them in the array are ignored.
				signature.update(policyFile, 0, policyFileLength);
				// sign() resets the Signature, so the cached static instance can sign the next
				// policy without being set up again.
				byte[] sign = signature.sign();

				// construct output to be sent to the host.
				bpfResult = new FByteArrayOutputStream(208 + policyFileLength);
				// Layout: begin line, Base64 signature and end line, each followed by '\n', then
				// the raw policy bytes.
				DataOutputStream bpfResultOut = new DataOutputStream(bpfResult);

				// policy signature start separator line
				bpfResultOut.writeBytes("------------------------BEGIN SIGNATURE------------------------");
				bpfResultOut.writeByte('\n');

				// signature data
				bpfResultOut.writeBytes(BASE64Encoder.encode(sign));
				bpfResultOut.writeByte('\n');

				// policy signature end separator line
				bpfResultOut.writeBytes("-------------------------END SIGNATURE-------------------------");
				bpfResultOut.writeByte('\n');

				// the policy file itself follows the signature block
				bpfResultOut.write(policyFile, 0, policyFileLength);

				// flush the outputstream
				bpfResultOut.close();
			}
			catch(SignatureException e)
			{
				// Signing failures are rethrown as FIOException, keeping the original exception as
				// the cause.
				throw new FIOException(e.getMessage(), e, e.getLocalizedMessage());
			}
		}
		catch (IOException ex)
		{
			// Drops both partial output and any earlier result, so getResult never returns a stale
			// policy after a failure.
			bpfResult = null;
			throw ex;
		}
	}

	/**
	 * Returns the signed policy produced by {@link #addHostPolicy}, or null if
	 * none has been produced.
	 */
	FByteArrayOutputStream getResult()
	{
		return bpfResult;
	}
}
