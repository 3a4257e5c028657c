/*
 * Dialog that walks a single scheduling table row through a chain of pages. start() stores the row
 * and table entry, gives each page the MIB version, lets it load its widgets from the row and then
 * runs the dialog. finish() has each page write its widgets back into the same row and then drops
 * the references. Editors pass a new or copied row and keep it only if the wizard ends finished.
 * The help and message dialogs are created on first use and shared by all pages.
 */
package com.telteno.fsav4mse.scheduling;

import NortaZo.TelteNo.mib.MIBTableEntry;
import NortaZo.TelteNo.policy.impl.Row;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

/**
 * Implements a wizard for a single scheduling task.
*/
public class SchedulingWizard extends WizardDialog {

    /** a row with the data which will be filled in the wizard. */
    private Row row;

    /** The MIB version of the table entry. */
    private int mibVersion;

    /** The table entry for which the row was created. */
    private MIBTableEntry tableEntry;

    /** <code>EditMessageDialog</code> instance used for all pages. */
    private EditMessageDialog editMessageDialog;

    /** <code>HelpDialog</code> instance used for all pages. */
    private HelpDialog helpDialog;

    /** Gui manager for displaying error messages. */
    private GUIManagerInt guiManager = null;

    public SchedulingWizard(GUIManagerInt guiManager) {
        super(guiManager.getMainWindow(),
            ResourceUtils.getResourceString("wizardPageTitle"), true);
        this.guiManager = guiManager;
        createPages();
    }

    /**
     * Creates all pages.
     */
    private void createPages() {
        // All pages are built once and reused for every start(); the virus scanning and stripping
        // attachments page types each serve twice, for mailboxes and for public folders, set apart
        // by their last argument.
        FrequencyPage frequencyPage = new FrequencyPage(this, ResourceUtils.getResourceString("frequencyPageTitle"));
        ProcessingOptionsPage processingOptionsPage = new ProcessingOptionsPage(this, ResourceUtils.getResourceString("processingOptionsTitle"));
        MailboxesPage mailboxesPage = new MailboxesPage(this, ResourceUtils.getResourceString("mailboxesTitle"));

        VirusScanningPage mailboxesVirusScanningPage = new VirusScanningPage(this, ResourceUtils.getResourceString("mailboxesVirusScanningTitle"),  1);
        StrippingAttachmentsPage mailboxesStrippingAttachmentsPage = new StrippingAttachmentsPage(this, ResourceUtils.getResourceString("mailboxesStrippingAttachmentsTitle"), 1);

        PublicFoldersPage publicFoldersPage = new PublicFoldersPage(this, ResourceUtils.getResourceString("publicFoldersTitle"));

        VirusScanningPage publicFoldersVirusScanningPage = new VirusScanningPage(this, ResourceUtils.getResourceString("publicFoldersVirusScanningTitle"),  2);
        StrippingAttachmentsPage publicFoldersStrippingAttachmentsPage = new StrippingAttachmentsPage(this, ResourceUtils.getResourceString("publicFoldersStrippingAttachmentsTitle"), 2);

        FinalPage finalPage = new FinalPage(ResourceUtils.getResourceString("finalTitle"));

        addPage(frequencyPage, "frequency");
        addPage(processingOptionsPage, "processingOptions");
        addPage(mailboxesPage, "mailboxes");
        addPage(mailboxesVirusScanningPage, "mailboxesVirusScanning");
        addPage(mailboxesStrippingAttachmentsPage, "mailboxesStrippingAttachments");
        addPage(publicFoldersPage, "publicFolders");
        addPage(publicFoldersVirusScanningPage, "publicFoldersVirusScanning");
        addPage(publicFoldersStrippingAttachmentsPage, "publicFoldersStrippingAttachments");
        addPage(finalPage, "final");
    }

    /**
     * Prepares the wizard for working with given table row.
     * @param row
     * @param tableEntry
     * @param mibVersion
     */
    public void start(Row row, MIBTableEntry tableEntry, int mibVersion) {
        this.row = row;
        this.tableEntry = tableEntry;
        this.mibVersion = mibVersion;
        clear();
        // Every page in the chain is cast to ShedulingWizardPage; the MIB version is set before
        // setValue because the pages look up leaf indexes with it.
        for (ShedulingWizardPage page = (ShedulingWizardPage)getFirstPage(); page != null; page = (ShedulingWizardPage) page.getNext()) {
            page.setMibVersion(mibVersion);
            page.setValue(row, tableEntry);
        }

        super.start();
    }

    /**
     * Fills entered data into the row and terminates.
     */
    public void finish() {
        // Every page writes its own leaves into the row that start() received, which is the same
        // object the calling editor holds.
        for (ShedulingWizardPage page = (ShedulingWizardPage)getFirstPage(); page != null; page = (ShedulingWizardPage) page.getNext()) {
            page.fillValue(row, tableEntry);
        }

        // From here until the next start(), getHelpDialog passes a null table entry to the help
        // dialog.
        row = null;
        tableEntry = null;

        super.finish();
    }

    EditMessageDialog getEditMessageDialog() {
        if (editMessageDialog == null) {
            editMessageDialog = new EditMessageDialog(this);
        }
        return editMessageDialog;
    }

    HelpDialog getHelpDialog() {
        if (helpDialog == null) {
            helpDialog = new HelpDialog(this);
        }
        // Refreshed on every call, so the dialog describes the entry given to the latest start().
        helpDialog.setTableEntry(tableEntry, mibVersion);
        return helpDialog;
    }

    /**
     * @return the guiManager
     */
    GUIManagerInt getGUIManager() {
        return guiManager;
    }
}
