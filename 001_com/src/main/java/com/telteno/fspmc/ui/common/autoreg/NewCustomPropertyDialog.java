/*
 * Small modal form that asks for the name of a new custom property for the import rules page. The
 * OK button is enabled only while the name field holds text. The name is checked against the page
 * before it is added. One instance is shared: it is created on the first request, and every later
 * show resets the field and the OK button.
 */
package com.telteno.fspmc.ui.common.autoreg;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.awt.Dimension;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class NewCustomPropertyDialog extends AbstractPropertiesDialog implements DocumentListener
{
    private static NewCustomPropertyDialog sharedInstance = null;
    /**
     * The first call fixes fsa and page; later calls return the same dialog and ignore their
     * arguments.
     */
    static NewCustomPropertyDialog getInstance(FsaPrivateApi fsa, ImportRulesPage page)
    {
        if (sharedInstance == null)
            sharedInstance = new NewCustomPropertyDialog(fsa, page);
        return sharedInstance;
    }

    private final FsaPrivateApi fsa;
    private final ImportRulesPage page;
    private final FTextField field = new FTextField();

    private NewCustomPropertyDialog(FsaPrivateApi fsa, ImportRulesPage page)
    {
        super("newCustomPropertyDialog", fsa.getGUIManagerPrv().getMainWindow(), ResourceUtils.getResourceString("customPropertyTitle"));
        this.fsa = fsa;
        this.page = page;

        FPanel content = new FPanel(new FGridBagLayout());

        FLabel nameLabel = new FLabel(ResourceUtils.getResourceString("createCustomPropertyName"));

        field.getDocument().addDocumentListener(this);

        // Fixes the width at 200 pixels and keeps the field's own preferred height.
        Dimension d = new Dimension(200, field.getPreferredSize().height);
        field.setPreferredSize(d);
        nameLabel.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources("createCustomPropertyNameMnemonic"));
        nameLabel.setLabelFor(field);

        content.add(nameLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        // The field sits beside the label, spans two grid cells and takes all extra width.
        content.add(field, FGridBagLayout.getSharedConstraints(1, 1, 2, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 8, 0, 0));

        insertContent(ResourceUtils.getResourceString("createCustomProperty"), content);
    }

    protected void ok()
    {
        String name = field.getText();
        // On a duplicate name the error is shown and super.ok is skipped, so the dialog stays open
        // for correction.
        if(page.customPropertyExist(name))
        {
            fsa.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("customPropertyExists", new Object[]{name}));
        }
        else
        {
            page.addCustomProperty(name);
            super.ok();
        }
    }

    public void show()
    {
        // Resets the dialog on each show because the instance is reused; clearing the text also
        // fires removeUpdate, which keeps OK disabled.
        getOkButton().setEnabled(false);
        field.setText(null);
        super.show();
    }

    public void changedUpdate(DocumentEvent e)
    {
        updateButtonsState();
    }

    public void insertUpdate(DocumentEvent e)
    {
        updateButtonsState();
    }

    public void removeUpdate(DocumentEvent e)
    {
        updateButtonsState();
    }

    /**
     * All three document events call this, so the button follows every edit, paste or deletion.
     */
    private void updateButtonsState()
    {
        // Any nonblank or blank character counts; only an empty field disables OK.
        getOkButton().setEnabled(field.getDocument().getLength() > 0);
    }
}
