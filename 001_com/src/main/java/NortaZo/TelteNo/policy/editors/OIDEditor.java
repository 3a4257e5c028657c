/*
 * Restricts a text field to dotted numeric text by checking each insertion against the whole text
 * it would produce. Each run between dots must parse as a non-negative long, or the insertion is
 * dropped. Accepted text is rebuilt with the spaces around the numbers removed. isValidValue
 * passes the final string to SnmpOID for its own validity check.
 */
package NortaZo.TelteNo.policy.editors;

import NortaZo.TelteNo.policy.impl.SnmpOID;

import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class OIDEditor extends StringEditor {
    OIDEditor(int snmpType) {
        super(snmpType);
        component.valueTextField.setDocument(
                new PlainDocument() {
                    {
                        addUndoableEditListener(OIDEditor.this);
                    }

                    public void insertString(int offset, String str,
                                             AttributeSet attr)
                            throws BadLocationException {
                        // The check works on the whole resulting text; if that is empty after
                        // trimming, nothing is inserted.
                        String newVal = (new StringBuffer(getText(0,
                                getLength()))).insert(offset, str)
                                .toString().trim();
                        if (!newVal.equals("")) {
                            try {
                                // Dots come back as tokens so they are copied through. Inserting "
                                // .6" at offset 3 of "1.3" gives "1.3 .6", with tokens "1", ".",
                                // "3 ", ".", "6", rebuilt as "1.3.6". A token such as "-1", "x", a
                                // blank, or one past the long range rejects the whole insertion.
                                StringTokenizer oidTokenizer = new StringTokenizer(newVal, ".", true);
                                StringBuffer newValBuf = new StringBuffer(newVal.length());
                                while (oidTokenizer.hasMoreTokens()) {
                                    String token = oidTokenizer.nextToken().trim();
                                    if (!token.equals(".") && Long.parseLong(token) < 0)
                                        throw new NumberFormatException();
                                    newValBuf.append(token);
                                }
                                // The whole document is replaced by the rebuilt text, and the
                                // caret moves by the change in length. In the example above,
                                // offset 3 plus 5 new characters minus 3 old ones puts the caret
                                // at 5.
                                int len = getLength();
                                remove(0, len);
                                super.insertString(0, newValBuf.toString(), attr);
                                component.valueTextField
                                        .setCaretPosition(offset +
                                                getLength() - len);
                            } catch (NumberFormatException ex) {
                                return;
                            }
                        }
                    }
                }
        );
    }

    public final boolean isValidValue() {
        return new SnmpOID(getValue().toString(), null, null).isValid();
    }
}
