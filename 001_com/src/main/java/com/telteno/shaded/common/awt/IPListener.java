package com.telteno.shaded.common.awt;

import java.util.EventListener;

/**
 * A listener to the IPEvent of the IPField.
 *
 */
public interface IPListener extends EventListener{
	
	/** The IP value of the IPField has changed. */
	void IPValueChanged(IPEvent event);
}
