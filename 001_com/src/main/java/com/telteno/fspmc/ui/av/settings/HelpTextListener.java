/*
 * Receives the editor whose help text should now be shown.
 */
package com.telteno.fspmc.ui.av.settings;

import java.util.EventListener;

interface HelpTextListener extends EventListener {

	void helpTextChanged(HelpTextEvent e);

}
