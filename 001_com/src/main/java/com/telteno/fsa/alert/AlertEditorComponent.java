/*
 * Lays out the alert view: a grid of caption and value labels, a read-only message pane, a
 * read-only report pane and a view-in-browser link. setReportVisible switches between a
 * message-only layout and one that holds a split pane, and it acts only when the requested state
 * differs from the current one. In vertical orientation the split stacks message over report; in
 * horizontal orientation the message moves into the labels grid and the labels sit beside the
 * report and button. The overridden split layout applies a pending divider position during layout:
 * half the space the first time, and after that the pixel position saved when the split was last
 * removed.
 */
package com.telteno.fsa.alert;

import com.telteno.fsa.extension.AbstractExtension;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FSplitPane;
import com.telteno.shaded.common.awt.FTextPane;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.Link;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.text.EditorKit;

public final class AlertEditorComponent
    extends     FPanel
    implements  Debug
{
    static final JTrace  T = JTrace.CREATE_TRACE(); 
    /**
     * Thickness of the split divider in pixels.
     */
    static final int              DIVIDER_SIZE = 6;

    final AbstractExtension        owner;
    final JLabel                   product = new FLabel();
    final JLabel                   severity = new FLabel();
    final JLabel                   host = new FLabel();
    final JLabel                   user = new FLabel();
    final JLabel                   time = new FLabel();
    final JLabel                   origHost = new FLabel();
    final JLabel                   origHostLabel = new FLabel(Resources.get("origHost"));
    final JEditorPane              message = new FTextPane();
    final JScrollPane              messagePanel = new FScrollPane( message);
    /**
     * Kept so the editor can restore the pane after setText installs the styled kit; the same
     * holds for the report pane's kit.
     */
    final EditorKit                messageOriginalKit = message.getEditorKit();
    final JEditorPane              report = new FTextPane();
    final JScrollPane              reportPanel = new FScrollPane( report);
    final EditorKit                reportOriginalKit = report.getEditorKit();
    final JPanel                   labelsPanel = new FPanel( new FGridBagLayout());
    final AbstractButton           viewInBrowserButton = new Link( Resources.get("viewInBrowser"));

    // Divider
    boolean                        setDivider = false;
    /**
     * True until the split has been laid out once, which picks the half-and-half position over a
     * saved one.
     */
    boolean                        firstTime = true;
    /**
     * Pixel divider position saved when the split is removed; -1 until that first happens.
     */
    int                            dividerLocation = -1;
    final FSplitPane               split = new FSplitPane( JSplitPane.VERTICAL_SPLIT, true)
    {
        // Guards against reentering the divider setup while doLayout itself is changing the
        // divider.
        private boolean      inLayout;
        {
            setBorder( BorderFactory.createEmptyBorder());
            setDividerSize( DIVIDER_SIZE);
            inLayout = false;
        }

        public void doLayout()
        {
            // The proportional form of setDividerLocation depends on the pane's current size, so
            // the position is applied during layout, once per setDivider request.
            if ( !inLayout && setDivider)
            {
                setDivider = false;
                inLayout = true;

                if ( firstTime)
                {
                    firstTime = false;
                    setDividerLocation( 0.5);
                }
                else
                {
                    setDividerLocation( dividerLocation);
                }

                inLayout = false;
            }

            // The normal split layout always runs, after any pending divider change.
            super.doLayout();
        }
    };

    AlertEditorComponent( AbstractExtension owner)
    {
        super( new FGridBagLayout());

	this.owner = owner;
	
	Border  leftIndentBorder = BorderFactory.createEmptyBorder( 0, 3, 0, 0);

	// Both scroll panels get a minimum and preferred height of three text lines and a width of 50.
	Dimension  minimumSize = new Dimension( 50, 3 * getFontMetrics( getFont()).getHeight());
			
	// Read-only but focusable, so the text can still receive keyboard focus.
	message.setEditable( false);
	message.setFocusable( true);
	message.setOpaque( false);
	messagePanel.setBorder( BorderFactory.createCompoundBorder( leftIndentBorder,
                                                                    new FTitledBorder( Resources.get( "messageTitle"))));
	messagePanel.setViewportBorder( BorderFactory.createEmptyBorder());
	messagePanel.setMinimumSize( minimumSize);
	messagePanel.setPreferredSize( minimumSize);

	report.setEditable( false);
	report.setFocusable( true);
	report.setOpaque( false);
	reportPanel.setBorder( BorderFactory.createCompoundBorder( leftIndentBorder,
                                                                   new FTitledBorder( Resources.get( "reportTitle"))));
	reportPanel.setViewportBorder( BorderFactory.createEmptyBorder());
	reportPanel.setMinimumSize( minimumSize);
	reportPanel.setPreferredSize( minimumSize);
	
	labelsPanel.setOpaque( false);

	JLabel  productLabel = new FLabel( Resources.get( "productName"));
	JLabel  severityLabel = new FLabel( Resources.get( "severity"));
	JLabel  hostLabel = new FLabel( Resources.get( "hostName"));
	JLabel  userLabel = new FLabel( Resources.get( "userName"));
	JLabel  timeLabel = new FLabel( Resources.get( "time"));

	// One caption and value pair per row, rows 0 to 5; the origin host row is hidden by
	// AlertEditor when no origin host is set.
	labelsPanel.add( productLabel, FGridBagLayout.getSharedConstraints(
                             0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 5, 5, 5, 0, 0));
	labelsPanel.add( product, FGridBagLayout.getSharedConstraints(
                             1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 5, 5, 0, 0));
	labelsPanel.add( severityLabel, FGridBagLayout.getSharedConstraints(
                             0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 5, 5, 5, 0, 0));
	labelsPanel.add( severity, FGridBagLayout.getSharedConstraints(
                             1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 5, 5, 0, 0));
	labelsPanel.add( hostLabel, FGridBagLayout.getSharedConstraints(
                             0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 5, 5, 5, 0, 0));
	labelsPanel.add( host, FGridBagLayout.getSharedConstraints(
                             1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 5, 5, 0, 0));
	labelsPanel.add( userLabel, FGridBagLayout.getSharedConstraints(
                             0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 5, 5, 5, 0, 0));
	labelsPanel.add( user, FGridBagLayout.getSharedConstraints(
                             1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 5, 5, 0, 0));
	labelsPanel.add( timeLabel, FGridBagLayout.getSharedConstraints(
                             0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 5, 5, 5, 0, 0));
	labelsPanel.add( time, FGridBagLayout.getSharedConstraints(
                             1, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 5, 5, 0, 0));
	
	labelsPanel.add( origHostLabel, FGridBagLayout.getSharedConstraints(
                             0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 5, 5, 5, 0, 0));
	labelsPanel.add( origHost, FGridBagLayout.getSharedConstraints(
                             1, 5, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 5, 5, 0, 0));
	
	// Row 1 is left for either the message panel or the split, which setReportVisible fills in
	// below.
	add( labelsPanel, FGridBagLayout.getSharedConstraints(
                          0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0, 0, 0));
	add( viewInBrowserButton, FGridBagLayout.getSharedConstraints(
 		 0, 2, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 5, 5, 5, 5, 0, 0));
	// At construction neither the split nor the message panel is a child yet, so the check in
	// setReportVisible passes and the vertical message-only layout is installed.
	setReportVisible( false);
    }

    final void setReportVisible( boolean visible)
    {
	// Returns early when the current children already match the requested state; for example,
	// hiding the report when the message panel is already a child and the split is not does
	// nothing.
	if ( ( ( split.getParent() == this) != visible) ||
	      ( ( messagePanel.getParent() == this) == visible))
	{
	    if ( split.getOrientation() == JSplitPane.VERTICAL_SPLIT)
	    {
		if ( visible)
		{
		    remove( messagePanel);
		    add( split, FGridBagLayout.getSharedConstraints(
                             0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 10, 0, 0, 0, 0, 0));
		    // Message on top and report below; setDivider asks the next layout to place the
		    // divider.
		    split.setTopComponent( messagePanel);
		    split.setBottomComponent( reportPanel);
		    setDivider = true;
		}
		else
		{
		    // The pixel position is saved before the split is removed, so the next time the report
		    // is shown the divider comes back to the same place.
		    dividerLocation = split.getDividerLocation();
		    remove( split);
		    add( messagePanel, FGridBagLayout.getSharedConstraints(
                             0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 10, 0, 0, 0, 0, 0));
		}
	    }
	    else
	    {
		Dimension  minimumSize = new Dimension( 50, 3 * getFontMetrics( getFont()).getHeight());
			
		// Horizontal mode rebuilds from scratch: the message panel goes into the labels grid at
		// row 8, across both columns.
		remove( split);
		remove( labelsPanel);
		remove( viewInBrowserButton);
			
		labelsPanel.add( messagePanel, FGridBagLayout.getSharedConstraints(
                             0, 8, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 0, 0, 0, 0, 0, 0));

		if ( visible)
		{
		    add( split, FGridBagLayout.getSharedConstraints(
                             0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 0, 0, 0, 0, 0, 0));
		    labelsPanel.setMinimumSize( minimumSize);
		    labelsPanel.setPreferredSize( minimumSize);
		    // Labels and message go on the left, and the report with the browser button goes on
		    // the right.
		    split.setLeftComponent( labelsPanel);

		    JPanel  reportAndButtonPanel = new FPanel( new FGridBagLayout());
		    reportAndButtonPanel.setOpaque( false);
		    reportAndButtonPanel.add( reportPanel, FGridBagLayout.getSharedConstraints(
                             0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, 0, 0, 0, 0));
		    reportAndButtonPanel.add( viewInBrowserButton, FGridBagLayout.getSharedConstraints(
					  0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, 5, 5, 5, 5, 0, 0));

		    labelsPanel.setMinimumSize( minimumSize);
		    labelsPanel.setPreferredSize( minimumSize);
		    split.setRightComponent( reportAndButtonPanel);
		    setDivider = true;
		}
		else
		{
		    // Saved for later restoring, as in the vertical branch.
		    dividerLocation = split.getDividerLocation();
		    add( labelsPanel, FGridBagLayout.getSharedConstraints(
                             0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 10, 0, 0, 0, 0, 0));
		}
	    }

	    // The browser link is shown exactly when the report is shown.
	    viewInBrowserButton.setVisible( visible);
	}
    }

    public void setHorizontalLayout()
    {
	// setReportVisible branches on this orientation, so the layout is rebuilt in the new
	// orientation only at the next call that changes whether the report is shown.
	split.setOrientation( JSplitPane.HORIZONTAL_SPLIT);
    }

    public void setDividerBorder( Border dividerBorder)
    {
	split.setDividerBorder( dividerBorder);
    }

    public void setOpaque( boolean opaque)
    {
	super.setOpaque( opaque);

	// messagePanel is still null if this runs from the superclass constructor, before the field
	// initializers have run.
	if ( messagePanel != null)
	{
	    messagePanel.setOpaque( opaque);
	    messagePanel.getViewport().setOpaque( opaque);
	    
	    // Both scroll panels, their viewports and the split follow this panel's opacity so the
	    // background shows through consistently.
	    reportPanel.setOpaque( opaque);
	    reportPanel.getViewport().setOpaque( opaque);

	    split.setOpaque( opaque);
	}
    }
}
