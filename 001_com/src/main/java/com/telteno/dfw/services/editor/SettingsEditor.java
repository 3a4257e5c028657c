package com.telteno.dfw.services.editor;

import com.telteno.fsa.policy.editors.TreeEditor;

/**
 * The policy editor extension class.
 */
public final class SettingsEditor extends TreeEditor {
}
