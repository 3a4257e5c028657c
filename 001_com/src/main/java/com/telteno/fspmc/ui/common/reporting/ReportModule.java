/*
 * Coordinates the reporting UI. It owns the report window, the renderer registry and an observer
 * wrapper, and starts either an export to a user-chosen file or an in-window view as a session
 * thread. The running task is kept in a volatile field that the wrapper clears when the task
 * reports that it stopped, so isGenerating, stopGeneration and isViewed reflect the current run.
 * Exporting first runs a file dialog loop that settles the extension, creates the directory and
 * confirms overwriting before it returns a path.
 */
package com.telteno.fspmc.ui.common.reporting;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.common.awt.FFileChooser;
import com.telteno.common.io.IOUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

final class ReportModule {

    private final FspmcApi fspmc;
    private final ReportRendererModule reportRendererModule;
    private final ReportGUI reportGUI;
    private final ReportGenerationObserver observer;

    /**
     * Directory the chooser last showed; null until the first dialog, which then starts in the
     * working directory.
     */
    private File currentReportDir = null;

    // not null while a report is being generated
    private volatile ReportGeneration generation = null;

    ReportModule(final FspmcApi fspmc) {
        this.fspmc = fspmc;
        reportGUI = new ReportGUI(fspmc, this);
        reportRendererModule = new ReportRendererModule(fspmc);
        // The GUI is wrapped so that each task's stop callback also clears generation.
        observer = new ReportGenerationObserverDecorator(reportGUI);
    }

    ReportRendererModule getReportRendererModule() {
        return reportRendererModule;
    }

    void openReportGUI() {
        reportGUI.show();
    }

    void exportReport(final String reportType,
        final Properties reportConfig, final boolean recursive,
        final List oids, final Domain[] domains) {

        // openFileDialog returns an empty name on cancel or when no renderer offers an extension.
        final String fileName = openFileDialog();
        if (fileName == null || fileName.trim().length() == 0) {
            // no file selected
            return;
        }

        generation =
                new BackgroundReportGeneration(fspmc,
                    "Report export thread", reportRendererModule,
                    observer, fileName, reportType,
                    reportConfig, oids, Arrays.asList(domains), recursive);

        fspmc.getSessionManagerPrv().startSessionThread(generation);
    }

    void viewReport(final String reportType,
            final Properties reportConfig, final boolean recursive,
            final List selectedProductOIDs,
            final Domain[] selectedDomainComponents) {
        // Viewing needs no target file, so no dialog is shown.
        generation = new ViewReportGeneration(fspmc, reportRendererModule,
                observer,  reportType, reportConfig, selectedProductOIDs,
                Arrays.asList(selectedDomainComponents), recursive);
        fspmc.getSessionManagerPrv().startSessionThread(generation);
    }

    boolean isGenerating() {
        // Read once into a local, since the task thread may set the field to null between the
        // check and the use.
        final ReportGeneration generation = this.generation;
        // A canceled task counts as not generating even before it has stopped.
        return generation != null && !generation.isCanceled();
    }

    void stopGeneration() {
        final ReportGeneration generation = this.generation;
        if (generation != null) {
            generation.cancel();
        }
    }

    boolean isViewed() {
        // True only while a view task is current; instanceof on null is false.
        return generation instanceof ViewReportGeneration;
    }

    private String openFileDialog() {
        FFileChooser fileChooser = null;
        if (currentReportDir == null) {
            // get the java application's current working directory
            fileChooser = new FFileChooser("reportExportFileChooser", new File(
                    System.getProperties().getProperty("user.dir")));
        } else {
            fileChooser = new FFileChooser("reportExportFileChooser", currentReportDir);
        }

        String fileName = "";
        final String[] extensions =
                reportRendererModule.getAllFileExtensions();

        // Default filters are removed so that only ReportFileFilters remain to be selected, which
        // the cast below relies on.
        FileFilter[] filters = fileChooser.getChoosableFileFilters();
        for (final FileFilter filter : filters) {
            fileChooser.removeChoosableFileFilter(filter);
        }

        fileChooser.setApproveButtonToolTipText(
                ResourceUtils.getResourceString("FileChooserApproveButtonToolTipText"));
        fileChooser.setApproveButtonMnemonic(
                ResourceUtils.getMnemonicFromResources("FileChooserApproveButtonMnemonic"));
        fileChooser.setMultiSelectionEnabled(false);

        // no file extensions -> can't do report export -> can't select file
        if (extensions.length != 0) {
            for (String extension : extensions) {
                fileChooser.addChoosableFileFilter(
                    new ReportFileFilter(extension));
            }

            // Repeats until the user cancels or picks a target that is new, or that exists, is
            // confirmed for overwrite and is writable; a failure to create the directory, a
            // declined overwrite or a read-only file reopens the dialog.
            while (true) {
                // Reset each round so that a cancel returns an empty name even after an earlier
                // rejected choice.
                fileName = "";
                if (fileChooser.showDialog(reportGUI,
                        ResourceUtils.getResourceString("FileChooserApproveButtonText"))
                        == JFileChooser.APPROVE_OPTION) {

                    String extension =
                            ((ReportFileFilter)fileChooser.getFileFilter()).extension;
                    fileName = fileChooser.getSelectedFile().getAbsolutePath();
                    // The directory part keeps its trailing separator.
                    String direName = fileName.substring(0, fileName.lastIndexOf(File.separator) + 1);
                    // Strips the "*" of a "*." pattern, e.g. "*.csv" gives ".csv"; an extension
                    // without "*." is kept whole.
                    extension = extension.substring(extension.lastIndexOf("*.")
                        + 1, extension.length());

                    // keep another known extension the name already ends with
                    if (fileName.contains(".")
                            && !fileName.toLowerCase(Locale.ENGLISH).endsWith(extension)) {
                        for (String extensionGlobPattern : extensions) {
                            final String ext = extensionGlobPattern.substring(
                                    extensionGlobPattern.lastIndexOf("*.") + 1,
                                    extensionGlobPattern.length());

                            if (fileName.toLowerCase(Locale.ENGLISH).endsWith(ext)) {
                                extension = ext;
                                break;
                            }
                        }
                    }

                    // Examples with an ".html" filter: "r.csv" keeps ".csv" through the loop
                    // above, "r" becomes "r.html" and "r.v2" becomes "r.v2.html".
                    if (!fileName.toLowerCase(Locale.ENGLISH).endsWith(extension)) {
                        fileName += extension;
                    }

                    if (!IOUtils.exists(direName)) {
                        try {
                            IOUtils.mkdirs(direName);
                        } catch (IOException ex) {
                            fspmc.getGUIManager().showErrorMessage(ex.getLocalizedMessage());
                            continue;
                        }
                    }

                    // An existing file is used only after the user confirms; declining goes on to
                    // the next round.
                    if (!IOUtils.exists(fileName) || fspmc.getGUIManager().userConfirmed(
                            ResourceUtils.getResourceString("FileExistsMessage",
                            new Object[]{fileName}), JOptionPane.NO_OPTION)) {

                        if (!IOUtils.exists(fileName) || new File(fileName).canWrite()) {
                            break;
                        }

                        fspmc.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("ReadOnlyMessage"));
                    }
                } else {
                    break;
                }
            }
            // Remembered even after a cancel, so the next dialog opens where the user left off.
            currentReportDir = fileChooser.getCurrentDirectory();
        }

        return fileName;
    }

    /**
     * One filter per renderer extension; directories are accepted so the user can navigate, and
     * files match on the lowercase name's ending.
     */
    private final static class ReportFileFilter extends FileFilter {

        final String extension;

        ReportFileFilter(final String extension) {
            this.extension = extension;
        }

        @Override
        public boolean accept(final File f) {
            if (f.isDirectory()) {
                return true;
            }

            final String fileName = f.getName().toLowerCase(Locale.ENGLISH);
            return fileName.endsWith(extension);
        }

        @Override
        public String getDescription() {
            return ResourceUtils.getResourceString("FileDescriptionString",
                        new Object[]{extension});
        }
    }

    // clears the current generation when it stops
    private final class ReportGenerationObserverDecorator
            implements ReportGenerationObserver {

        private final ReportGenerationObserver observer;

        ReportGenerationObserverDecorator(
                final ReportGenerationObserver observer) {
            this.observer = observer;
        }

        public void reportGenerationStarted(final int progressMaximum,
                final String message) {
            observer.reportGenerationStarted(progressMaximum, message);
        }

        public void reportGenerationProgressed(final String statusMessage) {
            observer.reportGenerationProgressed(statusMessage);
        }

        /**
         * Clears the module's generation before forwarding, so the GUI sees isGenerating as false
         * when it handles the stop.
         */
        public void reportGenerationStopped() {
            generation = null;
            observer.reportGenerationStopped();
        }
    }
}
