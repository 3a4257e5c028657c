package com.telteno.common.awt.table.csv;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.ExtensionFileFilter;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FDialog;
import com.telteno.common.awt.FFileChooser;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FOptionPane;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.csv.TableExporter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.IOUtils;

/**
 * A controller that exports contents to a file in CSV format.
 *
 */
public abstract class AbstractCsvExportController extends FFileChooser {

    private final Window parentWindow;

    private final FDialog chooserDialog;

    private final PropertiesStore propertiesStore;

    private final String delimiterPropertyName;

    private final FButton csvOptionsButton = new FButton();

    /**
     * Constructor.
     *
     * @param parentWindow         a parent window.
     * @param propertiesStore      a properties store
     *                             (which is used to store and retrieve CSV settings).
     * @param delimiterPropertyName property name for the CSV delimiter symbol.
     */
    protected AbstractCsvExportController(final Window parentWindow, final PropertiesStore propertiesStore, final String delimiterPropertyName) {
        super("csvTableExport.fileChooser");
        this.parentWindow = parentWindow;
        // The chooser is embedded in this dialog instead of being shown through showSaveDialog, so
        // the options button can sit below it and approve/cancel arrive as action events.
        chooserDialog = new FDialog("csvTableExport.fileChooserDialog", parentWindow, ResourceUtils
                .getResourceString("title"));
        this.propertiesStore = propertiesStore;
        this.delimiterPropertyName = delimiterPropertyName;
        createUi();
    }

    /**
     * Sets up a single-file save chooser with the CSV filter. It is laid out in the dialog with
     * the options button in a second row.
     */
    private void createUi() {
        setMultiSelectionEnabled(false);
        setDialogType(SAVE_DIALOG);
        setApproveButtonText(ResourceUtils.getResourceString("exportButton"));
        setApproveButtonMnemonic(ResourceUtils.getMnemonicFromResources("exportButton.mnemonic"));
        setApproveButtonToolTipText(ResourceUtils.getResourceString("exportButton.tooltip"));
        UiResourceUtils.setTextAndMnemonicFromResources(csvOptionsButton, "optionsButton");
        csvOptionsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                showCsvOptions();
            }
        });
        addChoosableFileFilter(CsvFileFilter.getInstance());
        final Container contentPane = chooserDialog.getContentPane();
        contentPane.setBackground(UIManager.getColor("control"));
        contentPane.setLayout(new FGridBagLayout());
        // Row 0 has weights 1.0/1.0 and fills both ways, so the chooser takes all extra space. The
        // button row only gets horizontal weight and stays at its preferred size, anchored east.
        contentPane.add(this, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        contentPane.add(csvOptionsButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 5, 10, 10, 10));
        // Because the chooser is embedded, nothing closes the dialog unless this listener does.
        // When accepted() returns null on approve, the dialog stays open so the user can pick
        // another name.
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                if (event.getActionCommand().equals(APPROVE_SELECTION)) {
                    final File acceptedFile = accepted(getSelectedFile());
                    if (acceptedFile != null) {
                        // The chooser dialog is gone before the export runs. Result messages are
                        // anchored to the parent window, not to the chooser.
                        chooserDialog.dispose();
                        performAndShowMessage(acceptedFile);
                    }
                } else if (event.getActionCommand().equals(CANCEL_SELECTION)) {
                    chooserDialog.dispose();
                }
            }
        });
    }

    public Window getParentWindow() {
        return parentWindow;
    }

    public FDialog getChooserDialog() {
        return chooserDialog;
    }

    public FButton getCsvOptionsButton() {
        return csvOptionsButton;
    }

    public PropertiesStore getPropertiesStore() {
        return propertiesStore;
    }

    public String getDelimiterPropertyName() {
        return delimiterPropertyName;
    }

    /**
     * Creates a <code>TableExporter</code> object to be used for exporting the data in CSV format.
     *
     * @param writer    writer.
     * @param delimiter field delimiter.
     * @return a TableExporter object.
     */
    protected abstract TableExporter createTableExporter(Writer writer, char delimiter);

    /**
     * This method is called when approve (yes or ok) is chosen in the chooser dialog.
     * Checks if the selected file exists and, if it does, asks the user
     * if (s)he wants to replace the file.
     *
     * @param selectedFile selected file.
     * @return the resulting accepted file (the suggested file may be
     *         changed, for example, postfix may be appended to the file name, if
     *         it was absent) or null to indicate an user declined to replace an
     *         existing file.
     */
    protected File accepted(final File selectedFile) {
        // The extension is only added when the active filter is an ExtensionFileFilter. With any
        // other filter the name is kept as typed.
        final FileFilter fileFilter = getFileFilter();
        File acceptedFile = selectedFile;
        if (fileFilter instanceof ExtensionFileFilter) {
            final String extension = ((ExtensionFileFilter) fileFilter).getExtension();
            // Lower-cases with Locale.ENGLISH so the check does not depend on the default locale.
            // "DATA.CSV" is kept as is, "report" becomes "report.csv" and "report.txt" becomes
            // "report.txt.csv".
            if (!selectedFile.getName().toLowerCase(Locale.ENGLISH).endsWith(extension)) {
                acceptedFile = new File(
                        selectedFile.getParentFile(), selectedFile.getName() + extension);
            }
        }
        // Existence is checked after the extension is appended, so the replace prompt is about the
        // file that will actually be written.
        if (acceptedFile.exists()
                && !userConfirmedReplacement(acceptedFile)) {
            return null;
        }
        return acceptedFile;
    }

    /**
     * Performs the main task of this controller and shows the resulting message.
     *
     * @param file file.
     */
    protected void performAndShowMessage(final File file) {
        // Only IOException is turned into an error message. Any other exception propagates to the
        // event dispatch thread.
        try {
            performOperation(file);
            getMessengerWhilePerforming().showMessage(ResourceUtils.getResourceString("exportSuccess",
                    file));
        } catch (final IOException ex) {
            getMessengerWhilePerforming().showErrorMessage(ResourceUtils.getResourceString("cannotExport", ex));
        }
    }

    /**
     * This method is called when approve (yes or ok) is chosen in the chooser dialog.
     *
     * @param file file.
     * @throws java.io.IOException in case of any problem.
     */
    protected void performOperation(final File file) throws IOException {
        // writer stays null if opening the file fails, and closeQuietly is given that null. Text
        // is encoded with the platform default charset.
        Writer writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(
                    new BufferedOutputStream(new FileOutputStream(file))));
            createTableExporter(writer, getCsvDelimiter()).exportData();
            // Closing inside the try lets a failure to flush buffered data surface as an
            // IOException and be reported. The quiet close in finally only matters when something
            // before this line threw.
            writer.close();
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    public void showDialog() {
        // Packing sizes the dialog to the chooser plus the options button before it becomes
        // visible.
        chooserDialog.pack();
        chooserDialog.show();
    }

    /**
     * The stored delimiter changes only when the options dialog closes with OK. Its ok() already
     * guarantees exactly one character.
     */
    private void showCsvOptions() {
        final CsvOptionsDialog optionsDialog = new CsvOptionsDialog(chooserDialog);
        optionsDialog.setDelimiterString(getCsvDelimiter());
        optionsDialog.show();
        if (optionsDialog.isOk()) {
            setCsvDelimiter(optionsDialog.getDelimiterString());
        }
    }

    /**
     * Returns the current CSV delimiter character.
     *
     * @return the current delimiter.
     */
    protected char getCsvDelimiter() {
        // A missing, empty or multi-character stored value falls back to the store default, e.g.
        // "" or ";;" is ignored. Only the first character of the default is used.
        String delimiterString = propertiesStore.getProperty(delimiterPropertyName);
        if (delimiterString == null || delimiterString.length() != 1) {
            delimiterString = propertiesStore.getDefaultPropertyValue(delimiterPropertyName);
        }
        return delimiterString.charAt(0);
    }

    private void setCsvDelimiter(final String delimiterString) {
        propertiesStore.setProperty(delimiterPropertyName, delimiterString);
    }

    /**
     * Returns an FOptionPane that can be used to display success/failure messages while the
     * task is being performed.
     *
     * @return a messenger.
     */
    protected FOptionPane getMessengerWhilePerforming() {
        return getMessenger(getParentWindow(), getChooserDialog().getTitle());
    }

    /**
     * Options dialog with one text field for the delimiter. OK is refused until the field holds
     * exactly one character.
     */
    private static final class CsvOptionsDialog extends AbstractPropertiesDialog {

        private final FTextField delimiterField = new FTextField(3, 1);

        CsvOptionsDialog(final Window owner) {
            super("csvTableExport.csvOptionsDialog", owner, ResourceUtils.getResourceString("optionsDialog.title"));
            final FLabel delimiterLabel = new FLabel();
            UiResourceUtils.setTextAndMnemonicFromResources(delimiterLabel, delimiterField,
                    "optionsDialog.delimiterLabel");
            final FPanel mainPanel = new FPanel(new BorderLayout(8, 0));
            mainPanel.add(delimiterLabel, BorderLayout.WEST);
            mainPanel.add(delimiterField, BorderLayout.CENTER);
            insertContent(getTitle(), mainPanel);
        }

        String getDelimiterString() {
            return delimiterField.getText();
        }

        void setDelimiterString(final char delimiter) {
            delimiterField.setText(Character.toString(delimiter));
        }

        @Override
        protected void ok() {
            final String delimiterString = delimiterField.getText();
            // Skipping super.ok() keeps the dialog open with focus back in the field. Both an
            // empty field and something like ",," are rejected this way.
            if (delimiterString.length() != 1) {
                AbstractCsvExportController.getMessenger(this).showErrorMessage(ResourceUtils.getResourceString("optionsDialog.invalidDelimiter"));
                delimiterField.requestFocusInWindow();
            } else {
                super.ok();
            }
        }
    }
}
