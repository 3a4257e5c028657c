package NortaZo.security;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.Mac;

/**
 * Container class intended to provide self-verifiable serialized objects.
 *
 * DFSignedObject wraps a Serializable object and adds a signature.
 * The signature is produced by using a Mac instance.
 * Both MAC and signature algorithms can be used.
 */
public final class DFSignedObject implements java.io.Serializable, Debug {
    static final JTrace T = JTrace.CREATE_TRACE();

    private static final long serialVersionUID = 2443336365695096978L;

    /**
     * objectBytes holds the serialized form. Signing and verifying both run over these bytes, so
     * each getObject call deserializes a new instance.
     */
    private final byte[] objectBytes;
    private final byte[] signature;
    private final String algorithm; // an HMAC algorithm, e.g. "HmacSHA1"

    /**
     * Create and sign DFSignedObject. Note contained object is not cloned.
     *
     * @param object object to be wrapped and signed.
     * @param mac initialized <code>Mac</code> instance to be used
     * @param signatureLen signature length in bytes
     */
    public DFSignedObject(Serializable object, Mac mac, int signatureLen) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bout);
        out.writeObject(object);
        out.flush();
        // The stream is flushed and closed before the bytes are taken, so no buffered block data
        // is left out of objectBytes.
        out.close();
        objectBytes = bout.toByteArray();
        bout.close();

        byte[] signatureBytes = mac.doFinal(objectBytes);
        // A digest can be truncated but not extended. For example, a 20-byte digest accepts a
        // signatureLen of 0 to 20, and a negative length fails when the array is allocated.
        if(signatureLen > signatureBytes.length) {
            throw new IllegalArgumentException("invalid truncation: " + signatureLen);
        }
        signature = new byte[signatureLen];
        // Keeps the leading signatureLen bytes of the digest.
        System.arraycopy(signatureBytes, 0, signature, 0, signature.length);
        // The name comes from the Mac instance; isMAC tells it by its "Hmac" prefix.
        algorithm = mac.getAlgorithm();
    }

    public final Object getObject() throws IOException, ClassNotFoundException {
        return getObject(null);
    }

    /**
     * Like getObject, but each class of the serialized form is first checked with filter, unless
     * it is null; a rejected class fails the read with an InvalidClassException.
     */
    public final Object getObject(ObjectInputFilter filter) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(objectBytes));
        if (filter != null) {
            in.setObjectInputFilter(filter);
        }
        final Object ret = in.readObject();
        in.close();
        return ret;
    }

    public final boolean isMAC() {
        return algorithm.regionMatches(true, 0, "HMAC", 0, 4);
    }

    public final String getAlgorithm() {
        return algorithm;
    }

    /**
     * Verifies <code>this</code> using <code>signature</code>.
     * Note <code>sign</code> must be initialized for verification

     * @param sign the Signature instance to be used for verification.
     * @return <code>true</code> if the signature was successfully verified.
     */
    public final boolean verify(Signature sign) {

        try {
            // A SignatureException, including one from an uninitialized instance, is reported as a
            // failed verification instead of being thrown.
            sign.update(this.objectBytes);
            return sign.verify(this.signature);
        } catch (SignatureException e) {
            return false;
        }
    }

    /**
     * Verifies <code>this</code> using <code>mac</code>.
     * @param mac the initialized Mac instance to be used for verification.
     * @return <code>true</code> matching signature was produced.
     */
    public final boolean verify(final Mac mac) {
        // Only the leading signature.length bytes of the new digest are compared, matching the
        // truncation done at construction. A digest shorter than the stored signature never
        // matches.
        final byte[] digest = mac.doFinal(this.objectBytes);
        final byte[] signature = this.signature;
        if(digest.length >= signature.length) {
            int diff = 0;
            for(int i = signature.length; --i >=0;) {
                diff |= digest[i] ^ signature[i];
            }
            return diff == 0;
        } else {
            return false;
        }
    }
}
