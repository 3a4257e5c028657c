/*
 * Evaluates XPath expressions against a DOM node and converts the result to a string, number, node
 * or node list. Every public method goes through eval, which builds a fresh XPath object and turns
 * a compile error into IllegalArgumentException. Number results pass through evalNumber, which
 * maps NaN to 0 before the int or long cast.
 */
package com.telteno.common.util.xml;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Evaluation of XPath expressions on DOM nodes. An invalid expression is a programming error and
 * throws {@link IllegalArgumentException}.
 */
public final class XPathUtils {

    /**
     * Returns the string value; "" when nothing matches.
     */
    public static String evalString(Node node, String expression) {
        return (String) eval(node, expression, XPathConstants.STRING);
    }

    /**
     * Returns the number value cut to an int; 0 when nothing matches or the value is no number.
     */
    public static int evalInt(Node node, String expression) {
        // The cast truncates toward zero, so 3.9 gives 3 and -2.7 gives -2; values beyond the int
        // range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
        return (int) evalNumber(node, expression);
    }

    /**
     * Returns the number value cut to a long; 0 when nothing matches or the value is no number.
     */
    public static long evalLong(Node node, String expression) {
        return (long) evalNumber(node, expression);
    }

    /**
     * Returns the first matching node, or null.
     */
    public static Node evalNode(Node node, String expression) {
        return (Node) eval(node, expression, XPathConstants.NODE);
    }

    /**
     * Returns the first matching node, or null; it must be an element.
     */
    public static Element evalElement(Node node, String expression) {
        // A match that is not an element, such as an attribute or a text node, makes this cast
        // throw ClassCastException.
        return (Element) evalNode(node, expression);
    }

    public static NodeList evalNodeSet(Node node, String expression) {
        // When nothing matches, the result is an empty NodeList, not null.
        return (NodeList) eval(node, expression, XPathConstants.NODESET);
    }

    private static double evalNumber(Node node, String expression) {
        final Double number = (Double) eval(node, expression, XPathConstants.NUMBER);
        // XPath number conversion gives NaN for a missing match or non-numeric text; here it
        // becomes 0, so a caller cannot tell a real 0 from a missing value.
        return number.isNaN() ? 0 : number.doubleValue();
    }

    private static Object eval(Node node, String expression, QName returnType) {
        try {
            // XPath objects are not thread-safe, so each evaluation gets its own.
            return XPathFactory.newInstance().newXPath().evaluate(expression, node, returnType);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("Invalid XPath expression: " + expression, e);
        }
    }

    /**
     * No instances; all methods are static.
     */
    private XPathUtils() {
    }
}
