/*
 * Event object that carries an AVSettingEditor alongside its source.
 */
package com.telteno.fsa.ui.av;

import java.util.EventObject;

final class HelpTextEvent extends EventObject
{

	HelpTextEvent(Object source, AVSettingEditor editor)
	{
		super(source);
		this.editor = editor;
	}

	AVSettingEditor getEditor()
	{
		return editor;
	}

	private final AVSettingEditor editor;
}
