/*
 * Writes signed policy data to a local file instead of sending it out. Each addHostPolicy call
 * signs the given bytes, puts the Base64 signature between begin and end marker lines, appends the
 * policy bytes and writes the result to the configured file name. The distribution lifecycle
 * methods do nothing. The Signature object is static: it is fetched from the session manager on
 * first use and then shared by every instance.
 */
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

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

public final class ExportFilePolicyService
        implements PolicyService, PolicyDistribution, Debug {

    static final JTrace T = JTrace.CREATE_TRACE();

    /**
     * Fetched lazily and shared across instances; since Signature.sign resets the object, the same
     * one can serve successive calls.
     */
    private static Signature signature = null;
    private final FsaPrivateApi fsa;

    private String filename;

    public ExportFilePolicyService(FsaPrivateApi fsa, String filename) {
        this.filename = filename;
        this.fsa = fsa;
    }

    public void startDistribution() throws IOException, InterruptedException {
    }

    public void finishDistribution() throws IOException, InterruptedException {
    }

    public void cancelDistribution() {
    }

    public void stopDistributionThread(Thread policyDistributionThread) {
    }

    public void addHostPolicy(Host host, Domain policyFileSource,
                              byte[] policyFile,
                              int policyFileLength) throws IOException, InterruptedException {
        // A null policy is skipped and no file is written.
        if (policyFile == null) return;

        try {
            if (signature == null)
                signature = fsa.getSessionManagerPrv()
                                            .getAdminSigningSignature();

            // Only the first policyFileLength bytes are signed and later written.
            signature.update(policyFile, 0, policyFileLength);
            byte[] sign = signature.sign();

            // Initial capacity is the policy length plus 208 bytes of room for the marker lines
            // and the encoded signature.
            FByteArrayOutputStream bpfResult =
                new FByteArrayOutputStream(policyFileLength + 208);

            DataOutputStream bpfResultOut = new DataOutputStream(bpfResult);
            bpfResultOut.writeBytes(
                "------------------------BEGIN SIGNATURE------------------------");
            bpfResultOut.writeByte('\n');
            // SIGNATURE
            bpfResultOut.writeBytes(BASE64Encoder.encode(sign));
            bpfResultOut.writeByte('\n');
            bpfResultOut.writeBytes(
                "-------------------------END SIGNATURE-------------------------");
            bpfResultOut.writeByte('\n');
            bpfResultOut.write(policyFile, 0, policyFileLength);
            bpfResultOut.close();

            OutputStream out = null;
            try {
                // The file is opened anew on each call, replacing whatever an earlier call wrote
                // there.
                out = new BufferedOutputStream(new FileOutputStream(filename));
                out.write(bpfResult.getBuffer(), 0, bpfResult.size());
            }
            finally {
                if (out != null) out.close();
            }
        }
        catch (SignatureException e) {
            // Signing failures are rethrown as FIOException, which carries the original exception
            // and its messages.
            throw new FIOException(e.getMessage(), e, e.getLocalizedMessage());
        }
    }
}
