/*
 * Builds the settings page for an alert report: five severity checkboxes and a ten-row table whose
 * rows are moved with arrow buttons to set sort priority, plus a separate read-only help panel.
 * Each checkbox click and each row move is written straight to the stored properties through
 * FSAMethodTranslator, as a severity bitmask and a comma-separated order string. Two Properties
 * objects track the state: a default snapshot taken whenever stored values are loaded, and a
 * current one chained to it that records later edits. The constructor runs init() before loading,
 * because loading reads and sets the widgets that init() creates.
 */
package com.telteno.fsa.reporting.reporttype;

import com.telteno.fsa.alert.Alert;
import com.telteno.fsa.reporting.FSAMethodTranslator;
import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FTable;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.table.FTableCellRenderer;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.AbstractTableModel;

public class AlertReportTypePanel extends ReportTypePanel {

    /**
     * Main settings page, filled by init() and handed out by getPanel().
     */
    private FPanel panel = new FPanel(new BorderLayout()); //guarded: Swing
    /**
     * Holds only the scrolling help text, handed out separately by getHelpPanel().
     */
    private FPanel helpPanel = new FPanel(new BorderLayout()); //guarded: Swing

    /**
     * Chained to defaultReportConfig, so a key not yet changed here resolves to its default value;
     * the listeners record each change here.
     */
    private Properties currentReportConfig = null;
    /**
     * Snapshot of the severity and sort values as they were loaded, keyed by checkbox label and by
     * "sort" plus row index.
     */
    private Properties defaultReportConfig = null;

    //guarded: Swing
    private JTextArea textArea;
    //guarded: Swing
    private FCheckBox[] severityCB = new FCheckBox[5]; //there are five possible levels of severity
    //guarded: Swing
    private FTable sortOrderTable;

    public AlertReportTypePanel(){
       // Must come first: the loops below call getText and setSelected on the checkboxes and cast
       // the table model that init() creates.
       init();

       defaultReportConfig = new Properties();

       //severity checkbox defaults come from the stored bitmask, one bit per checkbox

       int selected = FSAMethodTranslator.getIntProperty("fsa.reporting.type.alert.severities");

       for(int ii=0; ii < severityCB.length; ++ii){
            // Bit ii of the mask belongs to checkbox ii; for example a mask of 5 (binary 101)
            // selects checkboxes 0 and 2 and clears the other three. Setting the selection from
            // code does not fire the action listeners, so loading does not write the property
            // back.
            if( (selected & (1<<ii)) != 0)
            {
                defaultReportConfig.setProperty(severityCB[ii].getText(), "true");
                severityCB[ii].setSelected(true);
            } else {
                defaultReportConfig.setProperty(severityCB[ii].getText(), "false");
                severityCB[ii].setSelected(false);
            }
        }


       SortingTableModel model = (SortingTableModel) sortOrderTable.getModel();

       StringTokenizer st = new StringTokenizer(FSAMethodTranslator.getProperty("fsa.reporting.type.alert.sortOrder"), ",", false);
       // Sized from the token count, so an empty or missing-value string yields a zero-length
       // array; a token that is not an integer makes Integer.parseInt throw.
       int[] order = new int[st.countTokens()];
       int i = 0;

       while(st.hasMoreTokens()){
           order[i] = Integer.parseInt(st.nextToken());
           i++;
       }

       // The model has ten rows, so any stored order with fewer than ten entries falls back to
       // 0..9; set() relies on this check because it reads one entry per row.
       if (order.length < model.getRowCount()) {
           model.reset(); // too few entries: the identity order
       } else {
           model.set(order); //applies the stored order to the sorting table
       }
       // Re-read from the model so the defaults below record the order actually shown, including
       // the identity order after a reset.
       order = model.getOrder();
       sortOrderTable.revalidate();
       sortOrderTable.repaint();

       //save sort defaults for restore not-save option
       for(int ii=0; ii < order.length; ++ii){
           defaultReportConfig.setProperty("sort" + ii, Integer.toString(order[ii]));
       }
       // A fresh current config drops any earlier edits; its lookups fall through to the defaults
       // just stored.
       currentReportConfig = new Properties(defaultReportConfig);

    }


    public JPanel getPanel() {
        return panel;
    }

    public JPanel getHelpPanel() {
        return helpPanel;
    }

    public void init(){

        // Ten sort fields, matching the ten-entry identity order that SortingTableModel starts
        // with.
        String[] sortKeys = new String[10];

        for(int ii=0; ii<sortKeys.length;++ii) {
            sortKeys[ii] = Resources.get("sortField." + ii);
        }

        sortOrderTable = new FTable(new SortingTableModel(sortKeys));
        sortOrderTable.getColumnModel().getColumn(0).setMaxWidth(30);
        sortOrderTable.getColumnModel().getColumn(0).setPreferredWidth(30);
        sortOrderTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Starting with a selected row gives the arrow buttons a row to move before the user
        // clicks the table.
        sortOrderTable.setRowSelectionInterval(0,0); //selects first row

        JLabel delegate = new FLabel();
        delegate.setOpaque(true);
        delegate.setHorizontalAlignment(SwingConstants.RIGHT);
        FTableCellRenderer renderer = new FTableCellRenderer();
        // The right-aligned label makes the narrow priority column show its numbers flush right.
        renderer.setDelegate(delegate);
        sortOrderTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        BasicArrowButton upButton = new BasicArrowButton (BasicArrowButton.NORTH);
        upButton.setToolTipText(Resources.get("upButtonToolTipText"));
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SortingTableModel model = (SortingTableModel) sortOrderTable.getModel();
                // The model moves the selected row's field one step up and returns its new index,
                // or the same index at the top row.
                int oldrow = sortOrderTable.getSelectedRow();
                // ... and scroll it up
                int newrow = model.scrollSortOrder(model.UP, oldrow);
                // Keeps the selection on the moved field so repeated clicks keep moving the same
                // entry.
                sortOrderTable.setRowSelectionInterval(newrow, newrow);
                // store the new sort order
                int[] orderInt = model.getOrder();

                //update for restoring defaults without  save
                if(newrow != oldrow) {
                    currentReportConfig.setProperty("sort" + oldrow, Integer.toString(orderInt[oldrow]));
                    currentReportConfig.setProperty("sort" + newrow, Integer.toString(orderInt[newrow]));
                }

                // Joins the whole order into one string; for example, moving row 2 up from the
                // identity order stores "0,2,1,3,4,5,6,7,8,9", the same format the constructor
                // parses.
                StringBuffer order = new StringBuffer();
                for(int ii=0;ii<orderInt.length;++ii) {
                    if(ii!=0) {
                        order.append(",");
                    }
                    order.append(orderInt[ii]);
                }
                FSAMethodTranslator.setProperty("fsa.reporting.type.alert.sortOrder", order.toString());
            }
        });
        BasicArrowButton downButton = new BasicArrowButton (BasicArrowButton.SOUTH);
        downButton.setToolTipText(Resources.get("downButtonToolTipText"));
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SortingTableModel model = (SortingTableModel) sortOrderTable.getModel();
                // Mirrors the up button, moving the selected field one row down; the last row
                // stays where it is.
                int oldrow = sortOrderTable.getSelectedRow();
                // ... and scroll it down
                int newrow = model.scrollSortOrder(model.DOWN, oldrow);
                sortOrderTable.setRowSelectionInterval(newrow, newrow);
                // store the new sort order
                int[] orderInt = model.getOrder();

                //update restoring defaults for restore not-save option

                if(newrow != oldrow) {
                    currentReportConfig.setProperty("sort" + oldrow, Integer.toString(orderInt[oldrow]));
                    currentReportConfig.setProperty("sort" + newrow, Integer.toString(orderInt[newrow]));
                }


                StringBuffer order = new StringBuffer();
                for(int ii=0;ii<orderInt.length;++ii) {
                    if(ii!=0) {
                        order.append(",");
                    }
                    order.append(orderInt[ii]);
                }
                FSAMethodTranslator.setProperty("fsa.reporting.type.alert.sortOrder", order.toString());
            }
        });
        Box tmpBox = Box.createHorizontalBox();
        Box tmpBox2 = Box.createVerticalBox();
        tmpBox2.add(Box.createVerticalGlue());
        tmpBox2.add(upButton);
        tmpBox2.add(Box.createVerticalStrut(5));
        tmpBox2.add(downButton);
        tmpBox2.add(Box.createVerticalGlue());
        tmpBox.add(Box.createHorizontalStrut(5));
        tmpBox.add(tmpBox2);
        FPanel tmpPanel1 = new FPanel(new BorderLayout());
        tmpPanel1.setBorder(new CompoundBorder(new FTitledBorder(Resources.get("sortBorder")),new EmptyBorder(0,5,0,5)));
        FPanel borderPanel = new FPanel(new BorderLayout());
        borderPanel.add(sortOrderTable,BorderLayout.CENTER);
        borderPanel.setBorder(UIManager.getBorder("ScrollPane.border"));
        tmpPanel1.add(borderPanel, BorderLayout.CENTER);
        tmpPanel1.add(tmpBox, BorderLayout.EAST);

        //array for icons
        Icon[] icon = new Icon[5]; //icon 0 is info, icon 1 is warn etc
        icon[0] = Alert.InfoIcon;
        icon[1] = Alert.WarnIcon;
        icon[2] = Alert.ErrorIcon;
        icon[3] = Alert.FatalErrorIcon;
        icon[4] = Alert.SecurityAlertIcon;
       
        //uses gridbaglayout

        JPanel tmpBox3 = new FPanel(new FGridBagLayout());
        //create checkboxes and add them to panel,

        for(int ii=0; ii<5; ++ii){
            makeCB(ii);
            // Each severity gets one grid row holding its checkbox and, next to it, the icon of
            // the same index.
            tmpBox3.add(severityCB[ii],
                    FGridBagLayout.getSharedConstraints(0,ii,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,5,5,0,0,0,0));
            tmpBox3.add(new FLabel(icon[ii]),
                    FGridBagLayout.getSharedConstraints(1,ii,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,5,5,0,0,0,0));
        }

        FPanel tmpPanel2 = new FPanel(new BorderLayout());
        tmpPanel2.add(tmpBox3,BorderLayout.NORTH);
        tmpPanel2.setBorder(new CompoundBorder(new FTitledBorder(Resources.get("alertBorder")),new EmptyBorder(0,5,0,5)));

        Box box = Box.createVerticalBox();
        box.add(tmpPanel2);
        box.add(Box.createVerticalStrut(10));
        box.add(tmpPanel1);
        panel.add(box, BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane();
        textArea = new JTextArea( Resources.get("helpText") );
        // Disabled and non-editable so the text cannot be changed, with black disabled text so it
        // still reads normally; the background matches the help panel.
        textArea.setEnabled(false);
        textArea.setDisabledTextColor(Color.black);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setBackground(helpPanel.getBackground());
        scrollPane.setViewportView(textArea);
        scrollPane.setBorder(new CompoundBorder(new FTitledBorder(Resources.get("textPaneBorder")),new EmptyBorder(0,5,0,5)));
        helpPanel.add(scrollPane, BorderLayout.CENTER);
    }

    //helper for creating the severity checkboxes
    private void makeCB(final int i){

        // Label, mnemonic and tooltip are all looked up from resources keyed by the index, and the
        // label text doubles as this checkbox's key in both config objects.
        severityCB[i] = new FCheckBox(Resources.get("severityCB" + i));
        severityCB[i].setMnemonic(Resources.getMnemonic("severityCB" + i + "Mnemonic"));
        severityCB[i].setToolTipText(Resources.get("severityCB" + i + "ToolTipText"));
        severityCB[i].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Rebuilds the whole mask from every checkbox rather than toggling one bit, so the
                // stored value always matches what is on screen; for example checkboxes 1 and 3
                // ticked gives 2 + 8 = 10.
                int selected = 0;
                for(int j=0; j < severityCB.length; ++j){
                    if(severityCB[j].isSelected()){
                        selected |= (1 << j);
                    }
                }

                FSAMethodTranslator.setIntProperty("fsa.reporting.type.alert.severities", selected);

                //set current values to hashtable for save/not save option
               currentReportConfig.setProperty(severityCB[i].getText(), (new Boolean(severityCB[i].isSelected())).toString());


            }
        });
            // Every checkbox starts ticked; the constructor and resetDefaultConfig then overwrite
            // this from the stored mask.
            severityCB[i].setSelected(true);

    }

    public Properties getCurrentReportConfig(){
        return currentReportConfig;
    }
    public String getReportTypeID() {
        return "Alert";
    }

    public String getReportTypeName() {
        return Resources.get("ReportTypeID");
    }

    /**
     * Removes both stored values, then reloads whatever the translator yields for them, rebuilding
     * the widgets, the default snapshot and a fresh current config, so edits since the last load
     * are discarded.
     */
    public void resetDefaultConfig(){

        defaultReportConfig = new Properties();

        FSAMethodTranslator.removeProperty("fsa.reporting.type.alert.sortOrder");
        FSAMethodTranslator.removeProperty("fsa.reporting.type.alert.severities");

        int selected = FSAMethodTranslator.getIntProperty("fsa.reporting.type.alert.severities");

        for(int ii=0; ii < severityCB.length; ++ii){
            if( (selected & (1<<ii)) != 0)
            {
                defaultReportConfig.setProperty(severityCB[ii].getText(), "true");
                severityCB[ii].setSelected(true);
            } else {
                defaultReportConfig.setProperty(severityCB[ii].getText(), "false");
                severityCB[ii].setSelected(false);
            }
        }


       SortingTableModel model = (SortingTableModel) sortOrderTable.getModel();

       StringTokenizer st = new StringTokenizer(FSAMethodTranslator.getProperty("fsa.reporting.type.alert.sortOrder"), ",", false);
       int[] order = new int[st.countTokens()];
       int i = 0;

       while(st.hasMoreTokens()){
           order[i] = Integer.parseInt(st.nextToken());
           i++;
       }

       if (order.length < model.getRowCount()) {
           model.reset(); // too few entries: the identity order
       } else {
           model.set(order); //applies the stored order to the sorting table
       }
       order = model.getOrder();
       sortOrderTable.revalidate();
       sortOrderTable.repaint();

       //save sort defaults for restore not-save option
       for(int ii=0; ii < order.length; ++ii){
           defaultReportConfig.setProperty("sort" + ii, Integer.toString(order[ii]));
       }
       currentReportConfig = new Properties(defaultReportConfig);

    }

    /**
     * Shows a fixed priority column 1 to 10 beside the field names in their current order;
     * orderInt maps each display row to the index of the field it shows.
     */
    private class SortingTableModel extends AbstractTableModel {
        private final int UP = -1;
        private final int DOWN = 1;
        /**
         * The keys as given to the constructor; set() rebuilds fieldNames from it, so it is never
         * reordered.
         */
        private final String[] origOrder;
        /**
         * Ten entries, which fits only while exactly ten keys are passed in, as init() does.
         */
        private int[] orderInt = {0,1,2,3,4,5,6,7,8,9};
        private final String[] priorities;
        private final String[] fieldNames;
        SortingTableModel(String[] keys) {
            origOrder = keys;
            fieldNames = (String[]) keys.clone();
            int count = keys.length;
            priorities = new String[count];
            for (int j = 0; j < count; j++) {
                priorities[j] = Integer.toString(j+1);
            }
        }
        public int getColumnCount() { return 2; }
        public int getRowCount() { return priorities.length; }
        public String getColumnName(int col) { return ""; }
        public Object getValueAt(int row, int col) {
            if (col == 0) {
                return priorities[row];
            } else {
                return fieldNames[row];
            }
        }
        public Class getColumnClass(int c) {
            return String.class;
        }
        /**
         * Returns the model's own array, so the values seen by a caller change with every later
         * scrollSortOrder call.
         */
        final int[] getOrder() { return orderInt; }
        public boolean isCellEditable(int row, int col) { return false; }
        /**
         * Cells are read-only, so edits are ignored; rows change only through set() and
         * scrollSortOrder().
         */
        public void setValueAt(Object value, int row, int col) {
        }
        final void reset() {
            int order[] = new int[origOrder.length];
            for (int j = 0; j < origOrder.length; j++) {
                order[j] = j;
            }
            set(order);
        }
        
        /**
         * Keeps the passed array itself as the order; for example an order starting {2,0,1} puts
         * key 2 on row 0, key 0 on row 1 and key 1 on row 2.
         */
        final void set(int[] order) {
            orderInt = order;
            for (int j = 0; j < origOrder.length; j++) {
                fieldNames[j] = origOrder[order[j]];
            }
        }
        /**
         * Swaps the field at row with its neighbour in the given direction and returns the new
         * index; it returns row unchanged at the matching edge or for any direction other than -1
         * or 1.
         */
        final int scrollSortOrder(int direction, int row) {
            if( (direction == 1) || (direction == -1) ) {
                if( (direction == -1) && (row == 0) ) { return row; }
                if( (direction == 1) && (row == getRowCount()-1) ) { return row; }
                int newrow = row + direction;
                String tmp = fieldNames[row];
                fieldNames[row] = fieldNames[newrow];
                fieldNames[newrow] = tmp;

                // Only the name column is redrawn, because the priority numbers never move.
                fireTableCellUpdated(row, 1);

                fireTableCellUpdated(newrow, 1);
                // also the order
                int tmpInt = orderInt[row];
                orderInt[row] = orderInt[newrow];
                orderInt[newrow] = tmpInt;
                return newrow;
            }
            return row;
        }
    }
 }
