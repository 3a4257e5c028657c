package com.telteno.fsa.product;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.FByteArrayInputStream;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.util.Base64Decoder;
import com.telteno.common.util.Base64FormatException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.PackageEntry;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Class used for verifying JAR package. Package is valid, when following is ok:
 * <ul>
 * <li>META-INF/MANIFEST.MF lists the same entries as the package</li>
 * <li>META-INF/all.sf contains correct digests for the manifest sections</li>
 * <li>META-INF/all.dfs contains valid signature for all.sf file</li>
 * <li>all.sf contains same number of entries as MANIFEST</li>
 * </ul>
 */
final class JarVerifier {
    
    /** Package being verified. */
    private final InstallationPackage ip;
    
    /** 
     * Map used for storing the contents of the META-INF/all.sf file. Content
     * key is the file name and content value is Map containing all entries
     * (e.g. SHA-Digest value).
     */
    private final Map sfEntryMap = new HashMap();
    
    /** 
     * Map used for storing the contents of the META-INF/MANIFEST.MF file. Content
     * key is the file name and content value is Map containing all entries
     * (e.g. SHA-Digest value).
     */
    private final Map manifestEntryMap = new HashMap();

    /**
     * Creates new JarVerifier.
     *
     * @param ip Installation package that will be verified.
     */
    JarVerifier(InstallationPackage ip) {
        this.ip = ip;
    }
    
    /**
     * Verifies JAR package. Method extracts META-INF/MANIFEST.MF and
     * META-INF/all.sf files from the JAR package and creates content maps which
     * are then used for JAR verification. Package is valid, when following is ok:
     * <ul>
     * <li>META-INF/MANIFEST.MF lists the same entries as the package</li>
     * <li>META-INF/all.sf contains correct digests for the manifest sections</li>
     * <li>META-INF/all.dfs contains valid signature for all.sf file</li>
     * <li>all.sf contains same number of entries as MANIFEST</li>
     * </ul>
     * The result is stored as the status of the installation package.
     *
     * @param publicKey Key used for verifying the all.dfs signature.
     */
    void verifyPackage(PublicKey publicKey) {
        // Both maps are cleared so a second call on the same verifier never mixes in sections from
        // an earlier package. They stay empty when neither all.sf nor all.dfs exists.
        sfEntryMap.clear();
        manifestEntryMap.clear();
        InputStream inputStream = null;
        try {
            // Look up signature and digest entries.
            PackageEntry sfEntry = null;
            PackageEntry dfsEntry = null;            
            try {
                // A missing file is only recorded as null here. Whether that is an error depends
                // on whether the other signature file exists, which is decided below.
                sfEntry = ip.getEntry("META-INF/all.sf");
            } catch (FileNotFoundException e) {
                // This one is not a fatal exception. Check below
            } catch (IOException e) {
                throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                    "packageCorrupted", 
                    new Object[] {ip.getPath(), e}), e,
                    ResourceUtils.getResourceString(
                    "packageCorrupted", 
                    new Object[] {ip.getPath(), e}));    
            }
            try {
                dfsEntry = ip.getEntry("META-INF/all.dfs");
            } catch (FileNotFoundException e) {
                // This one is not a fatal exception. Check below
            } catch (IOException e) {
                throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                    "packageCorrupted", 
                    new Object[] {ip.getPath(), e}), e,
                    ResourceUtils.getResourceString(
                    "packageCorrupted", 
                    new Object[] {ip.getPath(), e}));    
            }

            // All products might not have digest and signature files - so lack of
            // both of them is not a failure.
            if ((sfEntry == null) && (dfsEntry == null)) {
            	// not verified
            	ip.setStatus(InstallationPackage.UNSIGNED_STATUS);
            } else {
                // Exactly one of the two files exists. The status is set before throwing, and the
                // JarVerificationException catch below then also records the invalid status with
                // its messages.
                if ((sfEntry == null) || (dfsEntry == null)) {
                	// invalid
                	ip.setStatus(InstallationPackage.INVALID_STATUS);
                	String str = "META-INF/all.dfs";
                	if (sfEntry != null) {
                		str = "META-INF/all.sf";
                	}
                	throw new JarVerificationException(ResourceUtils.getDefaultResourceString("packageCorruptedCannotFind",
    						                                                       new Object[]{ip.getPath(),str}),
    						                           ResourceUtils.getResourceString("packageCorruptedCannotFind",
    						                                                           new Object[]{ip.getPath(),str}));
                }
                
                // Read MANIFEST.MF file.
                try {
                    // The manifest is parsed before all.sf so that both maps are filled before
                    // verifyManifest compares them. A missing manifest is reported by name; other
                    // read errors are reported as a corrupted package.
                    PackageEntry entry = ip.getEntry("META-INF/MANIFEST.MF");
                    inputStream = entry.openInputStream();
                    fillManifestMap(manifestEntryMap, inputStream);
                    inputStream.close();
                }  catch (FileNotFoundException e) {
                    throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                        "packageCorruptedCannotFind",
                        new Object[] {ip.getPath(), "META-INF/MANIFEST.MF"}),
                        e,
                        ResourceUtils.getResourceString(
                        "packageCorruptedCannotFind",
                        new Object[] {ip.getPath(), "META-INF/MANIFEST.MF"}));
                } catch (IOException e) {
                    throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                        "packageCorrupted",
                        new Object[] {ip.getPath(), e}), e,
                        ResourceUtils.getResourceString(
                        "packageCorrupted",
                        new Object[] {ip.getPath(), e}));
                } finally {
                	IOUtils.closeQuietly(inputStream);
                }
                
                // Read all.sf file
                ByteArray sfBytes = null;
                try {
                    inputStream = sfEntry.openInputStream();
                    // all.sf is kept as raw bytes because the same bytes are parsed into
                    // sfEntryMap here and later passed to the signature check, which must see the
                    // file exactly as stored.
                    sfBytes = getByteArray(inputStream);
                    // The buffer is always paired with getSize(), so only the filled part is
                    // parsed.
                    fillManifestMap(sfEntryMap, 
                                    new FByteArrayInputStream(sfBytes.getBytes(), 
                                                              sfBytes.getSize()));
                    // The stream is closed here on success and again quietly in finally. A failure
                    // of this close is therefore reported as a corrupted package.
                    inputStream.close();
                }  catch (FileNotFoundException e) {
                    throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                        "packageCorruptedCannotFind",
                        new Object[] {ip.getPath(), "META-INF/all.sf"}),
                        e,
                        ResourceUtils.getResourceString(
                        "packageCorruptedCannotFind",
                        new Object[] {ip.getPath(), "META-INF/all.sf"}));
                } catch (IOException e) {
                    throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                        "packageCorrupted",
                        new Object[] {ip.getPath(), e}), e,
                        ResourceUtils.getResourceString(
                        "packageCorrupted",
                        new Object[] {ip.getPath(), e}));
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }

                // Read all.dfs file.
                byte[] dfsByteArray = null;
                // all.dfs is read last. Only after all three files are loaded are the section
                // digests checked and then the signature, and status 1 is set only if neither
                // check throws.
                try {
                    inputStream = dfsEntry.openInputStream();
                    ByteArray dfsByteBuffer = getByteArray(inputStream);
                    // Signature.verify(byte[]) treats the whole array as the signature, so a copy
                    // is taken instead of pairing the buffer with a size.
                    dfsByteArray = dfsByteBuffer.getBytesCopy();
                    inputStream.close();
                } catch (FileNotFoundException e) {
                    throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                        "packageCorruptedCannotFind",
                        new Object[] {ip.getPath(), "META-INF/all.dfs"}),
                        e,
                        ResourceUtils.getResourceString(
                        "packageCorruptedCannotFind",
                        new Object[] {ip.getPath(), "META-INF/all.dfs"}));
                } catch (IOException e) {
                    throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                        "packageCorrupted",
                        new Object[] {ip.getPath(), e}), e,
                        ResourceUtils.getResourceString(
                        "packageCorrupted",
                        new Object[] {ip.getPath(), e}));
                } finally {
                	IOUtils.closeQuietly(inputStream);
                }

                // Verify that manifest entries correspond verification file entries
                verifyManifest();
                // Verify digest and signature file
                verifyDFS(publicKey, sfBytes, dfsByteArray);
                // package is OK
                ip.setStatus(InstallationPackage.SIGNED_STATUS);
            }
         
        } catch (SignatureException e) {
        	// A bad signature, an unusable key and any verification failure all end the same way:
        	// the package gets an invalid status with a localized and a default-language message.
        	// None of these three exception types reaches the caller.
        	String str  = ResourceUtils.getResourceString(InstallationPackageManager.class,
			                                             "verificationOfPackageIsFailed",
			                                             new Object[] { ip.getPath(), e });
        	
        	String strNonLoc = ResourceUtils.getDefaultResourceString(InstallationPackageManager.class,
                                                                      "verificationOfPackageIsFailed", 
                                                                      new Object[] { ip.getPath(), e });
        	
            ip.setInvalidStatus(str,strNonLoc);
        } catch (JarVerificationException e) {
        	String str  = ResourceUtils.getResourceString(InstallationPackageManager.class,
			                                             "verificationOfPackageIsFailed",
			                                             new Object[] { ip.getPath(), e });
        	
        	String strNonLoc = ResourceUtils.getDefaultResourceString(InstallationPackageManager.class,
                                                                      "verificationOfPackageIsFailed", 
                                                                      new Object[] { ip.getPath(), e });
        	
            ip.setInvalidStatus(str,strNonLoc);
        } catch (InvalidKeyException e) {
        	String str  = ResourceUtils.getResourceString(InstallationPackageManager.class,
			                                             "verificationOfPackageIsFailed",
			                                             new Object[] { ip.getPath(), e });
        	
        	String strNonLoc = ResourceUtils.getDefaultResourceString(InstallationPackageManager.class,
                                                                      "verificationOfPackageIsFailed", 
                                                                      new Object[] { ip.getPath(), e });
        	
            ip.setInvalidStatus(str,strNonLoc);
        } finally {
        	// This closes a stream left open when an exception came between open and close.
        	// closeQuietly swallows any IOException, including one from closing a second time.
        	IOUtils.closeQuietly(inputStream);
        }
    }
    
    /**
     * Verifies the signature (all.dfs) file.
     *
     * @param publicKey Key used for verifying the signature file.
     * @param digestSFFile Content of the all.sf file.
     * @param dfsByteArray Content of the all.dfs file.
     * @throws com.telteno.fsa.product.JarVerificationException if verification
     * of the all.dfs file fails.
     * @throws java.security.SignatureException if verification of the
     *     all.dfs file fails.
     * @throws java.security.InvalidKeyException if verification fails because of
     *     invalid key.
     */
    private void verifyDFS(PublicKey publicKey, 
                           ByteArray digestSFFile, 
                           byte[] dfsByteArray) 
                                throws JarVerificationException, 
                                       SignatureException, 
                                       InvalidKeyException {
        if ((dfsByteArray == null) || (digestSFFile == null)) {
            if (digestSFFile == null) {
                throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                    "packageCorruptedCannotFind",
                    new Object[] { ip.getPath(), "META-INF/all.dfs" }),
                    ResourceUtils.getResourceString(
                    "packageCorruptedCannotFind",
                    new Object[] { ip.getPath(), "META-INF/all.dfs" }));
            } else {
                throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                    "packageCorruptedCannotFind",
                    new Object[] {ip.getPath(), "META-INF/all.sf" }),
                    ResourceUtils.getResourceString(
                    "packageCorruptedCannotFind",
                    new Object[] {ip.getPath(), "META-INF/all.sf" }));
            }
        }
        // The algorithm is fixed to DSA, so all.dfs must be a DSA signature over all.sf that
        // matches publicKey. A key of another type surfaces as InvalidKeyException from
        // initVerify.
        Signature s = SecurityUtils.getStandardSignature(
            SecurityUtils.SignatureAlgorithm.DSA);
        s.initVerify(publicKey);
        // Only the first getSize() bytes are fed in. The signature covers the file as stored, not
        // the parsed sections.
        s.update(digestSFFile.getBytes(), 0, digestSFFile.getSize());
        // A false result becomes a JarVerificationException. A malformed all.dfs may instead make
        // verify throw SignatureException, which verifyPackage handles the same way.
        if (!s.verify(dfsByteArray)) {
           throw new JarVerificationException(ResourceUtils.getDefaultResourceString
                ("packageHasInvalidSignature"),
                ResourceUtils.getResourceString
                ("packageHasInvalidSignature"));
        }
    }
    
    /**
     * Reads the manifest or signature file that passed and stores the content
     * into passed Map. This method is not loading the whole JAR Manifest specification,
     * but only a subset needed by FSA. Map key in filled Map is the file/section name.
     * Map value is a Map containing all entries from the file/section, plus the raw
     * section text under the key "bytes".
     * Map sub key is the entry name and value is the entry value.
     *
     * @param contents Map that is filled with the file contents.
     * @param fileNameStream Stream the file is read from.
     * @throws java.io.IOException if reading fails.
     */
    private void fillManifestMap(Map<String, Map<String, String>> contents, InputStream fileNameStream)
            throws IOException {
        
        // The parse state is the current section name and its raw text, rebuilt line by line.
        // Lines before the first Name line, such as Manifest-Version, belong to no section and are
        // ignored.
        boolean startSection = false;
        String sectionName = "";
        String entryOfSection = "";
        // This reader uses the platform default charset. readLine accepts CR, LF or CRLF endings,
        // and every kept line is later rejoined with CRLF.
        BufferedReader in = new BufferedReader(new InputStreamReader(fileNameStream));
        String line;
        while ((line = in.readLine()) != null) {
            // Non-blank line: parse it
            if (line.trim().length() > 0) {
                // Line is a comment. Skip it
                if (line.charAt(0) == ';') {
                    continue;
                }

                // Check if line contains section/file name. If it does then start
                // processing section.
                int centerIndex = line.indexOf("Name");
                // Any line containing "Name" anywhere starts a new section, named by the trimmed
                // text after its first colon. For example, "Name: lib/a.jar" gives "lib/a.jar". A
                // repeated name replaces the earlier section's map.
                if (centerIndex != -1) {
                    centerIndex = line.indexOf(':');
                    startSection = true;
                    sectionName = line.substring(centerIndex + 1).trim();
                    contents.put(sectionName, new HashMap());
                }
                // If we start processing section, parse all section entries
                // until next section is reached.
                if (startSection) {
                    // The Name line itself falls through to here, so each section map also holds a
                    // "Name" entry and the raw text starts with that line. Lines without a colon
                    // are dropped from both, so wrapped continuation lines are not kept.
                    centerIndex = line.indexOf(':');
                    if ((centerIndex != -1) && (startSection == true)) {
                        ((Map) contents.get(
                            sectionName)).put(line.substring(0, centerIndex).trim(),
                                line.substring(centerIndex + 1).trim());
                        // For example, "Name: a.txt" and "SHA1-Digest: abc=" build "Name:
                        // a.txt\r\nSHA1-Digest: abc=\r\n", and one more CRLF is added when the
                        // section ends. This text must match byte for byte what was hashed into
                        // all.sf.
                        entryOfSection += line + "\r\n";
                    }
                }
            } else {
                // Blank line ends the section; store its raw text
                startSection = false;
                // sectionName keeps its value after the blank line, so a further blank line
                // replaces the stored text with a lone CRLF. A last section not followed by a
                // blank line is stored when the file ends.
                if (contents.get(sectionName) != null) {
                    ((Map) contents.get(sectionName)).put(
                        "bytes", entryOfSection + "\r\n");
                }
                entryOfSection = "";
            }
        }
        if (startSection && (contents.get(sectionName) != null)) {
            ((Map) contents.get(sectionName)).put("bytes", entryOfSection + "\r\n");
        }
    }
    
    /**
     * Verifies the MANIFEST.MF file. Manifest is considered valid if following
     * conditions are met:
     * <ul>
     * <li>Manifest, all.sf and package have the same number of entries</li>
     * <li>All entries in META-INF/MANIFEST.MF are found in the package</li>
     * <li>Digest of each manifest section is same as all.sf entries digest value</li>
     * </ul>
     *
     * @throws com.telteno.fsa.product.JarVerificationException if manifest
     * verification fails.
     */
    private void verifyManifest() throws JarVerificationException {
        
        // Count entries and compare them
        if (manifestEntryMap.size() != sfEntryMap.size()) {
            // Counts are taken by section name after parsing, so duplicate names in a file count
            // only once.
            throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                "signaturefileNotCorresponding"),
                ResourceUtils.getResourceString(
                "signaturefileNotCorresponding"));
        }
        // The number of manifest sections must equal the package entry count, and the loop below
        // requires every section name to be an entry of the package.
        if (manifestEntryMap.size() != ip.getEntryCount()) {
            throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                "packageNotCorrespondingWithManifest"),
                ResourceUtils.getResourceString(
                "packageNotCorrespondingWithManifest"));
        }

        //	check also that Manifest-entries have their corresponding archive entries        
        for (Iterator iterator = manifestEntryMap.keySet().iterator(); iterator.hasNext();) {
            String string = (String) iterator.next();
            if (ip.isEntry(string) == false) {
                throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                    "manifestContainsEntry", new Object[] {string}),
                    ResourceUtils.getResourceString(
                    "manifestContainsEntry", new Object[] {string}));
            }
        }

        // Verify that the digest listed in all.sf for each entry matches the
        // digest of the corresponding manifest section
        for (Iterator iterator = sfEntryMap.keySet().iterator(); iterator.hasNext();) {            
            String filename = (String) iterator.next();
            // Sections are matched by name. The manifest section with the same name as the all.sf
            // section supplies the text to hash.
            Map entry = (HashMap) sfEntryMap.get(filename);
            Map entryManifest = (HashMap) manifestEntryMap.get(filename);
            if ((entryManifest == null) || (entryManifest.get("bytes") == null)) {
                throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                    "fileIsNotListedInThe",
                    new Object[] {filename, "META-INF/MANIFEST.MF" }),
                    ResourceUtils.getResourceString(
                    "fileIsNotListedInThe",
                    new Object[] {filename, "META-INF/MANIFEST.MF" }));
            }
            // SHA-Digest is preferred, and SHA1-Digest is the fallback. SHA1-Digest is the key
            // that ManifestGenerator writes.
            String digestManifest = (String) entry.get("SHA-Digest");
            if (digestManifest == null) {
                digestManifest = (String) entry.get("SHA1-Digest");
            }

            if (digestManifest == null) {
                throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                    "fileIsNotListedInThe",
                    new Object[] {filename, "META-INF/all.sf" }),
                    ResourceUtils.getResourceString(
                    "fileIsNotListedInThe",
                    new Object[] {filename, "META-INF/all.sf" }));
            }
            
            // Create SHA digest for entry (manifest) content
            MessageDigest md = ip.getMessageDigest();            
            // The digest is taken over the section text rebuilt by fillManifestMap, encoded in the
            // platform default charset, not over the original file bytes.
            byte[] buffer = ((String) entryManifest.get("bytes")).getBytes();
            // The digest object comes from the package, so it is reset to drop any state left from
            // earlier use.
            md.reset();
            byte[] digest = md.digest(buffer);
            try {
                byte[] digestManifestBuffer = Base64Decoder.decodeFromBase64(digestManifest);

                // Arrays of different length never compare equal, so a digest made with another
                // algorithm fails here as a mismatch.
                if (!Arrays.equals(digestManifestBuffer, digest)) {
                    throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                        "verificationFaildCannotParseTheVerification",
                        new Object[] { filename }),
                        ResourceUtils.getResourceString(
                        "verificationFaildCannotParseTheVerification",
                        new Object[] { filename }));
                }
            } catch (Base64FormatException e) {
                throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                    "verificationFaildCannotParseTheVerification",
                    new Object[] { filename }), e,
                    ResourceUtils.getResourceString(
                    "verificationFaildCannotParseTheVerification",
                    new Object[] { filename }));
            }
        }
    }
    
    /**
     * Verifies that given filename exists in Manifest file and that it contains
     * valid SHA1 digest value. Parameter digest is the SHA1 digest calculated from 
     * filename content. If digest match digest value in MANIFEST.MF file, 
     * verification passes.
     *
     */
    void verify(String filename, byte[] digest) throws JarVerificationException {
        // This needs a completed verifyPackage. The map is empty before that, and it stays empty
        // when the package has neither all.sf nor all.dfs, so every file is then reported as not
        // listed.
        Map entry = (HashMap) manifestEntryMap.get(filename);
        
        if (entry == null) {
            throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                "fileIsNotListedInTheManifest", new Object[] {filename}),
                ResourceUtils.getResourceString(
                "fileIsNotListedInTheManifest", new Object[] {filename}));
        }
        
        String digestManifest = (String) entry.get("SHA-Digest");
        if (digestManifest == null) {
            digestManifest = (String) entry.get("SHA1-Digest");
        }
        
        // A null digest from the caller is reported as an invalid entry, not as a mismatch.
        if ((digestManifest == null) || (digest == null)) {
            throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                "packageCorruptedFileIsInvalid",
                new Object[] { filename, "META-INF/MANIFEST.MF" }),
                ResourceUtils.getResourceString(
                "packageCorruptedFileIsInvalid",
                new Object[] { filename, "META-INF/MANIFEST.MF" }));
        }
        
        byte[] manifestDigest = null;
        try {
            manifestDigest = Base64Decoder.decodeFromBase64(digestManifest.trim());
        } catch (Base64FormatException ex) {
            throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                "packageCorrupted", new Object[] {filename, ex}),	ex,
                ResourceUtils.getResourceString(
                "packageCorrupted", new Object[] {filename, ex}));
        }

        // Lengths are checked first so the byte loop below never reads past the end of the
        // caller's array.
        if ((manifestDigest == null) || (manifestDigest.length != digest.length)) {
            throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                "verificationFaildCannotParseTheVerification",
                new Object[] {filename }),
                ResourceUtils.getResourceString(
                "verificationFaildCannotParseTheVerification",
                new Object[] {filename }));
        }

        for (int i = 0; i < manifestDigest.length; i++) {
            if (manifestDigest[i] != digest[i]) {
                throw new JarVerificationException(ResourceUtils.getDefaultResourceString(
                    "verificationFaildCannotParseTheVerification",
                    new Object[] { filename }),
                    ResourceUtils.getResourceString(
                    "verificationFaildCannotParseTheVerification",
                    new Object[] { filename }));
            }
        }

    }
    
    /**
     * Returns file names from Manifest file.
     *
     * @return Iterator containing list of entries in the Manifest file.
     */
    Iterator getEntries() {
        // The iterator is backed by the map. A later verifyPackage clears the map, which
        // invalidates an iterator still in use.
        return manifestEntryMap.keySet().iterator();
    }

    private ByteArray getByteArray(InputStream in) throws IOException {
        // The caller keeps ownership of the stream and closes it.
        ByteArray bytes = new ByteArray();
        bytes.addAllStreamBytes(in, 1024);
        return bytes;
    }
    
}
