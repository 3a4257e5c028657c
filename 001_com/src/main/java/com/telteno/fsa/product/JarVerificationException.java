package com.telteno.fsa.product;

import com.telteno.common.lang.FException;

/**
 * Indicates that JAR file has been modified after it
 * had beed signed. This indicates that the JAR should not be trusted (because
 * it's more or less likely that it has been corrupted/modified in some way.
 *  
 * <code>JarVerificationException</code>s are always fatal and should make installation stop.<p>
 *
 */
public final class JarVerificationException extends FException {



	/**
	 * The constructors are package-private, so only this package can raise the exception.
	 */
	JarVerificationException(String message, String localizedMessage) {
		super(message, localizedMessage);
	}
	
	
	JarVerificationException(String message, Throwable cause, String localizedMessage) {
		super(message, cause, localizedMessage);
	}
	
	

}
