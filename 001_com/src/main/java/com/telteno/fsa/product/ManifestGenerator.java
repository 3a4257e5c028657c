package com.telteno.fsa.product;

import com.telteno.common.security.SecurityUtils;
import com.telteno.common.util.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Class for generating Manifest file.
 */
public final class ManifestGenerator {

    /**
     * Method creates entries for manifest file.
     *
     * @param filename Name of the entry.
     * @param encodedDigestBuffer Base64 encoded SHA1 digest value.
     * @return Entry having following form:<br>
     * Name: %1 <br>
     * SHA1-Digest: %2<br>
     * <br>
     * where %1 is the name and %2 the digest value, or null if either is null.
     */
    static String createEntry(String filename, String encodedDigestBuffer) throws IOException {

        // Null input gives null rather than a partial entry.
        if ((filename == null) || (encodedDigestBuffer == null)) {
            return null;
        }

        // No 72-byte line wrapping is done, so a long name stays on one line.
        // JarVerifier.fillManifestMap drops lines without a colon and could not rejoin a wrapped
        // name.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("Name: ".getBytes());
        out.write(filename.getBytes());
        out.write("\r\n".getBytes());

        out.write("SHA1-Digest: ".getBytes());
        out.write(encodedDigestBuffer.getBytes());
        out.write("\r\n".getBytes());
        // The extra CRLF ends the section. For example, "a.txt" with "abc=" gives "Name:
        // a.txt\r\nSHA1-Digest: abc=\r\n\r\n", the same text that JarVerifier rebuilds and hashes.
        return out.toString() + "\r\n";
    }

    /**
     * Creates entry for manifest file (JAR format).
     * @param filename Name of the entry.
     * @param entry Content of the entry.
     * @return Manifest entry containing the SHA1 digest of the content.
     */
    static String createEntry(String filename, byte[] entry) throws Exception {
        MessageDigest md = SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.SHA1);
        byte[] digest = md.digest(entry);
        // The digest is Base64 encoded before it is placed in the entry, which is the form the
        // verifier decodes.
        String encodedDigest = Base64Encoder.encodeToBase64(digest);
        return createEntry(filename, encodedDigest);
    }

    /**
     * Creates entry for manifest file.
     *
     * @param entryFileName Name of the entry file.
     * @param bytes Content of the entry.
     * @param monitor Progress monitor that is updated during method execution.
     * @return String in the form:<br>
     * Name: %1 <br>
     * SHA1-Digest: %2<br>
     * <br>
     * where %1 is the name and %2 the digest value.
     * @throws java.io.IOException If creating the entry fails.
     */
    static String createEntry(String entryFileName,
                              byte[] bytes,
                              RepackingProgressMonitor monitor)
                                    throws IOException {

        if (monitor != null) {
            monitor.setFileStatus(entryFileName);
        }

        MessageDigest md = SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.SHA1);

        md.update(bytes);

        if (monitor != null) {
            // Progress is advanced by the content length, so the monitor counts bytes.
            monitor.setProgress(monitor.getProgress() + bytes.length);
        }

        byte[] digest = md.digest();
        return createEntry(entryFileName, Base64Encoder.encodeToBase64(digest));
    }

    /**
     * Method generates Manifest file (JAR format).
     *
     * @param entry Map whose values are the manifest entries.
     * @return Return manifest file in following syntax:<br>
     * Manifest-Version: 1.0<br>
     * <br>
     * Name: %1<br>
     * SHA1-Digest: %2<br>
     * <br>
     * or null if the map is null.
     */
    static byte[] generateManifest(Map entry) throws IOException {
        if (entry == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // This header line contains no "Name", so JarVerifier treats it as outside every section.
        baos.write("Manifest-Version: 1.0".getBytes());
        baos.write("\r\n".getBytes());
        baos.write("\r\n".getBytes());

        // write the entries
        for (Iterator iterator = entry.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            key.trim().toLowerCase(Locale.ENGLISH);
            // Values are written in the map's iteration order and must already be complete entries
            // ending in a blank line, such as those returned by createEntry.
            baos.write(((String) entry.get(key)).getBytes());
        }
        return baos.toByteArray();
    }

    /**
     * Method generates signature file (JAR format).
     *
     * @param entry Map whose values are the signature file entries.
     * @return Return signature file in following syntax:<br>
     * Signature-Version: 1.0<br>
     * <br>
     * Name: %1<br>
     * SHA1-Digest: %2<br>
     * <br>
     * or null if the map is null.
     */
    static byte[] generateSignature(Map entry) throws IOException {
        if (entry == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        baos.write("Signature-Version: 1.0".getBytes());
        baos.write("\r\n".getBytes());
        baos.write("\r\n".getBytes());

        // write the entries
        for (Iterator iterator = entry.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            key.trim().toLowerCase(Locale.ENGLISH);
            // For verification, each value must carry the same name as a manifest section and, as
            // its digest, the digest of that section's text.
            baos.write(((String) entry.get(key)).getBytes());
        }
        return baos.toByteArray();
    }

    /**
     * Private constructor as this class cannot be instantiated.
     */
    private ManifestGenerator() {
    }
}
