/*
 * Builds the options for the alert report type: five severity checkboxes and a ten-row table that
 * sets the priority of the sort fields, plus a separate help panel. The constructor runs init to
 * create the widgets, then loads the saved severity bit mask and the comma-separated sort order
 * from the session manager into both the widgets and a defaults Properties object. Each checkbox
 * or arrow-button click writes the new mask or order string back to the session and updates
 * currentReportConfig, whose lookups fall back to those defaults. resetDefaultConfig removes the
 * saved session values and reloads widgets and configs the same way.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.IntList;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.hostmessage.Alert;
import com.telteno.fspmc.FspmcApi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.AbstractTableModel;

import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_CENTER;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTH;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_WEST;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_HORIZONTAL;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_NONE;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_VERTICAL;

public final class AlertReportTypePanel
    extends ReportTypePanel
{

// *********************************************************************
// Fields.
// *********************************************************************

    private final FPanel panel = new FPanel(new FGridBagLayout(2));

    private final FPanel helpPanel = new FPanel(new java.awt.BorderLayout());

    /**
     * Settings being edited: one entry per severity, keyed by the checkbox label with "true" or
     * "false", and "sortN" entries giving the field index at row N. It is created last in the
     * constructor with defaultReportConfig as its fallback, so it starts with no entries of its
     * own.
     */
    private final Properties currentReportConfig;

    /**
     * Values loaded from the session, in the same key form as currentReportConfig;
     * resetDefaultConfig replaces it with a new object.
     */
    private Properties defaultReportConfig = null;

    /**
     * Index i matches bit i of the saved severities mask and icon i in init (info, warning, error,
     * fatal error, security alert).
     */
    private final FCheckBox[] severityCB = new FCheckBox[5];

    /**
     * Created in init with a SortingTableModel; the arrow buttons and applySortOrder reach that
     * model through getModel.
     */
    private FTable sortingOrderTable;


// *********************************************************************
// Constructor.
// *********************************************************************

    /**
     *  The class constructor.
     *
     *  @param fspmc The corresponding FspmcApi instance.
     */
    public AlertReportTypePanel(final FspmcApi fspmc)
    {
        super(fspmc);
        // init must run first, because the loops below read the severityCB labels and the table
        // model that it creates.
        init();

        defaultReportConfig = new Properties();
        // Bit i of the mask selects checkbox i; for example, 5 (binary 101) checks boxes 0 and 2
        // and clears 1, 3 and 4, overriding the all-checked state that makeCB left.
        final int selected = fspmc.getSessionManager().getIntProperty(("fsa.reporting.type.alert.severities"));
        for (int i = 0; i < this.severityCB.length; i++)
        {
            if (((1 << i) & selected) != 0)
            {   // Checkbox 'i' is selected
                this.defaultReportConfig.setProperty(severityCB[i].getText(), "true");
                this.severityCB[i].setSelected(true);
            }
            else
            {  // Checkbox 'i' is unselected
                this.defaultReportConfig.setProperty(severityCB[i].getText(), "false");
                this.severityCB[i].setSelected(false);
            }
        }

        SortingTableModel model = (SortingTableModel) sortingOrderTable.getModel();
        // The saved order is a comma-separated list of field indexes, one per row; for example,
        // "2,0,1,3,4,5,6,7,8,9" puts field 2 first.
        StringTokenizer st = new StringTokenizer(fspmc.getSessionManager().getProperty(("fsa.reporting.type.alert.sortOrder")), ",", false);
        final int tokenCount = st.countTokens();
        // The token count only sizes the list, because skipped tokens can leave it shorter.
        final IntList order = new IntList(tokenCount);
        for (; st.hasMoreTokens();)
        {
            try
            {
                // A non-numeric token is skipped, so "3,x,1" yields [3, 1]; applySortOrder then
                // resets to the identity order because fewer than ten entries remain.
                order.add(IntegerUtils.parseInt(st.nextToken()));
            }
            catch (FNumberFormatException fnfe)
            {
                // Do nothing - this value is simply ignored.
            }
        }

        applySortOrder(model, order);

        // Wrapping the defaults rather than copying them means getProperty on the current config
        // returns the loaded value until a click stores an entry of its own.
        currentReportConfig = new Properties(defaultReportConfig);
    }


// *********************************************************************
// Methods.
// *********************************************************************

    /**
     *  Returns the alert panel.
     *
     *  @return The alert panel.
     */
    public FPanel getPanel()
    {
        return this.panel;
    }


    /**
     *  Retrieves the help panel.
     *
     *  @return The help panel.
     */
    public FPanel getHelpPanel()
    {
        return this.helpPanel;
    }


    /**
     * Creates every widget, wires its listeners and lays out both panels; the constructor calls
     * this before loading saved values, since those loops use the checkboxes and the table built
     * here.
     */
    public void init()
    {
        // Ten sort fields, matching the ten-entry identity order that SortingTableModel starts
        // with; field i's label comes from resource "sortField.i".
        final String[] sortKeys = new String[10];
        for (int i = 0; i < sortKeys.length; i++)
        {
            sortKeys[i] = ResourceUtils.getResourceString("sortField." + i);
        }

        sortingOrderTable = new FTable(new SortingTableModel(sortKeys));
        // Column 0 holds only the priority numbers 1 to 10, so it is kept narrow and right-aligned
        // through the renderer below; no header is shown.
        sortingOrderTable.setTableHeader(null);
        sortingOrderTable.getColumnModel().getColumn(0).setMaxWidth(30);
        sortingOrderTable.getColumnModel().getColumn(0).setPreferredWidth(30);
        sortingOrderTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The viewport matches the whole table so all ten rows show without the scroll bars, which
        // the pane below disables.
        sortingOrderTable.setPreferredScrollableViewportSize(sortingOrderTable.getPreferredSize());
        sortingOrderTable.setMinimumSize(sortingOrderTable.getPreferredSize());
        final FLabel delegate = new FLabel();
        delegate.setOpaque(true);
        delegate.setHorizontalAlignment(SwingConstants.RIGHT);
        final FTableCellRenderer renderer = new FTableCellRenderer();
                   renderer.setDelegate(delegate);
        sortingOrderTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        final BasicArrowButton upButton = new BasicArrowButton(SwingConstants.NORTH);
        upButton.setToolTipText(ResourceUtils.getResourceString("upButtonToolTipText"));
        upButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SortingTableModel model = (SortingTableModel) sortingOrderTable.getModel();
                // The selection follows the moved row so repeated clicks keep moving the same
                // field; for example, with row 2 selected, up swaps rows 1 and 2 and then selects
                // row 1.
                int oldrow = sortingOrderTable.getSelectedRow();
                int newrow = model.scrollSortOrder(SortingTableModel.UP, oldrow);
                sortingOrderTable.setRowSelectionInterval(newrow, newrow);

                // This is the model's own array, already swapped, so orderInt[oldrow] and
                // orderInt[newrow] hold the exchanged field indexes; from the identity order, the
                // example above gives sort1=2 and sort2=1.
                int[] orderInt = model.getOrder();

                if (newrow != oldrow)
                {
                    currentReportConfig.setProperty("sort" + oldrow, Integer.toString(orderInt[oldrow]));
                    currentReportConfig.setProperty("sort" + newrow, Integer.toString(orderInt[newrow]));
                }

                // The whole order is saved as a comma list, for example "0,2,1,3,4,5,6,7,8,9", the
                // form that the constructor and resetDefaultConfig parse back.
                final StringBuilder order = new StringBuilder();
                for (int i = 0; i < orderInt.length; i++)
                {
                    if (i != 0)
                    {
                        order.append(',');
                    }
                    order.append(orderInt[i]);
                }

                fspmc.getSessionManager().setProperty("fsa.reporting.type.alert.sortOrder", order.toString());
            }
        });

        final BasicArrowButton downButton = new BasicArrowButton(SwingConstants.SOUTH);
        downButton.setToolTipText(ResourceUtils.getResourceString("downButtonToolTipText"));
        downButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SortingTableModel model = (SortingTableModel) sortingOrderTable.getModel();
                int oldrow = sortingOrderTable.getSelectedRow();
                // Mirror of the up button with DOWN; moving row 2 down swaps rows 2 and 3 and
                // selects row 3.
                int newrow = model.scrollSortOrder(SortingTableModel.DOWN, oldrow);
                sortingOrderTable.setRowSelectionInterval(newrow, newrow);

                int[] orderInt = model.getOrder();

                if (newrow != oldrow)
                {
                    currentReportConfig.setProperty("sort" + oldrow, Integer.toString(orderInt[oldrow]));
                    currentReportConfig.setProperty("sort" + newrow, Integer.toString(orderInt[newrow]));
                }

                final StringBuilder order = new StringBuilder();
                for (int i = 0; i < orderInt.length; i++)
                {
                    if (i != 0)
                    {
                        order.append(',');
                    }
                    order.append(orderInt[i]);
                }

                fspmc.getSessionManager().setProperty("fsa.reporting.type.alert.sortOrder", order.toString());
            }
        });

        sortingOrderTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                int selectedRow = sortingOrderTable.getSelectedRow();
                // Up is enabled only below the first row and down only above the last row, so the
                // buttons never call scrollSortOrder with a row that fails its checks; with no
                // selection (-1) both are off.
                upButton.setEnabled(selectedRow > 0);
                downButton.setEnabled(selectedRow >= 0 && selectedRow < sortingOrderTable.getRowCount() - 1);
            }
        });

        // Selecting row 0 after the listener is added fires it, leaving up disabled and down
        // enabled at start.
        sortingOrderTable.setRowSelectionInterval(0, 0);

        FPanel sortingOrderPanel = new FPanel(new FGridBagLayout(2));
        sortingOrderPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("sortBorder")));
        FScrollPane sortOrderTablePane = new FScrollPane(sortingOrderTable,ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        sortingOrderPanel.add(sortOrderTablePane,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 2, 1.0, 0.0, GB_CENTER, GB_HORIZONTAL, 0, 5, 0, 0));

        sortingOrderPanel.add(upButton,
            FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 1.0, GB_CENTER, GB_VERTICAL, 0, 5, 5, 5));

        sortingOrderPanel.add(downButton,
            FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0, 1.0, GB_CENTER, GB_VERTICAL, 0, 5, 0, 5));

        // Icon i sits beside checkbox i, so this order must match the severity bit order.
        Icon[] icon = new Icon[5];
         icon[0] = Alert.INFO_ICON;
         icon[1] = Alert.WARN_ICON;
         icon[2] = Alert.ERROR_ICON;
         icon[3] = Alert.FATAL_ERROR_ICON;
         icon[4] = Alert.SECURITY_ALERT_ICON;

        JPanel severityCheckBoxPanel = new FPanel(new FGridBagLayout());
        {
            for (int i = 0; i < 5; i++)
            {
                // makeCB fills severityCB[i] before the checkbox is added to the panel.
                makeCB(i);
                severityCheckBoxPanel.add(severityCB[i], FGridBagLayout.getSharedConstraints(
                    0, i, 1, 1, 0.0, 0.0, GB_WEST, GB_HORIZONTAL, 5, 5, 0, 0));
                severityCheckBoxPanel.add(new FLabel(icon[i]), FGridBagLayout.getSharedConstraints(
                    1, i, 1, 1, 1.0, 0.0, GB_WEST, GB_NONE, 5, 5, 0, 0));
            }
            severityCheckBoxPanel.setBorder(new CompoundBorder(
                new FTitledBorder(ResourceUtils.getResourceString("alertBorder")),
                new EmptyBorder(0, 5, 0, 5)
            ));
        }
        severityCheckBoxPanel.setMinimumSize(severityCheckBoxPanel.getPreferredSize());


        this.panel.add(severityCheckBoxPanel,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, GB_CENTER, GB_HORIZONTAL, 0, 0, 10, 0));

        sortingOrderPanel.setMinimumSize(sortingOrderPanel.getPreferredSize());

        this.panel.add(sortingOrderPanel,
            FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, GB_NORTH, GB_HORIZONTAL, 0, 0, 0, 0));

        final FScrollPane scrollPane = new FScrollPane();
        // The help text goes into helpPanel, apart from panel; each has its own getter.
        scrollPane.setViewportView(new HelpText(ResourceUtils.getResourceString("helpText")));
        scrollPane.setBorder(new CompoundBorder(
            new FTitledBorder(ResourceUtils.getResourceString("textPaneBorder")),
            new EmptyBorder(0, 5, 0, 5)
        ));
        this.helpPanel.add(scrollPane, java.awt.BorderLayout.CENTER);

    }

    /*
     * Creates severity checkbox 'i' from the resources; toggling it stores
     * the selected severities as a bit mask in the session.
     */
    private void makeCB(int i)
    {
        severityCB[i] = new FCheckBox(ResourceUtils.getResourceString("severityCB" + i));
        severityCB[i].setMnemonic(ResourceUtils.getMnemonicFromResources("severityCB" + i + "Mnemonic"));
        severityCB[i].setToolTipText(ResourceUtils.getResourceString("severityCB" + i + "ToolTipText"));
        severityCB[i].addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The mask is rebuilt from all five boxes, not just the clicked one; for example,
                // boxes 0 and 2 checked give 1 | 4 = 5.
                int selected = 0;
                for (int j = 0; j < severityCB.length; j++)
                {
                    if (severityCB[j].isSelected())
                    {   // Checkbox 'j' is selected
                        selected |= (1 << j);
                    }
                }
                fspmc.getSessionManager().setIntProperty("fsa.reporting.type.alert.severities", selected);
                // Only the clicked box's entry is written, under its label text, matching the keys
                // used when loading.
                currentReportConfig.setProperty( severityCB[i].getText(),Boolean.toString(severityCB[i].isSelected()));
            }
        });
        // Checked by default; the constructor and resetDefaultConfig then set each box from the
        // saved mask.
        severityCB[i].setSelected(true);
    }

    /**
     * Returns the live object, not a copy, so later clicks keep changing what the caller holds.
     */
    public Properties getCurrentReportConfig()
    {
        return currentReportConfig;
    }



    public String getReportTypeID()
    {
        // Fixed identifier, unlike getReportTypeName, which comes from resources.
        return "Alert";
    }


    /**
     * Two-column read-only model: column 0 shows the priorities 1 to n, which never move, and
     * column 1 shows the field label at each priority. With the ten keys that init passes,
     * fieldNames[row] stays equal to origOrder[orderInt[row]] through set, reset and
     * scrollSortOrder.
     */
    private static final class SortingTableModel extends AbstractTableModel
    {
        /**
         * Row offsets for scrollSortOrder: moving up subtracts one and moving down adds one.
         */
        private static final int UP = -1;
        private static final int DOWN = 1;

        private final String[] origOrder;
        /**
         * orderInt[row] is the index into origOrder of the field shown at that row; the initial
         * identity order assumes ten keys.
         */
        private int[] orderInt = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        private final String[] priorities;
        private final String[] fieldNames;

        SortingTableModel(final String[] keys)
        {
            this.origOrder = keys;
            // origOrder keeps the resource order, while this clone is the display order that set
            // and scrollSortOrder rearrange.
            fieldNames = keys.clone();
            final int count = keys.length;
            priorities = new String[count];
            for (int j = 0; j < count; j++)
            {
                // Row j shows priority j + 1, so ten keys give "1" to "10".
                priorities[j] = Integer.toString(j + 1);
            }
        }


        public int getColumnCount()
        {
            return 2;
        }


        public int getRowCount()
        {
            return priorities.length;
        }


        public String getColumnName(final int col)
        {
            return "";
        }


        public Object getValueAt(final int row, final int col)
        {
            if (col == 0)
            {
                return priorities[row];
            }
            else
            {
                return fieldNames[row];
            }
        }


        public Class<?> getColumnClass(final int c)
        {
            return String.class;
        }

        /**
         * Returns the internal array itself; callers read it after swaps and write its values into
         * the configs.
         */
        int[] getOrder()
        {
            return orderInt;
        }

        public boolean isCellEditable(final int row, final int col)
        {
            return false;
        }


        public void setValueAt(final Object value, final int row, final int col)
        {
        }


        /**
         * Restores the identity order 0 to n-1, which shows the fields in resource order.
         */
        void reset()
        {
            final int[] order = new int[origOrder.length];
            for (int j = 0; j < origOrder.length; j++)
            {
                order[j] = j;
            }
            set(order);
        }


        /**
         * Keeps the given array as the live order; for example, [2,0,1,...] shows field 2 at row 0
         * and field 0 at row 1. No table event is fired here, so applySortOrder repaints
         * afterwards.
         */
        void set(final int[] order)
        {
            this.orderInt = order;
            for (int j = 0; j < origOrder.length; j++)
            {
                fieldNames[j] = origOrder[order[j]];
            }
        }


        int scrollSortOrder(final int direction, final int row)
        {
            // Rejects an unknown direction, a row outside the table, moving the first row up and
            // moving the last row down.
            AssertUtils.checkParam(direction == UP || direction == DOWN);
            AssertUtils.checkParam(row >= 0 && row < getRowCount());
            if (direction == UP)
            {
                AssertUtils.checkParam(row > 0);
            }
            if (direction == DOWN)
            {
                AssertUtils.checkParam(row < getRowCount() - 1);
            }

            final int newrow = row + direction;

            // Swap values
            {
                String tmp;
                tmp = fieldNames[row];
                fieldNames[row] = fieldNames[newrow];
                fieldNames[newrow] = tmp;
            }
            // Update table model
            {
                // Only column 1 changes, because the priority numbers stay on their rows.
                fireTableCellUpdated(row, 1);
                fireTableCellUpdated(newrow, 1);
            }
            // Update the order model
            {
                // Swapping orderInt as well keeps it matching fieldNames, so getOrder reports the
                // order now on screen.
                int tmp;
                tmp = orderInt[row];
                orderInt[row] = orderInt[newrow];
                orderInt[newrow] = tmp;
            }
            return newrow;
        }
    }

    /**
     * Drops the saved severities and sort order, then reloads the widgets and both configs the
     * same way the constructor does.
     */
    public void resetDefaultConfig()
    {
        this.defaultReportConfig = new Properties();
        fspmc.getSessionManager().removeProperty(("fsa.reporting.type.alert.sortOrder"));
        fspmc.getSessionManager().removeProperty(("fsa.reporting.type.alert.severities"));
        // Once the keys are removed, this read and the sort-order read below get whatever the
        // session manager returns for absent keys rather than the user's last choices.
        final int selected = fspmc.getSessionManager().getIntProperty(("fsa.reporting.type.alert.severities"));
        for (int i = 0; i < this.severityCB.length; i++)
        {
            if (((1 << i) & selected) != 0)
            {   // Checkbox 'i' is selected
                this.defaultReportConfig.setProperty(severityCB[i].getText(), "true");
                this.severityCB[i].setSelected(true);
            }
            else
            {  // Checkbox 'i' is unselected
                this.defaultReportConfig.setProperty(severityCB[i].getText(), "false");
                this.severityCB[i].setSelected(false);
            }
        }

        SortingTableModel model = (SortingTableModel) sortingOrderTable.getModel();
        StringTokenizer st = new StringTokenizer(fspmc.getSessionManager().getProperty(("fsa.reporting.type.alert.sortOrder")), ",", false);
        final int tokenCount = st.countTokens();
        final IntList order = new IntList(tokenCount);
        for (; st.hasMoreTokens();)
        {
            try
            {
                order.add(IntegerUtils.parseInt(st.nextToken()));
            }
            catch (FNumberFormatException fnfe)
            {
                // Do nothing - this value is simply ignored.
            }
        }

        applySortOrder(model, order);

        // currentReportConfig is final, so it is refilled in place. Its fallback remains the
        // defaults object from the constructor, but the new values are copied in as its own
        // entries and take precedence.
        this.currentReportConfig.clear();
        this.currentReportConfig.putAll(this.defaultReportConfig);

    }

    /**
     * Shows the saved sort order in the table and stores it in the default config. set keeps the
     * array without copying it, and the model later swaps entries inside it, so the table and
     * getOrder share one array. An order with too few entries falls back to the identity order.
     */
    private void applySortOrder(SortingTableModel model, IntList order)
    {
        // For example, "1,0" gives two entries against ten rows and resets.
        if (order.size() < model.getRowCount())
        {
            model.reset();
        }
        else
        {
            model.set(order.toIntArray());
        }
        UiUtils.revalidateAndRepaint(sortingOrderTable);

        // Reads back the array the model now holds, so the defaults record sort0 onward with the
        // order actually shown.
        final int[] applied = model.getOrder();
        for (int i = 0; i < applied.length; i++)
        {
            defaultReportConfig.setProperty("sort" + i, Integer.toString(applied[i]));
        }
    }

    public String getReportTypeName()
    {
        // Display name comes from the "ReportTypeID" resource.
        return ResourceUtils.getResourceString("ReportTypeID");
    }
}
