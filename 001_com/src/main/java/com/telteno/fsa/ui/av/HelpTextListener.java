/*
 * Callback interface receiving a HelpTextEvent through helpTextChanged.
 */
package com.telteno.fsa.ui.av;

import java.util.EventListener;

interface HelpTextListener extends EventListener
{

	public abstract void helpTextChanged(HelpTextEvent helptextevent);
}
