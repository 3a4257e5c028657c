/*
 * Records one navigation location, made up of a GUI mode, a set of domains, a view id and a view
 * item, and compares locations by value. The mode and the domain set are final; viewId and
 * viewItem can be changed later, which also changes equality.
 */
package com.telteno.fspmc.ui;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.lang.ObjectUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

final class HistoryElement {

    final String guiMode;
    final Set<Domain> domains;
    String viewId;
    String viewItem;

    HistoryElement(final String guiMode, final Collection<? extends Domain> domains, final String viewId, final String viewItem) {
        this.guiMode = guiMode;
        // Copying into a HashSet ignores order and duplicates, so [A, B, A] and [B, A] give equal
        // elements. Later changes to the caller's collection are not seen, and null stays null
        // rather than becoming empty.
        this.domains = domains != null? new HashSet<Domain>(domains): null;
        this.viewId = viewId;
        this.viewItem = viewItem;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof HistoryElement) {
            HistoryElement that = (HistoryElement) obj;
            // All four fields must match for two elements to be equal.
            return ObjectUtils.equal(this.guiMode, that.guiMode)
                    && ObjectUtils.equal(this.viewId, that.viewId)
                    && ObjectUtils.equal(this.viewItem, that.viewItem)
                    && ObjectUtils.equal(this.domains, that.domains);
        }
        return false;
    }

    @Override
    public String toString() {
        return "HistoryElement [guiMode=" + guiMode
                + ", domains=" + domains
                + ", viewId=" + viewId
                + ", viewItem=" + viewItem
                + ']';
    }
}
