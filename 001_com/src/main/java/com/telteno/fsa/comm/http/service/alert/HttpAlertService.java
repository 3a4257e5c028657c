/*
 * Fetches per-host alert counts from the server in one Summary request and reports them through an
 * AlertSummaryHandler. Every Host in the given domain trees is first collected into a map by ID
 * string. Each response line names a host, which is removed from the map and reported with its
 * parsed counts. Hosts the response never names are reported afterwards with all-zero counts.
 * getParseSeverities decides which count slot each comma-separated value fills.
 */
package com.telteno.fsa.comm.http.service.alert;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.InvalidDataFormat;
import com.telteno.fsa.comm.http.FSMSRequestCompiler;
import com.telteno.fsa.comm.http.FSMSResponseCode;
import com.telteno.fsa.comm.http.FSMSResponseCodeException;
import com.telteno.fsa.comm.http.HttpManager;
import com.telteno.fsa.comm.http.RequestInfo;
import com.telteno.fsa.comm.service.alert.AlertService;
import com.telteno.fsa.comm.service.alert.AlertSummaryHandler;
import com.telteno.fsa.hostmessage.Severity;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class HttpAlertService implements AlertService {

    /**
     * Array slot of each severity, in flag order INFO, WARNING, ERROR, FATAL_ERROR,
     * SECURITY_ALERT.
     */
    private static final int[] INDEXES = new int[]{(Severity.INFO.getLevel() - Severity.FIRST_SEVERITY_LEVEL),
                                                   (Severity.WARNING.getLevel() - Severity.FIRST_SEVERITY_LEVEL),
                                                   (Severity.ERROR.getLevel() - Severity.FIRST_SEVERITY_LEVEL),
                                                   (Severity.FATAL_ERROR.getLevel() - Severity.FIRST_SEVERITY_LEVEL),
                                                   (Severity.SECURITY_ALERT.getLevel() - Severity.FIRST_SEVERITY_LEVEL)};
    // Severity bit flags, in the same order as INDEXES
    private static final int[] SEVERITIES = new int[]{1, 2, 4, 8, 16};

    /**
     * Lets only one summary request run at a time across threads.
     */
    private final Object objectLock = new Object();
    private HttpManager manager;

    public HttpAlertService(HttpManager manager) {
        this.manager = manager;
    }

    /**
     * startAlertSummaryInfo is called before the request and endAlertSummaryInfo in finally, so
     * the handler sees the end even when the request or parsing fails. Non-OK codes throw
     * FSMSResponseCodeException, with the one-argument form for the listed codes. The first
     * response line must be exactly "[6]"; any other line, or none, throws InvalidDataFormat.
     */
    @Override
    public void getAlertSummaryInfo(List<? extends Domain> domains, AlertSummaryHandler handler)
            throws InvalidDataFormat, FSMSResponseCodeException, IOException {

        synchronized (objectLock) {

            // all severity flags
            final int severities = 31;
            // With all five flags set this is every slot in flag order, matching the order of
            // values in each response line.
            final int[] parseSeverities = getParseSeverities(severities);
            final String requestPath = FSMSRequestCompiler.compileSummary(manager,
                    6,
                    severities);
            manager.checkConnection();

            final RequestInfo requestInfo = new RequestInfo(requestPath, "Summary");
            try {
                handler.startAlertSummaryInfo();

                final HttpURLConnection connection = manager.preparePostRequest(requestInfo);

                manager.getOutputStream(connection);
                final Map<String, Host> allHosts = new HashMap<String, Host>();
                // Fills allHosts, which the parse loop below then empties host by host.
                writeHosts(domains, allHosts);

                final int code = manager.getResponseCode(connection);
                if (code != FSMSResponseCode.FSMS_ADM_OK) {
                    if ((code == FSMSResponseCode.FSMS_ADM_BUSY) || (code == FSMSResponseCode.FSMS_ADM_ERROR)
                            || (code == FSMSResponseCode.FSMS_ADM_NOT_SUPPORTED) || (code == FSMSResponseCode.FSMS_ADM_NOT_INITIALIZED)
                            || (code == FSMSResponseCode.FSMS_ADM_CONFLICT) || (code == FSMSResponseCode.FSMS_ADM_SESSION_NOT_VALID)) {
                        throw new FSMSResponseCodeException(code);
                    } else {
                        throw new FSMSResponseCodeException(true, code);
                    }
                }
                final DataInputStream in = new DataInputStream(manager.getInputStream(connection));
                final String packageTape = in.readLine();
                if ((packageTape == null)
                        || (!packageTape.equals("[6]"))) {
                    throw new InvalidDataFormat(ResourceUtils.getDefaultResourceString("packageTypeIsInvalid",
                                                                                new Object[]{packageTape}),
                                                ResourceUtils.getResourceString("packageTypeIsInvalid",
                                                                                new Object[]{packageTape}));
                }
                String hostInfo;
                while ((hostInfo = in.readLine()) != null) {
                    parseAlertCountForHost(hostInfo, parseSeverities, handler, allHosts);
                }

                // Hosts still in the map had no line in the response and get a new all-zero
                // summary.
                for (Host host : allHosts.values()) {
                    handler.alertSummaryInfo(new AlertSummaryInfo(), host);
                }
            } finally {
                handler.endAlertSummaryInfo();
            }
        }
    }

    private void writeHosts(List<? extends Domain> domains, Map<String, Host> allHosts) {
        for (Domain domain : domains) {
            writeHost(domain, allHosts);
        }
    }

    /**
     * Walks the tree depth first; a Host is added and its children are still visited. When two
     * hosts share an ID string, the one visited last stays in the map.
     */
    private void writeHost(Domain domain, Map<String, Host> allHosts) {
        if (domain instanceof Host) {
            allHosts.put(domain.getIDString(), (Host) domain);
        }
        for (int i = 0; i < domain.getChildCount(); ++i) {
            writeHost(domain.getChildAt(i), allHosts);
        }
    }

    /**
     * Expects "hostID:count,count,...". It splits at the first colon; a line without a colon, or
     * whose host is not in the map, throws InvalidDataFormat. Because a matched host is removed, a
     * second line for the same host is rejected too. A null line is skipped.
     */
    private void parseAlertCountForHost(String alertLine,
                                        int[] parseSeverities,
                                        AlertSummaryHandler handler,
                                        Map allHosts)
            throws InvalidDataFormat {
        if (alertLine != null) {
            final int index = alertLine.indexOf(":");
            if (index == -1) {
                throw new InvalidDataFormat(ResourceUtils.getDefaultResourceString("cannotParseAlert",
                                                                                new Object[]{alertLine}),
                                            ResourceUtils.getResourceString("cannotParseAlert",
                                                                            new Object[]{alertLine}));
            }

            final String hostStr = alertLine.substring(0, index);
            final Host host = (Host) allHosts.remove(hostStr);
            if (host == null) {
                throw new InvalidDataFormat(ResourceUtils.getDefaultResourceString("hostIsInvalid",
                                                                                new Object[]{hostStr}),
                                            ResourceUtils.getResourceString("hostIsInvalid",
                                                                            new Object[]{hostStr}));
            }

            final String severitiesStr = alertLine.substring(index + 1, alertLine.length());

            final int[] alertCountBySeverity = new int[(Severity.LAST_SEVERITY_LEVEL - Severity.FIRST_SEVERITY_LEVEL) + 1];
            for (int i = 0; i < alertCountBySeverity.length; i++) {
                alertCountBySeverity[i] = 0;
            }
            // StringTokenizer drops the commas and yields no empty token between two adjacent
            // commas; a token of spaces trims to empty and counts as zero. Tokens beyond
            // parseSeverities are ignored and missing ones leave zeros. Example with all flags:
            // "3, 0,2, ,1" gives INFO 3, WARNING 0, ERROR 2, FATAL_ERROR 0, SECURITY_ALERT 1.
            final StringTokenizer tok = new StringTokenizer(severitiesStr, ",");

            int i = 0;
            while (i < parseSeverities.length && tok.hasMoreTokens()) {
                final String currentSeverity = tok.nextToken().trim();
                try {
                    final int count;
                    if (currentSeverity.length() == 0) {
                        count = 0;
                    } else {
                        count = IntegerUtils.parseInt(currentSeverity);
                    }
                    alertCountBySeverity[parseSeverities[i]] = count;
                    i++;
                } catch (FNumberFormatException ex) {
                    throw new InvalidDataFormat(ResourceUtils.getDefaultResourceString("cannotParseAlertSeverity",
                                                                                    new Object[]{hostStr, currentSeverity.trim()}),
                                                ex,
                                                ResourceUtils.getResourceString("cannotParseAlertSeverity",
                                                                                new Object[]{hostStr, currentSeverity.trim()}));
                }
            }
            handler.alertSummaryInfo(new AlertSummaryInfo(alertCountBySeverity), host);
        }
    }

    /**
     * Counts the set bits among the five flags to size the array, then walks SEVERITIES and stores
     * the matching INDEXES entry for each set bit. Example: 5 (1 | 4) gives the slots of INFO and
     * ERROR, in that order; bits above 16 are ignored.
     */
    private int[] getParseSeverities(int severities) {
        int parseSeveritiesLength = 0;
        if ((severities & 1) > 0) {
            parseSeveritiesLength++;
        }
        if ((severities & 2) > 0) {
            parseSeveritiesLength++;
        }
        if ((severities & 4) > 0) {
            parseSeveritiesLength++;
        }
        if ((severities & 8) > 0) {
            parseSeveritiesLength++;
        }
        if ((severities & 0x10) > 0) {
            parseSeveritiesLength++;
        }

        final int[] parseSeverities = new int[parseSeveritiesLength];
        int parseIndex = 0;
        for (int i = 0; i < SEVERITIES.length; i++) {
            if ((severities & SEVERITIES[i]) > 0) {
                parseSeverities[parseIndex++] = INDEXES[i];
            }
        }
        return parseSeverities;
    }
}
