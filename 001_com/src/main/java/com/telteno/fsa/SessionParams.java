package com.telteno.fsa;

import NortaZo.TelteNo.Administrator.InvalidPassphraseException;

import com.telteno.fsa.comm.ServerLocation;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

/**
 * Holds a non-null location and mode. The private constructor limits instances to the two factory
 * subclasses, which decide how keys are obtained.
 */
public abstract class SessionParams
{
	// -- Public methods --------------------------------------------------------

	public static SessionParams createSessionParams(final ServerLocation serverLocation, final SessionMode mode, final char[] passphrase)
	{
		// READ_ONLY may pass null. A non-null but empty passphrase passes this check, but no copy
		// is kept, so both key getters then return null.
		if (mode == SessionMode.ADMIN && passphrase == null) throw new IllegalArgumentException("passphrase must be given for admin mode session");

		return new SessionParams(serverLocation, mode) {

			PublicKey getPublicKey(SessionManagerPrv sessionManager) throws PublicKeyFormatException, IOException
			{
				// The public key is loaded only when a passphrase copy exists.
				if (passphraseCopy != null)
					return sessionManager.loadAdminPublicKey();

				return null;
			} // end of getPublicKey()

			PrivateKey getPrivateKey(SessionManagerPrv sessionManager) throws InvalidPassphraseException, PrivateKeyFormatException, IOException
			{
				// The private key is loaded once and cached, then the copy is zeroed. If loading
				// throws, the copy is kept and the next call retries. After zeroing,
				// passphraseCopy is still non-null.
				if (privateKey == null && passphraseCopy != null) {
					privateKey= sessionManager.loadAdminPrivateKey(passphraseCopy);

					// remove passphrase copy from memory
					Arrays.fill(passphraseCopy, (char)0);
				}

				return privateKey;
			} // end of getPrivateKey()

			protected void finalize()
			{
				try {
					super.finalize();
				} catch (Throwable t) { } finally {
					// extra security - remove passphrase copy from memory
					Arrays.fill(passphraseCopy, (char)0);
				}
			} // end of finalize()

			// Cloned so that wiping this copy and wiping the caller's array do not affect each
			// other.
			private final char[] passphraseCopy= passphrase != null && passphrase.length > 0?
												 passphrase.clone():
												 null;

			private PrivateKey privateKey= null;

		}; // end of anonymous inner class
	} // end of createSessionParams()

	public static SessionParams createSessionParams(final ServerLocation serverLocation, final SessionMode mode, final PublicKey publicKey, final PrivateKey privateKey)
	{
		// ADMIN is rejected only when both keys are null; a single key is accepted.
		if (mode == SessionMode.ADMIN && publicKey == null && privateKey == null) throw new IllegalArgumentException("admin key-pair must be given for admin mode session");

		return new SessionParams(serverLocation, mode) {

			PublicKey getPublicKey(SessionManagerPrv sessionManager)
			{
				return publicKey;
			} // end of getPublicKey()

			PrivateKey getPrivateKey(SessionManagerPrv sessionManager)
			{
				return privateKey;
			} // end of getPrivateKey()

		}; // end of anonymous inner class
	} // end of createSessionParams()

	public ServerLocation getServerLocation()
	{
		return serverLocation;
	} // end of getServerLocation()

	public SessionMode getMode()
	{
		return mode;
	} // end of getMode()

	abstract PublicKey getPublicKey(SessionManagerPrv sessionManager) throws PublicKeyFormatException, IOException;

	abstract PrivateKey getPrivateKey(SessionManagerPrv sessionManager) throws InvalidPassphraseException, PrivateKeyFormatException, IOException;
	
	public String toString()
	{
		return "SessionParams [serverLocation="+ serverLocation +"; mode="+ mode +']';
	} // end of toString()

	// -- Private methods -------------------------------------------------------

	private SessionParams(ServerLocation location, SessionMode m)
	{
		// Both location and mode are required.
		if (location == null || m == null) throw new NullPointerException();

		serverLocation= location;
		mode= m;
	} // end of constructor()

	// -- Private variables -----------------------------------------------------

	private final ServerLocation serverLocation;
	private final SessionMode mode;

} // end of class

// end of SessionParams.java
