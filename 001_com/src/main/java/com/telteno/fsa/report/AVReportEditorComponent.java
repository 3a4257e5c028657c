/*
 * Builds the report editor's panel: five label/value rows for product, severity, host, user and
 * time, a scrollable read-only HTML pane for the report body, and a link that opens the report in
 * the default browser. The owning editor fills the package-private fields directly and shows or
 * hides the link. Links clicked inside the report open through the owner's GUI manager.
 * setHeaderVisible hides or shows all the label rows together.
 */
package com.telteno.fsa.report;

import com.telteno.fsa.ui.GUIManager;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTextPane;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.Link;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.EditorKit;

public final class AVReportEditorComponent extends FPanel
    implements Debug
{

  static final JTrace T = JTrace.CREATE_TRACE();

    // ********** FIELDS ********** //

    final JLabel product = new FLabel();
    final JLabel productLabel = new FLabel(Resources.get("productName"));
    final JLabel severity = new FLabel();
    final JLabel severityLabel = new FLabel(Resources.get("severity"));
    final JLabel host = new FLabel();
    final JLabel hostLabel = new FLabel(Resources.get("hostName"));
    final JLabel user = new FLabel();
    final JLabel userLabel = new FLabel(Resources.get("userName"));
    final JLabel time = new FLabel();
    final JLabel timeLabel = new FLabel(Resources.get("time"));
    final JEditorPane report = new FTextPane();
    final JScrollPane reportPanel = new FScrollPane(report);
    /**
     * Captured before any report installs the HTML kit, so the editor's stop can put the pane back
     * to its initial kit.
     */
    final EditorKit originalKit = report.getEditorKit();
    final AbstractButton viewInBrowserLink =
    new Link(Resources.get("viewInBrowser"));


    // ********** CONSTRUCTOR ********** //

    /* package */
    AVReportEditorComponent(final AVReportEditor owner) {

      // Each child is placed with grid-bag constraints below, row by row, with the row counted in
      // y.
      super(new FGridBagLayout());

      // Empty 3-pixel left inset that the report panel's compound border puts outside its titled
      // border.
      Border leftIndentBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);

      // Initialize report
      report.setEditable(false);
      // Kept focusable so keyboard focus can still reach the read-only report.
      report.setFocusable(true);
      report.setOpaque(false);
      reportPanel.setBorder(BorderFactory.createCompoundBorder(leftIndentBorder, new FTitledBorder(Resources.get("report"))));

      reportPanel.setViewportBorder(BorderFactory.createEmptyBorder());

      // Width 0 leaves the width to the layout; the height is three text lines of this panel's
      // font, so a 16-pixel line height gives 48.
      Dimension minimumHeight = 
        new Dimension(0 ,getFontMetrics(getFont()).getHeight()*3);

      reportPanel.setPreferredSize(minimumHeight);
                        

      // The GUI manager is fetched from the owner on each event. An activated link opens its URL,
      // and the hand or default cursor is set on the main frame, not on the pane.
      report.addHyperlinkListener(new HyperlinkListener() {
                                    public void hyperlinkUpdate(HyperlinkEvent e) {
                                      GUIManager guiManager = 
                                        owner.getGUIManager();
                                      JFrame mainFrame = guiManager.getMainFrame();
                                      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                                        guiManager.startDefaultBrowser(e.getURL());
                                      else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED)
                                        mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));	
                                      else if (e.getEventType() == HyperlinkEvent.EventType.EXITED)
                                        mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                    }
                                  });
                        
        // Initialize viewInBrowserLink
        viewInBrowserLink.addActionListener(new ActionListener() {
                                              public void actionPerformed(ActionEvent event) {
                                                // Reads owner.report at click time; the link is
                                                // visible only between the editor's start and stop,
                                                // while that field holds the shown report.
                                                owner.getGUIManager().startDefaultBrowser(owner.report.getURL());
                                              }
                                            }
          );
        // Hidden until a report is shown.
        viewInBrowserLink.setVisible(false);


        // Layout
        int y = 0;
        // Labels in column 0 get weightx 0 and values in column 1 get weightx 1, so any extra
        // width goes to the values.
        add(productLabel,FGridBagLayout.getSharedConstraints(0,y,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,0,5,5,5,0,0));
        add(product     ,FGridBagLayout.getSharedConstraints(1,y,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,0,0,5,5,0,0));
        y++;
        add(severityLabel,FGridBagLayout.getSharedConstraints(0,y,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,0,5,5,5,0,0));
        add(severity     ,FGridBagLayout.getSharedConstraints(1,y,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,0,0,5,5,0,0));
        y++;
        add(hostLabel   ,FGridBagLayout.getSharedConstraints(0,y,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,0,5,5,5,0,0));
        add(host        ,FGridBagLayout.getSharedConstraints(1,y,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,0,0,5,5,0,0));
        y++;
        add(userLabel   ,FGridBagLayout.getSharedConstraints(0,y,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,0,5,5,5,0,0));
        add(user        ,FGridBagLayout.getSharedConstraints(1,y,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,0,0,5,5,0,0));
        y++;
        add(timeLabel  ,FGridBagLayout.getSharedConstraints(0,y,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,0,5,5,5,0,0));
        add(time       ,FGridBagLayout.getSharedConstraints(1,y,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,0,0,5,5,0,0));
        // row 5 is left empty
        y += 2;
        // The report starts at row 6, spans both columns and fills with weights 1 and 1, so it
        // takes all extra width and height.
        add(reportPanel,FGridBagLayout.getSharedConstraints(0,y,2,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,0,0,0,0,0,0));
        y++;
        // The link sits below the report in column 1, anchored to the right edge.
        add(viewInBrowserLink,FGridBagLayout.getSharedConstraints(1,y,1,1,1,0,GridBagConstraints.EAST,GridBagConstraints.NONE,5,5,5,5,0,0));

	}



    // ********** PUBLIC METHODS ********** //

    public void setOpaque(boolean opaque) {
	super.setOpaque(opaque);
	// report is null only if this override is called from the superclass constructor, before this
	// class's field initializers have run; the scroll pane and its viewport don't exist yet then.
	if (report != null) {
	    reportPanel.setOpaque(opaque);
	    reportPanel.getViewport().setOpaque(opaque);
	}
    }


    public void setHeaderVisible(boolean visible) {
	// Only the ten header labels change; the report panel and the browser link keep their
	// visibility.
	product.setVisible(visible);
	productLabel.setVisible(visible);
	severity.setVisible(visible);
	severityLabel.setVisible(visible);
	host.setVisible(visible);
	hostLabel.setVisible(visible);
	user.setVisible(visible);
	userLabel.setVisible(visible);
	time.setVisible(visible);
	timeLabel.setVisible(visible);
    }
}
