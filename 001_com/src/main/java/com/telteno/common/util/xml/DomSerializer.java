/*
 * Writes a DOM node as XML text through an identity Transformer from XsltUtils. The default output
 * is UTF-8, with optional indentation. Streams get buffered, files are opened and closed around
 * the stream overload, and an IOException hidden inside a TransformerException is rethrown as
 * itself.
 */
package com.telteno.common.util.xml;

import com.telteno.common.lang.AssertUtils;
import com.telteno.commons.java.io.ClosingUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public final class DomSerializer {
    private final Node root;
    private final int indentation;
    
    public DomSerializer(Node root) {
        // -1 disables indentation, because XsltUtils only applies it for values of 0 or more.
        this(root, -1);
    }
    
    public DomSerializer(Node root, int indentation) {
        this.root = root;
        this.indentation = indentation;
    }
    
    public void serialize(File file) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            serialize(out);
            // Explicit close lets close errors surface, while the finally block covers the failure
            // path.
            out.close();
        } finally {
            ClosingUtils.closeQuietly(out);
        }
    }
    
    public void serialize(OutputStream out) throws IOException {
        serialize(out, Charset.forName("UTF-8"));
    }

    public void serialize(OutputStream out, Charset charset) throws IOException {
        AssertUtils.checkParamIsNotNull(out);
        AssertUtils.checkParamIsNotNull(charset);
        
        try {
            // The null stylesheet gives an identity copy. The charset is set as the output
            // encoding and also used by the writer, so the declaration matches the bytes.
            Transformer transformer = XsltUtils.createTransformer(null, charset, indentation);
            transformer.transform(new DOMSource(root), new StreamResult(new BufferedWriter(new OutputStreamWriter(out, charset))));
        } catch (TransformerException ex) {
            // Writer failures reach the transformer as a cause, so they are unwrapped to keep
            // serialize's IOException contract.
            if (ex.getCause() instanceof IOException) {
                throw (IOException) ex.getCause();
            } else {
                throw new RuntimeException(ex);
            }
        }
    }
}
