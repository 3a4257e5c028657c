/*
 * Carries a change in the autoregistration count as the new and previous counts; its constructor
 * is package-private, so only this package creates these events.
 */
package com.telteno.fsa.autoreg;

import java.util.EventObject;

public final class AutoregEvent extends EventObject
{
	private final int autoregCount;
	private final int previousAutoregCount;

	AutoregEvent(Object source, int autoregCount, int previousAutoregCount)
	{
		super(source);
		this.autoregCount = autoregCount;
		this.previousAutoregCount = previousAutoregCount;
	}

	public int getAutoregCount()
	{
		return autoregCount;
	}

	public int getPreviousAutoregCount()
	{
		return previousAutoregCount;
	}
}
