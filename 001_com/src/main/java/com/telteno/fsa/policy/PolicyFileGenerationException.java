/*
 * Exception for a failed policy file generation, carrying the domain and MIB node involved and,
 * when a table is involved, a row index. Its constructors are package-private, so only code in
 * this package creates it.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;

public class PolicyFileGenerationException extends Exception implements Debug {
    static final JTrace T = JTrace.CREATE_TRACE();

    private final Domain host;
    private final MIBNode node;
    private final int rowIdx;

    PolicyFileGenerationException(String msg, Domain host, MIBNode node) {
        super(msg);
        this.host = host;
        this.node = node;
        // The three-argument form marks "no row" with -1.
        rowIdx = -1;
    }
    PolicyFileGenerationException(String msg, Domain host, MIBNode node, int rowIdx) {
        super(msg);
        this.host = host;
        this.node = node;
        this.rowIdx = rowIdx;
    }

    final Domain getHost() { return host; }
    final MIBNode getNode() { return node; }
    final int getRowIndex() { return rowIdx; }

    @Override
    public String toString() {
        // This calls node.isVisible(), so node must be non-null whenever the exception is printed.
        return  "Message = " + getMessage() +
                "; Host = " + host +
                "; node = " + node +
                "; node is Visible = " + node.isVisible();
    }
}
