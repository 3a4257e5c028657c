package com.telteno.fsa;

import com.telteno.common.lang.FException;

public final class SessionStartException extends FException
{
	// -- Public methods --------------------------------------------------------

	public SessionStartException(String message, Throwable cause, String localizedMessage, boolean messageAlreadyDisplayed)
	{
		// Only this constructor can set messageAlreadyDisplayed; every other one leaves it false.
		super(message, cause, localizedMessage);

		this.messageAlreadyDisplayed= messageAlreadyDisplayed;
	} // end of constructor()

	public SessionStartException(String message, Throwable cause, String localizedMessage)
	{
		super(message, cause, localizedMessage);

		messageAlreadyDisplayed= false;
	} // end of constructor()

	public SessionStartException(String message, Throwable cause)
	{
		super(message, cause);

		messageAlreadyDisplayed= false;
	} // end of constructor()

	public SessionStartException(String message, String localizedMessage)
	{
		super(message, localizedMessage);

		messageAlreadyDisplayed= false;
	} // end of constructor()

	public SessionStartException(String message)
	{
		super(message);

		messageAlreadyDisplayed= false;
	} // end of constructor()

	public boolean isMessageAlreadyDisplayed()
	{
		return messageAlreadyDisplayed;
	} // end of isMessageAlreadyDisplayed()

	// -- Private variables -----------------------------------------------------

	private boolean messageAlreadyDisplayed;

} // end of class

// end of SessionStartException.java
