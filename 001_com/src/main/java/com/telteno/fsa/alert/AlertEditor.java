/*
 * Shows the alert currently selected in the alert manager: init looks up the manager and wires the
 * hyperlink and view-in-browser listeners, start fills the labels, message and report panes, and
 * stop clears them. An attached report that is already loaded is shown at once; otherwise a
 * background thread loads it and passes the report or an error text back to the event thread. That
 * result is applied only if the same alert is still shown. setText is the shared way to put plain
 * styled text into a pane, and stop undoes it by restoring the panes' original editor kits.
 */
package com.telteno.fsa.alert;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.extension.AbstractEditor;
import com.telteno.fsa.extension.StartRejectedException;
import com.telteno.fsa.report.AVReport;
import com.telteno.fsa.report.AVReportFileFormatException;
import com.telteno.fsa.ui.GUIManager;
import com.telteno.shaded.common.awt.EventQueueUtilities;
import com.telteno.shaded.common.util.ErrorLog;
import com.telteno.shaded.common.util.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

public class AlertEditor
	extends	AbstractEditor
{
    public static final ModuleID moduleID =
        new ClassNameModuleID( "com.telteno.fsa.alert.AlertEditor");

    /**
     * Placeholder shown for any blank or missing field.
     */
    static final String          notAvailable = Resources.get("NA");
    static final DateFormat      dateTimeFormat = DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.LONG);
    /**
     * Created on the first setText call and then shared by every pane that shows styled text.
     */
    static EditorKit             styledEditorKit = null;

    /**
     * Set in init; start, the link button and the loader thread all depend on it, so init must run
     * first.
     */
    AlertManagerPrv              alertManager;

    /**
     * The alert on screen, or null after stop; start skips refreshing when the selection equals
     * it, and loader results are dropped when it has changed.
     */
    Alert                        alert;

    // The GUI
    final AlertEditorComponent   component = new AlertEditorComponent( this);

    // Extension methods
    public void init(Context context)
    {
	super.init( context);
	
	alertManager = (AlertManagerPrv) context.getModule( AlertManagerPrv.moduleID);
	addComponentListeners();
    }

    private void addComponentListeners()
    {
	// Activating a link opens it in the default browser, while entering and leaving a link switch
	// the cursor of the main frame, not of the pane.
	component.report.addHyperlinkListener( new HyperlinkListener()
	{
	    public void hyperlinkUpdate(HyperlinkEvent e)
	    {
		GUIManager  guiManager = getGUIManager();
		JFrame      mainFrame = guiManager.getMainFrame();
                
		if ( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                {
                    guiManager.startDefaultBrowser( e.getURL());
                }
		else if ( e.getEventType() == HyperlinkEvent.EventType.ENTERED)
		{
		    mainFrame.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR));
		}
		else if ( e.getEventType() == HyperlinkEvent.EventType.EXITED)
		{
		    mainFrame.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR));
		}
	    }
	});

	component.viewInBrowserButton.addActionListener( new ActionListener()
	{
	    public void actionPerformed( ActionEvent event)
	    {
		// Reads the alert field at click time, so the button always opens the report of the alert
		// currently shown.
		getGUIManager().startDefaultBrowser( alertManager.getAttachedAVReportPackageLocation( alert).getURL());
	    }
	});
    }
	
    public void start() throws StartRejectedException
    {
	Alert  newAlert = alertManager.getSelectedAlert();

	// With no selection the editor refuses to start.
	if ( newAlert == null)
	{
	    throw new StartRejectedException();
	}
	else if ( !newAlert.equals( alert))
	{
	    alert = newAlert;

	    component.host.setText( normalize( alert.host.toString()));
	    component.user.setText( normalize( alert.userName));
	    
	    component.time.setText( alert.time != null ?
                                    dateTimeFormat.format( alert.time) : notAvailable);

            component.severity.setText( normalize( alert.severityString));
            component.severity.setIcon( alert.severityIcon);
            
	    component.product.setText( normalize( alert.productName));

	    String	msg = alert.message;

	    // A blank message empties the pane instead of showing the placeholder.
	    if ( msg == null || msg.trim().length() == 0)
	    {
		component.message.setText( "");
	    }
	    else
	    {
		setText( component.message, msg, null);
	    }

            boolean  reportAttached = alert.isReportAttached();

	    // The report area is switched into or out of the layout before it is filled.
	    component.setReportVisible( reportAttached);

            if (reportAttached)
            {
                component.viewInBrowserButton.setEnabled( true);

                boolean  isReportLoaded = alertManager.isAttachedAVReportLoaded( alert);
                
                // A cached report is shown and scrolled to the top at once; otherwise a loading
                // notice is shown while a thread fetches the report.
                if (isReportLoaded)
                {
                    alertManager.getLoadedAttachedAVReport( alert).displayTo( component.report);
                    component.reportPanel.getViewport().setViewPosition( new Point( 0, 0));
                }
                else
                {
                    setText( component.report, Resources.get( "loadingReport"), null);
                    // The loader captures the alert field when it is constructed, so it loads the
                    // alert just assigned above.
                    new Thread( new AVReportLoadingThread(), "AVReportLoadingThread").start();
                }
            }
            
            // The origin host row is shown only when the value is non-blank.
            if (alert.origHost != null && alert.origHost.trim().length() > 0)
            {
		component.origHost.setText( alert.origHost);
		component.origHost.setVisible( true);
		component.origHostLabel.setVisible( true);
            }
            else
            {
		component.origHost.setVisible( false);
		component.origHostLabel.setVisible( false);
            }
            
            // Rows and panels may have been added, removed or hidden above, so the layout is
            // recomputed.
            component.revalidate();
	}
    }

    public void restart() throws StartRejectedException
    {
	start();
    }

    public void stop()
    {
	// Clearing the alert forces the next start to refresh even for the same alert, and makes any
	// pending loader result be dropped.
	alert = null;

	component.host.setText( null);
	component.user.setText( null);
	component.time.setText( null);
	component.severity.setText( null);
        component.severity.setIcon( null);
	component.product.setText( null);
	component.origHost.setText( null);
	// setText replaces each pane's kit with the styled kit, so the original kits are put back
	// here.
	component.message.setEditorKit( component.messageOriginalKit);
	component.report.setEditorKit( component.reportOriginalKit);
	component.setReportVisible( false);
    }

	
    //
    // The following methods for a string with a default value if empty
    //

    private static String normalize( String s)
    {
	// For example null or "   " both become the placeholder text.
	return	isEmpty( s) ? notAvailable : s;
    }

    private static boolean isEmpty( String s)
    {
	return	s == null || s.trim().length() == 0;
    }


    private static EditorKit getStyledEditorKit()
    {
	if ( styledEditorKit == null)
	{
	    styledEditorKit = new StyledEditorKit();
	}
	
	return	styledEditorKit;
    }
    
    static final void setText( JEditorPane textComp, String text, Color color)
    {
	try
	{
	    // Copies the look-and-feel text pane font into the attributes so styled text matches the
	    // default look; a non-null color, such as red for errors, is added on top.
	    Font			textPaneFont = UIManager.getFont( "TextPane.font");
	    Document		document = new DefaultStyledDocument();
	    MutableAttributeSet	attrset = new SimpleAttributeSet();

	    StyleConstants.setFontFamily( attrset, textPaneFont.getFamily());
	    StyleConstants.setFontSize( attrset, textPaneFont.getSize());
	    StyleConstants.setBold( attrset, textPaneFont.isBold());
	    StyleConstants.setItalic( attrset, textPaneFont.isItalic());
	    
	    if ( color != null)
	    {
		StyleConstants.setForeground( attrset, color);
	    }

	    // The text is built in a fresh document first; the kit must be set before the document
	    // because setting a kit installs a new default document of its own.
	    document.insertString( 0, text, attrset);
	    textComp.setEditorKit( getStyledEditorKit());
	    textComp.setDocument( document);
	    // Moves the caret to the start so the view opens at the top of the text.
	    textComp.setCaretPosition( 0);
	}
	catch ( BadLocationException e)
	{
	    // If insertion fails, the error is logged and the pane keeps its previous kit and content.
	    ErrorLog.log( e);
	}
    }

    /**
     * Loads the attached report off the event thread, then hands the result or an error text to
     * the event thread. It loads the alert shown when it is started, and drops its result if
     * another alert is shown by the time the result reaches the event thread.
     */
    private final class AVReportLoadingThread
	implements  Runnable
    {
	/**
	 * Captured when the loader is constructed on the calling thread, not when it runs.
	 */
	private final Alert  loadingAlert = alert;

	AVReportLoadingThread() { }

	private void fill( final AVReportPaneFiller filler)
	{
	    // Applies the result on the event thread, where the comparison with the shown alert is
	    // also made.
	    EventQueueUtilities.invokeInEDT( new Runnable()
	    {
		public void run()
		{
		    // Only the alert that is still shown gets the result.
		    if ( loadingAlert.equals( alert))
		    {
			filler.run();
		    }
		}
	    });
	}

	public void run()
	{
	    try
	    {
		// May block on file reading, which is why this runs outside the event thread.
		AVReport avReport = alertManager.getAttachedAVReport( loadingAlert);
		fill( new AVReportPaneFiller( avReport));
	    }
	    catch ( FileNotFoundException fnfe)
	    {
		// A missing file yields an error text that names the expected report file.
		fill( new AVReportPaneFiller( Resources.get(
            "cannotLoadReport",
            Resources.get( "cannotFindFile", loadingAlert.reportFileName))));
	    }
	    catch ( IOException ioe)
	    {
            // Other read or format errors put the exception text into the shown message.
            fill( new AVReportPaneFiller( Resources.get(
                                                 "cannotLoadReport", ioe)));
	    }
	    catch ( AVReportFileFormatException ie)
	    {
            fill( new AVReportPaneFiller( Resources.get(
                                                 "cannotLoadReport", ie)));
	    }
	}
    }

    /**
     * Carries either a loaded report or an error text; each constructor sets one of the two and
     * leaves the other null.
     */
    private final class AVReportPaneFiller
	implements  Runnable
    {
	private final AVReport	report;
    	private final String	message;

	AVReportPaneFiller( AVReport report)
	{
		this.report = report;
		this.message = null;
	}

	AVReportPaneFiller( String message)
	{
		this.message = message;
		this.report = null;
	}
    	
	public void run()
	{
		// A report is displayed and scrolled to the top; otherwise the text is shown in red and
		// the browser button is disabled.
		if (report != null)
		{
			report.displayTo( component.report);
                		component.reportPanel.getViewport().setViewPosition( new Point( 0, 0));
            	}
		else
		{
       			setText( component.report, message, Color.red);
                		component.viewInBrowserButton.setEnabled( false);
		}
	}
    }

    //
    // Interface Editor
    //
    
    public boolean requestFocus()
    {
	return	component.requestDefaultFocus();
    }
	
    public Component getComponent()
    {
	return	component;
    }
}
