/*
 * A preferences page for the age after which virus definitions count as outdated. The session
 * property holds the age in whole seconds, while the field shows days. setProperties converts
 * seconds to days whenever the page is attached, and saveProperties converts the entered days back
 * to seconds. checkProperties rejects an empty entry, and also an unparsable or non-positive one
 * when it differs from oldTimeout. oldTimeout is the stored string read at construction; it
 * decides whether the entry counts as changed, and setDefaultProperties writes it back to the
 * store.
 */
package com.telteno.fsa.preferences;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.FFloatDocument;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.FTitledBorder;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;

public class AntiVirusPage extends PreferencesPage {

    // Properties -----------------------------------------------------
    public static final long DAY_sec = 86400L;

    // Variables ------------------------------------------------------
    private final FsaPrivateApi fsa;
    private FTextField daysField
        = new FTextField(new FFloatDocument(10, 4, false));
    private FLabel outdatedLabel
        = new FLabel(Resources.get("outdatedLabel"));
    private FLabel daysLabel
        = new FLabel(Resources.get("daysLabel"));

    /**
     * Read once in the constructor and never reassigned; checkProperties and saveProperties
     * compare the field text to it.
     */
    private String oldTimeout;

    // Constructor ----------------------------------------------------
    public AntiVirusPage(FsaPrivateApi fsa) {
        super(Resources.get("AppearancePageTitle"));
        
        this.fsa = fsa;
        this.oldTimeout
            = fsa.getSessionManagerPrv()
                .getProperty("fsa.ui.av.virusdb.outdatedAge");
        createUI();
    }

    // Local private functions ----------------------------------------
    private void createUI() {
        setLayout(new FGridBagLayout());

        FPanel virusDefinitionsPanel
            = new FPanel(new FGridBagLayout());
        virusDefinitionsPanel
            .setBorder(new FTitledBorder(Resources.get("virusDefinitionsBorder"),
                                         0));
        virusDefinitionsPanel.add(new MultiLineLabel(Resources.get("virusDefinitionsHelpText")),
                    FGridBagLayout.getSharedConstraints
                    (0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                      GridBagConstraints.HORIZONTAL, 5, 40, 0, 0, 0, 0));

        virusDefinitionsPanel.add(outdatedLabel,
                    FGridBagLayout.getSharedConstraints
                    (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                     GridBagConstraints.HORIZONTAL, 5, 40, 0, 0, 0, 0));

        virusDefinitionsPanel.add(daysField,
                                 FGridBagLayout.getSharedConstraints
                                 (1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                  GridBagConstraints.HORIZONTAL, 5, 5, 0, 0, 0, 0));
        virusDefinitionsPanel.add(daysLabel,
                                  FGridBagLayout.getSharedConstraints
                                  (2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.HORIZONTAL, 5, 5, 0, 0, 0, 0));
        
        add(virusDefinitionsPanel, FGridBagLayout.getSharedConstraints
                                     (0, 1, 1, 1, 1.0, 1.0,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 0, 0));

        // Sizes the field to the width of eight zero digits in its font, or 50 pixels when no font
        // is set, while keeping its own preferred height.
        Font font = daysField.getFont();
        int fldWidth;
        if (font != null) {
            FontMetrics metrics = daysField.getFontMetrics(font);
            fldWidth = metrics.stringWidth("00000000");
        } else {
            fldWidth = 50;
        }
        Dimension ps =
            new Dimension(fldWidth, daysField.getPreferredSize().height);
        daysField.setPreferredSize(ps);

    }

    /**
     * Empty input is always rejected, with focus returned to the field; otherwise only a changed
     * entry is parsed.
     */
    public boolean checkProperties() {
        String days = daysField.getText().trim();
        
        if (days.length() == 0) {
            daysField.requestFocus();
            fsa.getGUIManagerPrv()
                .showErrorMessage(Resources.get("daysFieldIsEmpty"));
            return false;
        }
        
        // An empty field is rejected regardless. Range checks run when no value is stored or the
        // text differs from it.
        if (oldTimeout == null || !days.equals(oldTimeout)) {
            float value = 0.0F;
            boolean ex = false;
            try {
                value = Float.parseFloat(days);
            } catch (NumberFormatException nfEx) {
                ex = true;
            }
            // ex covers text that Float.parseFloat cannot read, where value stays 0; value <= 0
            // also rejects zero and negatives such as -1.
            if (value <= 0.0F || ex) {
                daysField.requestFocus();
                fsa.getGUIManagerPrv()
                    .showErrorMessage(Resources.get("daysFieldIsInvalid"));
                
                return false;
            }
        }
        
        return true;
    }

    /**
     * Converts days to whole seconds, dropping the fraction: 1.5 gives 1.5 * 86400 = 129600, and
     * 0.00001 gives 0.864, stored as 0. Text that does not parse writes 0.
     */
    public void saveProperties() {
        String text = daysField.getText();
        long timeOut = 0;
        if (oldTimeout == null || !text.equals(oldTimeout)) {
            if (text != null) {
                try {
                    timeOut = (long)(Float.parseFloat(text) * DAY_sec);
                } catch (NumberFormatException ex) {
                    // just ignore
                }
            }
            fsa.getSessionManagerPrv()
                .setProperty("fsa.ui.av.virusdb.outdatedAge",
                             Long.toString(timeOut));
        }
    }

    public void attach(PreferencesDialog dialog) {
        setProperties();
    }
    
    /**
     * Reads seconds and shows days: 172800 becomes 2.0. A missing, unparsable, zero or negative
     * value shows 1 day instead.
     */
    private void setProperties() {
        String stored
            = fsa.getSessionManagerPrv()
                .getProperty("fsa.ui.av.virusdb.outdatedAge");

        float timeOut = 0.0F;
        boolean ex = false;
        if (stored != null) {
            try {
                timeOut = ((float)Long.parseLong(stored)) / (float)DAY_sec;
            } catch (NumberFormatException nf) {
                ex = true;
            }
        }
        if (timeOut <= 0.0F || ex) timeOut = 1.0F;
        daysField.setText(FFloatDocument.cut(timeOut, 4));
    }
    
    /**
     * Nothing to undo on leaving, because attach reloads the field every time the page is shown.
     */
    public void detach(PreferencesDialog dialog) {
    }
    
    /**
     * After confirmation, clears the property so setProperties shows what the store returns for
     * the cleared key (1 day if nothing). It then writes oldTimeout back, so the store keeps its
     * earlier value and only the field changes until saved; if oldTimeout is null the key stays
     * cleared.
     */
    public void setDefaultProperties() {
        if (fsa.getGUIManagerPrv()
            .userConfirmed(Resources.get("wantToResetSetting"))) {
            fsa.getSessionManagerPrv()
                .setProperty("fsa.ui.av.virusdb.outdatedAge",
                             null);
            setProperties();
            if (oldTimeout != null) {
                fsa.getSessionManagerPrv()
                    .setProperty("fsa.ui.av.virusdb.outdatedAge",
                                 oldTimeout);
            }
        }        
    }

    public boolean getDefault() {
        return true;
    }

}
