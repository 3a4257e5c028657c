/*
 * Turns an XML GUI definition file into a Swing component for the editor or the viewer. create
 * returns a placeholder panel at once, builds the real view on a background thread and swaps it in
 * on the event queue; the static creating flag stays true meanwhile so callers can skip refreshes.
 * Files without an XML declaration get the bundled DTD prepended before parsing, and getVersions
 * parses the same way to list the versions a file defines. The DTD bytes and the parser factory
 * are loaded once and shared by all calls.
 */
package com.telteno.fsa.product.xmleditor;

import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.io.FByteArrayOutputStream;
import com.telteno.shaded.common.io.IOUtils;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/** Utility class for creating XML Editor and Viewer extension components.
*
*/
public final class XmlExtensionCreator
{
    /**
     * DTD bytes, loaded from resources on first use and reused afterwards.
     */
    private static byte[] curDTD = null;
    /**
     * True from the moment create starts a build until that build finishes or fails.
     */
    private static boolean creating = false;

    private static byte[] getDTD()
    {
        if(XmlExtensionCreator.curDTD == null)
        {
            InputStream in = null;
            try {
                FByteArrayOutputStream out = new FByteArrayOutputStream(804);
                in = Resources.getStream("guidef.dtd");
                IOUtils.copyStream(in, out, 804);
                curDTD = out.toByteArray();
                in.close();
            } catch(IOException err) {
                // A missing DTD resource is treated as unrecoverable and raised as an Error rather
                // than a checked exception.
                throw new Error("FSPMC was built incorrectly: cannot load guidef.dtd file");
            } finally {
                if(in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        // Ignore.
                    }
                }
            }
        }
        return curDTD;
    }

    private static FByteArrayOutputStream addDTD(FByteArrayOutputStream file)
    {
        byte[] dtd = getDTD();
        // The DTD goes first, followed by the file's bytes, in a buffer sized for both.
        FByteArrayOutputStream out = new FByteArrayOutputStream(dtd.length + file.size());
        try
        {
            out.write(dtd);
            file.writeTo(out);
        }
        catch(IOException err)
        {
        }
        return out;
    }

    static int[] getVersions(FSAUtil fsautil, String xmlFileName)
    {
        try
        {
            XmlEngine engine = new XmlEngine(fsautil);
            FByteArrayOutputStream file = fsautil.getFile(xmlFileName);
            // Files shorter than two bytes cannot hold a declaration and are reported as defining
            // no versions.
            if(file.size() < 2) return null;
            byte[] fileBytes = file.getBuffer();
            // An XML declaration must come first in a document, so the DTD is prepended only when
            // the file does not start with "<?".
            if(fileBytes[0] != '<' || fileBytes[1] != '?')
                    file = addDTD(file);
            // The buffer may be larger than the data written, so only size() bytes are read.
            ByteArrayInputStream bis = new ByteArrayInputStream(file.getBuffer(), 0, file.size());
            DocumentBuilder builder = createDocumentBuilder();
            Document doc = builder.parse(bis);
            bis.close();
            return engine.getAllVersions(doc);
        }
        catch(Exception err)
        {
            // Any failure in reading, parsing or collecting versions yields null, which
            // getUseVersion treats as no versions, so version 0 is used.
            return null;
        }
    }


    // Shared document builder factory, created on first use
    private static DocumentBuilderFactory documentBuilderFactory =
            null;

    /**
     * Synchronized because worker threads started by create and other callers share the lazily
     * created factory; each call still gets its own builder.
     */
    private static synchronized DocumentBuilder createDocumentBuilder()
        throws ParserConfigurationException
    {

        if (documentBuilderFactory == null)
        {
            documentBuilderFactory =
                    DocumentBuilderFactory.newInstance();

            documentBuilderFactory.setCoalescing(true);
            documentBuilderFactory.setExpandEntityReferences(true);
            documentBuilderFactory.setIgnoringComments(true);
            documentBuilderFactory.setIgnoringElementContentWhitespace(true);
            // External general entities are turned off, so entity references are expanded only
            // from declarations within the parsed bytes.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        }

        return documentBuilderFactory.newDocumentBuilder();
    }

    /** Creates an XML Viewer.
    *
    */
    public static Component createViewer(FSAUtil util, String xmlID, int version)
    {
        return create(util, xmlID, version, false);
    }

    /** Creates an XML Editor.
    *
    */
    public static Component createEditor(FSAUtil util, String xmlID, int version)
    {
        return create(util, xmlID, version, true);
    }

	/** Creates a layoutcontainer for XML Extension.
    * @param util FSAUtil object factory
    * @param xmlID the XML file name of the extension
    * @param version the version of the extension
    * @param editorMode is the extension going to be shown in editor or viewer mode
    * @return the GUI container parented to the extension module
    */
	public static Component create(final FSAUtil util,
        final String xmlID, final int version, final boolean editorMode)
    {
        // theComponent is returned immediately and shows a wait message and wait cursor until the
        // worker thread replaces its contents.
        final JComponent theComponent = new FPanel(new BorderLayout());
        JPanel panel = new FPanel(new BorderLayout());
        JLabel label = new FLabel(Resources.get("gui.wait.text"));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(label, BorderLayout.CENTER);
        theComponent.add(panel, BorderLayout.CENTER);
        theComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        Thread guiCreator = new Thread(new Runnable()
        {
            public void run()
            {
                XmlEngine engine = new XmlEngine(util);
                Document doc = null;
                ByteArrayInputStream bis = null;
                boolean xmlFileNotFound = false;
                boolean parseException = false;

                try
                {
                    FByteArrayOutputStream file;

                    try 
                    {
                        file = util.getFile(xmlID);
                    }
                    catch (IOException ioe)
                    {
                        // Remembered so the failure path skips closing the stream, which was never
                        // opened in that case.
                        xmlFileNotFound = true;
                        throw ioe;
                    }
                    
                    // A file shorter than two bytes is parsed as it is, without the DTD.
                    if(file.size() >= 2)
                    {
                        byte[] fileBytes = file.getBuffer();
                        if(fileBytes[0] != '<' || fileBytes[1] != '?')
                        {
                            file = addDTD(file);
                        }
                    }
                    bis = new ByteArrayInputStream(file.getBuffer(), 0, file.size());
                    DocumentBuilder builder = createDocumentBuilder();

                    try 
                    {
                        doc = builder.parse(bis);
                    }
                    catch (Exception e)
                    {
                        parseException = true;
                        throw e;
                    }

                    bis.close();
                    // The util stays suspended while the view is built; on failure it is resumed
                    // here before the error reaches the splash handling below.
                    util.setSuspend(true);
                    final JComponent jcomp;
                    try
                    {
                        jcomp = engine.createView(doc, version, editorMode);
                    }
                    catch (Exception e)
                    {
                        util.setSuspend(false);
                        throw e;
                    }
                    // Swapping the view in, the first full update and resuming the util all run on
                    // the event queue, and creating is cleared only once the view is in place.
                    EventQueueUtilities.invokeLater(new Runnable() {
                        public void run()
                        {
                            theComponent.removeAll();
                            theComponent.setCursor(null);
                            util.initialUpdateCalled = false;
                            util.updateAll(false);
                            theComponent.add(jcomp, BorderLayout.CENTER);
                            theComponent.revalidate();
                            theComponent.repaint();
                            util.setSuspend(false);
                            creating = false;
                        }
                    });
                }
                catch(Exception err)
                {
                    // On any failure the wait panel is replaced by a splash image built from the
                    // util's image directory and splash name, and creating is cleared so later
                    // starts refresh again.
                    doc = null;

                    if (xmlFileNotFound == false)
                    {
                        try
                        {
                            if (bis != null)
                                bis.close();
                        }
                        catch (IOException ioe)
                        {
                            ErrorLog.log(ioe);
                        }
                    }

                    theComponent.removeAll();
                    theComponent.setLayout(new BorderLayout());
                    theComponent.add(util.createSplash(util.getImageDirectory()
                        + util.getSplashScreenName(), null), BorderLayout.NORTH);
                    theComponent.setCursor(null);
                    theComponent.revalidate();
                    theComponent.repaint();
                    creating = false;
                }
            }
        }, "XML Editor GUI creation thread");

        // Set before the thread starts so isCreating is already true when the caller gets the
        // placeholder back.
        creating = true;
        guiCreator.start();

        return theComponent;
    }

    public static boolean isCreating()
    {
        return creating;
    }
}
