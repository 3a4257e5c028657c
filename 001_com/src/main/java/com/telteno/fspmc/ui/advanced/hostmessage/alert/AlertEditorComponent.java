/*
 * Panel that lays out an alert's details. A labels panel holds product, severity, host, user and
 * time rows above a titled message pane, and an optional report pane comes with a view-in-browser
 * link. Without a report the labels panel fills the component; setReportVisible(true) moves it
 * into the left side of a split pane with the report on the right, and hiding moves it back. The
 * divider position and split width are saved when the split is hidden and restored on the next
 * layout only if the width matches. The fields are package-visible so AlertEditor can fill them.
 */
package com.telteno.fspmc.ui.advanced.hostmessage.alert;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.FTextPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.HtmlViewer;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.text.EditorKit;

public final class AlertEditorComponent extends FPanel {
  final FLabel product = new FLabel();
  final FLabel severity = new FLabel();
  final FLabel host = new FLabel();
  final FLabel user = new FLabel();
  final FLabel time = new FLabel();
  final FTextPane message = new FTextPane();
  final FScrollPane messageScrollPane = new FScrollPane(message);
  /**
   * Saved before any setText call so that stop can restore the original kit.
   */
  final EditorKit messageOriginalKit = message.getEditorKit();

  final HtmlViewer report = new HtmlViewer();
  final FScrollPane reportScrollPane = new FScrollPane(report);
  final EditorKit reportOriginalKit = report.getEditorKit();

  private final FPanel labelsPanel = new FPanel(new FGridBagLayout());
  private final FPanel reportAndButtonPanel = new FPanel(new FGridBagLayout());

  final AbstractButton viewInBrowserLink = new Link(ResourceUtils.getResourceString("viewInBrowser"));

  /**
   * Split width and divider location saved when the split was last removed; -1 means no restore is
   * pending.
   */
  int width = -1;
  int dividerLocation = -1;

  final FSplitPane split = new FSplitPane(FSplitPane.HORIZONTAL_SPLIT, true) {
    // Re-entry guard: a layout that starts during the restore skips the restore block and only
    // runs super.doLayout.
    private boolean inLayout = false;

    public void doLayout() {
      if (!inLayout) {
        inLayout = true;

        // restore divider location if width is still same
        if (dividerLocation != -1 && width == getWidth()) {
          // Example: hidden at width 600 with the divider at 250, the split returns to 250 if it
          // comes back at width 600; at width 800 the saved 250 stays pending.
          setDividerLocation(dividerLocation);
          // Clearing to -1 makes the restore happen once, so later layouts do not override divider
          // moves made by the user.
          dividerLocation = -1;
        }

        inLayout = false;
      }

      super.doLayout();
    }
  };

  AlertEditorComponent() {
    super(new FGridBagLayout());

    setOpaque(false);

    // Both halves of the split get this minimum and preferred size: 50 pixels wide and three lines
    // of this panel's font high, so a 16-pixel line height gives 50 x 48.
    final Dimension minimumSize = new Dimension(50,
        getFontMetrics(getFont()).getHeight() * 3 // 3 lines by default
    );

//-------- split ---------------------------------------------------------------------------------
    split.setOpaque(false);
    // A resize weight of 0.5 gives half of any added width to each side when the split grows.
    split.setResizeWeight(0.5);

//-------- labelsPanel ---------------------------------------------------------------------------
    labelsPanel.setOpaque(false);
    labelsPanel.setMinimumSize(minimumSize);
    labelsPanel.setPreferredSize(minimumSize);

//-------- message -------------------------------------------------------------------------------
    message.setEditable(false);
    message.setFocusable(true);
    message.setOpaque(false);
    message.setBorder(BorderFactory.createEmptyBorder());

//-------- messageScrollPane --------------------------------------------------------------------
    messageScrollPane.setOpaque(false);
    messageScrollPane.getViewport().setOpaque(false);
    messageScrollPane.setBorder(new FTitledBorder(ResourceUtils.getResourceString("messageTitle"), FTitledBorder.Renderers.UNDERLINE_RENDERER));
    messageScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

//-------- reportAndButtonPanel ------------------------------------------------------------------
    reportAndButtonPanel.setOpaque(false);
    reportAndButtonPanel.setMinimumSize(minimumSize);
    reportAndButtonPanel.setPreferredSize(minimumSize);

//-------- report --------------------------------------------------------------------------------
    reportScrollPane.setOpaque(false);
    reportScrollPane.getViewport().setOpaque(false);
    reportScrollPane.setBorder(BorderFactory.createEmptyBorder());
    reportScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

//------------------------------------------------------------------------------------------------
    final FLabel productLabel = new FLabel(ResourceUtils.getResourceString("productName"));
    final FLabel severityLabel = new FLabel(ResourceUtils.getResourceString("severity"));
    final FLabel hostLabel = new FLabel(ResourceUtils.getResourceString("hostName"));
    final FLabel userLabel = new FLabel(ResourceUtils.getResourceString("userName"));
    final FLabel timeLabel = new FLabel(ResourceUtils.getResourceString("time"));

//------------------------------------------------------------------------------------------------
    labelsPanel.add(productLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
    labelsPanel.add(product, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1., 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
    labelsPanel.add(severityLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 0, 0, 0));
    labelsPanel.add(severity, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1., 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 8, 0, 0));
    labelsPanel.add(hostLabel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 0, 0, 0));
    labelsPanel.add(host, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1., 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 8, 0, 0));
    labelsPanel.add(userLabel, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 0, 0, 0));
    labelsPanel.add(user, FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 1., 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 8, 0, 0));
    labelsPanel.add(timeLabel, FGridBagLayout.getSharedConstraints(0, 4, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 0, 0, 0));
    labelsPanel.add(time, FGridBagLayout.getSharedConstraints(1, 4, 1, 1, 1., 0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 4, 8, 0, 0));
    labelsPanel.add(messageScrollPane, FGridBagLayout.getSharedConstraints(0, 5, 2, 1, 1., 1., FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_BOTH, 8, 0, 0, 0));
    labelsPanel.setBorder(BorderFactory.createEmptyBorder(8, 16, 0, 16));

//------------------------------------------------------------------------------------------------
    reportAndButtonPanel.add(reportScrollPane, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1., 1., FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 8, 16, 0, 16));
    // The link sits in row 1 below the report, anchored east and with no vertical weight, so the
    // report pane takes all of the height.
    reportAndButtonPanel.add(viewInBrowserLink, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1., 0, FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 8, 16, 8, 16));

//------------------------------------------------------------------------------------------------
    add(labelsPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1., 1., FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
  }

  void setReportVisible(final boolean visible) {
    // Checking the split's parent makes both branches do nothing when called again with the same
    // flag.
    if (visible && split.getParent() != this) {
//------------------------------------------------------------------------------------------------
      remove(labelsPanel);

      split.setLeftComponent(labelsPanel);
      split.setRightComponent(reportAndButtonPanel);

      add(split, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1., 1., FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

      UiUtils.revalidateAndRepaint(this);
    }

    if (!visible && split.getParent() == this) {
//------------------------------------------------------------------------------------------------
      // store dividerLocation
      width = split.getWidth();
      dividerLocation = split.getDividerLocation();

      remove(split);

      // Adding labelsPanel here takes it out of the split, because a Swing component has only one
      // parent.
      add(labelsPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1., 1., FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

      UiUtils.revalidateAndRepaint(this);
    }
  }
}
