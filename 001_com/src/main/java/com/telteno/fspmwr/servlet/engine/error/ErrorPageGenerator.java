/*
 * Turns the notification that an error handler put in the Cocoon object model into a SAX document.
 * The document is one error element with type, title and date attributes, plus one error-item
 * child per detail, each holding its text in a CDATA section. The cause extra picks a localized
 * reason, and a message that starts with MESSAGE_REASON replaces that reason. The request, source,
 * sender, reason, message and description items come first, then every extra description.
 */
package com.telteno.fspmwr.servlet.engine.error;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.servlet.engine.FspmwrAbstractGenerator;
import com.telteno.fspmwr.servlet.ui.UIResources;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.acting.ValidatorActionResult;
import org.apache.cocoon.components.notification.Notifying;
import org.apache.cocoon.environment.Request;
import org.apache.excalibur.source.SourceValidity;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ErrorPageGenerator extends FspmwrAbstractGenerator
{
    /**
     * Prefix that marks a notification message as a reason; generateImpl strips it and shows the
     * rest as the reason item instead of a message item.
     */
    public static final String MESSAGE_REASON = "REASON:";

    @Override
    public Serializable getKey()
    {

        return "0";
    }

    @Override
    public SourceValidity getValidity()
    {

        // A null validity tells Cocoon's caching that the output is not cacheable at present, so
        // each error is generated afresh despite the fixed key.
        return null;
    }

    @Override
    public void generateImpl() throws SAXException, ProcessingException
    {


        Request request = (Request) objectModel.get("request");

        Notifying notification = (Notifying) objectModel.get("notifying-object");

        // Without the notification there is nothing to render, so the generator fails before any
        // SAX event is sent.
        if (null == notification)
        {
            throw new ProcessingException("Constants.NOTIFYING_OBJECT == null");
        }

        AttributesImpl attr = new AttributesImpl();

        contentHandler.startDocument();

        contentHandler.startPrefixMapping("xml", "http://www.w3.org/XML/1998/namespace");

        attr.clear();

        Map extras = notification.getExtraDescriptions();

        String type = notification.getType();

        String cause = (String) extras.get("cause");
        String reason = null;

        String message = notification.getMessage();

        // Cause is matched by substring, so a text such as 'java.sql.SQLException: timeout'
        // selects the SQLException resource.
        if (null != cause)
        {
            if (-1 != cause.indexOf("SQLException"))
            {
                reason = ResourceUtils.getResourceString("SQLException");
            }
            else if (-1 != cause.indexOf("NotFoundException"))
            {
                reason = ResourceUtils.getResourceString("NotFoundException");
                // For a not-found cause the raw message is dropped and only the localized reason
                // is shown.
                message = null;

                Map resultMap = (Map) request.getAttribute("org.apache.cocoon.acting.FormValidatorAction.results");

                if (null != resultMap)
                {
                    Object validatorAction = resultMap.get("*");

                    // When form validation stored an ERROR result under the '*' key, the
                    // request-parameter text is appended to the reason after a space.
                    if (null != validatorAction && ValidatorActionResult.ERROR.equals(validatorAction))
                    {
                        reason += " " + ResourceUtils.getResourceString("RequestParameterException");
                    }
                }
            }
            else if (-1 != cause.indexOf(""))
            {
                type = "error";
            }
        }

        // A prefixed message overrides any reason chosen above: 'REASON:Disk full' yields reason
        // 'Disk full' and no message item.
        if (null != message && message.startsWith(MESSAGE_REASON))
        {
            reason = message.substring(MESSAGE_REASON.length());
            message = null;
        }

        attr.addAttribute("", "type", "type", "CDATA", type);
        attr.addAttribute("", "title", "title", "CDATA", notification.getTitle());
        attr.addAttribute("", "date", "date", "CDATA", UIResources.getDate());

        // The same attr object is reused for each item; SAX only needs attributes to stay valid
        // during startElement, so clearing them afterwards is harmless.
        contentHandler.startElement("", "error", "error", attr);

        createErrorItem("request", request.getRequestURI(), attr);
        createErrorItem("source", notification.getSource(), attr);
        createErrorItem("sender", notification.getSender(), attr);

        if (null != reason)
        {
            createErrorItem("reason", reason, attr);
        }

        if (null != message)
        {
            createErrorItem("message", message, attr);
        }

        createErrorItem("description", notification.getDescription(), attr);

        // Each extra description, the cause included, becomes its own item named by its key.
        Iterator i = extras.entrySet().iterator();

        while (i.hasNext())
        {
            Map.Entry entry = (Map.Entry) i.next();

            createErrorItem(entry.getKey().toString(), entry.getValue().toString(), attr);
        }

        contentHandler.endElement("", "error", "error");

        contentHandler.endPrefixMapping("xml");

        contentHandler.endDocument();

    }

    /**
     * Emits one error-item element with the given name attribute and wraps the value in a CDATA
     * section through the lexical handler, so markup characters in messages are kept as text.
     */
    private void createErrorItem(String name, String value, AttributesImpl attr) throws SAXException
    {
        attr.clear();
        attr.addAttribute("", "name", "name", "CDATA", name);

        contentHandler.startElement("", "error-item", "error-item", attr);

        lexicalHandler.startCDATA();

        contentHandler.characters(value.toCharArray(), 0, value.length());

        lexicalHandler.endCDATA();

        contentHandler.endElement("", "error-item", "error-item");
    }

}
