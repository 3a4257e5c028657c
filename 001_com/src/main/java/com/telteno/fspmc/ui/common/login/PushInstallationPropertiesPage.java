/*
 * Shows and edits the push installation settings as one page of the connection properties dialog:
 * the installation and browsing timeouts in seconds, the maximum number of concurrent operations,
 * and whether progress is shown on the host. It also offers a button that clears the cache. The
 * constructor builds three titled panels stacked in one column. attach fills the controls from the
 * session manager, checkProperties rejects empty or non-positive numbers, saveProperties writes
 * the trimmed text back through the private session manager, and detach empties the text fields.
 * setDefaultProperties refills the controls from a defaults store once the user confirms.
 */
package com.telteno.fspmc.ui.common.login;

import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_CENTER;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_EAST;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTH;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_NORTHWEST;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_WEST;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_BOTH;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_HORIZONTAL;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_NONE;
import static com.telteno.common.awt.FGridBagLayout.getSharedConstraints;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FNumeralDocument;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.ServerLocation;
import com.telteno.fspmc.ui.common.fsii.DomainManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JOptionPane;

final class PushInstallationPropertiesPage extends ConnectionPropertiesPage {
    /**
     * Localized field names that are passed into the validation messages, so an error names the
     * field that failed.
     */
    private static final String BROWSING = ResourceUtils.getResourceString("browsing");
    private static final String INSTALLATION = ResourceUtils.getResourceString("installation");
    private static final String OPERATIONS_NAME = ResourceUtils.getResourceString("operations");

    // standard timeout property names
    public static final String INSTALLATION_TIMEOUT_PROPERTY_NAME = "fsii.installationTimeout";
    public static final String BROWSING_TIMEOUT_PROPERTY_NAME = "fsii.browsingTimeout";

    //The name of the setting that refers to showing the progress indicator on host
    public static final String SHOW_PROGRESS_ON_HOST_PROPERTY_NAME = "fsii.isShowProgressOnHost";

    //The name of the setting that refers to the maximum allowed number of
    //concurrent operations
    public static final String MAX_CONCURRENT_OPERATIONS_PROPERTY_NAME = "fsii.installation.maxConcurrentOperations";

    /**
     * Supplies the session manager that the values are read from and written to, and the GUI
     * manager used for the confirmation and error dialogs.
     */
    private final FsaPrivateApi fsa;

    // controls
    private final FTextField installationTimeoutField, browsingTimeoutField, operations;
    private final FCheckBox showProgressCheckbox;

    PushInstallationPropertiesPage(final FsaPrivateApi fsa) {
        super(new FGridBagLayout());
        this.fsa = fsa;


        // Each numeric field is sized to the pixel width of six zeros in the page font, so six
        // digits fit. When no font is set yet, a fixed 40 pixels is used.
        int fontWidth;
        Font fnt = getFont();
        if (fnt != null) {
            FontMetrics fntMetrics = getFontMetrics(fnt);
            fontWidth = fntMetrics.stringWidth("000000");
        } else {
            // fallback width when the font metrics are not available
            fontWidth = 40;
        }
        // All three fields use a numeral document, and the two timeout fields share the same size
        // and layout.
        installationTimeoutField = new FTextField(new FNumeralDocument(20), null, 6);
        browsingTimeoutField = new FTextField(new FNumeralDocument(20), null, 6);
        operations = new FTextField(new FNumeralDocument(20), null, 6);

        final Insets ins0 = new Insets(0, 0, 0, 0);

        final FLabel installationTimeoutLabel = new FLabel(ResourceUtils.getResourceString("installationTimeoutLabel"));
        installationTimeoutLabel.setLabelFor(installationTimeoutField);
        installationTimeoutLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("installationTimeoutLabelMnemonic"));

        final FLabel browsingTimeoutLabel = new FLabel(ResourceUtils.getResourceString("browsingTimeoutLabel"));
        browsingTimeoutLabel.setLabelFor(browsingTimeoutField);
        browsingTimeoutLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("browsingTimeoutLabelMnemonic"));

        final FPanel settingsPanel = new FPanel(new FGridBagLayout());
        settingsPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("borderTitle"), ins0));

        final FPanel progressIndicatorPanel = new FPanel(new FGridBagLayout());
        progressIndicatorPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("showProgressBorderTitle"),
            ins0));

        final FLabel operationsLabel = new FLabel(ResourceUtils.getResourceString("maximumOperationsLabel"));
        operationsLabel.setLabelFor(operations);
        operationsLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("maximumOperationsLabelMnemonic"));

        showProgressCheckbox = new FCheckBox(ResourceUtils.getResourceString("showProgress"));
        showProgressCheckbox.setMnemonic(ResourceUtils.getMnemonicFromResources("showProgressMnemonic"));


        //The button, that will be used for invoking the cache cleaning
        final FButton clearCacheButton = new FButton(ResourceUtils.getResourceString("clearCacheButton"));
        clearCacheButton.setMnemonic(ResourceUtils.getMnemonicFromResources("clearCacheButtonMnemonic"));

        final MultiLineLabel helpLabel = new MultiLineLabel(ResourceUtils.getResourceString("helpText"));

        final FLabel secondsLabel1 = new FLabel(ResourceUtils.getResourceString("secondsLabel"));
        final FLabel secondsLabel2 = new FLabel(ResourceUtils.getResourceString("secondsLabel"));

        // The help text spans all three grid columns above the rows of label, field and unit.
        settingsPanel.add(helpLabel, getSharedConstraints(0, 0, 3, 1, 1.0d, 0.0d, GB_CENTER, GB_HORIZONTAL, 8, 16, 0,
            0));

        // Rows 1 to 3 put the label in column 0 and the field in column 1. Column 2 takes all the
        // extra width (weightx 1.0), so the fields keep their preferred width instead of
        // stretching.
        settingsPanel.add(installationTimeoutLabel, getSharedConstraints(0, 1, 1, 1, 0.0d, 0.0d, GB_WEST, GB_NONE, 8,
            16, 0, 0));
        settingsPanel.add(installationTimeoutField, getSharedConstraints(1, 1, 1, 1, 0.0d, 0.0d, GB_WEST,
            GB_HORIZONTAL, 8, 8, 0, 0));
        settingsPanel.add(secondsLabel1, getSharedConstraints(2, 1, 1, 1, 1.0d, 0.0d, GB_WEST, GB_HORIZONTAL, 8, 8, 0,
            0));

        settingsPanel
            .add(browsingTimeoutLabel, getSharedConstraints(0, 2, 1, 1, 0.0d, 0.0d, GB_WEST, GB_NONE, 8, 16, 0, 0));
        settingsPanel.add(browsingTimeoutField, getSharedConstraints(1, 2, 1, 1, 0.0d, 0.0d, GB_WEST, GB_HORIZONTAL,
            8, 8, 0, 0));
        settingsPanel.add(secondsLabel2,
            getSharedConstraints(2, 2, 1, 1, 1.0d, 0.0d, GB_WEST, GB_HORIZONTAL, 8, 8, 0, 0));

        settingsPanel.add(operationsLabel, getSharedConstraints(0, 3, 1, 1, 0.0d, 0.0d, GB_WEST, GB_NONE, 8, 16, 0,
            0));
        settingsPanel.add(operations, getSharedConstraints(1, 3, 1, 1, 0.0d, 0.0d, GB_WEST, GB_HORIZONTAL, 8, 8, 0, 0));
        // The operations value is a count with no seconds unit, so glue holds column 2 in place of
        // a seconds label.
        settingsPanel.add(UiUtils.createGlue(), getSharedConstraints(2, 3, 1, 1, 1.0d, 0.0d, GB_WEST, GB_HORIZONTAL, 8,
            8, 0, 0));


        progressIndicatorPanel.add(showProgressCheckbox, getSharedConstraints(0, 0, 1, 1, 1.0d, 0.0d, GB_EAST,
            GB_HORIZONTAL, 8, 16, 0, 0));

        //now the panel below and it's contents - creating them

        final FPanel clearCachePanel = new FPanel(new FGridBagLayout());
        clearCachePanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("clearCacheBorderTitle"), ins0));

        final MultiLineLabel clearCacheHelpLabel = new MultiLineLabel(ResourceUtils.getResourceString("clearCacheHelp"));

        clearCachePanel.add(clearCacheHelpLabel, getSharedConstraints(0, 0, 1, 1, 1.0d, 0.0d, GB_NORTHWEST,
            GB_HORIZONTAL, 8, 16, 0, 0));

        // The button has weightx 0 and no fill, so the help text beside it takes the remaining
        // width of the cache panel.
        clearCachePanel.add(clearCacheButton, getSharedConstraints(1, 0, 1, 1, 0.0d, 0.0d, GB_NORTHWEST, GB_NONE, 8,
            8, 0, 0));

        //and now we add the three panels to the page

        add(settingsPanel, getSharedConstraints(0, 0, 1, 1, 1.0d, 0.0d, GB_NORTH, GB_BOTH, 13, 13, 0, 13));

        add(progressIndicatorPanel, getSharedConstraints(0, 1, 1, 1, 1.0d, 0.0d, GB_NORTH, GB_HORIZONTAL, 16, 13, 0,
            13));

        // Only this bottom panel has weighty 1.0, so any extra height goes below the content and
        // the other panels stay anchored at the top.
        add(clearCachePanel, getSharedConstraints(0, 2, 1, 1, 1.0d, 1.0d, GB_NORTH, GB_HORIZONTAL, 16, 13, 21, 13));

        //Intializing some more variables
        final Dimension preferredSize = new Dimension(fontWidth, installationTimeoutField.getPreferredSize().height);
        installationTimeoutField.setPreferredSize(preferredSize);
        browsingTimeoutField.setPreferredSize(preferredSize);
        operations.setPreferredSize(preferredSize);

        clearCacheButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                clearFSIICache();
            }
        });
    }

    @Override
    public void attach(final ConnectionPropertiesDialog dialog) {

        // The controls are refilled from the current session settings each time the page is
        // attached, which replaces whatever detach cleared.
        setValues(fsa.getSessionManager());

    }

    /**
     * Accepts any PropertiesStore, so attach can pass the live session manager and
     * setDefaultProperties can pass a defaults store through the same code path.
     */
    private void setValues(final PropertiesStore ps) {
        installationTimeoutField.setText(Integer.toString(ps.getIntProperty(INSTALLATION_TIMEOUT_PROPERTY_NAME)));
        operations.setText(Integer.toString(ps.getIntProperty(MAX_CONCURRENT_OPERATIONS_PROPERTY_NAME)));
        browsingTimeoutField.setText(Integer.toString(ps.getIntProperty(BROWSING_TIMEOUT_PROPERTY_NAME)));
        showProgressCheckbox.setSelected(ps.getBooleanProperty(SHOW_PROGRESS_ON_HOST_PROPERTY_NAME));
    }

    @Override
    public void detach(final ConnectionPropertiesDialog dialog, final boolean ok) {
        // The text fields are emptied whether the dialog closed with OK or not. The checkbox keeps
        // its state until the next attach overwrites it.
        installationTimeoutField.setText(null);
        browsingTimeoutField.setText(null);
        operations.setText(null);
    }

    @Override
    void setServerLocation(final ServerLocation serverLocation) {
        // not used
    }

    @Override
    String getTitleResourceKey() {
        return "title";
    }

    @Override
    public void checkProperties() throws CheckPropertiesException {
        // The fields are checked top to bottom and the first failure throws. Focus therefore moves
        // to the first bad field, and the later fields are not checked.
        checkField(installationTimeoutField, INSTALLATION);
        checkField(browsingTimeoutField, BROWSING);
        checkField(operations, OPERATIONS_NAME);// even though this is not, as
        // such, timeout

    }

    private void checkField(final FTextField field, final String fieldName) throws CheckPropertiesException {
        // Surrounding spaces are ignored, so a field holding only spaces counts as empty.
        final String num = field.getText().trim();
        // An empty field raises the "timeoutIsEmpty" message, with the localized field name as its
        // argument.
        if (num.length() == 0) {
            field.requestFocus();
            final String defResString = "timeoutIsEmpty";
            final String defString = ResourceUtils.getDefaultResourceString(defResString, new Object[]{fieldName});
            final String localizedString = ResourceUtils.getResourceString(defResString, new Object[]{fieldName});
            throw new CheckPropertiesException(defString, localizedString);
        }
        // A value that fails to parse keeps the initial 0, so the single check below covers both
        // unparsable text and values such as "0". For example, "abc" gives 0 and is reported as
        // invalid.
        int value = 0;
        try {
            value = IntegerUtils.parseInt(num);
        } catch (final FNumberFormatException e) {
            // parse exception. leave value 0 to let next check to throw exception.
        }
        if (value <= 0) {
            field.requestFocus();
            final String defResString = "timeoutIsInvalid";
            // The exception carries two texts built from the same key and argument: the
            // default-resource text and the localized text.
            final String defString = ResourceUtils.getDefaultResourceString(defResString, new Object[]{fieldName});
            final String localizedString = ResourceUtils.getResourceString(defResString, new Object[]{fieldName});
            throw new CheckPropertiesException(defString, localizedString);
        }
    }

    @Override
    public void saveProperties() {
        // Values are stored as the trimmed field text rather than re-formatted numbers. For
        // example, " 30 " is stored as "30". This relies on checkProperties having accepted that
        // text.
        fsa.getSessionManagerPrv().setProperty(INSTALLATION_TIMEOUT_PROPERTY_NAME,
            installationTimeoutField.getText().trim());
        fsa.getSessionManagerPrv().setProperty(BROWSING_TIMEOUT_PROPERTY_NAME,
            browsingTimeoutField.getText().trim());
        fsa.getSessionManagerPrv()
            .setProperty(MAX_CONCURRENT_OPERATIONS_PROPERTY_NAME, operations.getText().trim());
        // The checkbox state is stored with the boolean setter, while the three numbers go through
        // the string setter.
        fsa.getSessionManagerPrv()
            .setBooleanProperty(SHOW_PROGRESS_ON_HOST_PROPERTY_NAME, showProgressCheckbox.isSelected());
    }

    @Override
    public void setDefaultProperties() {
        final String confirmation = ResourceUtils.getResourceString("wantToResetSetting");
        // When the user declines, the fields keep their current values.
        if (fsa.getGUIManagerPrv().userConfirmed(confirmation)) {
            // Only the controls are updated from the defaults wrapped around the session manager.
            // Nothing is written to the session until saveProperties runs.
            setValues(new DefaultValuesPropertiesStore(fsa.getSessionManager()));
        }
    }

    @Override
    public boolean getDefault() {
        // Returns true unconditionally.
        return true;
    }

    /**
     * Clears the cache, after getting the confirmation from the user.
     */
    private void clearFSIICache() {
        // Only an explicit YES answer deletes files. Any other return value, such as NO or a
        // closed dialog, leaves the cache untouched.
        if (fsa.getGUIManagerPrv().askConfirmation(ResourceUtils.getResourceString("clearCacheConfirmation")) ==
            JOptionPane.YES_OPTION) {
            try {
                DomainManager.deleteFSIIFiles();
            } catch (IOException e) {
                // A failed delete is reported in an error dialog, with the IOException passed as
                // the message argument. It is not propagated to the button listener.
                fsa.getGUIManagerPrv()
                    .showErrorMessage(ResourceUtils.getResourceString("cannotClearCache", new Object[]{e}));
            }
        }

    }

}
