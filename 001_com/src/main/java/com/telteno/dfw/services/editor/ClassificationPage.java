/*
 * A wizard page where the user picks or types a service class number in an editable combo box.
 * Eleven named default classes map by index to the numbers 0 to 10000. getClassNumber returns the
 * mapped number while the editor still shows the selected default's name; otherwise it parses the
 * editor text, giving -1 when the text is not an integer. The editor's document accepts only
 * digits from the user and clears a default name before typing goes in, while the internalSet flag
 * lets program-set text through unchecked. next() accepts 0 to 19999 and shows an error otherwise,
 * and each edit or selection asks the wizard to update its state.
 */
package com.telteno.dfw.services.editor;

import com.telteno.fsa.ui.GUIManager;
import com.telteno.shaded.common.awt.FComboBox;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class ClassificationPage extends SevicesWizardPage implements Debug
{
    /**
     * Parallel to defaultClassesNumbers: entry i here names number i there, so both arrays must
     * keep the same length and order.
     */
    final static String[] defaultClassesNames =
                                               {
                                                 "Reserved (0)",
                                                 "Well-known, encrypted TCP based services (1000)",
                                                 "Well-known reasonable TCP based services (2000)",
                                                 "ICMP services (3000)",
                                                 "Routing protocols (4000)",
                                                 "Well-known reasonable UDP based services (5000)",
                                                 "Other well-known TCP services (6000)",
                                                 "Other well-known UDP services (7000)",
                                                 "Other TCP services (8000)",
                                                  "Other UDP services (9000)",
                                                 "Malware (10000)"
                                               };

    final static int[] defaultClassesNumbers =
                                               {
                                                  0,
                                                  1000,
                                                  2000,
                                                  3000,
                                                  4000,
                                                  5000,
                                                  6000,
                                                  7000,
                                                  8000,
                                                  9000,
                                                  10000
                                               };
    static final JTrace T = JTrace.CREATE_TRACE();
    private final ClassificationPanel    panel = new ClassificationPanel();
    /**
     * Raised only around program-driven setText calls, so the document skips digit filtering and
     * does not drop the combo box selection.
     */
    private boolean                      internalSet = false;
    private final ClassificationEditor   protocolNumberEditor = new ClassificationEditor();
    private GUIManager                   guiManager = null;

    ClassificationPage(String title, String help, GUIManager guiManager)
    {
        super(title);
        
        this.guiManager = guiManager;
        setLayout(new BorderLayout());
        // A selection copies the item's text into the editor with internalSet raised; an index of
        // -1 leaves the text as it is.
        panel.classificationNumberComboBox.addItemListener(new ItemListener()
        {
                    public void itemStateChanged(ItemEvent event)
                    {
                        internalSet = true;
                        
                        if (panel.classificationNumberComboBox.getSelectedIndex() >= 0)
                        {
                            protocolNumberEditor.setProtocolToEditor(panel.classificationNumberComboBox.getSelectedItem().toString());
                        }
                        internalSet = false;
                        
                        if (getWizard() != null)
                        {
                            getWizard().updateState();
                        }
                    }
        });
        
        panel.classificationNumberComboBox.setEditor(protocolNumberEditor);
        add(panel, BorderLayout.CENTER);
        setHelp(help);
        
        // set default classes of protocol numbers
        for(int j = 0; j < defaultClassesNames.length; j ++)
        {
            panel.classificationNumberComboBox.addItem(defaultClassesNames[j]);
        }
    }

    public void setHelp(String help)
    {
        panel.setHelp(help);
    }
    
    /**
     * Any non-blank text enables Next; the range check waits until next().
     */
    public boolean isNextEnabled()
    {
        return protocolNumberEditor.getProtocolFromEditor().trim().length() > 0;
    }

    /**
     * Accepts 0 to 19999, so "25000" fails, and so does unparsable text, because getClassNumber
     * returns -1 for it.
     */
    private boolean isCorrectProtocol()
    {
        final int protocol = getClassNumber();

        if (protocol >=0 && protocol <= 19999)
        {
                return true;
        }
        
        return false;
    }

    public boolean canNextWithoutWarning()
    {
        return isCorrectProtocol();
    }

    public boolean next()
    {
        if (!isCorrectProtocol())
        {
            guiManager.showErrorMessage(Resources.get("incorrectFormatMessage"));
            return false;
        }
        return true;
    }
   
    /**
     * Scans the defaults from the last index down; 3000 selects index 3 and shows its name. A
     * number with no default, such as 4500, is appended as a new item and written into the editor
     * as plain digits.
     */
    final void setClassNumber(int number)
    {
        boolean isDefault = false;
        int i = defaultClassesNames.length;
        
        while ((--i >= 0)  && (!isDefault))
        {
            if (defaultClassesNumbers[i] == number)
            {
                panel.classificationNumberComboBox.setSelectedIndex(i);
                internalSet = true;
                protocolNumberEditor.setProtocolToEditor(defaultClassesNames[i]);
                internalSet = false;
                isDefault = true;
            }
        }
        
        if (!isDefault)
        {        
            panel.classificationNumberComboBox.addItem(Integer.toString(number));            
            internalSet = true;
            protocolNumberEditor.setProtocolToEditor(Integer.toString(number));
            internalSet = false;
        }
    }
        
    /**
     * For example, index 2 with its name still in the editor gives 2000; typed "4500" gives 4500;
     * empty or non-numeric text leaves -1.
     */
    final int getClassNumber()
    {
        int protocol = -1;
        
        try
        {
             final int selectedIndex = panel.classificationNumberComboBox.getSelectedIndex();
             
             if (selectedIndex >= 0 && selectedIndex < defaultClassesNames.length && protocolNumberEditor.getProtocolFromEditor().equals(defaultClassesNames[selectedIndex]))
             {
                 protocol = defaultClassesNumbers[selectedIndex];
             }
             else
             {
                 protocol = Integer.parseInt(protocolNumberEditor.getProtocolFromEditor());
             }
        }
        catch (NumberFormatException e)
        {
        }
       
        return protocol;
     }

    /**
     * Removes every item, including numbers appended by setClassNumber, empties the editor without
     * filtering, and then restores the eleven defaults.
     */
    public final void clear()
    {
        panel.classificationNumberComboBox.removeAllItems();
        internalSet = true;
        protocolNumberEditor.setProtocolToEditor("");
        internalSet = false;
        // set default classes
        for(int j = 0; j < defaultClassesNames.length; j ++)
        {
            panel.classificationNumberComboBox.addItem(defaultClassesNames[j]);
        }
    }

    public String toString()
    {
        final StringBuffer sb = new StringBuffer();
        
        sb.append(Resources.get("numberOverview"));
        
        // Uses the selected default's name only while the editor text still equals it, as in
        // getClassNumber.
        final int selectedIndex = panel.classificationNumberComboBox.getSelectedIndex();
        
        // For example, the result is the resource label, then "ICMP services (3000)", then a
        // newline.
        if (selectedIndex >= 0 && selectedIndex < defaultClassesNames.length && protocolNumberEditor.getProtocolFromEditor().equals(defaultClassesNames[selectedIndex]))
        {
            sb.append(defaultClassesNames[selectedIndex]);
        }
        else
        {

             sb.append(protocolNumberEditor.getProtocolFromEditor());
        }
        sb.append("\n");

        return sb.toString();
    }

    public class ClassificationPanel extends WizardPagePanel
    {
        final FComboBox classificationNumberComboBox = new FComboBox();
        
        final JLabel  classificationLabel = new FLabel(Resources.get("classificationLabel"));

        public ClassificationPanel()
        {
            classificationNumberComboBox.setEditable(true);
            classificationLabel.setLabelFor(classificationNumberComboBox);
            classificationLabel.setDisplayedMnemonic(Resources.getMnemonic("classificationNumberMnemonic"));
            
            gbc.gridx       = 0;
            gbc.gridy       = 0;
            gbc.weightx     = 0;
            gbc.weighty     = 0;
            gbc.anchor      = GridBagConstraints.NORTHWEST;
            gbc.fill        = GridBagConstraints.NONE;
            gbc.top         = 10;
            gbc.left        = 10;
            gbc.bottom      = 15;
            gbc.right       = 0;

            controlPanel.add(classificationLabel, gbc);
            gbc.gridx       = 1;
            gbc.weightx     = 1;
            gbc.weighty     = 1;
            gbc.anchor      = GridBagConstraints.NORTHWEST;
            gbc.fill        = GridBagConstraints.HORIZONTAL;
            gbc.top         = 10;
            gbc.left        = 10;
            gbc.bottom      = 15;
            gbc.right       = 10;
        
            controlPanel.add(classificationNumberComboBox, gbc);
        }
    }
               
    /**
     * Filters only user edits; program edits made under internalSet pass straight through, and
     * every edit ends by asking the wizard to update its state.
     */
    final class ClassificationDocument extends FPlainDocument
    {     
        
        public void remove(int offs, int len) throws BadLocationException
        {
            super.remove(offs, len);
            
            // skip if it runs from the program and not by user
            if (!internalSet)
            {
                // If any character left after the deletion is not a digit, as when one character
                // is deleted from "Malware (10000)", the whole text is cleared. The selection is
                // then dropped so that getClassNumber parses the text instead of using the default
                // mapping.
                int i = getLength();
                
                while (--i >= 0)
                {
                    if (!Character.isDigit( getText(i,1).charAt(0)))
                    {
                        super.remove(0, getLength());
                        break;
                    }
                }
                
                 panel.classificationNumberComboBox.setSelectedIndex(-1);
            }
            
            if (getWizard() != null)
            {
                getWizard().updateState();
            } 
        }
        
        /**
         * Inserted text containing any non-digit is discarded whole, so pasting "12a" inserts
         * nothing. If the current text has a non-digit, such as a default name, it is cleared and
         * the offset reset to 0; typing "5" over "ICMP services (3000)" leaves "5".
         */
        public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException
        {     
           if (!internalSet)
           {
                // check for digital str
                int i = str.length();
            
                while (--i >= 0)
                {
                    if (!Character.isDigit(str.charAt(i)))
                    {
                        return;
                    }
                }
            
                int j = getLength();
                
                while (--j >= 0)
                {
                    if (!Character.isDigit(getText(j,1).charAt(0)))
                    {
                        super.remove(0, getLength());
                        offs = 0;
                        break;
                    }
                }
               panel.classificationNumberComboBox.setSelectedIndex(-1);
           }           
                
           super.insertString(offs, str, attributes);
           
           if (getWizard() != null)
           {
                getWizard().updateState();
            }
        }
    }
    
    /**
     * Wraps the combo box's text field in a ClassificationDocument. setItem is empty, so the combo
     * box does not push selections into the editor; the page's item listener and setters write the
     * text instead.
     */
    class ClassificationEditor extends BasicComboBoxEditor
    {
          public ClassificationEditor()
          {                  
              editor.setDocument(new ClassificationDocument());
          }
            
          void setProtocolToEditor(String protocol)
          {
                editor.setText(protocol); 
           }            
          
          String getProtocolFromEditor()
          {
              return editor.getText();
          }
            
            void addKeyListener(KeyListener listener)
            {
                editor.addKeyListener(listener);
            }
            
            public void setItem(Object anObject)
            {
            }
    }
}
