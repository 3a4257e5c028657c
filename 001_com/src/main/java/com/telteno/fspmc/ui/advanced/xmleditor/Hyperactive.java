/*
 * Reacts to hyperlink events on a component. Activation opens the link's URI through
 * util.startBrowser. Entering or leaving a link switches the target component's cursor between a
 * hand and the inherited default.
 */
package com.telteno.fspmc.ui.advanced.xmleditor;

import java.awt.Component;
import java.awt.Cursor;
import java.net.URISyntaxException;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class Hyperactive implements HyperlinkListener {
    FSAUtil util;
    Component comp;

    Hyperactive (Component targetComp, FSAUtil up) {
        comp = targetComp;
        util = up;
    }

    public void hyperlinkUpdate (HyperlinkEvent e) {
        try {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                util.startBrowser(e.getURL().toURI());
            else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED)
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            else if (e.getEventType() == HyperlinkEvent.EventType.EXITED)
                comp.setCursor(null);
        }
        catch (URISyntaxException ex) {
            // A link URL that cannot be turned into a URI is rethrown unchecked, because the
            // listener method cannot declare checked exceptions.
            throw new RuntimeException(ex);
        }
    }
}
