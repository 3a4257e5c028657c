package com.telteno.common.security;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

/**
 * Various helper methods for security related functions.
 * 
 * All "getStandard..." methods are guaranteed to throw RuntimeException if
 * algorithm is not found, or it fails to generate information requested--
 * because all of them deal with algorithms that should be always available.
 */
public final class SecurityUtils {
    /**
     * Each constant's name is passed unchanged to Signature, KeyFactory and KeyPairGenerator. A
     * new constant must name an algorithm all three accept in the default providers, or those
     * getters throw RuntimeException.
     */
    public enum SignatureAlgorithm {
        DSA("DSA");

        private final String algorithmName;

        SignatureAlgorithm(String algorithmName) {
            this.algorithmName = algorithmName;
        }

        /**
         * Package-private, so outside callers choose algorithms only through the enum constants.
         */
        String getAlgorithmName() {
            return algorithmName;
        }
    }

    public enum DigestAlgorithm {
        /**
         * Names are the standard JCA algorithm names; the constant names drop the hyphen, e.g.
         * SHA256 maps to "SHA-256".
         */
        MD5("MD5"), SHA1("SHA-1"), SHA256("SHA-256"), SHA384("SHA-384"), SHA512(
                "SHA-512");

        private final String algorithmName;

        private DigestAlgorithm(String algorithmName) {
            this.algorithmName = algorithmName;
        }

        String getAlgorithmName() {
            return algorithmName;
        }
    }

    public static MessageDigest getStandardMessageDigest(
            DigestAlgorithm alg) {
        try {
            // getInstance returns a new MessageDigest on every call, so each caller gets its own
            // state to update and reset.
            return MessageDigest.getInstance(alg.getAlgorithmName());
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(
                    alg.getAlgorithmName()
                            + " digest implementation must be available in JRE",
                    ex);
        }
    }

    /**
     * Get an algorithm that is a standard Java implementation of the signature
     * type specified. If no such algorithm exists in default provider, an
     * Exception is thrown.
     * 
     * @param alg
     *            the {@link java.security.Signature} algorithm
     * 
     * @return a non-null Signature object
     */
    public static Signature getStandardSignature(SignatureAlgorithm alg) {
        try {
            return Signature.getInstance(alg.getAlgorithmName());
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(alg.getAlgorithmName()
                    + " signature implementation must be available in JRE", ex);
        }
    }
    
    /**
     * Unlike the enum overloads, any name can be passed here; an unknown one still ends in
     * RuntimeException rather than a checked exception.
     */
    public static Signature getStandardSignature(String algName) {
      try {
          return Signature.getInstance(algName);
      } catch (NoSuchAlgorithmException ex) {
          throw new RuntimeException(algName
                  + " signature implementation must be available in JRE", ex);
      }
  }

    /**
     * Get an algorithm that is a standard Java implementation of the signature
     * type specified. If no such algorithm exists in default provider, an
     * Exception is thrown.
     * 
     * @param alg
     *            the signature type
     * 
     * @return a non-null KeyFactory object
     */
    public static KeyFactory getStandardKeyFactory(SignatureAlgorithm alg) {
        // The signature algorithm name doubles as the key algorithm name, which holds for "DSA".
        String algorithmName = alg.getAlgorithmName();
        try {
            return KeyFactory.getInstance(algorithmName);
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(algorithmName
                    + " signature implementation must be available in JRE", ex);
        }
    }

    /**
     * Get an algorithm that is a standard Java implementation of the signature
     * type specified. If no such algorithm exists in default provider, an
     * Exception is thrown.
     * 
     * @param alg
     *            the signature type
     * 
     * @return a non-null KeyPairGenerator object
     */
    public static KeyPairGenerator getStandardKeyPairGenerator(
            SignatureAlgorithm alg) {
        String algorithmName = alg.getAlgorithmName();
        try {
            return KeyPairGenerator.getInstance(algorithmName);
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(algorithmName
                    + " signature implementation must be available in JRE", ex);
        }
    }

    private SecurityUtils() {
    }
}
