package com.telteno.fsa;

/**
 * Fixed set of two instances behind a private constructor, so identity comparison (==) is valid,
 * as SessionParams uses.
 */
public final class SessionMode
{
	// -- Public methods --------------------------------------------------------

	public static final SessionMode ADMIN= new SessionMode("ADMIN");
	public static final SessionMode READ_ONLY= new SessionMode("READ_ONLY");

	public String toString() { return name; }

	// -- Private methods -------------------------------------------------------

	private SessionMode(String n)
	{
		name= n;
	} // end of constructor()

	// -- Private variables -----------------------------------------------------

	private final String name;

} // end of class

// end of SessionMode.java
