/*
 * Lays out the AV report editor's widgets. An HTML viewer sits in a borderless scroll pane that
 * fills the top row, and a right-aligned view-in-browser link sits beneath it, hidden until the
 * owning editor shows a report. Hyperlinks inside the report and the separate link both open their
 * URL through the GUI manager's browser call.
 */
package com.telteno.fspmc.ui.advanced.hostmessage.avreport;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.HtmlViewer;
import com.telteno.common.awt.HyperlinkActivationListener;
import com.telteno.common.awt.Link;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaInternalApi;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.EditorKit;

public final class AvReportEditorComponent extends FPanel {

    final HtmlViewer report = new HtmlViewer();

    final FScrollPane reportPanel = new FScrollPane(report);

    /**
     * Kit captured at construction so the editor's stop can reset the viewer to it.
     */
    final EditorKit originalKit = report.getEditorKit();

    final Link viewInBrowserLink =
        new Link(ResourceUtils.getResourceString("viewInBrowser"));

    AvReportEditorComponent(final FsaInternalApi fsa, final AvReportEditor owner) {
        super(new FGridBagLayout());

        reportPanel.setBorder(BorderFactory.createEmptyBorder());
        reportPanel.setViewportBorder(BorderFactory.createEmptyBorder());

        // Preferred size is three text lines high and zero wide, so the grid's fill sets the real
        // width; with a 15-pixel font height the height is 45 pixels.
        Dimension minimumHeight =
            new Dimension(0, getFontMetrics(getFont()).getHeight() * 3);
        reportPanel.setPreferredSize(minimumHeight);

        report.addHyperlinkActivationListener(new HyperlinkActivationListener() {
            @Override
            @SuppressWarnings("synthetic-access")
            public void hyperlinkActivated(final HyperlinkEvent event) {
                openInBrowser(fsa, event.getURL());
            }
        });

        viewInBrowserLink.addActionListener(new ActionListener() {
            @Override
            @SuppressWarnings("synthetic-access")
            public void actionPerformed(final ActionEvent event) {
                // Reads the owner's report when clicked, so the link follows whatever start last
                // displayed.
                openInBrowser(fsa, owner.report.getURL());
            }
        });
        // Starts hidden; the editor shows it in start and hides it again in stop.
        viewInBrowserLink.setVisible(false);

        add(reportPanel,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                1.0, 1.0,
                FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_BOTH,
                8, 16, 0, 16));

        add(viewInBrowserLink,
            FGridBagLayout.getSharedConstraints(0, 1, 1, 1,
                1.0, 0.0,
                FGridBagConstraints.Anchor.GB_EAST,
                FGridBagConstraints.Fill.GB_NONE,
                8, 16, 8, 16));

        // aesthetics
        setOpaque(false);
        // The scroll pane and its viewport are both made transparent so the parent's background
        // shows through around the report.
        reportPanel.setOpaque(false);
        reportPanel.getViewport().setOpaque(false);
    }

    /**
     * A URL that cannot be turned into a URI is rethrown unchecked, so the calling listener fails
     * instead of ignoring the click.
     */
    private void openInBrowser(final FsaInternalApi fspmc, final URL url) {
        try {
            fspmc.getGUIManager().openInBrowser(url.toURI());
        } catch (URISyntaxException ex) {
            throw new RuntimeException(ex);
        }
    }
}
