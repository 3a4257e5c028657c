/*
 * Dialog that steps through nine pages sharing one GUI manager, values editor and TaskSettings.
 * createTask and editTask differ only in the editMode flag, which pages can read through
 * isEditMode. Both reload every page from the settings before starting. updateTaskSettings and
 * saveTaskSettings forward to each page in page order.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

final class ScheduledTaskWizard extends WizardDialog {

    private static final int MINIMUM_DIALOG_WIDTH = 640;
    /**
     * Applied only as lower bounds on the preferred size: a computed 500x700 becomes 640x700, and
     * a larger size is kept.
     */
    private static final int MINIMUM_DIALOG_HEIGHT = 550;
    private final GUIManagerInt guiManager;
    private final SettingValuesEditor valuesEditor;
    private final TaskSettings settings;
    private final List<ScheduledTaskWizardPage> pages;
    private boolean editMode;

    ScheduledTaskWizard(GUIManagerInt guiManager, SettingValuesEditor valuesEditor, TaskSettings settings) {
        super(guiManager.getMainWindow(), ResourceUtils.getResourceString("title"));

        this.guiManager = guiManager;
        this.valuesEditor = valuesEditor;
        this.settings = settings;

        // Runs after the fields are assigned, because createPages passes guiManager, valuesEditor
        // and settings to every page.
        pages = createPages();

        // Runs after the pages are added, so the computed preferred size already reflects their
        // content.
        setPreferredSizeIfNeeded();
        setResizable(true);
    }

    private void setPreferredSizeIfNeeded() {
        Dimension dimension = getPreferredSize();
        Dimension normalizedDimention = new Dimension(Math.max(dimension.width, MINIMUM_DIALOG_WIDTH), Math.max(dimension.height, MINIMUM_DIALOG_HEIGHT));
        this.setPreferredSize(normalizedDimention);
    }

    private List<ScheduledTaskWizardPage> createPages() {
        // The list order is the order in which pages are added and in which every forwarding loop
        // visits them.
        List<ScheduledTaskWizardPage> pages = Arrays.asList(
                new GeneralPropertiesPage(this, guiManager, valuesEditor, settings),
                new TargetMailboxPage(this, guiManager, valuesEditor, settings),
                new TargetPublicFolderPage(this, guiManager, valuesEditor, settings),
                new AttachmentFilteringPage(this, guiManager, valuesEditor, settings),
                new VirusScanningPage(this, guiManager, valuesEditor, settings),
                new GraywareScanningPage(this, guiManager, valuesEditor, settings),
                new ArchiveProcessingPage(this, guiManager, valuesEditor, settings),
                new AdvancedOptionsPage(this, guiManager, valuesEditor, settings),
                new SummaryPage(this, guiManager, valuesEditor, settings));

        for (ScheduledTaskWizardPage page : pages) {
            // Each page is registered under its class's fully qualified name.
            addPage(page, page.getClass().getName());
        }

        return pages;
    }

    public void createTask() {
        editMode = false;
        startWizard();
    }

    public void editTask() {
        editMode = true;
        startWizard();
    }

    private void startWizard() {
        for (ScheduledTaskWizardPage page : pages) {
            // Every page reloads from the settings before display, with editMode already set by
            // the caller.
            page.initFromTaskSettings();
        }

        super.start();
    }

    public void updateTaskSettings() {
        for (ScheduledTaskWizardPage page : pages) {
            page.updateTaskSettings();
        }
    }

    /**
     * Each page writes its own settings in page order; GeneralPropertiesPage, for example, writes
     * FREQUENCY and START_TIME.
     */
    public void saveTaskSettings() {
        for (ScheduledTaskWizardPage page : pages) {
            page.saveTaskSettings();
        }
    }

    boolean isEditMode() {
        return editMode;
    }
}
