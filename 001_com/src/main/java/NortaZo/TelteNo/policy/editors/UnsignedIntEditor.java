/*
 * Limits StringEditor's text field to unsigned 32-bit decimal numbers while the editor is
 * editable, using a filtering document. When read-only, the field gets a plain unfiltered document
 * instead. Both documents report undoable edits to the editor.
 */
package NortaZo.TelteNo.policy.editors;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Editor for editing unsigned integer variables.
 */
final class UnsignedIntEditor extends StringEditor
{
  /**
   * Checks the whole text that would result and silently drops the insert if it is out of range or
   * not in canonical form. For example, "007" parses to 7 but differs from "7", and "4294967296"
   * and "-1" are out of range. Blank inserts are ignored, and inserted text is trimmed.
   */
  private final PlainDocument unsignedIntDocument = new PlainDocument() {
    public void insertString (int offs, String text, AttributeSet attributes)
      throws BadLocationException
    {
      text = text.trim();
      if(!text.equals("")) {
        String newText = new StringBuffer(getText(0,getLength())).insert(offs,text).toString().trim();
        try {
          long number = Long.parseLong(newText);//using long because unsigned 32-bit values exceed the int range
          if (number < 0L || number > 4294967295L) {
            return;
          }
          if(!newText.equals(Long.toString(number))) {//to prevent from unuseful leading zeros
            return;
          }
        } catch(NumberFormatException ex) {
          return;
        }
        super.insertString(offs, text, attributes);
      }
    }
  };

  private final PlainDocument plainDocument;

  UnsignedIntEditor(int snmpType) {
    super(snmpType);
    unsignedIntDocument.addUndoableEditListener(this);
    plainDocument = new PlainDocument();
    plainDocument.addUndoableEditListener(this);
    component.valueTextField.setDocument(unsignedIntDocument);
  }

  public final void setEditable(boolean editable) {
    // The field shows whichever document is set; this line does not copy text between the two
    // documents.
    component.valueTextField.setDocument(editable ? unsignedIntDocument : plainDocument);
    super.setEditable(editable);
  }
}
