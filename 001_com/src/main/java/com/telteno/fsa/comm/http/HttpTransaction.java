/*
 * Manages one server-side transaction for the server reached through the HttpManager it is built
 * with. startTransaction first sends AbortTransaction and ignores an IOException from it. It then
 * POSTs a StartTransaction body that lists the directory entries and package types held by the
 * superclass. commitTransaction and abortTransaction each send a single command through
 * executeTransactionCommand. Every command builds its URL with FSMSRequestCompiler, checks the
 * connection, sends the request and passes the response code to analyseResponseCode. When the
 * transaction was created with openTransaction false, all three operations return at once and
 * nothing is sent.
 */
package com.telteno.fsa.comm.http;

import com.telteno.fsa.comm.ConnectionException;
import com.telteno.fsa.comm.Transaction;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;

final class HttpTransaction extends Transaction {

    /**
     * Supplies the server name, the connection check, request preparation and the response code
     * for every command this transaction sends.
     */
    private final HttpManager manager;

    /**
     * Set only by the constructor; when false, start, commit and abort return without contacting
     * the server.
     */
    private boolean openTransaction = true;

    public String toString() {
        return "ServerName=" + manager.getServerLocation().getServerLocationName() + ";" + super.toString();
    }

    public String getNameServer() {
        return manager.getServerLocation().getServerLocationName();
    }

    /**
     * Two transactions are equal when they name the same server and the superclass comparison also
     * holds.
     */
    public boolean equals(final HttpTransaction tran) {
        return getNameServer().equals(tran.getNameServer()) && super.equals(tran);
    }

    HttpTransaction(final HttpManager manager, final int[] directoryIDs, final Object[][] identity, final int[] packageTypes, final boolean openTransaction) {
        super(manager, directoryIDs, identity, packageTypes);
        this.manager = manager;
        this.openTransaction = openTransaction;
    }

    void startTransaction() throws IOException, FSMSResponseCodeException, HttpStatusConflictException, ConnectionException {
        if (!openTransaction) {
            return;
        }

        try {
            // Clears any transaction still open on the server before starting a new one; an
            // IOException here is swallowed, so a server with nothing to abort does not stop the
            // start.
            executeTransactionCommand("AbortTransaction");
        } catch (final IOException ex) {
            //we don't mind if it's error
        }
        final String url = FSMSRequestCompiler.prepareTransactionCommand("StartTransaction", manager);

        manager.checkConnection();

        final RequestInfo requestInfo = new RequestInfo(url, "StartTransaction");
        final HttpURLConnection http = manager.preparePostRequest(requestInfo);
        // The body is plain text: one line per directory ID, then one line per package type.
        final DataOutputStream out = new DataOutputStream(manager.getOutputStream(http));
        try {
            final int[] dirs = getDirectoryIDs();
            final Object[][] objs = getIdentityIDs();

            if (dirs != null) {
                for (int i = 0; i < dirs.length; i++) {
                    final StringBuilder buffer = new StringBuilder();
                    buffer.append("0,").append(dirs[i]).append(',');
                    buffer.append('"');
                    if (objs != null && objs[i] != null) {
                        boolean first = true;
                        for (int k = 0; k < objs[i].length; k++) {
                            // Null identities are skipped and do not add a separator, so the slash
                            // only joins values that are present.
                            if (objs[i][k] != null) {
                                if (!first) {
                                    buffer.append('/');
                                }
                                buffer.append(objs[i][k]);
                                first = false;
                            }

                        }
                    }
                    buffer.append('"');
                    buffer.append('\n');

                    out.writeBytes(buffer.toString());

                }
            }

            final int[] packages = getPackageTypes();
            if (packages != null) {
                for (final int aPackage : packages) {
                    final String line = "1," + aPackage + ",\"\"";

                    out.writeBytes(line + '\n');

                }
            }

            // The response code is read only after the whole body has been written.
            int code = manager.getResponseCode(http);
            this.analyseResponseCode(code);
            // Closed here so that a close failure propagates; the quiet close in finally only
            // matters when an earlier step threw.
            out.close();
        }
        finally {
            IOUtils.closeQuietly(out);
        }
    }

    void commitTransaction() throws IOException, ConnectionException, FSMSResponseCodeException, HttpStatusConflictException, ConnectionException {

        if (openTransaction) {
            executeTransactionCommand("CommitTransaction");
        }
    }

    void abortTransaction() throws IOException, FSMSResponseCodeException, HttpStatusConflictException, ConnectionException {

        if (openTransaction) {
            executeTransactionCommand("AbortTransaction");
        }
    }

    private void executeTransactionCommand(final String command) throws IOException, FSMSResponseCodeException, HttpStatusConflictException, ConnectionException {
        final String url = FSMSRequestCompiler.prepareTransactionCommand(command, manager);

        manager.checkConnection();

        final RequestInfo requestInfo = new RequestInfo(url, command);
        final HttpURLConnection http = manager.prepareGetRequest(requestInfo);
        final int code = manager.getResponseCode(http);
        analyseResponseCode(code);
    }

    /**
     * OK returns normally. CONFLICT becomes HttpStatusConflictException with ACCESS_PACKAGE.
     * NOT_SUPPORTED, BUSY, ERROR and NOT_INITIALIZED throw FSMSResponseCodeException(code). Any
     * other code falls through the switch to FSMSResponseCodeException(true, code).
     */
    private void analyseResponseCode(final int code) throws IOException {
        switch (code) {
            case FSMSResponseCode.FSMS_ADM_OK:
                return;
            case FSMSResponseCode.FSMS_ADM_CONFLICT:
                throw new HttpStatusConflictException(HttpStatusConflictException.ACCESS_PACKAGE);
            case FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED:
            case FSMSResponseCode.FSMS_ADM_BUSY:
            case FSMSResponseCode.FSMS_ADM_ERROR:
            case FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED:
                throw new FSMSResponseCodeException(code);
        } //switch

        throw new FSMSResponseCodeException(true, code);
    }
}
