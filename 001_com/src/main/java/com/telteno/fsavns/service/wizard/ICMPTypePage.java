/*
 * Collects ICMP type filters as free text for one direction, forward or reverse, and checks their
 * syntax. A filtering document rejects any typed or pasted text holding characters outside the
 * allowed set, and asks the wizard to refresh its state after each edit. isNextEnabled blocks
 * moving on when a required field is blank. canNextWithoutWarning and next run the full per-item
 * check, and next also shows an error message. The direction picks the resource key prefix for the
 * label, mnemonic and summary text.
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

final class ICMPTypePage extends ServiceWizardPage {

    /**
     * Values for type; getResourcePrefix treats anything other than FORWARD as reverse.
     */
    static final int FORWARD = 0;
    static final int REVERSE = 1;

    private final ICMPTypePanel panel;
    private final int type;
    private final GUIManagerInt guiManager;
    /**
     * When true, Next stays disabled until the field holds some non-blank text.
     */
    private final boolean required;

    ICMPTypePage(int type, GUIManagerInt guiManager, String title, String help, boolean required) {
        super(new BorderLayout(), title);
        this.type = type;
        this.guiManager = guiManager;
        this.required = required;
        // Built only after type is assigned, because the panel's label and mnemonic read
        // getResourcePrefix, which depends on type.
        panel = new ICMPTypePanel();
        panel.field.setDocument(new ICMPTypeDocument());
        add(panel, BorderLayout.CENTER);

        setHelp(help);
    }

    public void setHelp(String help) {
        panel.setHelp(help);
    }

    public boolean isNextEnabled() {
        // Text of only whitespace counts as empty; whether the text is valid is not checked here.
        return !required || panel.field.getText().trim().length() != 0;
    }

    /*
     * returns true only if every icmp type item is correct
     */
    public boolean canNextWithoutWarning() {
        boolean isCorrect = true;
        // Items are separated by spaces or commas, and the loop stops at the first bad item. Empty
        // text has no items and passes.
        for (StringTokenizer st = new StringTokenizer(panel.field.getText(), " ,");
             isCorrect && st.hasMoreTokens(); ) {

            isCorrect = isCorrectPortItem(st.nextToken());
        }

        return isCorrect;
    }

    public boolean next() {
        boolean isCorrect = true;
        for (StringTokenizer st = new StringTokenizer(panel.field.getText(), " ,");
             isCorrect && st.hasMoreTokens(); ) {

            isCorrect = isCorrectPortItem(st.nextToken());
        }

        if (!isCorrect) {
            guiManager.showErrorMessage(ResourceUtils.getResourceString("incorrectFormatMessage"));
        }

        return isCorrect;
    }

    /**
     * Accepts N or N-M. It also accepts an optional type prefix N: followed by an optional
     * comparison (<, >, <=, >=, =<, =>) and then a code or code range. Every number must be at
     * most 255, and ranges must strictly increase. For example, 8, 3-8, 3:0-4, >=5 and 8:<=3 pass,
     * while 256, 5-5, -5 and 3: fail.
     */
    private boolean isCorrectPortItem(String ports) {

        try {
            if (ports.length() <= 0) {
                return false;
            }

            int index = 0;
            if (Character.isDigit(ports.charAt(index))) {
                // Advances index past the run of leading digits.
                for (; index < ports.length() && Character.isDigit(ports.charAt(index)); ++index);

                if (index == ports.length()) {
                    return IntegerUtils.parseInt(ports) <= 255;
                } else {
                    // The character after the leading digits is consumed here; only ':' and '-'
                    // are allowed.
                    switch (ports.charAt(index++)) {
                        case ':' : {
                            // A type prefix such as 3: must be at most 255; parsing then goes on
                            // after the colon with the comparison and codes.
                            if (IntegerUtils.parseInt(ports.substring(0, index - 1)) > 255) {
                                return false;
                            }
                            break;
                        } // case ':' - end
                        case '-' : {
                            // A dash after the leading number makes the whole item a plain range:
                            // 3-8 passes, 3- fails, and 8-3 fails because the low end must be
                            // smaller.
                            if (index < ports.length()) {
                                int maxRange = IntegerUtils.parseInt(ports.substring(index));

                                return IntegerUtils.parseInt(ports.substring(0, index - 1)) < maxRange &&
                                    maxRange <= 255;
                            } else {
                                return false;
                            }
                        } // case '-' - end
                        default : {
                            return false;
                        }
                    } // switch() - end
                } // if(end)
            } // if(end)

            // Nothing left after a type prefix, as in 3:, means there is no code, so the item
            // fails.
            if (index >= ports.length()) {
                return false;
            }

            // The operator is optional: = must be followed by < or >, while < and > may be
            // followed by =. Any other character leaves index unmoved, so the code is read from
            // there.
            switch (ports.charAt(index)) {
                case '=' : {
                    ++index;
                    if (index < ports.length() && (ports.charAt(index) == '<' || ports.charAt(index) == '>')) {
                        ++index;
                    } else {
                        return false;
                    }
                    break;
                } // case '=' - end
                case '>' :
                case '<' : {
                    ++index;
                    if (index < ports.length() && ports.charAt(index) == '=') {
                        ++index;
                    }

                    break;
                } // case '<' '>' - end
            } // switch() - end

            if (index > ports.length()) {
                return false;
            }
            String codes = ports.substring(index);
            final int delimIndex = codes.indexOf("-");
            // A leading dash, as in -5 or 3:-5, fails because a range needs its low end.
            if (delimIndex == 0) {
                return false;
            } else if (delimIndex == -1) {
                return IntegerUtils.parseInt(codes) <= 255;
            } else {
                // When a dash is present, a range needs at least three characters, such as 0-4.
                if (codes.length() < 3) {
                    return false;
                }
                final int maxRange = IntegerUtils.parseInt(codes.substring(delimIndex + 1));
                return IntegerUtils.parseInt(codes.substring(0, delimIndex)) < maxRange && maxRange <= 255;
            }
        } catch (FNumberFormatException fnfe) {
            // A number that does not parse makes the item invalid instead of letting the exception
            // escape.
            return false;
        }
    } // isCorrectPortItem() - end

    void setType(String ports) {
        panel.field.setText(ports);
    }

    String getType() {
        return panel.field.getText();
    }

    public void clear() {
        panel.field.setText("");
    }

    /**
     * Gives one summary line: the direction's overview resource text, the raw field text, then a
     * newline.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtils.getResourceString(getResourcePrefix() + ".overview"));
        sb.append(getType());
        sb.append('\n');

        return sb.toString();
    }

    private final class ICMPTypePanel extends WizardPagePanel {

        final FTextField field = new FTextField();
        final FLabel label =
            new FLabel(ResourceUtils.getResourceString(getResourcePrefix() + ".label"));

        ICMPTypePanel() {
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
        return type == FORWARD ? "icmpType.forward" : "icmpType.reverse";
    }

    /**
     * Every accepted edit ends with updateState, so the Next button follows isNextEnabled as the
     * text changes.
     */
    private final class ICMPTypeDocument extends FPlainDocument {

        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
            getWizard().updateState();
        }

        public void insertString(int offs, String text, AttributeSet attr)
            throws BadLocationException {

            // The whole insertion is dropped if any character falls outside digits, < > = : , -
            // and space. Pasting 8:0a inserts nothing at all, not even its valid part.
            final int i = text.length();
            for (int ch, j = i;--j >= 0;) {
                if (!(Character.isDigit((char) (ch = text.charAt(j))) ||
                      ch == '>' || ch == '<' || ch == '=' || ch == ':' ||
                      ch == ',' || ch == '-' || ch == ' ')) {
                    return;
                }
            }

            super.insertString(offs, text, attr);
            getWizard().updateState();
        }
    }

}
