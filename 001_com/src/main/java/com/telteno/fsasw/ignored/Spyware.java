/*
 * Immutable holder for one spyware item's name, type, numeric severity and the display text for
 * that severity; each field is set once in the constructor and only read afterwards.
 */
package com.telteno.fsasw.ignored;

final class Spyware {
    private final String name;
    private final String type;
    private final int severity;
    private final String severityString;

    Spyware(String name, String type, int severity, String severityString) {
        this.name = name;
        this.type = type;
        this.severity = severity;
        this.severityString = severityString;
    }

    String getName() {
        return name;
    }

    int getSeverity() {
        return severity;
    }

    String getSeverityString() {
        return severityString;
    }

    String getType() {
        return type;
    }
}
