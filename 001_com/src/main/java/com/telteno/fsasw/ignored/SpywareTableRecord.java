/*
 * Immutable value for one spyware entry as shown in a table: the item's name, type and severity,
 * the host it was found on, a status text, an unsafe flag and a timestamp with its display text.
 * Every field is final and set once by the constructor, and the getters only return them.
 */
package com.telteno.fsasw.ignored;

import NortaZo.TelteNo.Administrator.domain.Host;

final class SpywareTableRecord {
    private final String name;
    private final String type;
    private final int severity;
    private final String severityString;
    private final Host host;
    private final String status;
    private final boolean unsafe;
    private final int timestamp;
    private final String timestampString;

    /**
     * Severity and timestamp arrive both as raw ints and as display strings. visualSeverityString
     * is stored as severityString. QuarantineTable passes -1 to getIntValue as the default for the
     * raw values.
     */
    SpywareTableRecord(String name,
                       String type,
                       int severity,
                       String visualSeverityString,
                       Host host,
                       String status,
                       boolean unsafe,
                       int timestamp,
                       String timestampString) {

        this.name = name;
        this.type = type;
        this.severity = severity;
        this.severityString = visualSeverityString;
        this.host = host;
        this.status = status;
        this.unsafe = unsafe;
        this.timestamp = timestamp;
        this.timestampString = timestampString;
    }

    String getName() {
        return name;
    }

    String getType() {
        return type;
    }

    int getSeverity() {
        return severity;
    }

    String getSeverityString() {
        return severityString;
    }

    Host getHost() {
        return host;
    }

    String getStatus() {
        return status;
    }

    boolean isUnsafe() {
        return unsafe;
    }

    int getTimestamp() {
        return timestamp;
    }

    String getTimestampString() {
        return timestampString;
    }
}
