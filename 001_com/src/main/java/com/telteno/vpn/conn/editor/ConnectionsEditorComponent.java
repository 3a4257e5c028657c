/*
 * Builds the connections editor panel: a view selector of three radio buttons above a scrolling
 * table and, unless read-only, a ButtonPanel of edit buttons. Fields are package-visible, so the
 * editor in this package can reach them; the table is public and is what AllTemplatesTableModel
 * selects and scrolls. In read-only mode all button fields stay null, so callers must check for
 * null before using them. getPreferredSize adds the table's viewport height to the panel's own
 * preferred height.
 */
package com.telteno.vpn.conn.editor;

import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FRadioButton;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ConnectionsEditorComponent extends FPanel
{
////////////////////////////////////////////////////////////////////////////////
// FIELDS


	FButton addBeforeButton;
	FButton addAfterButton;
	FButton editButton;
    FButton removeButton;
    FButton removeAllButton;
    FButton upButton;
    FButton downButton;



	/**
	 * Makes the three view radios mutually exclusive.
	 */
	final ButtonGroup viewButtonGroup = new ButtonGroup();

    public final JTable table = new FTable();
	/**
	 * The table is shown through this scroll pane, so the pane rather than the table is added to
	 * the layout.
	 */
	final JScrollPane tableSP = new FScrollPane(table);


    protected final String[] buttonNames =
    {
        Resources.get("allTemplates"),
        Resources.get("templatesAffecting"),
        Resources.get("actualConnections")
    };

    public final FRadioButton allTemplates        = new FRadioButton();
	public final FRadioButton domainTemplates     = new FRadioButton();
	public final FRadioButton actualConnections   = new FRadioButton();


    /**
     * A single zero Insets shared by all three radios and by every instance.
     */
    private static Insets emptyMargin = new Insets(0, 0, 0, 0);

    public ConnectionsEditorComponent(boolean readOnly)
    {
        super(new FGridBagLayout());

		viewButtonGroup.add(allTemplates);
		viewButtonGroup.add(domainTemplates);
		viewButtonGroup.add(actualConnections);
        allTemplates.setMargin(emptyMargin);
		domainTemplates.setMargin(emptyMargin);
		actualConnections.setMargin(emptyMargin);

		// The label and the three radios are stacked in one column; the radios get a larger left
		// inset so they sit indented under the label.
		JPanel viewPanel = new FPanel(new FGridBagLayout());
		viewPanel.add(new FLabel(Resources.get("viewLabel")),
                      FGridBagLayout.getSharedConstraints
                      (
                          0, 0, 1, 1,
                          1.0d, 0.0d,
                          GridBagConstraints.WEST,
                          GridBagConstraints.NONE,
                          0, 5, 0, 10,
                          0, 0
                      ));
		viewPanel.add(allTemplates,
                      FGridBagLayout.getSharedConstraints
                      (
                          0, 1, 1, 1,
                          1.0d, 0.0d,
                          GridBagConstraints.WEST,
                          GridBagConstraints.NONE,
                          0, 20, 0, 10, 0,
                          0
                      ));
		viewPanel.add(domainTemplates,
                      FGridBagLayout.getSharedConstraints
                      (
                          0, 2, 1, 1,
                          1.0d, 0.0d,
                          GridBagConstraints.WEST,
                          GridBagConstraints.NONE,
                          0, 20, 0, 10, 0,
                          0
                      ));
		viewPanel.add(actualConnections,
                      FGridBagLayout.getSharedConstraints
                      (
                          0, 3, 1, 1,
                          1.0d, 0.0d,
                          GridBagConstraints.WEST,
                          GridBagConstraints.NONE,
                          0, 20, 0, 10, 0,
                          0
                      ));
		// The view panel spans the width (HORIZONTAL) but takes no extra height (weighty 0.0).
		add(viewPanel,
            FGridBagLayout.getSharedConstraints
            (
                0, 0, 1, 1,
                1.0d, 0.0d,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
              0, 0, 5, 0, 0,
                0
            ));

		// weighty 1.0 with BOTH makes the table take all spare height and width.
		add(tableSP,
            FGridBagLayout.getSharedConstraints
            (
                0, 1, 1, 1,
                1.0d, 1.0d,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                0, 5, 0, 5, 0,
                0
            ));

        // Editable mode only; when read-only, no button panel is added.
        if (readOnly == false) {
            addBeforeButton = new FButton(Resources.get("addBefore"));
            addAfterButton = new FButton(Resources.get("addAfter"));
            editButton = new FButton(Resources.get("edit"));
            removeButton = new FButton(Resources.get("remove"));
            removeAllButton = new FButton(Resources.get("removeAll"));
            upButton = new FButton(Resources.get("up"));
            downButton = new FButton(Resources.get("down"));

            // Create button panel
            ButtonPanel buttonPanel = new ButtonPanel(2);
            // ButtonPanel gets minCountWidth 2, so each row keeps at least two buttons before it
            // wraps.
            add(buttonPanel,
                FGridBagLayout.getSharedConstraints
                (
                    0, 2, 1, 1,
                    1.0d, 0.0d,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL,
                    10, 0, 0, 0, 0,
                    0
                ));

            // Registration order is layout order: addBefore, up, edit, remove and removeAll wrap
            // across rows, while addAfter and down are set as fields so they are pinned at row 1,
            // columns 0 and 1.
            buttonPanel.addButton(addBeforeButton);
            buttonPanel.addAfterButton = addAfterButton;
            buttonPanel.addButton(upButton);
            buttonPanel.downButton = downButton;
            buttonPanel.addButton(editButton);
            buttonPanel.addButton(removeButton);
            buttonPanel.addButton(removeAllButton);
        }
    }



    public final boolean requestDefaultFocus()
    {
        // The table takes focus only when it has rows; an empty table falls back to the default
        // focus handling.
        if (table.getRowCount() > 0) {
            table.requestFocus();
            return true;
        } else {
            return super.requestDefaultFocus();
        }
    }



    public Dimension getPreferredSize()
    {
        // The height adds the table's preferred viewport height to the panel's own preferred
        // height; the width is the panel's own.
        return new Dimension(super.getPreferredSize().width,
                             super.getPreferredSize().height +
                             table.getPreferredScrollableViewportSize().height);
    }
}
