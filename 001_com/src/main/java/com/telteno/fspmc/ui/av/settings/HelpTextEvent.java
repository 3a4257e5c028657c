/*
 * Event carrying the setting editor whose help text the listener should show.
 */
package com.telteno.fspmc.ui.av.settings;

import java.util.EventObject;

final class HelpTextEvent extends EventObject {

	private final AVSettingEditor editor;

	HelpTextEvent(Object source, AVSettingEditor editor) {
		super(source);
		this.editor = editor;
	}

	AVSettingEditor getEditor() {
		return editor;
	}

}
