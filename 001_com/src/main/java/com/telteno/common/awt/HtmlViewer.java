/*
 * Shows read-only HTML in a text pane and turns Swing hyperlink events into calls to its own
 * listeners. The constructor installs one HyperlinkListener that shows a hand cursor while over a
 * link and forwards activations to fireHyperlinkActivated. setHtml parses the markup into a new
 * document before installing the kit and the document.
 */
package com.telteno.common.awt;

import java.awt.Cursor;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A swing component for displaying simple html.
 *
 */
public class HtmlViewer extends FTextPane {


	public HtmlViewer() {
		super();
		// JEditorPane delivers hyperlink events only while it is not editable, so this call is
		// what makes the listener below work.
		setEditable(false);
		setFocusable(true);
		setOpaque(false);
		
		addHyperlinkListener(new HyperlinkListener(){
				public void hyperlinkUpdate(HyperlinkEvent e) {
					if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED){
						fireHyperlinkActivated(e);
					}else if(e.getEventType() == HyperlinkEvent.EventType.ENTERED){
						setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					}else if(e.getEventType() == HyperlinkEvent.EventType.EXITED){
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
			});
	}
	
	public void setHtml(String html){
		setHtml(new StringReader(html));
	}
	
	
	public void setHtml(Reader htmlReader){
		final HTMLEditorKit kit = new HTMLEditorKit();
		final Document doc = kit.createDefaultDocument();
		try{
			// The markup is parsed into a detached document, so a read failure leaves the current
			// content shown. Checked exceptions are rethrown unchecked.
			kit.read(htmlReader, doc, 0);
		}catch(IOException ex){
			throw new RuntimeException(ex);
		}catch(BadLocationException ex){
			throw new RuntimeException(ex);
		}
		setEditorKit(kit);
		setDocument(doc);	
	}
	
	public void addHyperlinkActivationListener(HyperlinkActivationListener listener){
		listenerList.add(HyperlinkActivationListener.CLASS, listener);
	}
	
	public void removeHyperlinkListener(HyperlinkActivationListener listener){
		listenerList.remove(HyperlinkActivationListener.CLASS, listener);
	}

	
	private void fireHyperlinkActivated(HyperlinkEvent e){
		final Object[] listeners = listenerList.getListenerList();
		// Walks the listener list backwards in type and listener pairs, so listeners run in
		// reverse order of registration.
		for(int i = listeners.length-2; i>=0; i -= 2){
			if(listeners[i] == HyperlinkActivationListener.CLASS){
				((HyperlinkActivationListener)listeners[i+1]).hyperlinkActivated(e);
			}
		}
	}

}
