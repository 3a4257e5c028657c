/*
 * Wizard page where the user either picks a default class from a list of localized names or types
 * a class number into an editable combo box. getClassNumber maps a selected name back to its
 * number from defaultClassNumbers and otherwise returns the typed text. A custom editor document
 * accepts only digits from typing and clears the selection on each user edit. The internalSet flag
 * lets text set by the code pass through unchecked. Before the wizard moves on, the number must be
 * an integer from 0 to 19999, and each text or selection change asks the wizard to update its
 * state.
 */
package com.telteno.fsavns.service.wizard;

import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;

import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class ClassificationPage extends ServiceWizardPage {

    /**
     * Parallel to defaultClassNames by index: entry i is the number for the name at combo position
     * i, so position 2 gives "2000". This holds because the default names are always added first
     * and in order.
     */
    private static final String[] defaultClassNumbers = {
        "0", "1000", "2000", "3000", "4000",
        "5000", "6000", "7000", "8000",
        "9000", "10000"
    };
    private static final String[] defaultClassNames =
            new String[defaultClassNumbers.length];

    static {
        // Fills the names from the resource keys defaultClassName.0 through defaultClassName.10,
        // one for each default number.
        for (int i = defaultClassNames.length; --i >= 0;) {
            defaultClassNames[i] = ResourceUtils.getResourceString("defaultClassName." + i);
        }
    }

    private final GUIManagerInt guiManager;
    private final ClassificationPanel panel;
    // editor of the classification combo box
    private final ClassificationEditor protocolNumberEditor = new ClassificationEditor();
    private boolean internalSet = false; // set while the editor text is set programmatically, to suppress input checks

    ClassificationPage(String title, String help, final GUIManagerInt guiManager) {
        super(new BorderLayout(), title);
        this.guiManager = guiManager;
        panel = new ClassificationPanel();

        // Copies the chosen item's text into the editor with internalSet raised, so the document's
        // digit filter and selection reset are skipped. A selection of -1 leaves the text
        // unchanged.
        panel.classificationNumberComboBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent event) {
                internalSet = true;
                if (panel.classificationNumberComboBox.getSelectedIndex() >= 0) {
                    protocolNumberEditor.setProtocolToEditor(
                            panel.classificationNumberComboBox.getSelectedItem().toString());
                }
                internalSet = false;
                if (getWizard() != null) {
                    getWizard().updateState();
                }
            }
        });
        // Typed text now goes through ClassificationDocument. The editor's setItem is empty, so
        // this listener is what shows a selected name.
        panel.classificationNumberComboBox.setEditor(protocolNumberEditor);
        add(panel, BorderLayout.CENTER);
        setHelp(help);
        for (String defaultClassName : defaultClassNames) {
            panel.classificationNumberComboBox.addItem(defaultClassName);
        }
    }

    public void setHelp(String help) {
        panel.setHelp(help);
    }

    /**
     * Any non-blank text enables the button, even text that is not a number; the range is checked
     * later in next and canNextWithoutWarning.
     */
    public boolean isNextEnabled() {
        return (protocolNumberEditor.getProtocolFromEditor().trim().length() > 0);
    }

    /**
     * Parses getClassNumber, so a selected default is checked through its number. Any parse
     * failure, such as empty text, counts as incorrect: "19999" passes and "20000" fails.
     */
    private boolean isCorrectClassNumber() {
        try {
            final int protocol = IntegerUtils.parseInt(getClassNumber());
            return protocol >= 0 && protocol <= 19999;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean canNextWithoutWarning() {
        return isCorrectClassNumber();
    }

    /**
     * Returning false after the error message keeps the wizard on this page.
     */
    public boolean next() {
        if (!isCorrectClassNumber()) {
            guiManager.showErrorMessage(ResourceUtils.getResourceString("incorrectFormatMessage"));
            return false;
        }
        return true;
    }

    /**
     * Searches the defaults from the last index down and stops at the first match, which selects
     * that index and shows its name. Any other number is appended as a new item and shown as text;
     * with only the 11 defaults listed, "1500" lands at index 11. The earlier selection stays, and
     * getClassNumber's name check then returns the text.
     */
    void setClassNumber(String classNumber) {
        boolean isDefault = false;
        for (int i = defaultClassNames.length; --i >= 0 && !isDefault;) {
            if (ObjectUtils.equal(defaultClassNumbers[i], classNumber)) {
                panel.classificationNumberComboBox.setSelectedIndex(i);
                internalSet = true;
                protocolNumberEditor.setProtocolToEditor(defaultClassNames[i]);
                internalSet = false;
                isDefault = true;
            }
        }
        if (!isDefault) {
            panel.classificationNumberComboBox.addItem(classNumber);
            internalSet = true;
            protocolNumberEditor.setProtocolToEditor(classNumber);
            internalSet = false;
        }
    }

    /* Returns the number of a selected default class, otherwise the text typed in the editor */
    String getClassNumber() {
        // The name check covers text that differs from the selected default. At index 1, with text
        // equal to defaultClassNames[1], the result is "1000"; any other text is returned as it
        // is.
        final int selectedIndex = panel.classificationNumberComboBox.getSelectedIndex();
        String protocol;
        if (selectedIndex >= 0 && selectedIndex < defaultClassNames.length
                && protocolNumberEditor.getProtocolFromEditor().equals(defaultClassNames[selectedIndex])) {
            protocol = defaultClassNumbers[selectedIndex];
        } else {
            protocol = protocolNumberEditor.getProtocolFromEditor();
        }
        return protocol;
    }

    /**
     * Rebuilds the list with the default names only, which drops numbers added by setClassNumber.
     * The editor is emptied without running the digit filter.
     */
    public void clear() {
        panel.classificationNumberComboBox.removeAllItems();
        internalSet = true;
        protocolNumberEditor.setProtocolToEditor(""); // sets editor to empty
        internalSet = false;
        for (String defaultClassName : defaultClassNames) {
            panel.classificationNumberComboBox.addItem(defaultClassName);
        }
    }

    /**
     * Uses the same rule as getClassNumber but shows the name instead of the number.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtils.getResourceString("classificationNumber.overview"));
        final int selectedIndex = panel.classificationNumberComboBox.getSelectedIndex();
        // a default class is selected in the combo box
        if (selectedIndex >= 0 && selectedIndex < defaultClassNames.length
                && protocolNumberEditor.getProtocolFromEditor().equals(defaultClassNames[selectedIndex])) {
            sb.append(defaultClassNames[selectedIndex]);
        } else {
            sb.append(protocolNumberEditor.getProtocolFromEditor());
        }
        sb.append('\n');
        return sb.toString();
    }

    private final class ClassificationDocument extends FPlainDocument {

        /**
         * After a user deletion, any non-digit left in the field wipes the whole field, so
         * deleting one character from a name empties it. Clearing the selection makes
         * getClassNumber read the text.
         */
        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
            if (!internalSet) {
                for (int i = getLength(); --i >= 0;) {
                    if (!Character.isDigit(getText(i, 1).charAt(0))) {
                        super.remove(0, getLength());
                        break;
                    }
                }
                panel.classificationNumberComboBox.setSelectedIndex(-1);
            }
            if (getWizard() != null) {
                getWizard().updateState();
            }
        }

        /**
         * An insert with any non-digit is dropped whole. If the field still holds non-digits, such
         * as a default name, they are erased and the insert moves to offset 0, so typing "5" over
         * a name leaves "5".
         */
        public void insertString(int offs, String str, AttributeSet attributes)
                throws BadLocationException {
            // user edits reset the current ComboBox selection
            if (!internalSet) {
                // accept only digits when adding string
                for (int i = str.length(); --i >= 0;) {
                    if (!Character.isDigit(str.charAt(i))) {
                        return;
                    }
                }
                // there might be some bad values in our entry field.
                for (int i = getLength(); --i >= 0;) {
                    if (!Character.isDigit(getText(i, 1).charAt(0))) {
                        super.remove(0, getLength());
                        offs = 0;
                        break;
                    }
                }
                panel.classificationNumberComboBox.setSelectedIndex(-1);
            }
            // With internalSet raised, text reaches this point unfiltered; this is how names with
            // non-digit characters enter the field.
            super.insertString(offs, str, attributes);

            if (getWizard() != null) {
                getWizard().updateState();
            }
        }
    }

    private final class ClassificationEditor extends BasicComboBoxEditor {

        ClassificationEditor() {
            // Installing this document on the inherited text field sends every text change, typed
            // or set by code, through ClassificationDocument.
            editor.setDocument(new ClassificationDocument());
        }

        void setProtocolToEditor(String protocol) {
            editor.setText(protocol); // fires document events
        }

        String getProtocolFromEditor() {
            return editor.getText();
        }

        void addKeyListener(KeyListener kl) {
            editor.addKeyListener(kl);
        }

        /**
         * Left empty so the combo box cannot overwrite the editor text with an item. The item
         * listener and setClassNumber write the text instead.
         */
        public void setItem(Object anObject) {
        }
    }

    private static final class ClassificationPanel extends WizardPagePanel {

        final FComboBox classificationNumberComboBox = new FComboBox();
        final FLabel classificationLabel =
                new FLabel(ResourceUtils.getResourceString("classificationNumber.label"));

        ClassificationPanel() {
            // Must be editable so that the custom editor is shown and numbers outside the list can
            // be typed.
            classificationNumberComboBox.setEditable(true);
            classificationLabel.setLabelFor(classificationNumberComboBox);
            classificationLabel.setDisplayedMnemonic(
                    ResourceUtils.getMnemonicFromResources("classificationNumber.mnemonic"));
            FPanel classificationPanel = new FPanel(new FGridBagLayout());
            classificationPanel.add(classificationLabel,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 1.0,
                    FGridBagConstraints.Anchor.GB_CENTER,
                    FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
            classificationPanel.add(classificationNumberComboBox,
                    FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 1.0,
                    FGridBagConstraints.Anchor.GB_WEST,
                    FGridBagConstraints.Fill.GB_NONE, 0, 5, 0, 0));
            controlPanel.add(classificationPanel,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0,
                    FGridBagConstraints.Anchor.GB_NORTH,
                    FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        }
    }
}
