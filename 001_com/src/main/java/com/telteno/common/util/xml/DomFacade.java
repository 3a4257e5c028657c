/*
 * Static helpers over the W3C DOM. They build parsers that never load external entities, treat
 * parse errors as exceptions and ignore warnings. Files or streams are loaded into Documents with
 * a system id, validated by default. Elements are created along slash paths with ancestors filled
 * in recursively, and removed by path, with XPathUtils finding existing nodes. The read helpers
 * filter child or descendant nodes down to Elements by tag name and read attribute values as
 * strings or ints.
 */
package com.telteno.common.util.xml;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.commons.java.io.ClosingUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class DomFacade {

    public static Document createDocument() {
        return createSimpleDocumentBuilder(false).newDocument();
    }

    /**
     * Used by the one-argument overload: comments and element-content whitespace are both dropped.
     */
    public static DocumentBuilder createSimpleDocumentBuilder(boolean isValidating) {
        return createSimpleDocumentBuilder(isValidating, true, true);
    }

    public static DocumentBuilder createSimpleDocumentBuilder(boolean isValidating, boolean ignoreComments, boolean ignoreWhitespace) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Coalescing merges CDATA into adjacent text. External general and parameter entities
            // are switched off, so parsing never fetches outside resources.
            documentBuilderFactory.setCoalescing(true);
            documentBuilderFactory.setExpandEntityReferences(true);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setXIncludeAware(false);
            documentBuilderFactory.setIgnoringComments(ignoreComments);
            documentBuilderFactory.setIgnoringElementContentWhitespace(ignoreWhitespace);
            documentBuilderFactory.setValidating(isValidating);
            
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            
            // Warnings are dropped, while errors and fatal errors are rethrown. With validation
            // on, any schema or DTD violation therefore aborts parse with a SAXException.
            documentBuilder.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException exception) { }
                public void error(SAXParseException exception) throws SAXException { throw exception; }
                public void fatalError(SAXParseException exception) throws SAXException { throw exception; }
            });
            
            return documentBuilder;
        } catch (ParserConfigurationException e) {// This should never happen
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Returns the element at parentNodePath/elementName, creating it and any missing ancestors.
     * For "/a/b" and "c", a missing "/a/b/c" leads to recursion with ("/a", "b"). If "/a/b" is
     * also missing, lastIndexOf gives 0 and the recursion reaches ("/", "a"), the root case.
     * parentNodePath must start with '/', since otherwise lastIndexOf returns -1 and substring
     * throws.
     */
    public static Element createElementIfNeeded(Document document, String parentNodePath, String elementName) {
        if (parentNodePath.equals("/")) {
            return createRootElementIfNeeded(document, elementName);
        }
        
        // A null result from evalElement means absent, and only then is anything created.
        Element valueNode = XPathUtils.evalElement(document, parentNodePath + '/' + elementName);
        
        if (valueNode == null) {
            Element parentNode;
            
            int delimeterIndex = parentNodePath.lastIndexOf('/');
            if (delimeterIndex == 0) {
                parentNode = createElementIfNeeded(document, "/", parentNodePath.substring(1));
            } else {
                parentNode = createElementIfNeeded(document, parentNodePath.substring(0, delimeterIndex), parentNodePath.substring(delimeterIndex + 1));
            }
            valueNode = document.createElement(elementName);
            
            parentNode.appendChild(valueNode);
        }
        
        return valueNode;
    }
    
    /**
     * The element is appended to the node found at "/", the document itself, so it becomes the
     * document element.
     */
    public static Element createRootElementIfNeeded(Document document, String elementName) {
        Element valueNode = XPathUtils.evalElement(document, '/' + elementName);
        if (valueNode == null) {
            valueNode = document.createElement(elementName);
            
            Node parentElement = XPathUtils.evalNode(document, "/");
            
            parentElement.appendChild(valueNode);
        }
        return valueNode;
    }

    /**
     * Does nothing when the path matches no element or the element has no parent.
     */
    public static void removeElementIfNeeded(Document document, String elementPath) {
        Element element = XPathUtils.evalElement(document, elementPath);
        if (element != null) {
            Node parent = element.getParentNode();
            if (parent != null) {
                parent.removeChild(element);
            }
        }
    }

    public static Document loadXmlFile(File file) throws IOException, SAXException {
        return loadXmlFile(file, true);
    }
    
    /**
     * The stream is closed explicitly on success so close errors propagate. On failure, the
     * finally block closes it quietly instead.
     */
    public static Document loadXmlFile(File file, boolean validate) throws SAXException, IOException {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            
            // The file URI is the system id, so relative references in the XML resolve against the
            // file's location.
            Document document = loadXmlFile(in, file.toURI().toString(), validate);
            
            in.close();
            
            return document;
        } finally {
            ClosingUtils.closeQuietly(in);
        }
    }
    
    public static Document loadXmlFile(InputStream in, String systemId) throws SAXException, IOException {
        return loadXmlFile(in, systemId, true);
    }

    public static Document loadXmlFile(InputStream in, String systemId, boolean validate) throws SAXException, IOException {
        DocumentBuilder documentBuilder = createSimpleDocumentBuilder(validate);

        InputSource inputSource = new InputSource(in);
        inputSource.setSystemId(systemId);
        
        return documentBuilder.parse(inputSource);
    }

    public static String getAttrValue(Element element, String attrName) {
        Attr attributeNode = element.getAttributeNode(attrName);
        
        if (attributeNode == null) {
            return null;
        } else {
            return attributeNode.getValue();
        }
    }
    
    /**
     * Returns -1 when parsing throws FNumberFormatException, so a stored "-1" looks the same as an
     * unparsable value.
     */
    public static int getIntAttrValue(Element element, String attrName) {
        int value = -1;
        try {
            value = IntegerUtils.parseInt(getAttrValue(element, attrName));
        } catch (FNumberFormatException ignored) {
        }
        return value;
    }
    
    /**
     * Direct children only. Text, comment and other non-Element nodes are skipped, so indexes
     * count elements alone.
     */
    public static List<Element> getChildren(Node parent) {
        NodeList nodeList = parent.getChildNodes();
        List<Element> elements = new ArrayList<Element>(nodeList.getLength());
        for (Node child : new NodeListAdapter(nodeList)) {
            if (child instanceof Element) {
                elements.add((Element) child);
            }
        }
        return elements;
    }
    
    /**
     * Indexes into the element-only list. An index past the end gives null, but a negative index
     * reaches List.get and throws.
     */
    public static Element getChild(Element element, int index) {
        List<Element> childNodes = getChildren(element);
        
        if (index < childNodes.size()) {
            return childNodes.get(index);
        } else {
            return null;
        }
    }

    /**
     * First matching child in document order, or null when none matches.
     */
    public static Element getChildByName(Node parent, String tagName) {
        List<Element> children = getChildrenByName(parent, tagName);
        
        return children.isEmpty() ? null : children.get(0);
    }
    
    public static List<Element> getChildrenByName(Node parent, String tagName) {
        List<Element> children = new ArrayList<Element>();
        for (Element child : getChildren(parent)) {
            // getNodeName is the qualified name, so a prefixed element matches only if tagName
            // carries the same prefix.
            if (ObjectUtils.equal(child.getNodeName(), tagName)) {
                children.add(child);
            }
        }
        return children;
    }
    
    public static String getChildContentByName(Node parent, String tagName) {
        Element child = getChildByName(parent, tagName);
        
        return child != null ? child.getTextContent() : null;
    }
    
    /**
     * Searches all descendants, not just children, in document order. Node types other than
     * Element and Document yield an immutable empty list.
     */
    public static List<Element> getDescendantsByName(Node parent, String tagName) {
        NodeList nodeList;
        if (parent instanceof Element) {
            nodeList = ((Element) parent).getElementsByTagName(tagName);
        } else if (parent instanceof Document) {
            nodeList = ((Document) parent).getElementsByTagName(tagName);
        } else {
            return Collections.emptyList();
        }
        
        List<Element> elements = new ArrayList<Element>(nodeList.getLength());
        for (Node node : new NodeListAdapter(nodeList)) {
            if (node instanceof Element) {
                elements.add((Element) node);
            }
        }
        
        return elements;
    }
    
    private DomFacade() {
    }
}
