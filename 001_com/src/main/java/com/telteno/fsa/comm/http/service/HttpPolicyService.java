/*
 * Runs a policy distribution over HTTP in a fixed order: startDistribution opens a package
 * transaction and sends StartPD, each addHostPolicy uploads a host's base policy file and appends
 * records to two in-memory buffers, and finishDistribution uploads the first buffer as the policy
 * master index, posts the second as the FinishPD body and commits. cancelDistribution instead
 * sends CancelPD and aborts the transaction. The flags operation and startPD track whether the
 * distribution has ended and whether a StartPD is outstanding. The static nextAbort keeps the
 * session ID of an I/O failure so a later call sends CancelPD first.
 */
package com.telteno.fsa.comm.http.service;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.io.FIOException;
import com.telteno.common.util.Benchmark;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.fsa.comm.ConnectionException;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.comm.PackageTypes;
import com.telteno.fsa.comm.http.FSMSRequestCompiler;
import com.telteno.fsa.comm.http.FSMSResponseCode;
import com.telteno.fsa.comm.http.FSMSResponseCodeException;
import com.telteno.fsa.comm.http.HttpManager;
import com.telteno.fsa.comm.http.HttpPackageLocation;
import com.telteno.fsa.comm.http.HttpStatusConflictException;
import com.telteno.fsa.comm.http.RequestInfo;
import com.telteno.fsa.comm.service.PolicyService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

public final class HttpPolicyService implements PolicyService {

    /**
     * Written as one byte between the "current" folder and the file name in each master index
     * link, so links read current\<id>.bpf.
     */
    private static final int FILE_SEPARATOR = '\\';
    private static final String BASE_POLICY_FILE_EXTENSION = ".bpf";
    /**
     * Record prefixes used in both buffers: 'H' starts a host identity line and 'L' the line
     * linking that host to a file path or host ID.
     */
    private static final int HOST_IDENTITY_PREFIX = (int) 'H';
    private static final int LINK_PREFIX = (int) 'L';
    private static final int BUFFER_SIZE = 1024;

    private final HttpManager manager;
    /**
     * Master index content, uploaded as POLICY_MASTER_IDX_FILE by finishDistribution; it exists
     * only between startDistribution and free().
     */
    private ByteArrayOutputStream idxOutput;
    private DataOutputStream idxDataOutput;
    /**
     * Host identity to host ID records, sent as the body of the FinishPD request.
     */
    private DataOutputStream idxAnotherDataOutput;
    private ByteArrayOutputStream idxAnotherOutput;
    /**
     * Set by cancelDistribution and read by addHostPolicy. Nothing in this class clears it, so
     * after a cancel every later addHostPolicy call on this instance throws InterruptedException.
     */
    private volatile boolean interrupted = false;
    /**
     * True once the current distribution has ended by failure, cancel or finish;
     * finishDistribution then returns at once and cancelDistribution skips CancelPD and the abort.
     */
    private boolean operation = false;
    // Was true after send of StartPD command.
    private boolean startPD = false;
    // -1 = noAbort
    private static long nextAbort = -1;

    public HttpPolicyService(HttpManager manager) {
        this.manager = manager;
    }

    /**
     * If nextAbort is set, CancelPD is sent first; a response-code failure there is ignored, but
     * an I/O failure ends the start with nextAbort unchanged. The buffers are created only after
     * both the transaction and StartPD succeed. The add_hosts timer started at the end is stopped
     * by finishDistribution or cancelDistribution.
     */
    @Override
    public synchronized void startDistribution()
            throws IOException, ConnectionException, FSMSResponseCodeException, HttpStatusConflictException {
        Benchmark.start("fsa.comm.service.policy.start_distribution");
        try {
            if (nextAbort != -1) {
                try {
                    cancelPD();
                } catch (FSMSResponseCodeException ignored) {
                } catch (IOException ex) {
                    throw ex;
                }
                // Reached when CancelPD returned or failed only with a response code, so the
                // pending abort counts as done.
                nextAbort = -1;
            }
            // Transaction arguments: package 6 with the parameter "current", and the three package
            // types passed to startTransaction.
            final int[] packages = new int[]{6};
            final Object[][] packageParams = new Object[][]{{"current"}};
            final int[] packageTypes = new int[]{PackageTypes.POLICY_MASTER_IDX_FILE, PackageTypes.STATUS_MASTER_IDX_FILE, PackageTypes.STATUS_HOST_ID_FILE};

            // Cleared so that a later finish or cancel acts on this distribution; each failure
            // path below sets it back to true, so finishDistribution never reaches the buffers
            // while they are null.
            operation = false;
            try {
                manager.startTransaction(packages, packageParams, packageTypes, false);
            } catch (IOException ex) {
                free();
                operation = true;
                throw ex;
            }

            try {
                startPD();
            } catch (IOException ex) {
                // StartPD failed after the transaction opened, so the distribution is marked
                // ended, the transaction committed and the buffers dropped before the error is
                // rethrown.
                operation = true;
                manager.commitTransaction();
                free();
                throw ex;
            }

            // Both buffers start at BUFFER_SIZE bytes and grow as addHostPolicy appends records.
            idxOutput = new ByteArrayOutputStream(BUFFER_SIZE);
            idxDataOutput = new DataOutputStream(idxOutput);
            idxAnotherOutput = new ByteArrayOutputStream(BUFFER_SIZE);
            idxAnotherDataOutput = new DataOutputStream(idxAnotherOutput);
        } finally {
            Benchmark.finish("fsa.comm.service.policy.start_distribution");
        }

        Benchmark.start("fsa.comm.service.policy.add_hosts");
    }

    /**
     * Returns without work when operation is already true. On success nextAbort is cleared, the
     * transaction committed and the buffers dropped. On an IOException a pending abort is retried
     * with CancelPD, and the session ID is kept if that fails too. ThreadDeath is rethrown
     * unchanged; any other Throwable is logged and wrapped in FIOException. Every failure path
     * calls free().
     */
    @Override
    public synchronized void finishDistribution()
            throws IOException {
        Benchmark.finish("fsa.comm.service.policy.add_hosts");
        try {
            Benchmark.start("fsa.comm.service.policy.finish_distribution");
            if (operation) {
                return;
            }
            operation = true;

            // The whole master index buffer is written through this package location and its
            // stream closed before FinishPD is sent.
            final HttpPackageLocation masterIdx = new HttpPackageLocation(null, PackageTypes.POLICY_MASTER_IDX_FILE, null, manager);
            final OutputStream masterHttpOutput = masterIdx.openOutputStream();
            idxOutput.writeTo(masterHttpOutput);
            masterHttpOutput.close();
            idxDataOutput.close();

            // Flushes the data stream into idxAnotherOutput so finishPD sends every record written
            // so far.
            idxAnotherDataOutput.flush();
            try {
                finishPD(idxAnotherOutput);
                nextAbort = -1;
            } catch (FSMSResponseCodeException f) {
                throw f;
            } catch (IOException io) {
                nextAbort = manager.getSessionID();
                throw io;
            }

            idxAnotherDataOutput.close();
            manager.commitTransaction();
            free();
        } catch (IOException ex) {
            if (nextAbort != -1) {
                try {
                    cancelPD();
                    nextAbort = -1;
                } catch (IOException e) {
                    nextAbort = manager.getSessionID();
                }
            }
            free();
            throw ex;
        } catch (ThreadDeath ex) {
            free();
            throw ex;
        } catch (Throwable ex) {
            ErrorLog.log(ex);
            free();
            throw new FIOException(ex);
        } finally {
            Benchmark.finish("fsa.comm.service.policy.finish_distribution");
        }
    }

    /**
     * Does nothing unless a StartPD was accepted, and clears startPD before sending so FinishPD is
     * not sent twice. Posts the buffer as the request body and turns any non-OK code into
     * FSMSResponseCodeException, with the one-argument form for the listed codes and the
     * two-argument form for others. An IOException stores the session ID in nextAbort; any other
     * Throwable is logged and wrapped in FIOException. The stream is closed quietly in every case.
     */
    private void finishPD(ByteArrayOutputStream out) throws IOException {
        if (!startPD) {
            return;
        }
        startPD = false;

        manager.checkConnection();

        final String requestPath = FSMSRequestCompiler.compileRequestPD(manager, "FinishPD");
        OutputStream httpOutputStream = null;
        final RequestInfo requestInfo = new RequestInfo(requestPath, "FinishPD");
        try {
            final HttpURLConnection connection = manager.preparePostRequest(requestInfo);
            httpOutputStream = manager.getOutputStream(connection);
            out.writeTo(httpOutputStream);
            httpOutputStream.close();
            final int code = manager.getResponseCode(connection);
            if (code != FSMSResponseCode.FSMS_ADM_OK) {
                if ((code == FSMSResponseCode.FSMS_ADM_BUSY) || (code == FSMSResponseCode.FSMS_ADM_ERROR)
                        || (code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED) || (code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED)
                        || (code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) || (code == FSMSResponseCode.FSMS_ADM_CONFLICT)) {
                    throw new FSMSResponseCodeException(code);
                } else {
                    throw new FSMSResponseCodeException(true, code);
                }
            }
        } catch (IOException ex) {
            nextAbort = manager.getSessionID();
            throw ex;
        } catch (Throwable ex) {
            ErrorLog.log(ex);
            throw new FIOException(ex);
        } finally {
            ClosingUtils.closeQuietly(httpOutputStream);
        }
    }

    /**
     * Only a distribution still open (operation false) gets CancelPD and a transaction abort. A
     * response-code failure of CancelPD is ignored, and an I/O failure stores the session ID for a
     * later retry. In every case interrupted is then set, which makes addHostPolicy throw.
     */
    @Override
    public synchronized void cancelDistribution() {
        Benchmark.finish("fsa.comm.service.policy.add_hosts");

        if (!operation) {
            operation = true;
            try {
                cancelPD();
            } catch (FSMSResponseCodeException ignored) {
            } catch (IOException io) {
                nextAbort = manager.getSessionID();
            }
            manager.abortTransaction();
            free();
        }

        interrupted = true;
        free();
    }

    /**
     * Builds the StartPD path and checks the connection, then sends AbortTransaction, ignoring I/O
     * failures, before the GET. Only an OK code sets startPD; a conflict maps to
     * HttpStatusConflictException(START_PD) and other codes to FSMSResponseCodeException. Every
     * Throwable in the request, these included, is logged and rethrown wrapped in FIOException.
     */
    private void startPD() throws IOException {
        final String requestPath = FSMSRequestCompiler.compileRequestPD(manager, "StartPD");
        manager.checkConnection();

        // forget transaction, we will need some other one soon
        try {
            abortTransaction();
        } catch (IOException ignored) {
        }

        final RequestInfo requestInfo = new RequestInfo(requestPath, "StartPD");

        try {
            final HttpURLConnection connection = manager.prepareGetRequest(requestInfo);

            final int code = manager.getResponseCode(connection);
            if (code != FSMSResponseCode.FSMS_ADM_OK) {
                if (code == FSMSResponseCode.FSMS_ADM_CONFLICT) {
                    throw new HttpStatusConflictException(HttpStatusConflictException.START_PD);
                }
                if ((code == FSMSResponseCode.FSMS_ADM_BUSY) || (code == FSMSResponseCode.FSMS_ADM_ERROR)
                        || (code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) || (code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED)) {
                    throw new FSMSResponseCodeException(code);
                } else {
                    throw new FSMSResponseCodeException(true, code);
                }
            }
            startPD = true;
        } catch (Throwable ex) {
            ErrorLog.log(ex);
            throw new FIOException(ex);
        }
    }

    /**
     * Sends AbortTransaction as a GET. OK returns; a conflict throws
     * HttpStatusConflictException(ACCESS_PACKAGE); the listed codes throw
     * FSMSResponseCodeException(code) and any other code the two-argument form.
     */
    private void abortTransaction()
            throws IOException, FSMSResponseCodeException, HttpStatusConflictException, ConnectionException {
        final String command = FSMSRequestCompiler.prepareTransactionCommand("AbortTransaction", manager);
        manager.checkConnection();
        final RequestInfo requestInfo = new RequestInfo(command, "AbortTransaction");
        final HttpURLConnection connection = manager.prepareGetRequest(requestInfo);
        final int code = manager.getResponseCode(connection);
        if (code == FSMSResponseCode.FSMS_ADM_OK) {
            return;
        }
        if (code == FSMSResponseCode.FSMS_ADM_CONFLICT) {
            throw new HttpStatusConflictException(HttpStatusConflictException.ACCESS_PACKAGE);
        }
        if ((code == FSMSResponseCode.FSMS_ADM_ERROR) || (code == FSMSResponseCode.FSMS_ADM_BUSY) || (code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED)
                || (code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED)) {
            throw new FSMSResponseCodeException(code);
        } else {
            throw new FSMSResponseCodeException(true, code);
        }
    }

    /**
     * Always aborts the manager's transaction first. CancelPD is sent only when an abort is
     * pending or a StartPD is outstanding. startPD is cleared before the code is checked, so a
     * failed cancel does not leave it set. Non-OK codes map as in startPD, with CANCEL_PD for a
     * conflict.
     */
    private void cancelPD()
            throws IOException {
        manager.abortTransaction();

        if (nextAbort == -1) {
            if (!startPD) {
                return;
            }
            startPD = false;
        }

        final String requestPath = FSMSRequestCompiler.compileRequestPD(manager, "CancelPD");
        manager.checkConnection();
        final RequestInfo requestInfo = new RequestInfo(requestPath, "CancelPD");
        final HttpURLConnection connection = manager.prepareGetRequest(requestInfo);
        final int code = manager.getResponseCode(connection);
        startPD = false;
        if (code != FSMSResponseCode.FSMS_ADM_OK) {
            if (code == FSMSResponseCode.FSMS_ADM_CONFLICT) {
                throw new HttpStatusConflictException(HttpStatusConflictException.CANCEL_PD);
            }
            if ((code == FSMSResponseCode.FSMS_ADM_BUSY) || (code == FSMSResponseCode.FSMS_ADM_ERROR)
                    || (code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID) || (code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED)) {
                throw new FSMSResponseCodeException(code);
            } else {
                throw new FSMSResponseCodeException(true, code);
            }
        }
    }

    /**
     * Must follow a successful startDistribution, since the buffers exist only until free(). When
     * policyFile is non-null, its first policyFileLength bytes are stored as the domain's base
     * policy file under "current", and the stream is closed quietly if the write fails. The host
     * then gets two records in each buffer.
     */
    @Override
    public synchronized void addHostPolicy(Host host, Domain policyFileSource, byte[] policyFile, int policyFileLength)
            throws IOException, InterruptedException {
        // this can be triggered from another thread
        if (interrupted) {
            throw new InterruptedException();
        }

        if (policyFile != null) {
            OutputStream out = null;
            try {
                final PackageLocation bpfPackage = manager.getPackageLocation(PackageTypes.BASE_POLICY_FILE,
                        new Object[]{"current"}, policyFileSource.getIDString());
                out = bpfPackage.openOutputStream();
                out.write(policyFile, 0, policyFileLength);
                out.close();
            } finally {
                ClosingUtils.closeQuietly(out);
            }
        }

        // mapping policy to host
        idxDataOutput.writeByte(HOST_IDENTITY_PREFIX);
        // Lower-cased with Locale.ENGLISH so the result does not depend on the default locale.
        // Identity type 0 goes through UnicodeUtils.writeUtf; other types use writeBytes, which
        // keeps only the low byte of each char.
        final String hostIdentity = host.getIdentity().toLowerCase(Locale.ENGLISH);
        if (host.getIdentityType() == 0) {
            UnicodeUtils.writeUtf(hostIdentity, idxDataOutput);
        } else {
            idxDataOutput.writeBytes(hostIdentity);
        }
        idxDataOutput.writeByte('\n');

        // Example: identity "PC-01" and domain ID "42" give the master index lines "Hpc-01" and
        // "Lcurrent\42.bpf".
        idxDataOutput.writeByte(LINK_PREFIX);
        idxDataOutput.writeBytes("current");
        idxDataOutput.writeByte(FILE_SEPARATOR);
        idxDataOutput.writeBytes(policyFileSource.getIDString());
        idxDataOutput.writeBytes(BASE_POLICY_FILE_EXTENSION);
        idxDataOutput.writeByte('\n');

        // file populating for PD
        idxAnotherDataOutput.writeByte(HOST_IDENTITY_PREFIX);
        if (host.getIdentityType() == 0) {
            UnicodeUtils.writeUtf(hostIdentity, idxAnotherDataOutput);
        } else {
            idxAnotherDataOutput.writeBytes(hostIdentity);
        }
        idxAnotherDataOutput.writeByte('\n');

        // In the FinishPD body the link line holds the host's own ID string instead of a file
        // path, so "Hpc-01" is followed by "L" and that ID.
        idxAnotherDataOutput.writeByte(LINK_PREFIX);
        idxAnotherDataOutput.writeBytes(host.getIDString());
        idxAnotherDataOutput.writeByte('\n');
    }

    /**
     * Drops the buffer references without closing them. It runs at every end of a distribution, so
     * any later addHostPolicy needs a new startDistribution.
     */
    private void free() {
        idxOutput = null;
        idxDataOutput = null;
        idxAnotherDataOutput = null;
        idxAnotherOutput = null;
    }
}
