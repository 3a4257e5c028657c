/*
 * Builds a preferences page with two titled panels, each pairing a help text with a button that
 * opens an advanced dialog, one for general options and one for policy and domain options. The
 * constructor builds the whole layout once. Each button click creates a new dialog whose parent is
 * the page's top-level window. The page holds no values of its own, so checkValues always passes
 * and saveValues and attach do nothing.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

final class AppearancePage extends PreferencesPage {
    /**
     * API handle passed to each advanced dialog that the buttons open.
     */
    private final FspmcApi fspmc;

    private final FButton generalAdvancedButton = new FButton(ResourceUtils
            .getResourceString("generalAdvancedButton"));

    private final FButton policyDomainAdvancedButton = new FButton(ResourceUtils
            .getResourceString("policyDomainAdvancedButton"));

    AppearancePage(final FspmcApi fspmc) {
        this.fspmc = fspmc;
        createUI();
    }

    private void createUI() {
        setLayout(new FGridBagLayout());

        // Both buttons are given the larger of their preferred widths so they line up across the
        // two panels.
        List<FButton> buttons = Arrays.asList(new FButton[] {
                policyDomainAdvancedButton, generalAdvancedButton
        });
        setPreferredWidth(buttons, getMaxPreferredWidth(buttons));

        Insets titledBorderInsets = new Insets(0, 0, 0, 0);
        
        // 1. General options advanced panel
        final FPanel generalAdvancedPanel = new FPanel(new FGridBagLayout());

        generalAdvancedPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("generalOptionsBorder"),
                titledBorderInsets));
        
        generalAdvancedButton.setMnemonic(ResourceUtils
                .getMnemonicFromResources("generalAdvancedButtonMnemonic"));

        // Measures each button's label text in that button's own font, so the wider text can
        // decide the size both buttons share below.
        FontMetrics fmAdv = getFontMetrics(generalAdvancedButton.getFont());
        int advWidth = fmAdv.stringWidth(generalAdvancedButton.getText());
        FontMetrics fmPol = getFontMetrics(policyDomainAdvancedButton.getFont());
        int policyWidth = fmPol.stringWidth(policyDomainAdvancedButton.getText());
        Dimension buttonSize ;
        // The wider text wins, and its button's insets are added on both axes. Example: texts 90
        // and 70 pixels wide with insets 2, 14, 2, 14 give a width of 90 + 14 + 14 = 118 and a
        // height of the font height plus 4. On a tie the policy button's metrics are used.
        if (advWidth > policyWidth) {
            int width = advWidth;
            Insets insets = generalAdvancedButton.getInsets();
            width += insets.left + insets.right;
            buttonSize = new Dimension(width, fmAdv.getHeight() + insets.top + insets.bottom );
        } else  {
            int width = policyWidth;
            Insets insets = policyDomainAdvancedButton.getInsets();
            width += insets.left + insets.right;
            buttonSize = new Dimension(width, fmPol.getHeight() + insets.top + insets.bottom );    
        }
        // Preferred, minimum and maximum sizes are all set to the same value on both buttons, so
        // the layout can neither stretch nor shrink either one and they stay equal.
        generalAdvancedButton.setPreferredSize(buttonSize);
        generalAdvancedButton.setMinimumSize(buttonSize);
        generalAdvancedButton.setMaximumSize(buttonSize);
        policyDomainAdvancedButton.setPreferredSize(buttonSize);
        policyDomainAdvancedButton.setMinimumSize(buttonSize);
        policyDomainAdvancedButton.setMaximumSize(buttonSize);

        // Each click opens the general dialog again; no dialog instance is kept between clicks.
        generalAdvancedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showGeneralAdvancedDialog();
            }
        });

        // Help text in the top row of the panel; the button goes in the row below it.
        MultiLineLabel generalHelpLabel = new MultiLineLabel(ResourceUtils.getResourceString("generalAdvancedHelpText"));
                generalAdvancedPanel.add(generalHelpLabel,
                        FGridBagLayout
                                .getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                                        FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));


        generalAdvancedPanel.add(generalAdvancedButton,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST,
                        FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));

        // 2. Policy&domain advanced panel
        final FPanel policyDomainAdvancedPanel = new FPanel(new FGridBagLayout());

        policyDomainAdvancedPanel.setBorder(new FTitledBorder(ResourceUtils
                .getResourceString("policyDomainOptionsBorder"), titledBorderInsets));
        
        policyDomainAdvancedButton.setMnemonic(ResourceUtils
                .getMnemonicFromResources("policyDomainAdvancedButtonMnemonic"));

        policyDomainAdvancedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPolicyDomainAdvancedDialog();
            }
        });

        policyDomainAdvancedPanel.add(
                new MultiLineLabel(ResourceUtils.getResourceString("policyDomainAdvancedHelpText")), FGridBagLayout
                        .getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST,
                                FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 16, 0, 0));
        
        policyDomainAdvancedPanel.add(policyDomainAdvancedButton,
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHEAST,
                        FGridBagConstraints.Fill.GB_NONE, 5, 0, 0, 0));

        add(generalAdvancedPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 13, 13, 0, 13));

        // Added last, below the general panel, with the page's bottom margin.
        add(policyDomainAdvancedPanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 16, 13, 21, 13));
    }

    /**
     * A new dialog is built on every call, so nothing from a dialog that was closed earlier lives
     * on in this page. The top-level ancestor must be a Window, or the cast throws
     * ClassCastException.
     */
    private void showGeneralAdvancedDialog() {
        new GeneralAppearanceOptionsDialog(fspmc, (Window) getTopLevelAncestor()).show();

    }

    /**
     * Same pattern as showGeneralAdvancedDialog: a new dialog on every call, with the top-level
     * Window as parent.
     */
    private void showPolicyDomainAdvancedDialog() {
        new PolicyDomainAdvancedDialog(fspmc, (Window) getTopLevelAncestor()).show();
    }

    /**
     * Always true, because the page has no field of its own to validate.
     */
    public boolean checkValues() {
        return true;
    }

    /**
     * Empty, because the page itself holds no values to store.
     */
    public void saveValues() {

    }

    /**
     * Empty, because no values are loaded into this page when it is attached.
     */
    public void attach(PreferencesDialog dialog) {

    }

}
