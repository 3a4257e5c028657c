/*
 * Builds JAR signing metadata for one signer: a manifest, a signature file and a signature block
 * over it. For each entry, the caller calls startSigningEntry, then processEntryBytes one or more
 * times with that entry's content, then endSigningEntry with the entry's path. One shared SHA-1
 * digest hashes the content into a manifest block and then hashes that block into a signature-file
 * block. Both blocks are kept per path until write emits MANIFEST.MF, the .sf file and its DSA
 * signature, either to a directory tree or into a zip stream.
 */
package com.telteno.common.util.jar;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.util.Base64Encoder;
import com.telteno.common.util.zip.FZipOutputStream;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

/**
 * Holds signing state across calls, so one instance signs one set of entries, one entry at a time.
 */
public final class FscJarSignature implements JarSignature {
    
    private final static byte[] MANIFEST_VERSION = StringUtils.getAsciiBytes("Manifest-Version: 1.0");
    private final static byte[] SIGNATURE_FILE_VERSION = StringUtils.getAsciiBytes("Signature-Version: 1.0");
    private final static byte[] FILE_NAME = StringUtils.getAsciiBytes("Name: ");
    private final static byte[] SHA_DIGEST = StringUtils.getAsciiBytes("SHA1-Digest: ");
    private final static byte[] NEW_LINE = StringUtils.getAsciiBytes("\r\n");
    
    private final String sfFileEntryName;
    private final String dfsFileEntryName;
    private final PrivateKey privateKey;
    /**
     * Keyed by entry path, so signing the same path twice keeps only the later block. Being
     * HashMaps, these maps give blocks back in hash order, not signing order.
     */
    private final Map<String, ByteArray> manifestEntries = new HashMap<String, ByteArray>();
    private final Map<String, ByteArray> signatureEntries = new HashMap<String, ByteArray>();

    /**
     * Shared by every entry and reused for the second-level digest in endSigningEntry, so entries
     * must not be interleaved.
     */
    private final MessageDigest currentEntryDigest;
    
    public FscJarSignature(PrivateKey privateKey, String signerName) {
        this.privateKey = privateKey;
        this.currentEntryDigest = SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.SHA1);
        this.sfFileEntryName = "META-INF/" + signerName + ".sf";
        this.dfsFileEntryName = "META-INF/" + signerName + ".dfs";
    }
    
    public String getSfFileEntryName() {
        return sfFileEntryName;
    }
    
    public String getDfsFileEntryName() {
        return dfsFileEntryName;
    }
    
    @Override
    public void startSigningEntry() {
        currentEntryDigest.reset();
    }

    @Override
    public void processEntryBytes(byte[] bytes, int off, int len) {
        currentEntryDigest.update(bytes, off, len);
    }

    /**
     * digest() finishes the content hash and resets the digest. The manifest block becomes e.g.
     * "Name: a/B.class\r\nSHA1-Digest: " plus 28 Base64 characters for the 20-byte SHA-1, then two
     * CRLFs.
     */
    @Override
    public void endSigningEntry(String filePath) {
        ByteArray manifestEntry = createEntry(filePath, Base64Encoder.encodeToBase64(currentEntryDigest.digest()));
        manifestEntries.put(filePath, manifestEntry);
        
        currentEntryDigest.reset();
        // The signature-file digest covers the entire manifest block, including its name line and
        // trailing blank line. Any change to createEntry's layout therefore changes both files.
        ByteArray signatureEntry = createEntry(filePath, Base64Encoder.encodeToBase64(currentEntryDigest.digest(manifestEntry.getBytesCopy())));
        signatureEntries.put(filePath, signatureEntry);
    }
    
    private ByteArray createEntry(String filePath, String digest) {
        ByteArray b = new ByteArray();
        b.addBytes(FILE_NAME);
        b.addBytes(StringUtils.getAsciiBytes(filePath));
        b.addBytes(NEW_LINE);
        b.addBytes(SHA_DIGEST);
        b.addBytes(StringUtils.getAsciiBytes(digest));
        b.addBytes(NEW_LINE);
        b.addBytes(NEW_LINE);
        return b;
    }
    
    /**
     * The .sf content is built once and reused, so the signature is computed over exactly the
     * bytes written.
     */
    @Override
    public void write(File path) throws IOException {
        writeEntryToFile(path, "META-INF/MANIFEST.MF", generateEntries(MANIFEST_VERSION, manifestEntries));
        ByteArray entriesSignature = generateEntries(SIGNATURE_FILE_VERSION, signatureEntries);
        
        writeEntryToFile(path, sfFileEntryName, entriesSignature);
        writeEntryToFile(path, dfsFileEntryName, generateSignature(entriesSignature));
    }

    private void writeEntryToFile(File path, String entryName, ByteArray b) throws IOException {
        // path is used as the root: the slash-separated entry name is appended under it.
        IOUtils.writeToFile(b, new File(path.getAbsolutePath() + "/" + entryName));
    }
    
    @Override
    public void write(FZipOutputStream out) throws IOException {
        writeEntryToZip(out, "META-INF/MANIFEST.MF", generateEntries(MANIFEST_VERSION, manifestEntries));
        ByteArray entriesSignature = generateEntries(SIGNATURE_FILE_VERSION, signatureEntries);
        
        writeEntryToZip(out, sfFileEntryName, entriesSignature);
        writeEntryToZip(out, dfsFileEntryName, generateSignature(entriesSignature));
    }
    
    /**
     * Output is the header line, a blank line, then each stored block in map iteration order. An
     * empty map yields only the header and blank line.
     */
    private ByteArray generateEntries(byte[] header, Map<String, ByteArray> entries) throws IOException {
        ByteArray out = new ByteArray();
        out.write(header);out.write(NEW_LINE);out.write(NEW_LINE);
        for (ByteArray b : entries.values()) {
            // Only the first getSize bytes count, so any unused capacity in the backing array is
            // not written.
            out.write(b.getBytes(), 0, b.getSize());
        }
        return out;
    }
    
    private void writeEntryToZip(FZipOutputStream out, String entryName, ByteArray b) throws IOException {
        // Each putNextEntry starts a new zip entry, and the bytes written next belong to it.
        out.putNextEntry(new ZipEntry(entryName));
        out.write(b.getBytes(), 0, b.getSize());
    }
    
    /**
     * Signs the given bytes with DSA and the constructor's key. Key or signing failures become
     * unchecked RuntimeExceptions, so the write methods declare only IOException.
     */
    private ByteArray generateSignature(ByteArray data) {
        try {
            Signature signature = SecurityUtils.getStandardSignature(SecurityUtils.SignatureAlgorithm.DSA);
            signature.initSign(privateKey);
            signature.update(data.getBytes(), 0, data.getSize());
            return new ByteArray(signature.sign());
        } catch (SignatureException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException ex) {
            throw new RuntimeException(ex);
        }
    }
}
