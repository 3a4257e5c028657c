/*
 * Turns an XML layout file into Swing components and extracts the layout versions it declares.
 * File bytes that do not begin with an XML declaration get the bundled DTD resource prepended, and
 * are then parsed into a DOM. XmlEngine either scans that DOM for versions or renders it into a
 * panel for the requested version, in editor or viewer mode. The DTD bytes are loaded once and
 * kept in a static field.
 */
package com.telteno.fspmc.ui.advanced.xmleditor;

import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.commons.java.io.ClosingUtils;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.JComponent;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;

final class XmlExtensionCreator {
    /**
     * DTD bytes loaded on first use and shared by every parse; an empty resource fails the
     * assertion at that first load.
     */
    private static byte[] curDTD = null;
    private static byte[] getDTD() {
        if (curDTD == null) {
            curDTD = ResourceUtils.getResourceAsBytes("guidef.dtd");
            AssertUtils.assertTrue(curDTD.length > 0, "FSPMC was built incorrectly: cannot load guidef.dtd file");
        }
        return curDTD;
    }

    private static byte[] addDTD(byte[] fileBytes) {
        try {
            byte[] dtd = getDTD();
            // The buffer is sized for DTD plus file so it need not grow, and the DTD is written
            // first so its declarations come before the document body.
            final ByteArrayOutputStream out = new ByteArrayOutputStream(dtd.length + fileBytes.length);
            out.write(dtd);
            out.write(fileBytes);
            return out.toByteArray();
        } catch (IOException ex) {
            // Writing to an in-memory stream does not fail in practice, so the checked exception
            // is wrapped unchecked.
            throw new RuntimeException("this must not ever happen", ex);
        }
    }

    static int[] getVersions(FSAUtil util, String xmlFileName) {
        try {
            XmlEngine engine = new XmlEngine(util);
            byte[] fileBytes = FSAUtil.getFileBytes(xmlFileName);
            // A file of fewer than two bytes returns null, meaning no versions are known;
            // getUseVersion then falls back to version 0.
            if (fileBytes.length < 2) 
                return null;
            if (fileBytes[0] != '<' || fileBytes[1] != '?') {
                // no xml declaration, so prepend the DTD
                fileBytes = addDTD(fileBytes);
            }
            final ByteArrayInputStream bis = new ByteArrayInputStream(fileBytes);
            final DocumentBuilder builder = DomFacade.createSimpleDocumentBuilder(false);
            Document doc = builder.parse(bis);
            bis.close();
            return engine.getAllVersions(doc);
        } catch (Exception e) {
            return null;
        }
    }

    public static JComponent createViewer(FSAUtil util, String xmlID, int version) {
        return create(util, xmlID, version, false);
    }

    public static JComponent createEditor(FSAUtil util, String xmlID, int version) {
        return create(util, xmlID, version, true);
    }
    
    public static JComponent create(FSAUtil util, String xmlID, int version, boolean editorMode) {
        JComponent theComponent = new FPanel(new BorderLayout());
        XmlEngine engine = new XmlEngine(util);
        ByteArrayInputStream bis = null;

        try {
            byte[] fileBytes = FSAUtil.getFileBytes(xmlID);
            // Unlike getVersions, a file shorter than two bytes is passed to the parser unchanged.
            if (fileBytes.length >= 2 && (fileBytes[0] != '<' || fileBytes[1] != '?')) {
                // no xml declaration, so prepend the DTD
                fileBytes = addDTD(fileBytes);
            }
            bis = new ByteArrayInputStream(fileBytes);

            DocumentBuilder builder = DomFacade.createSimpleDocumentBuilder(false);

            Document doc = builder.parse( bis );
            bis.close();

            // Updates are suspended while the view is built and filled with values, then resumed.
            // The catch block also resumes them, so a failure does not leave the helper suspended.
            util.setSuspend(true);

            JComponent jcomp = engine.createView(doc, version, editorMode);
            util.initialUpdateCalled = false;
            util.updateAll(false);
            theComponent.add(jcomp, BorderLayout.CENTER);

            util.setSuspend(false);

        }
        catch (Exception e) {
            // On failure the stream is closed, the panel is repainted and returned without a view
            // inside.
            ClosingUtils.closeQuietly(bis);
            util.setSuspend(false);
            UiUtils.revalidateAndRepaint(theComponent);
        }

        return theComponent;
    }

    private XmlExtensionCreator() { }
}
