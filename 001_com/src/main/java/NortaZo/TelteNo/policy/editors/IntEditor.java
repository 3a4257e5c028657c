/*
 * Restricts a text field to whole numbers in the int range by swapping in a PlainDocument whose
 * insertString checks each insertion against the full text it would produce. Insertions that would
 * not parse are dropped, and a lone minus sign is let through so a negative number can be typed.
 * Leading zeros are stripped once the text is in. While the field is not editable, text goes in
 * unchecked and untrimmed.
 */
package NortaZo.TelteNo.policy.editors;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class IntEditor extends StringEditor {
    IntEditor(int snmpType, Object[] values) {
        super(snmpType,
                false,
                false,
                values);

        // The editor is registered on this new document so its edits reach the editor as undoable
        // edits.
        component.valueTextField.setDocument(
                new PlainDocument() {
                    {
                        addUndoableEditListener(IntEditor.this);
                    }

                    public void insertString(int offset, String str,
                                             AttributeSet attr)
                            throws BadLocationException {
                        if (component.valueTextField.isEditable()) {
                            str = str.trim();
                            // Input that is empty after trimming, such as a single space, inserts
                            // nothing.
                            if (!str.equals("")) {
                                String newVal = (new StringBuffer(getText(0,
                                        getLength()))).insert(offset, str)
                                        .toString();
                                String copyNewVal =
                                        new StringBuffer().append(newVal)
                                                .toString();
                                // A lone "-" would fail Integer.parseInt but is kept. Any other
                                // text that is not numeric or is outside the int range, such as
                                // "12a" or "2147483648", returns before any text goes in.
                                if (!newVal.equals("-")) {
                                    try {
                                        int i = Integer.parseInt(newVal);
                                        newVal = Integer.toString(i);
                                    } catch (NumberFormatException ex) {
                                        return;
                                    }
                                }
                                super.insertString(offset, str, attr);
                                char[] chars = copyNewVal.toCharArray();
                                int zeroCount = 0;
                                int m = 0;
                                int n = chars.length;
                                // m is where the digits start and n is how many there are, so a
                                // leading minus is skipped when counting zeros. "007" gives m 0, n
                                // 3 and two zeros, so remove(0, 2) leaves "7". "000" keeps one
                                // zero. "-0" has n 1 and m 1, so remove(0, 1) drops the minus and
                                // leaves "0".
                                if (chars[0] == '-') {
                                    m = 1;
                                    n--;
                                }
                                for (int i = m; i < m + n; i++) {
                                    if (chars[i] != '0') break;
                                    zeroCount++;
                                }
                                if (zeroCount > 0) {
                                    if (n > 1) {
                                        if (zeroCount < n) {
                                            super.remove(m, zeroCount);
                                        } else {
                                            super.remove(m, zeroCount - 1);
                                        }
                                    } else if (n == 1 && m == 1) super.remove(0,
                                            zeroCount);
                                }
                            }
                        } else {
                            super.insertString(offset, str, attr);
                        }

                    }
                }
        );
    }
}
