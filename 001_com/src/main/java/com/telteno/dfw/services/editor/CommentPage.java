/*
 * Shows a read-only summary of the wizard's entries above a single-line comment field. Each time
 * the page is shown, it asks the ServicesWizard window for its overview text and rebuilds the
 * message panel from it. One label is placed per text piece in a grid, with rows taken from
 * newlines and columns from tabs. getComment and setComment read and write the field directly, and
 * clear empties both the summary and the comment.
 */
package com.telteno.dfw.services.editor;

import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

final class CommentPage extends SevicesWizardPage {

  private final CommentPanel panel = new CommentPanel();

  CommentPage(String title, String help) {
    super(title);
    setLayout(new BorderLayout());
    add(panel, BorderLayout.CENTER);
    setHelp(help);
  }

  public void setHelp(String help) {
    panel.setHelp(help);
  }

  /**
   * Rebuilds the summary grid, and a null message leaves it empty. The constraints object is
   * shared, so every field used is set here before anything is added.
   */
  final void setMessage(String message) {
    panel.messagePanel.removeAll();
    if (message != null) {
      FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1d;
      gbc.weighty = 0d;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.top = 0;
      gbc.left = 5;
      gbc.bottom = 0;
      gbc.right = 0;
      int i = 0;
      int j = 0;
      // Delimiters come back as tokens so newlines and tabs can steer placement. For
      // "Name:\tsmtp\nPorts:\t25\n" the labels land at (0,0), (1,0), (0,1) and (1,1), and the
      // filler goes to row 2.
      StringTokenizer st = new StringTokenizer(message, "\n\t", true);
      while (st.hasMoreElements()) {
        String token = (String)st.nextElement();
        if (token.equals("\n")) {
          i++;
          j = 0;
          // Only labels in the first row get horizontal weight; every later row is added with
          // weight 0.
          gbc.weightx = 0d;
          gbc.fill = GridBagConstraints.HORIZONTAL;
        } else if (token.equals("\t")) {
          // tabs only separate columns
        } else {
          gbc.gridy = i;
          // Tabs do not advance the column themselves, so repeated tabs never create empty
          // columns: "a\t\tb" puts b in column 1.
          gbc.gridx = j++;
          panel.messagePanel.add(new FLabel(token), gbc);
        }
      }
      // The filler panel's large vertical weight takes up the spare height, so the labels stay
      // packed at the top of the scroll pane.
      gbc.gridy = i++;
      gbc.gridx = 0;
      gbc.weighty = 10d;
      gbc.fill = GridBagConstraints.BOTH;
      panel.messagePanel.add(new FPanel(), gbc);
    }
    // Lays the page out again so added or removed labels appear, including after clearing.
    validate();
  }

  public final void setComment(String comment) {
    panel.commentField.setText(comment);
  }

  public final String getComment() {
    return panel.commentField.getText();
  }

  public final void clear() {
    setMessage(null);
    setComment("");
  }

  /**
   * Refreshes the summary from the wizard window just before showing, so it reflects what the
   * other pages hold at that moment; the cast expects that window to be a ServicesWizard.
   */
  public void show() {
    setMessage(((ServicesWizard)getWizard().getWindow()).getOverview());
    super.show();
  }

  static final class CommentPanel extends WizardPagePanel {
    final JPanel messagePanel = new FPanel(new FGridBagLayout());
    final JScrollPane sp = new FScrollPane(messagePanel);
    final FTextField commentField = new FTextField();
    final JLabel commentLabel   = new FLabel(Resources.get("CommentLabel"));

    CommentPanel() {
      commentField.setColumns(50);
      // The scroll pane's height is tied to the label's text height: 15 lines preferred and at
      // least 10.
      sp.setPreferredSize(new Dimension(sp.getPreferredSize().width,
        15 * commentLabel.getPreferredSize().height));
      sp.setMinimumSize(new Dimension(sp.getMinimumSize().width,
        10 * commentLabel.getPreferredSize().height));
      sp.setMinimumSize(new Dimension(sp.getMinimumSize().width,
        10 * commentLabel.getPreferredSize().height));
      // Row 1 holds the scroll pane across both columns with all the spare weight; row 2 holds the
      // label and the field.
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.weightx = 1d;
      gbc.weighty = 1d;
      gbc.gridheight = 1;
      gbc.gridwidth = 2;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.top = 5;
      gbc.left = 0;
      gbc.bottom = 0;
      gbc.right = 0;
      controlPanel.add(sp, gbc);
      commentLabel.setLabelFor(commentField);
      commentLabel.setDisplayedMnemonic(
        Resources.getMnemonic("commentFieldMnemonic"));
      gbc.gridy = 2;
      gbc.weightx = gbc.weighty = 0d;
      gbc.gridwidth = 1;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.fill = GridBagConstraints.NONE;
      gbc.top = 5;
      gbc.left = 0;
      gbc.bottom = 0;
      gbc.right = 5;
      controlPanel.add(commentLabel, gbc);
      gbc.gridx = 1;
      gbc.weightx = 1d;
      gbc.top = 5;
      gbc.left = 0;
      gbc.bottom = 0;
      gbc.right = 0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      controlPanel.add(commentField, gbc);
      // The column count ends at 1, so the field's width comes from the horizontal fill and weight
      // rather than from a number of characters.
      commentField.setColumns(1);
    }
  };
}
