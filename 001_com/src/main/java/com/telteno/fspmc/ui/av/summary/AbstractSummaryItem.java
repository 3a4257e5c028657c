/*
 * Base for summary items built from an XML item element. It keeps the API, mode and view, and
 * builds an optional conditional link over one Variables object that subclasses also pass to the
 * objects they create. Subclasses place rows in insertInto and refresh them in update. Their
 * listeners call updateInEdt, which hands update to the event dispatch thread. dispose releases
 * the link.
 */
package com.telteno.fspmc.ui.av.summary;

import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.table.item.Variables;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CommonGuiModeObjectsFactory;
import com.telteno.fspmc.ui.av.ConditionalLink;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;
import com.telteno.fspmc.ui.av.GuiModeLink;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactoryImpl;

import java.text.DateFormat;
import java.util.Date;

import org.w3c.dom.Element;

abstract class AbstractSummaryItem implements SummaryItem {
    protected final FspmcApi fspmc;
    protected final CustomGuiMode ui;
    protected final CustomGuiModeView view;

    protected final ConditionalLink conditionalLink;
    protected final Variables variables = new Variables();

    protected AbstractSummaryItem(FspmcApi fspmc, CustomGuiMode ui, CustomGuiModeView view, Element item) {
        this.fspmc = fspmc;
        this.ui = ui;
        this.view = view;
        // The three fields must be set before this line because both factory helpers read them.
        // The link may be null, and every method here checks for that.
        conditionalLink = getCommonObjectsFactory().createConditionalLink(item, getHostPropertyFactory(), variables);
    }

    protected final GuiModeLink getLink() {
        if (conditionalLink != null) {
            return conditionalLink.getLink();
        }
        return null;
    }

    /**
     * Each call returns a new factory; nothing is cached.
     */
    protected final HostPropertyFactoryImpl getHostPropertyFactory() {
        return new HostPropertyFactoryImpl(fspmc, ui.getGuiModeDefinition());
    }

    protected final CommonGuiModeObjectsFactory getCommonObjectsFactory() {
        return new CommonGuiModeObjectsFactory(fspmc, ui, view);
    }

    /**
     * The result is cast to SnmpVar, so a status of any other type throws ClassCastException.
     */
    protected final SnmpVar getStatus(Host host, String oid) {
        return (SnmpVar)fspmc.getStatusManagerPrv().getStatus(host, oid);
    }

    /**
     * Reads the status value as seconds since the epoch and formats it with short date and time in
     * the default locale; for example, "1000" becomes 1,000,000 ms. A missing status, a null value
     * or non-numeric text gives null.
     */
    protected final String getStatusTimeStamp(Host host, String oid) {
        SnmpVar var = getStatus(host, oid);
        if (var != null) {
            String value = var.getValue();
            if (value != null) {
                try {
                    Date timestamp = new Date(Long.parseLong(value) * 1000L);
                    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(timestamp);
                } catch(NumberFormatException nfe) {}
            }
        }
        return null;
    }

    /**
     * Listeners call this so that update runs on the event dispatch thread, whatever thread raised
     * the event.
     */
    public final void updateInEdt() {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                update();
            }
        });
    }

    public void update() {
        if (conditionalLink != null) {
            conditionalLink.update();
        }
    }

    /**
     * Re-evaluates only the link's visibility, while update refreshes the whole link.
     */
    protected final void updateLink() {
        if (conditionalLink != null) {
            conditionalLink.updateVisibility();
        }
    }

    public void dispose() {
        if (conditionalLink != null) {
            conditionalLink.dispose();
        }
    }
}
