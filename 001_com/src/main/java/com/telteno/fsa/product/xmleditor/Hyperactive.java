package com.telteno.fsa.product.xmleditor;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/** This class implements hyperlink listener for html texts or "links",
* so that it is possible to open an url on default webbrowser.
*
*/
final class Hyperactive implements HyperlinkListener
{
    Component comp;
    FSAUtil util;

    Hyperactive(Component holder, FSAUtil util)
    {
        comp = holder;
        this.util = util;
    }

    /**
     * Activating a link opens its URL through util. Entering shows a hand cursor on the holder.
     * Exiting sets the cursor to null, so the holder inherits its parent's cursor again.
     */
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
            util.startBrowser(e.getURL());
        }
        else if(e.getEventType() == HyperlinkEvent.EventType.ENTERED)
        {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        else if(e.getEventType() == HyperlinkEvent.EventType.EXITED)
        {
            comp.setCursor(null);
        }
    }
}
