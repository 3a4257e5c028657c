/*
 * Collects port filters as free text for the initiator or responder side and checks their syntax.
 * A filtering document rejects inserts holding characters outside the allowed set and refreshes
 * the wizard after every edit. Next is always enabled. canNextWithoutWarning and next both run the
 * per-item check, and next also shows an error message and keeps the wizard on the page. The side
 * chosen at construction selects the resource key prefix for the label, mnemonic and summary.
 */
package com.telteno.fsavns.service.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FTextField;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerInt;

import java.awt.BorderLayout;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class PortsPage extends ServiceWizardPage {

    static final int INITIATOR = 0;
    static final int RESPONDER = 1;

    /**
     * Assigned in the constructor after type, because the panel's label reads getResourcePrefix.
     */
    private PortsPanel panel = null;
    /**
     * The constructor overwrites this initial value; any value other than INITIATOR uses the
     * responder keys.
     */
    private int type = INITIATOR;
    private GUIManagerInt guiManager = null;

    PortsPage(int type, GUIManagerInt guiManager, String title, String help) {
        super(new BorderLayout(), title);
        this.type = type;
        this.guiManager = guiManager;
        panel = new PortsPanel();
        panel.field.setDocument(new PortDocument());
        add(panel, BorderLayout.CENTER);
        setHelp(help);
    }

    public void setHelp(String help) {
        panel.setHelp(help);
    }

    public boolean isNextEnabled() {
        // Empty or badly formed text never disables Next; format problems are left to next and
        // canNextWithoutWarning.
        return true;
    }

    /*
     * returns true only if every port item is correct
     */
    public boolean canNextWithoutWarning() {
        return isCorrectPort();
    }

    private boolean isCorrectPort() {
        boolean isCorrect = true;
        // Items are split on spaces and commas, and checking stops at the first bad one. Text with
        // no items passes.
        for (StringTokenizer st = new StringTokenizer(panel.field.getText(), " ,");
             isCorrect && st.hasMoreTokens();) {

            isCorrect = isCorrectPortItem(st.nextToken());
        }

        return isCorrect;
    }

    public boolean next() {
        if (!isCorrectPort()) {
            guiManager.showErrorMessage(ResourceUtils.getResourceString("incorrectFormatMessage"));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Accepts N, N-M, or a comparison (<, >, <=, >=, =<, =>) followed by N. Each number must be at
     * most 65535, and ranges must strictly increase. For example, 80, 1024-2048, >=1024 and =<80
     * pass, while 65536, 80-80, 80: and <= fail.
     */
    private boolean isCorrectPortItem(String ports) {

        try {
            if (ports.length() <= 0) {
                return false;
            }

            if (Character.isDigit(ports.charAt(0))) {
                // The first character is already known to be a digit, so scanning starts at 1.
                int index = 1;
                for (; index < ports.length() && Character.isDigit(ports.charAt(index)); ++index);

                if (index == ports.length()) {
                    return IntegerUtils.parseInt(ports) <= 65535;
                } else if (ports.charAt(index) == '-') {
                    index++;
                    if (index <  ports.length()) {
                        final int maxRange = IntegerUtils.parseInt(ports.substring(index));
                        // The low end is the text before the dash; for 1024-2048 the check is 1024
                        // < 2048 <= 65535.
                        return IntegerUtils.parseInt(ports.substring(0, index - 1)) < maxRange &&
                                maxRange <= 65535;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else if (ports.length() < 2) {
                return false;
            } else {
                int index = 0;
                switch (ports.charAt(index++)) {
                    case '=' : {
                        char c = ports.charAt(index);
                        if (c  == '<' || c == '>') {
                            ++index;
                            break;
                        } else {
                            return false;
                        }
                    }
                    case '>' :
                    case '<' : {
                        if (ports.charAt(index) == '=') {
                            ++index;
                        }
                        break;
                    }
                    default :
                        return false;
                }

                // An operator with nothing after it, as in <=, fails.
                if (index >= ports.length()) {
                    return false;
                }

                // Everything after the operator is parsed as one number.
                return IntegerUtils.parseInt(ports.substring(index)) <= 65535;
            }
        } catch (FNumberFormatException fnfe) {
            // A number that does not parse makes the item invalid instead of letting the exception
            // escape.
            return false;
        }
    }

    void setPorts(String ports) {
        panel.field.setText(ports);
    }

    String getPorts() {
        return panel.field.getText();
    }

    public void clear() {
        panel.field.setText("");
    }

    /**
     * One summary line: the side's overview resource text, the raw field text and a newline.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtils.getResourceString(getResourcePrefix() + ".overview"));
        sb.append(getPorts());
        sb.append('\n');

        return sb.toString();
    }

    private final class PortsPanel extends WizardPagePanel {

        final FTextField field = new FTextField();
        final FLabel label =
            new FLabel(ResourceUtils.getResourceString(getResourcePrefix() + ".label"));

        PortsPanel() {
            label.setLabelFor(field);
            label.setDisplayedMnemonic(ResourceUtils.getMnemonicFromResources(getResourcePrefix() + ".mnemonic"));

            final FPanel fieldPanel = new FPanel(new FGridBagLayout());
            fieldPanel.add(label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 1,
                                                                      FGridBagConstraints.Anchor.GB_CENTER,
                                                                      FGridBagConstraints.Fill.GB_NONE,
                                                                      0, 0, 0, 0));
            fieldPanel.add(field, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 1,
                                                                      FGridBagConstraints.Anchor.GB_WEST,
                                                                      FGridBagConstraints.Fill.GB_HORIZONTAL,
                                                                      0, 5, 0, 0));

            controlPanel.add(fieldPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 1,
                    FGridBagConstraints.Anchor.GB_NORTH,
                    FGridBagConstraints.Fill.GB_HORIZONTAL,
                    0, 0, 0, 0));
        }

    }

    private String getResourcePrefix() {
        return type == INITIATOR ? "initiatorPorts" : "responderPorts";
    }

    /**
     * Filters like the ICMP page's document except that ':' is not accepted, so type-style
     * prefixes cannot be typed here. Every accepted edit refreshes the wizard state.
     */
    private final class PortDocument extends FPlainDocument {

        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
            getWizard().updateState();
        }

        public void insertString(int offs, String text, AttributeSet attr)
            throws BadLocationException {

            // Checks each character from the end; one bad character, such as a letter in a paste,
            // drops the whole insert.
            for (int ch, i = text.length();--i >= 0;) {
                if (!(Character.isDigit((char) (ch = text.charAt(i))) ||
                      ch == '>' || ch == '<' || ch == '=' ||
                      ch == ',' || ch == '-' || ch == ' ')) {
                    return;
                }
            }

            super.insertString(offs, text, attr);
            getWizard().updateState();
        }
    }

}
