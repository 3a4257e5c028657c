/*
 * Plain ZipOutputStream subtype; JarSignature writes its signature files into this archive type.
 */
package com.telteno.common.util.zip;

import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/**
 * Output stream of a ZIP (or JAR) archive, written entry by entry.
 */
public class FZipOutputStream extends ZipOutputStream {

    public FZipOutputStream(OutputStream out) {
        super(out);
    }
}
