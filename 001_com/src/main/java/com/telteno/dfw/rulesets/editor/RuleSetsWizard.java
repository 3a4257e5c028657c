/*
 * A dialog that collects a name and a description for a rule set, either blank for a new entry or
 * prefilled from an existing row. start() loads the fields and shows the dialog. finish() rejects
 * a trimmed name already in the supplied name vector; otherwise it sets the finished flag and
 * disposes the dialog, while cancel() and closing the window clear the flag. The caller reads
 * isFinished() and can then call fillRow to write the id, name and description into a row. Both
 * text fields use an inner document that calls updateButtons after each insert or remove, so the
 * OK button stays enabled only while both trimmed texts are non-empty.
 */
package com.telteno.dfw.rulesets.editor;

import NortaZo.TelteNo.policy.impl.Row;
import NortaZo.TelteNo.policy.impl.SnmpDisplayString;
import NortaZo.TelteNo.policy.impl.SnmpString;

import com.telteno.CommonIcons;
import com.telteno.fsa.ui.GUIManager;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FDialog;
import com.telteno.shaded.common.awt.FGridBagConstraints;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FPlainDocument;
import com.telteno.shaded.common.awt.FScrollPane;
import com.telteno.shaded.common.awt.FTextArea;
import com.telteno.shaded.common.awt.FTextField;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.SoftBevelBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public final class RuleSetsWizard extends FDialog implements Debug 
{
    /**
     * Lower bound applied after pack(), separately for each dimension; a packed size of 380x300
     * becomes 400x350, and 420x300 becomes 420x350.
     */
    static final Dimension minimumSize = new Dimension(400, 350);
    static final JTrace T = JTrace.CREATE_TRACE();
    final MultiLineLabel helpLabel = new MultiLineLabel(Resources.get("help"),0.5, 0.3);
    final JPanel controlPanel = new FPanel(new FGridBagLayout());
    final JPanel buttonPanel  = new FPanel(new FGridBagLayout());
    final JLabel nameLabel = new FLabel(Resources.get("nameLabel"));
    final JLabel descriptionLabel = new FLabel(Resources.get("descriptionLabel"));
    final JTextField nameField = new FTextField();
    /**
     * The document given here is replaced in the constructor by a RuleSetsDocument, so that edits
     * to the description also update the buttons.
     */
    final JTextArea descriptionField = new FTextArea(new FPlainDocument(8192,true));
    final JScrollPane scrollPane = new FScrollPane(descriptionField);        
    /**
     * One constraints object is reused for every add call in the constructor, so values set for
     * one component carry over to the next unless they are reset; for example, gridheight 2 from
     * the picture is set back to 1 before the help label is added.
     */
    final FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
    private final FButton finishButton = new FButton(Resources.get("ok"));
    private final FButton cancelButton;
    /**
     * Enter in the name field behaves like clicking OK, and is ignored while the button is
     * disabled.
     */
    private KeyListener   keyListener = new KeyAdapter()
    {
                        public void keyPressed(KeyEvent e)
                        {
                            if (e.getKeyCode() == KeyEvent.VK_ENTER)
                            {
                                    if (finishButton.isEnabled())
                                    {
                                        finish();
                                    }
                            }   
                         }
    };
    /**
     * Set to true only by a successful finish(); start() and cancel() reset it, so an OK from an
     * earlier showing does not carry over.
     */
    boolean finished = false;
    /**
     * Names that finish() rejects as duplicates; null skips the check.
     */
    private Vector existedNames = null;
    /**
     * Written as field 0 by fillRow; it comes from the edited row or from the id argument of
     * start().
     */
    private String id = "";
    private GUIManager guiManager = null;

    public RuleSetsWizard(final GUIManager guiManager) 
    {
        super(guiManager.getMainFrame(), Resources.get("title"), true, false);        
        
        finishButton.addActionListener(new ActionListener() 
        {
            public final void actionPerformed(ActionEvent e) 
            {
                finish();
            }
        });
        
        cancelButton = new FButton(Resources.get("cancel"));
        
        cancelButton.addActionListener(new ActionListener() 
        {
            public final void actionPerformed(ActionEvent e) 
            {
                cancel();
            }
        });

        this.guiManager = guiManager;
        // Closing the window goes through cancel(), so finished stays false.
        addWindowListener(new WindowAdapter()
        {
            public final void windowClosing(WindowEvent e) 
            {
                cancel();
            }
        });            
        
        // Each field gets its own RuleSetsDocument; every edit then re-evaluates the OK button and
        // the default button.
        nameField.setDocument(new RuleSetsDocument());
        descriptionField.setDocument(new RuleSetsDocument(true));
        descriptionField.setLineWrap(true);
        descriptionField.setWrapStyleWord(true);
        nameField.addKeyListener(keyListener);
        getContentPane().setLayout(new FGridBagLayout());
        
        gbc.gridx       = 0;
        gbc.gridy       = 0;
        gbc.gridheight  = 2;
        gbc.weightx     = 0;
        gbc.weighty     = 1;
        gbc.anchor      = GridBagConstraints.NORTHWEST;
        gbc.fill        = GridBagConstraints.VERTICAL;
        gbc.top         = 10;
        gbc.left        = 10;
        gbc.bottom      = 5;
        gbc.right       = 10;
        
        // add picture of wizard
        final Icon        wizImage = CommonIcons.WIZARD_ICON;
        final JLabel      picture  = new FLabel(wizImage);
        picture.setVerticalAlignment(JLabel.TOP);
        // The zero preferred height lets the grid cell (gridheight 2, fill VERTICAL) set the
        // height, while the icon's width fixes the column width.
        picture.setPreferredSize(new Dimension(wizImage.getIconWidth(), 0));
        getContentPane().add(picture, gbc);

        // add help label
        gbc.gridx     = 1;
        gbc.gridy     = 0;
        gbc.weightx   = 0;
        gbc.weighty   = 0;
        gbc.gridheight = 1;
        gbc.anchor    = GridBagConstraints.NORTH;
        gbc.fill      = GridBagConstraints.BOTH;
        gbc.top       = 10;
        gbc.left      = 10;
        gbc.bottom    = 10;
        gbc.right     = 10;
        
        getContentPane().add(helpLabel, gbc);

        // add control panel
        gbc.gridx     = 1;
        gbc.gridy     = 1;
        gbc.weightx   = 0;
        gbc.weighty   = 0;
        gbc.anchor    = GridBagConstraints.SOUTH;
        gbc.fill      = GridBagConstraints.BOTH;
        gbc.top       = 30;
        gbc.left      = 0;
        gbc.bottom    = 5;
        gbc.right     = 10;
        
        getContentPane().add(controlPanel, gbc);
        
        // -------------------------------
        // Control panel content
        gbc.weightx   = 0;
        gbc.weighty   = 0;
        gbc.anchor    = GridBagConstraints.NORTHEAST;
        gbc.fill      = GridBagConstraints.HORIZONTAL;
        gbc.top       = 5;
        gbc.left      = 5;
        gbc.bottom    = 5;
        gbc.right     = 5;
        
        gbc.gridy      = 1;
        gbc.gridx      = 0;
        gbc.weightx    = 0;
        controlPanel.add(nameLabel, gbc);
        gbc.gridx      = 1;
        gbc.weightx    = 1;
        controlPanel.add(nameField, gbc);
        
        gbc.gridx      = 0;
        gbc.gridy      = 2;
        gbc.weightx    = 0;
        controlPanel.add(descriptionLabel, gbc);
        gbc.gridx      = 1;
        gbc.weightx    = 1;
        gbc.weighty    = 1;
        gbc.fill       = GridBagConstraints.BOTH;
        // The description area is sized in label heights: with a 16 px label it prefers 160 px and
        // never shrinks below 80 px.
        scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, 10 * descriptionLabel.getPreferredSize().height)); 
        scrollPane.setMinimumSize(new Dimension(scrollPane.getMinimumSize().width, 5 * descriptionLabel.getPreferredSize().height));                   

        //Add the scroll pane to this panel.
        controlPanel.add(scrollPane, gbc);                
        
        // -----------------------------
        // panel separator
        final JPanel separatorPanel = new FPanel();
        separatorPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        // A 2 px lowered strip spanning both button columns that separates the buttons from the
        // content.
        separatorPanel.setPreferredSize(new Dimension(0,2));

        gbc.gridx      = 0;
        gbc.gridy      = 0;
        gbc.gridheight = 1;
        gbc.gridwidth  = 2;
        gbc.weightx    = 1;
        gbc.weighty    = 0;
        gbc.fill       = GridBagConstraints.HORIZONTAL;
        gbc.top        = 0;
        gbc.left       = 0;
        gbc.bottom     = 0;
        gbc.right      = 0;

        buttonPanel.add(separatorPanel, gbc);      
        
        // -------------------------------
        // Buttons panel
        gbc.gridx      = 0;
        gbc.gridy      = 1;
        gbc.gridwidth  = 1;
        // weightx 1 with an EAST anchor on the first button takes the spare width, which pushes
        // both buttons to the right edge.
        gbc.weightx    = 1;
        gbc.weighty    = 0;
        gbc.anchor     = GridBagConstraints.EAST;
        gbc.fill       = GridBagConstraints.NONE;
        gbc.top        = 10;
        gbc.left       = 10;
        gbc.bottom     = 5;
        gbc.right      = 5;

        buttonPanel.add(finishButton, gbc);
        
        gbc.left       = 5;
        gbc.right      = 10;
        gbc.gridx      = 1;
        gbc.gridy      = 1;
        gbc.weightx    = 0;
        gbc.anchor     = GridBagConstraints.EAST;

        buttonPanel.add(cancelButton, gbc);
        
        gbc.gridwidth  = 2;
        gbc.gridx      = 0;
        gbc.gridy      = 2;
        gbc.weightx    = 1;
        gbc.weighty    = 0;
        gbc.fill       = GridBagConstraints.HORIZONTAL;
        gbc.top        = 0;
        gbc.left       = 0;
        gbc.bottom     = 0;
        gbc.right      = 0;
        getContentPane().add(buttonPanel, gbc);
        // -------------------------------
        
        // -------------------------------
        // Set mnemonics
        nameLabel.setDisplayedMnemonic(Resources.getMnemonic("nameLabelMnemonic"));
        nameLabel.setLabelFor(nameField);
        
        descriptionLabel.setDisplayedMnemonic(Resources.getMnemonic("descriptionLabelMnemonic"));
        descriptionLabel.setLabelFor(descriptionField);
        // -------------------------------
        
        finishButton.setEnabled(false);
        // The OK button starts disabled because both fields start empty; the packed size is then
        // raised to at least minimumSize.
        pack();
        int h = getSize().height;
        int w = getSize().width;
        
        if (h < minimumSize.height)
        {
            h = minimumSize.height;
        }
        
        if (w < minimumSize.width)
        {
            w = minimumSize.width;
        }
        
        setSize(w, h);
    }
    
    /**
     * With a non-null row, fields 1, 2 and 0 supply the name, description and id, and the id
     * argument is ignored. Without a row, the id argument is used and both fields are emptied.
     * updateButtons runs before show so that the button state matches the loaded text.
     */
    public final void start(Vector existedNames, Row editedRow, String id)
    {
        this.existedNames = existedNames;
        
        if (editedRow != null)
        {
             nameField.setText(editedRow.fieldAt(1).getValue());
             descriptionField.setText(editedRow.fieldAt(2).getValue());
             this.id = editedRow.fieldAt(0).getValue();
        }
        else
        {
            this.id = id;
            nameField.setText("");
            descriptionField.setText("");
        }
        
        updateButtons();
        finished = false;
        show();
    }
    
    public boolean isFinished()
    {
                return finished;
    } 
    
    /**
     * Name and description are trimmed, so "  web  " is stored as "web"; the description goes in
     * as an SnmpString, not a display string.
     */
    public final void fillRow(Row servicesRow)
    {       
        servicesRow.setFieldAt(new  SnmpDisplayString(id), 0);
        servicesRow.setFieldAt(new  SnmpDisplayString(nameField.getText().trim()), 1);
        servicesRow.setFieldAt(new  SnmpString(descriptionField.getText().trim()), 2);
    } 
        
    public void cancel()
    {
        finished = false;
        dispose();
    }

    /**
     * The duplicate test is Vector.indexOf on the trimmed name, an exact equals match. On a match
     * the error is shown and the dialog stays open with finished unchanged.
     */
    public void finish()
    {
        if ((existedNames != null) &&
          (existedNames.indexOf(nameField.getText().trim()) != -1))
        {
             guiManager.showErrorMessage(Resources.get("notUniqueErrorMessage"));
        }
        else
        {
            finished = true;
            dispose();
        }
    }
    
    /**
     * For example, name "a" with description "   " disables OK, and the root pane's default
     * button, the one Enter activates, becomes Cancel.
     */
    final void updateButtons()
    {
            finishButton.setEnabled((nameField.getText().trim().length() > 0) && (descriptionField.getText().trim().length() > 0)) ;
            getRootPane().setDefaultButton(finishButton.isEnabled() ? finishButton : cancelButton);
    }
        
    /**
     * Each edit is first applied by the superclass, then updateButtons runs, so it reads the new
     * text; this covers typing, pasting and setText alike.
     */
    final class RuleSetsDocument extends FPlainDocument
    {    
        RuleSetsDocument()
        {
            super(8192);
        }
        
          RuleSetsDocument(boolean allowMultiline)
        {
            super(8192, allowMultiline);
        }
        
        public void remove(int offs, int len) throws BadLocationException
        {
            super.remove(offs, len);
            updateButtons();
        }

        public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException
        {     
            super.insertString(offs, str, attributes);
            updateButtons();
        }
    }    
}
