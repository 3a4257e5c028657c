/*
 * Builds the policy-file settings panel, which holds an indentation combo box, a comments checkbox
 * and a serial number field. When MIBs are enabled, it also holds a scrollable list of product
 * checkboxes keyed by short OID. The owning page reads and writes the public fields and the
 * indentation accessors directly. createPanel must run before those accessors, because it creates
 * the combo box. repackProductsPanel later appends checkboxes for products that the MIB manager
 * reports after the panel was built.
 */
package com.telteno.fspmc.ui.common.login;

import NortaZo.TelteNo.mib.MIB;
import NortaZo.TelteNo.mib.MIBCompany;
import NortaZo.TelteNo.mib.MIBProduct;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FNumeralDocument;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public final class PolicyFilePropertiesPane extends FPanel {
    /**
     * Indexed in the same order as the combo entries, so a selection index maps straight to the
     * stored value: index 2 is saved as "Tabs".
     */
    private static final String[] indentValues = new String[] {
        "Off", "Spaces", "Tabs"
    };

    private final FsaPrivateApi fsa;
    private final boolean enableMibs;
    /**
     * Holds one checkbox per product, except the "2213.11" product. It is null when MIBs are
     * disabled, so callers of getMibsCheckBoxMap must handle null.
     */
    private final Map<String,FCheckBox> shortOidToCheckboxMap;
    /**
     * Holds the number of product MIBs already turned into checkboxes. repackProductsPanel
     * compares it with the current count to decide whether any products are new.
     */
    private int mibNum = 0;

    public final FCheckBox commentsBox = new FCheckBox(ResourceUtils.getResourceString("commentsBox"));
    private final FPanel productsCheckBoxPanel = new MibsScrollablePanel(new FGridBagLayout());
    private FCheckBox fsmsaCheckBox;
    /**
     * Assigned only in createPanel, so the indentation accessors fail if they are called first.
     */
    private FComboBox indComboBox;
    /**
     * TextField for entering the serialNumber.
     */
    public final FTextField serialNumberField =
        new FTextField(new FNumeralDocument(8192), null, 15);

    public PolicyFilePropertiesPane(FsaPrivateApi fsa) {
        this(fsa, false);
    }

    public PolicyFilePropertiesPane(FsaPrivateApi fsa, boolean enableMibs) {
        super(new FGridBagLayout());

        this.fsa = fsa;
        this.enableMibs = enableMibs;

        if (enableMibs) {
            shortOidToCheckboxMap = new HashMap<String,FCheckBox>();
        } else  {
            shortOidToCheckboxMap = null;
        }
    }

    public FPanel createPanel() {
        //
        // Create the main panel
        //
        commentsBox.setMnemonic(ResourceUtils.getMnemonicFromResources("commentsBoxMnemonic"));

        Object[] indval = {
            ResourceUtils.getResourceString("indentationOFF"),
            ResourceUtils.getResourceString("indentationSpaces"),
            ResourceUtils.getResourceString("indentationTabs")
        };
        // The three entries must stay in the order Off, Spaces, Tabs to line up with indentValues
        // and setIndentaion.
        ComboBoxModel indComboboxModel = new DefaultComboBoxModel(indval);
        indComboBox = new FComboBox(indComboboxModel);
        Insets insets = new Insets(0, 0, 0, 0);
        FPanel indetationCheckBoxPanel = new FPanel(new FGridBagLayout());
        indetationCheckBoxPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("indetationBorderTitle"), insets));
        FPanel indComboBoxPanel = new FPanel(new FGridBagLayout());
        FLabel indentationLabel = new FLabel(ResourceUtils.getResourceString("indentationLabel"));
        indentationLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("indentationLabelMnemonic"));
        indentationLabel.setLabelFor(indComboBox);
        indComboBoxPanel.add(indentationLabel,
                             FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST,
                             FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        indComboBoxPanel.add(indComboBox,
                             FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0, FGridBagConstraints.Anchor.GB_WEST,
                             FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 8, 0, 0));
        indetationCheckBoxPanel.add(indComboBoxPanel,
                                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0, FGridBagConstraints.Anchor.GB_WEST,
                                FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));
        indetationCheckBoxPanel.add(commentsBox,
                                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST,
                                FGridBagConstraints.Fill.GB_NONE, 8, 16, 0, 0));
        serialNumberField.setToolTipText(ResourceUtils.getResourceString("serialNumberLabelToolTip"));

        FLabel serialNumberLabel = new FLabel(ResourceUtils.getResourceString("serialNumberLabel"));

        serialNumberLabel.setLabelFor(serialNumberField);
        serialNumberLabel.setDisplayedMnemonic(
            ResourceUtils.getMnemonicFromResources("serialNumberLabelMnemonic"));

        FPanel serialNumberPanel = new FPanel(new FGridBagLayout());

        serialNumberPanel.setBorder(
            new FTitledBorder(ResourceUtils.getResourceString("borderTitle"), insets));
        serialNumberPanel.add(serialNumberLabel,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0,
                0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL,
                8, 16, 0, 0));
        serialNumberPanel.add(serialNumberField,
            FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0,
                0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL,
                8, 8, 0, 0));

        add(indetationCheckBoxPanel,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0,
                0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL,
                13, 13, 0, 13));
        // With no MIBs panel below, this panel takes the 21-pixel bottom margin itself. Otherwise
        // the MIBs panel carries that margin.
        add(serialNumberPanel,
            FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0,
                0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL,
                16, 13, enableMibs ? 0 : 21, 13));

        if (enableMibs) {
            FPanel mibsPanel = new FPanel(new FGridBagLayout());
            mibsPanel.setBorder(new FTitledBorder(
                ResourceUtils.getResourceString("mibsBorderTitle"),
                insets));

            MultiLineLabel mibsHelpLabel = new MultiLineLabel(ResourceUtils.getResourceString("mibsHelpLabel"));
            mibsPanel.add(mibsHelpLabel,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));

            FScrollPane mibsScrollPane = new FScrollPane(productsCheckBoxPanel, 20, 30);
            // Starts the scroll view at the top-left corner, so the first products are the ones
            // shown.
            mibsScrollPane.getViewport().setViewPosition(new Point(0,0));
            mibsScrollPane.getViewport().setViewSize(new Dimension(0,0));

            mibsPanel.add(mibsScrollPane,
                    FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_BOTH, 8, 16, 0, 0));

            // Sorts a copy, leaving the manager's list untouched. The comparison is on OID
            // strings, not numbers, so "2213.10" sorts before "2213.9".
            List<MIB> mibs = new ArrayList<MIB>(fsa.getMibManagerPrv().getProductMibs());
            mibNum = mibs.size();
            Collections.sort(mibs, new Comparator<MIB>() {
                public int compare(MIB mib1, MIB mib2) {
                    String oid1 = mib1.getCompany().getProduct().getShortNumberedOIDString();
                    String oid2 = mib2.getCompany().getProduct().getShortNumberedOIDString();
                    return oid1.compareTo(oid2);
                }
            });

            for (int i = 0; i < mibNum; i++) {
                MIB mib = mibs.get(i);

                MIBCompany companyMibNode = mib.getCompany();
                MIBProduct product = companyMibNode.getProduct();

                FCheckBox box = new FCheckBox(product.getName());

                // Every product starts selected.
                box.setSelected(true);

                String shortProductOID = product.getShortNumberedOIDString();
                // The "2213.11" box is disabled and left out of the map, so it stays selected. It
                // is kept separately so that its height can set the scroll step.
                if (shortProductOID.equals("2213.11")) {
                    box.setEnabled(false); // Always on.
                    fsmsaCheckBox = box;
                } else {
                    shortOidToCheckboxMap.put(shortProductOID, box);
                }

                // Row i follows the sorted order, giving one row per product.
                productsCheckBoxPanel.add(box,
                    FGridBagLayout.getSharedConstraints(0, i, 1, 1, 1.0, 0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
            }

            add(mibsPanel,
                    FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_BOTH, 16, 13, 21, 13));

        } // end mibs panel

        // Set preferred width to 200.
        serialNumberField.setPreferredSize(new Dimension(200, serialNumberField.getPreferredSize().height));

        return this;
    }

    /**
     * Acts only when the manager now reports more product MIBs than mibNum. If the list has the
     * same size or is smaller, nothing is added. Products already in the map, and the "2213.11"
     * product, are skipped, so each product gets at most one checkbox.
     */
    public void repackProductsPanel()
    {
        if (enableMibs) {
            List mibs = fsa.getMibManagerPrv().getProductMibs();

            if (mibNum < mibs.size()) {
                int oldMibNum = mibNum;
                mibNum = mibs.size();
                int added = 0;
                // Walks the manager's list in its own, unsorted order. New boxes go in rows after
                // the old count: with 4 existing and 2 new, they land in rows 4 and 5.
                for (int i = 0; i < mibNum; i++) {
                    MIB mib = (MIB) mibs.get(i);

                    MIBCompany companyMibNode = mib.getCompany();
                    MIBProduct product = companyMibNode.getProduct();

                    String shortProductOID = product.getShortNumberedOIDString();
                    if (!shortProductOID.equals("2213.11")
                            && shortOidToCheckboxMap.get(shortProductOID) == null) {

                        FCheckBox box = new FCheckBox(product.getName());
                        box.setSelected(true);
                        shortOidToCheckboxMap.put(shortProductOID, box);
                        productsCheckBoxPanel.add(box,
                            FGridBagLayout.getSharedConstraints(0, oldMibNum + added,
                                1, 1, 1.0, 0,
                                FGridBagConstraints.Anchor.GB_NORTHWEST,
                                FGridBagConstraints.Fill.GB_NONE, 0, 5, 0, 0));
                        added++;
                    }
                }
            }
        }
    }

    /**
     * Returns the stored value for the current selection, for example "Spaces" for index 1.
     */
    public String getIndentaion() {
        return indentValues[indComboBox.getSelectedIndex()];
    }

    /**
     * Matches case-insensitively. Any value other than Spaces or Tabs selects Off.
     */
    public void setIndentaion(String indentation) {
        if (indentation.equalsIgnoreCase("Spaces")) {
            indComboBox.setSelectedIndex(1);
        } else if (indentation.equalsIgnoreCase("Tabs")) {
            indComboBox.setSelectedIndex(2);
        } else {
            indComboBox.setSelectedIndex(0);
        }
    }

    /**
     * @return Map of MIB short OIDs as {@link String} -&gt; {@link FCheckBox}
     */
    public Map<String,FCheckBox> getMibsCheckBoxMap() {
        return shortOidToCheckboxMap;
    }

    class MibsScrollablePanel extends FPanel {
        MibsScrollablePanel(LayoutManager layout) {
            super(layout);
        }

        /**
         * Reports a preferred visible area of 200 by 100 pixels.
         */
        public Dimension getPreferredScrollableViewportSize() {
            return new Dimension(200, 100);
        }

        /**
         * Scrolls by one checkbox height, measured on the "2213.11" box. If that box does not
         * exist, because MIBs are disabled or the product is absent, it falls back to 20 pixels.
         */
        public int getScrollableUnitIncrement(
            Rectangle visibleRect, int orientation, int direction)

        {
            if( fsmsaCheckBox != null ) {
                return fsmsaCheckBox.getHeight() ;
            } else {
                return 20;
            }
        }

        public int getScrollableBlockIncrement(
            Rectangle visibleRect, int orientation, int direction)
        {
            if( fsmsaCheckBox != null ) {
                return fsmsaCheckBox.getHeight() ;
            } else {
                return 20;
            }
        }

        /**
         * Tracking the viewport width means there is no horizontal scrolling. Not tracking the
         * height lets a long product list scroll vertically.
         */
        public boolean getScrollableTracksViewportWidth()
        {
            return true;
        }

        public boolean getScrollableTracksViewportHeight()
        {
            return false;
        }
    }
}
