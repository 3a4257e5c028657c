/*
 * HtmlViewer calls this when a hyperlink is activated. CLASS is the key for these listeners in its
 * listener list.
 */
package com.telteno.common.awt;

import com.telteno.common.lang.ClassUtils;

import java.util.EventListener;

import javax.swing.event.HyperlinkEvent;

public interface HyperlinkActivationListener extends EventListener{

	public static final Class<HyperlinkActivationListener> CLASS = ClassUtils.thisClass();
	
	public void hyperlinkActivated(HyperlinkEvent e);
	

}
