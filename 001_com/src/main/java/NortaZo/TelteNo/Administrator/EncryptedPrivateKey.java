/*
 * Keeps a private key in serializable form, encrypted under a key derived from a passphrase,
 * together with an MD5 digest of that passphrase. The constructor hashes the passphrase, derives a
 * 24-byte secret key in generateSecretKey, and encrypts the key's PKCS#8 encoding with the
 * algorithm's CBC/PKCS5 cipher and an all-zero IV. getPrivateKey first compares the passphrase
 * against the stored digest, then derives the same key, decrypts, and rebuilds the key through a
 * DSA key factory. The algorithm object is transient, and readObject restores it from the stored
 * ID byte so a deserialized instance can decrypt again.
 */
package NortaZo.TelteNo.Administrator;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FException;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.security.crypto.DESedeUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class EncryptedPrivateKey implements Serializable {
    private static final String DES_EDE3_ALG_NAME = "DESede";
    private static final String CIPHER_MODE_NAME = "CBC"; // see getCipher()
    private static final String PADDING_NAME = "PKCS5Padding";

    /**
     * DESede key size in bytes, which is three 8-byte DES keys; generateSecretKey always hands
     * exactly this many bytes to generateStrongKey.
     */
    private static final int KEY_LENGTH = 24;

    /**
     * Eight zero bytes, one DES block, shared by encryption and decryption; both sides must use
     * the same IV or stored keys no longer decrypt.
     */
    private static final IvParameterSpec NULL_IV = new IvParameterSpec(new byte[8]);

    private static byte[] getPassphraseBytes(char[] passphrase) {
        final int passphraseLength = passphrase.length;
        final byte[] passphraseBytes = new byte[passphraseLength];
        // keep only the low byte of each char
        int i = passphraseLength;
        while (--i >= 0) {
            passphraseBytes[i] = (byte) passphrase[i];
        }
        return passphraseBytes;
    }

    /**
     * Must hash exactly as createPassphraseDigest does, or every correct passphrase is rejected;
     * the byte copy is zeroed in finally even if hashing throws.
     */
    private static boolean isPassphraseValid(char[] passphrase,
            byte[] storedPassphraseDigest) {
        final byte[] passphraseBytes = getPassphraseBytes(passphrase);
        try {
            MessageDigest md5 = SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.MD5);
            md5.update(passphraseBytes);
            final byte[] passphraseDigest = md5.digest();
            return MessageDigest.isEqual(passphraseDigest, storedPassphraseDigest);
        } finally {
            Arrays.fill(passphraseBytes, (byte)0);
        }
    }

    /**
     * Signals stored data that fails to decrypt or to parse as a key; the private constructor
     * means only this class creates it.
     */
    public static final class InvalidFormatException extends FException {
        private InvalidFormatException(Throwable cause) {
            super(cause);
        }
    }

    private static final long serialVersionUID = 5531063837794700070L;

    /**
     * Pairs a cipher name with the numeric ID that is stored in each instance; the private
     * constructor limits subclasses to nested ones.
     */
    public static abstract class EncryptionAlgorithm {
        private final String name;
        private final int id;

        private EncryptionAlgorithm(String name, int id) {
            this.name = name;
            this.id = id;
        }

        private String getName() { return name; }

        private int getID() { return id; }

        /**
         * Implementations may rewrite the given array in place.
         */
        abstract SecretKey generateStrongKey(byte[] secretKeyBytes);

        /**
         * For DES_EDE3 this requests "DESede/CBC/PKCS5Padding" and returns a new Cipher on each
         * call; a missing provider becomes an unchecked exception.
         */
        final Cipher getCipher() {
            String cipherName = getName();
            try {
                return Cipher.getInstance(cipherName +
                        '/' + CIPHER_MODE_NAME + '/' + PADDING_NAME);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(cipherName + " cipher implementation must " +
                        "be available in JRE", e); // should not happen
            } catch (NoSuchPaddingException e) {
                throw new RuntimeException(PADDING_NAME + " padding implementation " +
                        "must be available in JRE", e); // should not happen
            }
        }

        public String toString() { return getName(); }

        /**
         * Only DES_EDE3's ID is recognized, so any other stored ID makes readObject fail with a
         * RuntimeException.
         */
        private static EncryptionAlgorithm getByID(int id) {
            if (id == DES_EDE3.getID()) {
                return DES_EDE3;
            } else {
                throw new RuntimeException("unknown encryption algorithm ID: " + id);
            }
        }
    }

    private static class DesEdeEncryptionAlgorithm extends EncryptionAlgorithm {
        DesEdeEncryptionAlgorithm(int id) {
            super(DES_EDE3_ALG_NAME, id);
        }

        /**
         * Sets the parity bits in the caller's array in place. If the result is a weak key, the
         * array is rehashed and the method recurses until a non-weak key appears.
         */
        SecretKey generateStrongKey(byte[] secretKeyBytes) {
            if (!DESedeUtils.isKeyParityAdjusted(secretKeyBytes)) {
                DESedeUtils.adjustKeyParity(secretKeyBytes);
                AssertUtils.assertTrue(DESedeUtils.isKeyParityAdjusted(secretKeyBytes));
            }
            if (DESedeUtils.isWeakKey(secretKeyBytes)) {
                MessageDigest sha = SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.SHA1);
                sha.update(secretKeyBytes);
                byte[] digest = sha.digest();
                // SHA-1 gives 20 bytes, so with a 24-byte key only bytes 0 to 19 are replaced and
                // the last 4 stay as they were.
                System.arraycopy(digest, 0, secretKeyBytes, 0,
                        (secretKeyBytes.length > digest.length ?
                                digest.length : secretKeyBytes.length));
                // Recursion is needed because the new digest bytes have arbitrary parity and must
                // be adjusted and checked again.
                return generateStrongKey(secretKeyBytes);
            }
            try {
                final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(DES_EDE3_ALG_NAME);
                return secretKeyFactory.generateSecret(new DESedeKeySpec(secretKeyBytes));
            } catch (NoSuchAlgorithmException ex) {
                throw new RuntimeException(DES_EDE3_ALG_NAME + " cipher implementation must " +
                        "be available in JRE", ex); // should not happen
            } catch (InvalidKeySpecException ex) {
                throw new RuntimeException(DES_EDE3_ALG_NAME + " key factory rejects " +
                        "DESedeKeySpec?!", ex); // should not happen
            } catch (InvalidKeyException e) {
                // DESedeKeySpec rejects arrays shorter than 24 bytes with InvalidKeyException.
                throw new RuntimeException(secretKeyBytes.length + " != " + KEY_LENGTH +
                        "?!", e); // should not happen
            }
        }
    }

    /**
     * Its ID 0 is the value written into encryptionMethod.
     */
    public static final EncryptionAlgorithm DES_EDE3 =
            new DesEdeEncryptionAlgorithm(0);

    /**
     * 16-byte MD5 digest of the passphrase's low bytes, checked before any decryption.
     */
    private final byte[] passwordDigest;
    private final byte[] encryptedPrivateKey;
    /**
     * Only the low 8 bits of the ID are kept; readObject widens the byte back to an int.
     */
    private final byte encryptionMethod; // algorithm ID

    private final int privateKeyLength;

    private transient EncryptionAlgorithm encryptionAlgorithm;

    /**
     * encryptionAlgorithm must be assigned before encryptPrivateKey runs, because both key
     * derivation and getCipher read it.
     */
    public EncryptedPrivateKey(PrivateKey privateKey,
            char[] passphrase, EncryptionAlgorithm encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.encryptionMethod = (byte)encryptionAlgorithm.getID();
        this.passwordDigest = createPassphraseDigest(passphrase);
        final byte[] privateKeyBytes = privateKey.getEncoded();
        this.encryptedPrivateKey = encryptPrivateKey(passphrase, privateKeyBytes);
        // encryptPrivateKey has already zeroed this array, but its length is unchanged.
        this.privateKeyLength = privateKeyBytes.length;
    }

    private byte[] createPassphraseDigest(char[] passphrase) {
        final byte[] passphraseBytes = getPassphraseBytes(passphrase);
        try {
            MessageDigest md5 = SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.MD5);
            md5.update(passphraseBytes);
            return md5.digest();
        } finally {
            Arrays.fill(passphraseBytes, (byte)0);
        }
    }

    /**
     * Consumes its input: the plaintext array is zeroed in finally, even on failure. With PKCS5
     * padding the output is the next multiple of 8 above the input length, e.g. 335 bytes encrypt
     * to 336 and 336 bytes to 344.
     */
    private byte[] encryptPrivateKey(char[] passphrase, byte[] privateKeyBytes) {
        try {
            final SecretKey secretKey = generateSecretKey(passphrase);
            final Cipher cipher = encryptionAlgorithm.getCipher();
            try {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, NULL_IV); // all-zero IV
            } catch (InvalidKeyException ex) {
                throw new RuntimeException("maximum key size exceeded? install " +
                        "unlimited strength policy!", ex); // should not happen
            } catch (InvalidAlgorithmParameterException e) {
                throw new RuntimeException("wrong IV?", e); // should not happen
            }
            try {
                return cipher.doFinal(privateKeyBytes);
            } catch (IllegalBlockSizeException ex) {
                throw new RuntimeException("this cannot happen on encryption!", ex);
            } catch (BadPaddingException ex) {
                throw new RuntimeException("this cannot happen on encryption!", ex);
            }
        } finally {
            Arrays.fill(privateKeyBytes, (byte)0);
        }
    }

    /**
     * A wrong passphrase throws InvalidPassphraseException before any decryption; a matching
     * passphrase with damaged ciphertext throws InvalidFormatException.
     */
    public PrivateKey getPrivateKey(char[] passphrase)
            throws InvalidPassphraseException, InvalidFormatException {
        if (isPassphraseValid(passphrase, passwordDigest)) {
            final SecretKey secretKey = generateSecretKey(passphrase);
            return createPrivateKey(secretKey);
        } else {
            throw new InvalidPassphraseException();
        }
    }

    /**
     * Always parses the plaintext as a DSA key; a spec the DSA factory rejects becomes
     * InvalidFormatException. The decrypted bytes are zeroed whether or not parsing succeeds.
     */
    private PrivateKey createPrivateKey(SecretKey secretKey) throws InvalidFormatException {
        final byte[] privateKeyBytes = decryptPrivateKey(secretKey);
        try {
            final PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
            final KeyFactory keyFactory = SecurityUtils.getStandardKeyFactory(SecurityUtils.SignatureAlgorithm.DSA);
            return keyFactory.generatePrivate(keySpec);
        } catch (InvalidKeySpecException ex) {
            throw new InvalidFormatException(ex);
        } finally {
            Arrays.fill(privateKeyBytes, (byte)0);
        }
    }

    private byte[] decryptPrivateKey(SecretKey secretKey) throws InvalidFormatException {
        final Cipher cipher = encryptionAlgorithm.getCipher();
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, NULL_IV); // all-zero IV
        } catch (InvalidKeyException ex) {
            throw new RuntimeException("maximum key size exceeded? install " +
                    "unlimited strength policy!", ex); // should not happen
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException("wrong IV?", e); // should not happen
        }
        try {
            return cipher.doFinal(encryptedPrivateKey);
        } catch (IllegalBlockSizeException ex) {
            // Length and padding errors mean the stored bytes are damaged, so they become the
            // checked format exception rather than a runtime failure.
            throw new InvalidFormatException(ex);
        } catch (BadPaddingException ex) {
            throw new InvalidFormatException(ex);
        }
    }

    /**
     * With P as the passphrase bytes: K = SHA1(P) is 20 bytes, which is under 24, so one round
     * runs, H = SHA1(P||K) and K becomes K||H, 40 bytes long. The key is K[0..19] plus the first 4
     * bytes of H, then passed through generateStrongKey.
     */
    private SecretKey generateSecretKey(char[] passphrase) {
        final byte[] passphraseBytes = getPassphraseBytes(passphrase);
        try {
            // the derivation below determines the stored key format; changing it
            // makes existing encrypted keys unreadable
            MessageDigest sha = SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.SHA1);
            sha.update(passphraseBytes);
            byte[] keyBytes = sha.digest();
            // extend the key by re-hashing passphrase plus digests until it is KEY_LENGTH bytes long
            byte[] additionalDataBytes = new byte[passphraseBytes.length + keyBytes.length];
            System.arraycopy(passphraseBytes, 0, additionalDataBytes, 0, passphraseBytes.length);
            System.arraycopy(keyBytes, 0, additionalDataBytes, passphraseBytes.length, keyBytes.length);
            // With SHA-1 and KEY_LENGTH 24 this loop runs exactly once.
            while (keyBytes.length < KEY_LENGTH) {
                sha.update(additionalDataBytes);
                byte[] digestOfAdditionalData = sha.digest();
                byte[] tmpKeyBytes = keyBytes;
                keyBytes = new byte[tmpKeyBytes.length + digestOfAdditionalData.length];
                // append the new digest to the key bytes
                System.arraycopy(tmpKeyBytes, 0, keyBytes, 0, tmpKeyBytes.length);
                System.arraycopy(digestOfAdditionalData, 0, keyBytes,
                        tmpKeyBytes.length, digestOfAdditionalData.length);
                // append the new digest to the data hashed in the next round
                byte[] tmpAdditionalDataBytes = additionalDataBytes;
                additionalDataBytes = new byte[tmpAdditionalDataBytes.length + digestOfAdditionalData.length];
                System.arraycopy(tmpAdditionalDataBytes, 0, additionalDataBytes, 0, tmpAdditionalDataBytes.length);
                System.arraycopy(digestOfAdditionalData, 0, additionalDataBytes,
                        tmpAdditionalDataBytes.length, digestOfAdditionalData.length);
                // Earlier buffers are zeroed once they have been copied into the longer arrays.
                Arrays.fill(digestOfAdditionalData, (byte)0);
                Arrays.fill(tmpKeyBytes, (byte)0);
                Arrays.fill(tmpAdditionalDataBytes, (byte)0);
            }
            // take the first KEY_LENGTH bytes as the algorithm key
            byte[] algoKeyBytes = new byte[KEY_LENGTH];
                System.arraycopy(keyBytes, 0, algoKeyBytes, 0, KEY_LENGTH);
            // generateStrongKey may rewrite algoKeyBytes in place; it is zeroed afterwards either
            // way.
            final SecretKey secretKey = encryptionAlgorithm.generateStrongKey(algoKeyBytes);
            // erasing all secret data from memory
            Arrays.fill(algoKeyBytes, (byte)0);
            Arrays.fill(keyBytes, (byte)0);
            Arrays.fill(additionalDataBytes, (byte)0);
            return secretKey;
        } finally {
            // Only the passphrase copy is zeroed on every path; the derived buffers are zeroed
            // only when derivation returns normally.
            Arrays.fill(passphraseBytes, (byte)0);
        }
    }

    /**
     * Without restoring the transient algorithm, getPrivateKey on a deserialized instance would
     * fail with a NullPointerException in decryptPrivateKey.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        encryptionAlgorithm = EncryptionAlgorithm.getByID(encryptionMethod);
    }
}
