/*
 * Declares the privileged side of the session manager: besides the property calls it inherits, it
 * covers session start and end, admin key loading and checking, passphrase change, server location
 * checks, protection domains, session listeners, and signing and verifying objects. SessionParams
 * calls back into it, using loadAdminPublicKey and loadAdminPrivateKey to turn a passphrase into
 * the admin key pair before or while a session starts.
 */
package com.telteno.fsa;

import NortaZo.TelteNo.Administrator.InvalidPassphraseException;
import NortaZo.security.DFSignedObject;

import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fsa.domain.SignedObjectSigner;
import com.telteno.fsa.domain.SignedObjectVerifier;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.net.URLStreamHandler;
import java.security.PrivateKey;
import java.security.ProtectionDomain;
import java.security.PublicKey;
import java.security.Signature;

public interface SessionManagerPrv extends SessionManagerInt, SignedObjectVerifier, SignedObjectSigner
{
	// -- Public methods --------------------------------------------------------

	public void initSessionProperties();

	public SessionParams createSessionParamsAutomatically(SessionMode mode) throws SessionStartException;

	/**
	 * The params supply keys through getPublicKey and getPrivateKey, which take this manager as
	 * argument, so a passphrase-based params object loads the keys through this interface's load
	 * methods.
	 */
	public void startSession(SessionParams sessionParams) throws SessionStartException;

	public void startInitialStatusLoading();

	public void endSession(boolean doneByUser);

	public Thread startSessionThread(SessionRunnable sessionTask);

	public boolean checkAndCreateServerLocation(ServerLocation location, boolean required);

	public boolean checkServerLocation(ServerLocation location, boolean requireAuth, boolean requireCrypt);

	public PublicKey getFSPublicKey();

	public PublicKey getAdminPublicKey();

	public PrivateKey getAdminPrivateKey();

	public Signature getAdminSigningSignature();

	/**
	 * Passphrase-based SessionParams call this only when their passphrase was non-empty; with an
	 * empty one they report no public key.
	 */
	public PublicKey loadAdminPublicKey() throws PublicKeyFormatException, IOException;

	/**
	 * Passphrase-based SessionParams pass their own copy of the passphrase here and fill it with
	 * zero chars right after the call returns, so an implementation that keeps the array later
	 * sees only zeros.
	 */
	public PrivateKey loadAdminPrivateKey(char[] password) throws InvalidPassphraseException, PrivateKeyFormatException, IOException;

	public void checkKeysAndPassphrase(String pubKeyFileName, String privKeyFileName, char[] password) throws KeyPairMatchingException, InvalidPassphraseException, PublicKeyFormatException, PrivateKeyFormatException, IOException;

	public void changePassphrase(char[] oldPassphrase, char[] newPassphrase) throws InvalidPassphraseException, PrivateKeyFormatException, IOException;

	public boolean isPrivateKeyFileValid(String keyFileName);

	public boolean isPublicKeyFileValid(String keyFileName);

	public void generateKeys(byte[] entropy, char[] passphrase, String publicKeyFile, String privateKeyFile) throws IOException;

	public ProtectionDomain getProtectionDomain(URL codeBase);

	/**
	 * The ip parameter is declared final, which has no effect on implementations or callers.
	 */
	public ProtectionDomain getProtectionDomain(URL codeBase, final String ip);

	public String getUserName();

	public String getHostName();

	public void addURLStreamHandlerFactory(String protocol, URLStreamHandler handler);

	public void removeURLStreamHandlerFactory(String protocol);

	public void setServerLocation(ServerLocation location);
	
	public ServerLocation getServerLocation();

	public void saveProperties();


	//
	// listener handling
	//
	public void addSessionListener(SessionListener listener);

	public void removeSessionListener(SessionListener listener);

	public void fireSessionEvent(SessionEvent.Type eventType, String userText);


	//
	// SignedObjectVerifier implementation
	//
	public boolean verifySignature(DFSignedObject signedObject);


	//
	// SignedObjectSigner implementation
	//
	public DFSignedObject sign(Serializable objectToSign) throws IOException;

} // end of interface

// end of SessionManagerPrv.java
