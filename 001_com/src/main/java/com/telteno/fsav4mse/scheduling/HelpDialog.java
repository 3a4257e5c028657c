/*
 * Dialog that shows the MIB help text for a list of node ids as HTML in a scrollable viewer.
 * setTableEntry must be called before each setHelp, because setHelp resolves the ids against the
 * stored entry and version and then clears the entry. show() places the dialog near the parent's
 * top left corner instead of centring it.
 */
package com.telteno.fsav4mse.scheduling;

import NortaZo.TelteNo.mib.MIBLeaf;
import NortaZo.TelteNo.mib.MIBTableEntry;

import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.FDialog;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.HtmlViewer;
import com.telteno.common.util.ResourceUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;

public class HelpDialog extends ClosablePlainDialog
{
  private final FDialog dialog;
  private final HtmlViewer helpTextPane;
  private int mibVersion;

  private MIBTableEntry tableEntry;

  public HelpDialog(FDialog parent)
  {
    super("fsav4mse.helpDialog", parent, null);
    // Until setTableEntry is called, the version is -1 and there is no entry.
    mibVersion = -1;
    tableEntry = null;

    dialog = parent;
    helpTextPane = new HtmlViewer();
    FScrollPane helpSP = new FScrollPane(helpTextPane, FScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, FScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // The height is fixed at 277, and the width is the parent's width minus 57, so the dialog fits
    // inside its parent.
    helpSP.setPreferredSize(new Dimension(dialog.getWidth()-57, 277));
    helpSP.setBorder(null);

    helpSP.setBackground(dialog.getBackground());

    this.insertContent(null, helpSP);

    pack();

    // Centring is turned off so the position set in show() is kept.
    setCenterInParent(false);
  }

  public void show()
  {
    Point point = dialog.getLocation();

    Font font = getFont();
    int fieldHeight = 0;
    if ( font != null )
    {
      FontMetrics metrics = getFontMetrics(font);
      fieldHeight = metrics.getHeight();
      fieldHeight += 4;
    }

    // Placed 12 pixels right of the parent and one font line plus 4 pixels down, or at the
    // parent's top when no font is set.
    this.setLocation(point.x + 12, point.y + fieldHeight);

    super.show();
  }

  void setTableEntry(final MIBTableEntry tableEntry, final int mibVersion)
  {
    this.tableEntry = tableEntry;
    this.mibVersion = mibVersion;
  }

  void setHelp(final String title, final long[] array)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("<html><body>");
    for (long id : array) {
      int index = tableEntry.indexOf(id, mibVersion);
      // Ids missing for this MIB version are skipped; every other node adds an h3 heading with its
      // name, followed by its help text.
      if (index < 0) continue;
      MIBLeaf node = (MIBLeaf) tableEntry.getChildAt(index, mibVersion);
      sb.append("<h3>");
      sb.append(node.getName());
      sb.append("</h3>");
      sb.append(node.getHelpText()).append('\n');
    }
    sb.append("</body></html>");
    helpTextPane.setHtml(sb.toString());
    // Moving the caret to 0 scrolls the text back to the top.
    helpTextPane.getCaret().setDot(0);
    setTitle(ResourceUtils.getResourceString("helpTitle", new Object[]{title}));
    setHeading(getTitle());
    // The entry is cleared, so the next call needs a fresh setTableEntry.
    tableEntry = null;
  }

}
