/*
 * Builds the folder list panel: a headerless, gridless table in a scroll pane sized to five rows,
 * beside a column of add, edit, remove and remove-all buttons, all under a titled border. The
 * buttons and table are package-visible final fields with no listeners attached here, so other
 * code must wire their actions and fill the table after construction.
 */
package com.telteno.fsfc;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.ResourceUtils;

import java.awt.Dimension;

final class FolderListEditorComponent
        extends FPanel
        implements Debug
{
    static JTrace T = JTrace.CREATE_TRACE();

    /**
     * Button captions come from resource strings looked up once, when the panel is created.
     */
    final FButton removeButton = new FButton(ResourceUtils.getResourceString("removeButton"));
    final FButton removeAllButton = new FButton(ResourceUtils.getResourceString("removeAllButton"));
    final FButton addButton = new FButton(ResourceUtils.getResourceString("add"));
    final FButton editButton = new FButton(ResourceUtils.getResourceString("edit"));

    final FPanel buttonPanel = new FPanel();
    final FTable foldersTable = new FTable();
    final FScrollPane listScrollPane = new FScrollPane(foldersTable);

    FolderListEditorComponent() {
        setBorder(new FTitledBorder(ResourceUtils.getResourceString("foldersLabel"), 0));
        setLayout(new FGridBagLayout());

        // 5 rows is default
        Dimension pathD = new Dimension(listScrollPane.getPreferredSize().width,
                                        5*foldersTable.getRowHeight());
        // Width stays the scroll pane's own preferred width and height is five row heights, for
        // example 80 pixels with 16-pixel rows; setting the same minimum size asks the layout not
        // to shrink the list below that.
        listScrollPane.setPreferredSize(pathD);
        listScrollPane.setMinimumSize(pathD);
        foldersTable.setShowGrid(false);
        // Removing the header leaves only the rows visible.
        foldersTable.setTableHeader(null);

        // Button panel
        buttonPanel.setLayout(new FGridBagLayout());

        // The four button calls differ only in the second argument, 0 to 3, and in
        // removeAllButton's eleventh argument, which is 5 where the others pass 0.
        buttonPanel.add(addButton,
                        FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                            11,
                                                            0,
                                                            5, 5, 0, 0, 0, 0));

        buttonPanel.add(editButton,
                        FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                            11,
                                                            0,
                                                            5, 5, 0, 0, 0, 0));
        buttonPanel.add(removeButton,
                        FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0,
                                                            11,
                                                            0,
                                                            5, 5, 0, 0, 0, 0));
        buttonPanel.add(removeAllButton,
                        FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0.0, 0.0,
                                                            11,
                                                            0,
                                                            5, 5, 5, 0, 0, 0));

        // The scroll pane's call passes 1.0 for both fractional arguments where the button panel's
        // call passes 0.0, and 1 rather than 0 as its eighth argument.
        add(listScrollPane,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                11,
                                                1,
                                                5, 5, 5, 5,
                                                0, 0));
        add(buttonPanel,
            FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                11,
                                                0,
                                                0, 0, 0, 0,
                                                0, 0));
    }

    public boolean requestDefaultFocus() {
        // Focus goes to the table first; the panel's own default focus is tried only when the
        // table's request returns false.
        return foldersTable.requestDefaultFocus() || super.requestDefaultFocus();
    }
}
