/*
 * Builds the Swing panel for policy-file output options: an indentation combo box, a comments
 * check box, a serial number field and, when MIBs are enabled, a scrollable list of product check
 * boxes. createPanel creates the combo box and the serial number field, so getIndentaion,
 * setIndentaion and any use of serialNumberField depend on it having run. The product boxes are
 * kept in mibsMap, keyed by each product's short numbered OID; the box whose OID is "2213.11" is
 * left out of the map. repackProductsPanel later appends boxes for product MIBs that the MIB
 * manager reports after the panel was built.
 */
package com.telteno.fsa;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBProduct;

import com.telteno.shaded.common.awt.FCheckBox;
import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FNumeralDocument;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Scrollable;

public final class PolicyFileGUI implements Debug {

    static final JTrace T = JTrace.CREATE_TRACE();
    /**
     * Index order matches indentOptions in createPanel: the combo's selected index picks the
     * stored string here, and setIndentaion maps a stored string back to an index.
     */
    private static final String[] indentValues = {"Off", "Spaces", "Tabs"};

    public FCheckBox commentsBox = new FCheckBox(Resources.get("commentsBox"));
    /**
     * Created with the object so that createPanel and repackProductsPanel both add rows to the
     * same panel.
     */
    private JPanel productsCheckBoxPanel = new MibsScrollablePanel(new FGridBagLayout());
    /**
     * The disabled "2213.11" box; MibsScrollablePanel uses its height as the scroll step.
     */
    private JCheckBox fsmsaCheckBox;
    private FComboBox indComboBox;

    public JTextField serialNumberField = null;
    private FsaPrivateApi fsa;

    /**
     * Only the two-argument constructor can set this, and mibsMap exists only when it is true, so
     * getMibsCheckBoxMap returns null otherwise.
     */
    private boolean enableMibs = false;
    private HashMap mibsMap = null;
    /**
     * Size of the product MIB list when the boxes were last built; repackProductsPanel compares
     * against it to detect growth.
     */
    private int mibNum = 0;

    public PolicyFileGUI(FsaPrivateApi fsa) {
        this.fsa = fsa;
    }

    public PolicyFileGUI(FsaPrivateApi fsa, boolean enableMibs) {
        this.fsa = fsa;
        this.enableMibs = enableMibs;
        if (enableMibs) {
            mibsMap = new HashMap();
        }

    }

    public JPanel createPanel() {
        JPanel all = new FPanel(new FGridBagLayout());

        commentsBox.setMnemonic(Resources.getMnemonic("commentsBoxMnemonic"));

        // Set the label values to the comboBox
        Object[] indentOptions = {
            Resources.get("indentationOFF"),
            Resources.get("indentationSpaces"),
            Resources.get("indentationTabs")
        };

        // Entries are added in the same order as indentValues, so an index means the same thing in
        // both.
        ComboBoxModel indComboboxModel = new DefaultComboBoxModel(indentOptions);
        indComboBox = new FComboBox(indComboboxModel);

        JPanel indetationCheckBoxPanel  = new FPanel( new FGridBagLayout() );
        indetationCheckBoxPanel.setBorder(new FTitledBorder(Resources.get("indetationBorderTitle"),
            0));

        // The panel includes a text label and the combobox
        JPanel indComboBoxPanel = new FPanel( new FGridBagLayout() );

        JLabel indentationLabel = new FLabel(Resources.get("indentationLabel"));
        indentationLabel.setDisplayedMnemonic(Resources.getMnemonic("indentationLabelMnemonic"));
        indentationLabel.setLabelFor(indComboBox);

        // Add the text label to the left side.
        indComboBoxPanel.add(indentationLabel,
            FGridBagLayout.getSharedConstraints(0, 0, 1,1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, 3,40,3,0,0,0));

        // Add the combobox right next to the label
        indComboBoxPanel.add(indComboBox,
            FGridBagLayout.getSharedConstraints(1, 0, 1,1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 3,10,3,0,0,0));

        // Add the combo box panel
        indetationCheckBoxPanel.add(indComboBoxPanel,
            FGridBagLayout.getSharedConstraints(0, 0, 1,1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 3,0,3,0,0,0));

        // Add the Comments check box at the row below them
        indetationCheckBoxPanel.add(commentsBox,
            FGridBagLayout.getSharedConstraints(0, 1, 1,1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, 0,40,0,0,0,0));


        // Create the Serial Number panel

        serialNumberField = new FTextField(new FNumeralDocument(8192), null, 15);
        serialNumberField.setToolTipText(Resources.get("serialNumberLabelToolTip"));

        JLabel serialNumberLabel = new FLabel(Resources.get("serialNumberLabel"));
        serialNumberLabel.setLabelFor(serialNumberField);
        serialNumberLabel.setDisplayedMnemonic(Resources.getMnemonic("serialNumberLabelMnemonic"));

        JPanel serialNumberPanel  = new FPanel( new FGridBagLayout() );
        serialNumberPanel.setBorder(new FTitledBorder(Resources.get("borderTitle"),
                                    0));

        serialNumberPanel.add(serialNumberLabel,
                              FGridBagLayout.getSharedConstraints(0, 0, 1,1, 0.0, 0.0,
                                                                  GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 6,40,0,5,0,0));
        serialNumberPanel.add(serialNumberField,
                              FGridBagLayout.getSharedConstraints(1, 0, 1,1, 1.0, 0.0,
                                                                  GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 5,5,0,0,0,0));

        // Add the new panels to the all panel
        all.setLayout(new FGridBagLayout());

        all.add(indetationCheckBoxPanel,
                FGridBagLayout.getSharedConstraints(0,0,1,1,1.0, 0.0, GridBagConstraints.NORTHWEST,  GridBagConstraints.HORIZONTAL, 0,0,0,0,0,0));
        all.add(serialNumberPanel,
                FGridBagLayout.getSharedConstraints(0,1,1,1,1.0, 0.0, GridBagConstraints.WEST,  GridBagConstraints.HORIZONTAL, 5,0,0,0,0,0));

        if (enableMibs) {

            JPanel mibsPanel = new FPanel( new FGridBagLayout());


            mibsPanel.setBorder(new FTitledBorder(Resources.get("mibsBorderTitle"),
                0));

            mibsPanel.add(new MultiLineLabel(Resources.get("mibsHelpLabel")),
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5,40,0,0,0,0));


            // Create a scroll pane.
            FScrollPane mibsScrollPane = new FScrollPane(productsCheckBoxPanel, 20, 30);
            // Starts the scroll view at the top-left with no size, before any boxes are added.
            mibsScrollPane.getViewport().setViewPosition(new Point(0,0));
            mibsScrollPane.getViewport().setViewSize(new Dimension(0,0));
            mibsPanel.add(mibsScrollPane,
                    FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, 5,40,0,0,0,0));

            // Create product's check boxes
            List mibs = fsa.getMIBManagerPrv().getProductMIBs();
            // The count is taken before sorting, and the list returned by the manager is sorted in
            // place.
            mibNum = mibs.size();
            // Orders products by comparing their short OIDs as strings, not numerically: "2213.11"
            // comes before "2213.2" because '1' sorts before '2'.
            Collections.sort(mibs, new Comparator() {
                public boolean equals(Object obj) {return false;};
                public int compare(Object o1, Object o2) {
                    MIB mib1 = (MIB) o1;
                    MIB mib2 = (MIB) o2;
                    String oid1 = mib1.getCompany().getProduct().getShortNumberedOIDString();
                    String oid2 = mib2.getCompany().getProduct().getShortNumberedOIDString();
                    return oid1.compareTo(oid2);
                }
            });

            // Each box goes in grid row i, so the rows follow the sorted order; the "2213.11" box
            // also takes a row even though it is not put in the map.
            for (int i=0;i<mibNum; i++) {
                MIB mib = (MIB)mibs.get(i);
                MIBCompany companyMibNode = mib.getCompany();
                MIBProduct product = companyMibNode.getProduct();

                JCheckBox box = new FCheckBox(product.getName());
                box.setSelected(true);

                String shortProductOID = product.getShortNumberedOIDString();

                // This box stays checked but disabled, and because it is absent from the map,
                // callers of getMibsCheckBoxMap never see it.
                if (shortProductOID.equals("2213.11")) {
                    box.setEnabled(false);
                    fsmsaCheckBox = box;
                }else {
                    mibsMap.put(shortProductOID, box);
                }

                productsCheckBoxPanel.add(box,
                        FGridBagLayout.getSharedConstraints(0, i, 1,1, 1.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0,5,0,0,0,0));

            }
            // Add the  panels to the all panel
            all.add(mibsPanel,
                    FGridBagLayout.getSharedConstraints(0,2,1,1,0.0, 1.0, GridBagConstraints.WEST,  GridBagConstraints.BOTH, 0,0,0,0,0,0));
        }

        // Fixes the preferred width at 200 pixels and keeps the field's computed height.
        serialNumberField.setPreferredSize(new Dimension(200, serialNumberField.getPreferredSize().height));

        return all;
    }


    /**
     * Does nothing unless MIBs are enabled and the list has grown. It walks the whole list and
     * adds a checked box only for OIDs that are not yet in the map and are not "2213.11". New rows
     * start right after the old count, in list order, without sorting: with 5 built and 2 new
     * products, they go in rows 5 and 6.
     */
    public void repackProductsPanel() {
        if (enableMibs) {
            List mibs = fsa.getMIBManagerPrv().getProductMIBs();
            if (mibNum < mibs.size()) {
                int oldMibNum = mibNum;
                mibNum = mibs.size();

                int addedCount = 0;
                for (int i=0;i<mibNum; i++) {
                        MIB mib = (MIB)mibs.get(i);
                        MIBCompany companyMibNode = mib.getCompany();
                        MIBProduct product = companyMibNode.getProduct();
                        String shortProductOID = product.getShortNumberedOIDString();

                        if (!shortProductOID.equals("2213.11") && mibsMap.get(shortProductOID) == null) {
                            JCheckBox box = new FCheckBox(product.getName());
                            box.setSelected(true);

                            mibsMap.put(shortProductOID, box);

                            productsCheckBoxPanel.add(box,
                                    FGridBagLayout.getSharedConstraints(0, oldMibNum+addedCount, 1,1, 1.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0,5,0,0,0,0));
                            addedCount++;
                        }
                }
            }
        }
    }


    /**
     * For example, selected index 1 returns "Spaces".
     */
    public String getIndentaion() {
        return (indentValues[indComboBox.getSelectedIndex()]);
    }

    /**
     * Matching ignores case, so "tabs" selects index 2; any other text selects index 0 ("Off").
     */
    public void setIndentaion(String indentation) {
        if (indentation.equalsIgnoreCase("Spaces")) {
            indComboBox.setSelectedIndex(1);
        }
        else if (indentation.equalsIgnoreCase("Tabs")) {
            indComboBox.setSelectedIndex(2);
        }
        else {
            // Default is OFF
            indComboBox.setSelectedIndex(0);
        }
    }


    /**
     * Maps short product OIDs to their check boxes; null when MIBs are not enabled.
     */
    public Map getMibsCheckBoxMap() {
        return mibsMap;
    }

    /** Defines a panel inside the scroll pane that holds the product check boxes, so new ones can be added when updates are available */
    class MibsScrollablePanel extends FPanel implements Scrollable {


        public MibsScrollablePanel(LayoutManager layout) {
            super(layout);

        }

        /**
         * Asks the scroll pane for a 200 by 100 pixel view.
         */
        public Dimension getPreferredScrollableViewportSize() {
            return (new Dimension(200, 100));
        }

        /**
         * Scrolls by the height of one check box row once the "2213.11" box exists, and by 20
         * pixels otherwise.
         */
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            if (fsmsaCheckBox != null) {
                return fsmsaCheckBox.getHeight();
            }
            else {
                return 20;
            }
        }

        /**
         * Scrolls by the same one-row step as getScrollableUnitIncrement.
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            if (fsmsaCheckBox != null) {
                return fsmsaCheckBox.getHeight();
            }
            else {
                return 20;
            }
        }

        /**
         * Following the viewport width avoids a horizontal scroll bar, while not following its
         * height lets the list scroll vertically.
         */
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        public boolean getScrollableTracksViewportHeight(){
            return false;
        }
    }

}
