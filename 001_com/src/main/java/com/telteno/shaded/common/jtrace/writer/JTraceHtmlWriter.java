/*
 * Writes the same trace lines as the plain-text writer, but as HTML. The getInfo prefix is wrapped
 * in a blue font tag and indented with non-breaking spaces, and write wraps each whole line in a
 * magenta font tag followed by a line-break tag. Tracing logic, level counting and settings
 * handling are all inherited; only the header, the prefix and the final line wrapping differ.
 */
package com.telteno.shaded.common.jtrace.writer;

import com.telteno.shaded.common.jtrace.JTraceConnector;

/** Trace writer that formats trace output as HTML. */
public class JTraceHtmlWriter extends JTraceFileWriter {

    public JTraceHtmlWriter(JTraceConnector connector, String logicalName, int logNumber, boolean trace) {
        super(connector, logicalName, logNumber, trace);
    }

    /** Create header. */
    @Override
    protected String getHeader() {
        // Opens html and body and puts date, time and logicalName in the title; unlike the plain
        // header, it omits logNumber and the list of enabled fields.
        return "<html><body>"
            + "<title>"
            + getDate()
            + " "
            + getTime()
            + " "
            + logicalName
            + "\n"
            + "</title>"; // NOTRANS
    }

    /** Builds the line prefix: date, time, tick count, thread info and indentation. */
    @Override
    protected String getInfo() {
        StringBuffer out = new StringBuffer();

        out.append("<font color=\"#0000FF\">");

        if (date) {
            out.append(getDate() + " ");
        }
        if (time) {
            out.append(getTime() + " ");
        }

        if (tickcount == 2) {
            out.append(Long.toString(System.currentTimeMillis()) + " "); // NOTRANS
        } else if (tickcount == 1) {
            String msString =
                Long.toString(System.currentTimeMillis() % 1000);
            if (msString.length() == 2) {
                msString = "0" + msString; // NOTRANS
            } else if (msString.length() == 1) {
                msString = "00" + msString; // NOTRANS
            }

            out.append(msString + " ");
        }

        if (threadID) {
            // Writes the absolute value of the hash in hex with no padding, so a hash of -255
            // becomes ff; negating it as a long cannot overflow for any int value.
            long value = Thread.currentThread().hashCode();
            if (value < 0) {
                value *= -1;
            }
            out.append(Long.toHexString(value) + " "); // NOTRANS
        }

        if (threadName) {
            out.append(Thread.currentThread().getName() + " ");
        }

        if (threadPriority) {
            out.append(Thread.currentThread().getPriority() + " ");
        }

        out.append("</font>");

        // Three non-breaking spaces per level, capped at maxLevel as in the plain writer, placed
        // after the closing font tag so the indentation is not colored.
        for (int i = 0; i < currentLevel && i < maxLevel; i++) {
            out.append("&nbsp;&nbsp;&nbsp;");
        }

        return out.toString();
    }

    @Override
    protected void write(String value) {
        // Every line, including the prefix built by getInfo, is wrapped in a magenta font tag and
        // ended with a BR tag; the newline already in the value stays before the closing font tag.
        super.write(
            "<font color=\"#FF00FF\">" + value + "</font><BR>"); // NOTRANS
    }

}
