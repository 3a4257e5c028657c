/*
 * Exception raised when a policy export fails, optionally carrying an ErrorLocation with the
 * domain, MIB node and table row where the failure occurred. The wrapping constructor takes its
 * plain and localized messages from the cause and leaves the location null.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.mib.MIBNode;

import com.telteno.common.lang.FException;

public final class PolicyExportException extends FException {

    /**
     * Immutable value holder; the two-argument constructor stores -1 as the row index to mean no
     * row applies.
     */
    public static final class ErrorLocation {

        private final Domain errorDomain;
        private final MIBNode errorNode;
        private final int errorRowIndex;

        public ErrorLocation(final Domain errorDomain, final MIBNode errorNode) {
            this(errorDomain, errorNode, -1);
        }

        public ErrorLocation(final Domain errorDomain, final MIBNode errorNode,
                final int errorRowIndex) {
            this.errorDomain = errorDomain;
            this.errorNode = errorNode;
            this.errorRowIndex = errorRowIndex;
        }

        public Domain getErrorDomain() {
            return errorDomain;
        }

        public MIBNode getErrorNode() {
            return errorNode;
        }

        public int getErrorRowIndex() {
            return errorRowIndex;
        }

        public String toString() {
            return "ErrorLocation [errorDomain=" + errorDomain
                + "; errorNode=" + errorNode
                + "; errorRowIndex=" + errorRowIndex
                + ']';
        }
    }
    /**
     * Null when the exception was built from a cause.
     */
    private final ErrorLocation errorLocation;

    public PolicyExportException(final String nonLocalizedMessage,
            final String localizedMessage,
            final ErrorLocation errorLocation) {
        super(nonLocalizedMessage, localizedMessage);
        this.errorLocation = errorLocation;
    }

    public PolicyExportException(final Throwable cause) {
        // The cause must be non-null, since both of its messages are read before the superclass
        // stores it.
        super(cause.getMessage(), cause, cause.getLocalizedMessage());
        this.errorLocation = null;
    }

    public ErrorLocation getErrorLocation() {
        return errorLocation;
    }

    public String toString() {
        return "PolicyExportException [message=" + getMessage() +
            "; errorLocation=" + errorLocation + ']';
    }
}
