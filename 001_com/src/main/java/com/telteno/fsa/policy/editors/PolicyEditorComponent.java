/*
 * Contract for a policy editor panel whose widgets are reached through the integer ids below, so
 * callers can look up, show, enable, relabel or attach listeners to a widget by id instead of by
 * field. The same interface also carries the content setters (value editor, range, restriction
 * editor) and init.
 */
package com.telteno.fsa.policy.editors;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public interface PolicyEditorComponent 
{
	int CLEAR_BUTTON_ID                      = 0;
	int UNDO_BUTTON_ID                       = 1;
	int RESTRICTION_BUTTON_ID                = 2;
	int ADD_BUTTON_ID                        = 3;                              
	int EDIT_BUTTON_ID                       = 4;
	int CLEAR_ROW_BUTTON_ID                  = 5;
	int CLEAR_TABLE_BUTTON_ID                = 6;
	int TABLE_COMPONENT_ID                   = 7;
	int EDITOR_PANEL_ID                      = 8;
	int BUTTON_PANEL_ID                      = 9;
	int FORCE_BUTTON_ID                      = 10;
	int FORCE_ROW_BUTTON_ID                  = 11;
	int FORCE_ALL_BUTTON_ID                  = 12;
	/**
	 * No constant uses 13. Ids are matched by switch in getComponentById implementations, so every
	 * id must stay distinct.
	 */
	int SHOW_DOMAIN_VALUES_BUTTON_ID         = 14;
	int TABLE_SCROLL_PANE_ID                 = 15;
	int IMPORT_BUTTON_ID                     = 16;
	int EXPORT_BUTTON_ID                     = 17;
	int EDIT_TABLE_LINK_ID                   = 18;


	/**
	 * LeafEditorComponent resolves EDIT_TABLE_LINK_ID and SHOW_DOMAIN_VALUES_BUTTON_ID itself and
	 * defers the remaining ids to its superclass.
	 */
	Component getComponentById(int componentId);
	void setComponentVisible(int componentId, boolean value);
	void setComponentEnabled(int componentId, boolean value);
	void setComponentText(int componentId, String value);
	void setAllComponentsEnabled(boolean value);
	void addActionListener(int componentId, ActionListener l);
	void removeActionListener(int componentId, ActionListener l);

	void init(boolean readOnlyMode);
	void setRestrictionEditor(final JComponent component);
	void removeRestrictionEditor();
	boolean isRestrictionEditorInited();
	void setValueEditor(final JComponent component, final boolean fillVertically);
	void setRange(final String minDefValue, final String maxDefValue, boolean useTwoLine);
	void setEditable(boolean editable);
	void setMinimumVisibleRowCount(int minimumVisibleRowCount);
	void validate();
}
