/*
 * Editor pane whose every constructor calls init, setting the Swing client property that makes
 * styled text use the component's own font and foreground.
 */
package com.telteno.common.awt;

import com.telteno.common.style.Style;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;

/**
 * F-Secure editor pane.
 *
 */
@SuppressWarnings("serial")
public class FEditorPane extends JEditorPane {

	public FEditorPane() {
		super();
		init();
	}
	public FEditorPane(URL initialPage) throws IOException {
		super(initialPage);
		init();
	}
	public FEditorPane(String url) throws IOException {
		super(url);
		init();
	}
	public FEditorPane(String type, String text) {
		super(type, text);
		init();
	}
	
	private void init() {		
		putClientProperty( "JEditorPane.honorDisplayProperties", Boolean.TRUE);
	}
	
	@Override
	public void updateUI() {		
		super.updateUI();
		// Set after super.updateUI installs the look and feel's color, so this color wins on each
		// UI change.
		setSelectionColor(Style.SELECTION_ACTIVE_BACKGROUND_COLOR);
	}
}
