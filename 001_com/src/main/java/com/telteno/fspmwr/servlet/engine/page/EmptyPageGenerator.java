/*
 * Emits a minimal XML document holding one empty element whose name comes from the sitemap
 * parameter 'page', defaulting to 'page'; the key is constant and the validity is null.
 */
package com.telteno.fspmwr.servlet.engine.page;

import com.telteno.fspmwr.servlet.engine.FspmwrAbstractGenerator;

import java.io.Serializable;

import org.apache.excalibur.source.SourceValidity;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class EmptyPageGenerator extends FspmwrAbstractGenerator
{
    @Override
    public Serializable getKey()
    {
        return "0";
    }

    @Override
    public SourceValidity getValidity()
    {
        return null;
    }

    @Override
    public void generateImpl() throws SAXException
    {
        contentHandler.startDocument();

        contentHandler.startPrefixMapping("xml", "http://www.w3.org/XML/1998/namespace");

        // The parameter is used as the element name as given, so a value of 'report' yields an
        // empty report element.
        String pageName = parameters.getParameter("page", "page");

        contentHandler.startElement("", pageName, pageName, new AttributesImpl());
        contentHandler.endElement("", pageName, pageName);

        contentHandler.endPrefixMapping("xml");

        contentHandler.endDocument();
    }

}
