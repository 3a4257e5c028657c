/*
 * Creates JAXP Transformers and runs file-to-file XSLT transforms. Indentation is requested only
 * when it is 0 or more, and the output encoding is always set from the given charset. transform
 * decodes input with that charset and parses it through a namespace-aware SAX reader that skips
 * external entities. It writes with the same charset and closes both files quietly afterwards.
 */
package com.telteno.common.util.xml;

import com.telteno.common.lang.AssertUtils;
import com.telteno.commons.java.io.ClosingUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class XsltUtils {

    public static Transformer createTransformer(Source styleSheet) {
        return createTransformer(styleSheet, -1);
    }
    
    /**
     * Defaults the output encoding to UTF-8.
     */
    public static Transformer createTransformer(Source styleSheet, int indentation) {
        return createTransformer(styleSheet, Charset.forName("UTF-8"), indentation);
    }
    
    /**
     * A null styleSheet yields an identity transformer that copies input to output unchanged.
     */
    public static Transformer createTransformer(Source styleSheet, Charset charset, int indentation) {
        AssertUtils.checkParamIsNotNull(charset);
        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            if (indentation >= 0) {
                try {
                    // Not every TransformerFactory knows this attribute. Rejection shows up as
                    // IllegalArgumentException and is ignored, leaving default indentation.
                    transformerFactory.setAttribute("indent-number", indentation);
                } catch (IllegalArgumentException ex) {
                    // Well, forget it then
                }
            }
            
            Transformer transformer = styleSheet != null 
                    ? transformerFactory.newTransformer(styleSheet)
                    : transformerFactory.newTransformer();
                    
            if (indentation >= 0) {
                try {
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    // This indent amount is vendor-specific. Implementations that reject the
                    // property throw IllegalArgumentException, which is swallowed along with a
                    // rejected INDENT.
                    transformer.setOutputProperty( "{http://xml.apache.org/xalan}indent-amount", Integer.toString(indentation));
                } catch (IllegalArgumentException e) {
                    // Again. forget it :)
                }
            }
            
            transformer.setOutputProperty(OutputKeys.ENCODING, charset.name());
            
            return transformer;
        } catch (TransformerConfigurationException ex) {
            // Raised when the factory cannot build a transformer, for example from a stylesheet it
            // rejects. It is converted to an unchecked exception.
            throw new RuntimeException(ex);// This should never happen
        }
    }
    
    public static void transform(Source styleSheet, File input, File output, Charset charset, int indentation) throws FileNotFoundException, TransformerException {
        Transformer transformer = createTransformer(styleSheet, charset, indentation);
                
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            // Input is decoded with the given charset as a character stream, so that charset is
            // used instead of any encoding the file declares.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(input), charset));
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), charset));

            String inputSystemId = input.toURI().toString();
            
            InputSource inputSource = new InputSource(reader);
            inputSource.setSystemId(inputSystemId);

            // Parsing through an explicit SAXSource keeps the entity restrictions of
            // createXmlReader, rather than the transformer's default parser settings.
            Source source = new SAXSource(createXmlReader(), inputSource);
            
            StreamResult result = new StreamResult(writer);
            
            transformer.transform(source, result);
        } finally {
            ClosingUtils.closeQuietly(reader);
            ClosingUtils.closeQuietly(writer);
        }
    }
    
    /**
     * Namespace awareness is needed for XSLT to match prefixed names. Parser setup failures are
     * rethrown as TransformerException to fit transform's signature.
     */
    private static XMLReader createXmlReader() throws TransformerException {
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return parserFactory.newSAXParser().getXMLReader();
        } catch (ParserConfigurationException ex) {
            throw new TransformerException(ex);
        } catch (SAXException ex) {
            throw new TransformerException(ex);
        }
    }
    
    private XsltUtils() {
    }
}
