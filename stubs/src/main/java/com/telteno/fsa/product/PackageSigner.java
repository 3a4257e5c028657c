/*
 * Stand-in for the maker's packaging, which can't be had: it packs a folder into an installation
 * package (a JAR) signed as the console checks it (JarVerifier): META-INF/MANIFEST.MF with a
 * section per file, META-INF/all.sf with a section per manifest section, and META-INF/all.dfs,
 * the DSA signature of all.sf. It signs with the stand-in package-signing key
 * (stubs/src/main/fspk/fs.prv, PKCS#8), whose public half is the console's resource
 * com/telteno/fsa/fs.pub.
 *
 * Use: java -cp 001_com/target/classes:stubs/target/classes com.telteno.fsa.product.PackageSigner
 *          FOLDER PACKAGE.jar stubs/src/main/fspk/fs.prv
 */
package com.telteno.fsa.product;

import com.telteno.common.security.SecurityUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PackageSigner {

    private PackageSigner() {
    }

    public static void main(String[] args) throws Exception {
        sign(Path.of(args[0]), Path.of(args[1]), SecurityUtils.getStandardKeyFactory(
                SecurityUtils.SignatureAlgorithm.DSA).generatePrivate(
                new PKCS8EncodedKeySpec(Files.readAllBytes(Path.of(args[2])))));
    }

    /** Packs the folder's files (no folder entries, as the manifest lists files only) and signs them. */
    public static void sign(Path folder, Path jar, PrivateKey key) throws Exception {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        Map<String, String> manifest = new LinkedHashMap<>();
        Map<String, String> sf = new LinkedHashMap<>();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar))) {
            for (Path file : files) {
                String name = folder.relativize(file).toString().replace('\\', '/');
                byte[] bytes = Files.readAllBytes(file);
                put(out, name, bytes);
                manifest.put(name, ManifestGenerator.createEntry(name, bytes));
                sf.put(name, ManifestGenerator.createEntry(name, manifest.get(name).getBytes()));
            }
            byte[] signatureFile = ManifestGenerator.generateSignature(sf);
            Signature signature = SecurityUtils.getStandardSignature(SecurityUtils.SignatureAlgorithm.DSA);
            signature.initSign(key);
            signature.update(signatureFile);
            put(out, "META-INF/MANIFEST.MF", ManifestGenerator.generateManifest(manifest));
            put(out, "META-INF/all.sf", signatureFile);
            put(out, "META-INF/all.dfs", signature.sign());
        }
    }

    private static void put(ZipOutputStream out, String name, byte[] bytes) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(bytes);
        out.closeEntry();
    }
}
