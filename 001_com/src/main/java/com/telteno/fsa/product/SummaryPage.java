package com.telteno.fsa.product;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.util.StringTokenizer;

/**
 * Summary page shown before finishing the wizard.
 *
 */
public final class SummaryPage extends WizardPage {

  private final SummaryPanel panel = new SummaryPanel();

  /**
   * Constructor.
   */
  SummaryPage(String subtitle) {
    super(new BorderLayout(), null, subtitle);
    add(panel, BorderLayout.CENTER);
    validate();
  }

  /** Method for setting the message. */
  void setMessage(String message) {
    // A null message, as passed by clear(), leaves the panel empty.
    panel.messagePanel.removeAll();
    if (message != null) {

      FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;
      gbc.anchor = FGridBagConstraints.Anchor.GB_NORTHWEST;
      gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
      gbc.top = 0;
      gbc.left = 5;
      gbc.bottom = 0;
      gbc.right = 0;

      int i = 0;
      int j = 0;

      // Delimiters are returned as tokens: "\n" starts the next row and "\t" only separates
      // columns. Example: "A\tB\nC" puts A and B in row 0 and C in row 1.
      StringTokenizer st = new StringTokenizer(message, "\n\t", true);
      while (st.hasMoreElements()) {
        final String token = (String) st.nextElement();
        if (token.equals("\n")) {
          i++;
          j = 0;
          // Only labels in the first row get horizontal weight.
          gbc.weightx = 0.0;
          gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
        } else if (!token.equals("\t")) {
          gbc.gridy = i;
          gbc.gridx = j++;
          panel.messagePanel.add(new FLabel(token), gbc);
        }
      }

      // The filler below the last row takes the spare vertical space, keeping the text at the top.
      gbc.gridy = i++;
      gbc.gridx = 0;
      gbc.weighty = 10;
      gbc.fill = FGridBagConstraints.Fill.GB_BOTH;
      panel.messagePanel.add(new FPanel(), gbc);
    }
    validate();
  }

  public void clear() {
    setMessage(null);
  }

  /** Method which is called when the page is shown. */
  public void show() {
    // The overview is rebuilt on every showing; the cast requires the wizard window to be an
    // ExportWizard.
    setMessage(((ExportWizard) getWizard().getWindow()).getOverview());
    super.show();
  }

  /** Method which is used to determine whether the next button should be
  enabled or not. */
  public boolean isNextEnabled() {
    // This is the last page; it is left only through finish().
    return false;
  }

  /** Called by the wizard when user presses Finish button to
  complete the wizard. */
  public void finish() {
    getWizard().finish();
  }

  /** The wizard page panel. */
  static final class SummaryPanel extends WizardPagePanel {

    /** The panel for the overview of the export. */
    final FPanel messagePanel = new FPanel(new FGridBagLayout());

    /** The scroll panel for the panel where the overview is given. */
    final FScrollPane sp = new FScrollPane(messagePanel);

    /** Constructor.*/
    SummaryPanel() {
      setHelp(ResourceUtils.getResourceString("helpText"));
      controlPanel.add(sp, FGridBagLayout.getSharedConstraints(0, 0, 1, 2, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
    }
  }
}
