/*
 * Implements a font selection dialog with three columns for family, style and size. Each column
 * pairs a text field with a list, and edits in any field are pushed into a shared SamplePanel,
 * which holds the working Font and paints a preview. The columns talk to each other only through
 * that sample: updateSample writes a column's value into the sample font, and updateFromSample
 * reads the sample font back into the list when the dialog is shown or a target is set while
 * visible. On OK the sample font becomes the chooser's font and is flagged as changed, but only if
 * the typed family is a listed name and the font differs. Both buttons then dispose the dialog.
 */
package com.telteno.common.awt;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/** Dialog for choosing fonts */
public final class FontChooser extends FDialog implements Debug {
    static final JTrace         T                   = JTrace.CREATE_TRACE();
	
    /**
     * Indexes into styles that equal Font.PLAIN, Font.BOLD and Font.ITALIC, with BOLD_ITALIC equal
     * to their sum, so a getStyle result can be passed straight to Font.deriveFont(int).
     */
    private static final int    PLAIN               = 0;	
    private static final int    BOLD                = 1;	
    private static final int    ITALIC              = 2;	
    private static final int    BOLD_ITALIC         = 3;
	
	/**
	 * Localized style names in the order fixed by the index constants above; getStyle and
	 * FontStyleList.updateFromSample both rely on that order.
	 */
	private static final String[] styles     =
		{ResourceUtils.getResourceString("PlainStyle"), 
		 ResourceUtils.getResourceString("BoldStyle"), 
		 ResourceUtils.getResourceString("ItalicStyle"), 
		 ResourceUtils.getResourceString("BoldItalicStyle")};
	
	/**
	 * Kept ascending because init stops at the first size above maxSize; with maxSize 20 the
	 * offered list becomes 8 through 20, nine entries.
	 */
	private static final int[]    sizes = {8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};

    /**
     * These labels also serve as the buttons' action commands, so buttonsListener tells OK from
     * Cancel by comparing the command with COMMON_OK.
     */
    private static final String         COMMON_OK    = ResourceUtils.getResourceString("ok");
    private static final String         COMMON_CANCEL= ResourceUtils.getResourceString("cancel");
	
    private FButton             okButton;
	private FButton             cancelButton;
	private FontNameList        namesList;
    private FontStyleList       stylesList;
    private FontSizeList        sizesList;
    private SamplePanel         samplePanel;
    /**
     * Result of the last accepted OK or setTargetFont call; stays null if the chooser was built
     * without a target font and OK never replaced it.
     */
    private Font                font;
    /**
     * True only after OK replaced font with a different sample font; setTargetFont clears it
     * again.
     */
    private boolean             fontChanged;
    /**
     * Largest size offered in the list and accepted by typing; zero or negative means no limit.
     */
    private int                 maxSize             = -1;
	
    /**
     * Shared by OK and Cancel; any command other than OK just closes the dialog and leaves font
     * and fontChanged untouched.
     */
    private ActionListener buttonsListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String command = e.getActionCommand();
                if (COMMON_OK.equals(command)) {
                    // See if font is specified - done to disallow illegal
                    // entries in textfield.
                    if (namesList.isFont()) {
                        // Comparing before assigning keeps fontChanged false when OK is pressed
                        // without an effective change.
                        if (!samplePanel.getTargetFont().equals(font)) {
                            font = samplePanel.getTargetFont();
                            fontChanged = true;
                        }
                    }
                }
                dispose();
            }
        };

    /**
     * Every constructor ends in one of the two four-argument forms, passing a null target font and
     * maxSize -1 (no limit) unless they are given.
     */
    public FontChooser(Dialog owner) {
        this(owner, ResourceUtils.getResourceString("title"));
    }

    public FontChooser(Dialog owner, int maxSize) {
        this(owner, ResourceUtils.getResourceString("title"), null, maxSize);
    }

    public FontChooser(Dialog owner, String title) {
        this(owner, title, null, -1);
    }

    public FontChooser(Dialog owner, Font targetFont) {
        this(owner, ResourceUtils.getResourceString("title"), targetFont, -1);
    }
	
    /**
     * maxSize must be stored before init, because init uses it to trim the size list and the size
     * column uses it to limit typed values.
     */
    public FontChooser(Dialog owner, String title, Font targetFont, int maxSize) {
        super("fontChooser", owner, title);
        this.maxSize = maxSize;
        init(targetFont);
    }
	
    public FontChooser(Frame owner) {
        this(owner, ResourceUtils.getResourceString("title"), null, -1);
    }

    public FontChooser(Frame owner, int maxSize) {
        this(owner, ResourceUtils.getResourceString("title"), null, maxSize);
    }

    public FontChooser(Frame owner, String title) {
        this(owner, title, null, -1);
    }

    public FontChooser(Frame owner, Font targetFont) {
        this(owner, ResourceUtils.getResourceString("title"), targetFont, -1);
    }
	
    public FontChooser(Frame owner, String title, Font targetFont, int maxSize) {
        super("fontChooser", owner, title);
        this.maxSize = maxSize;
        init(targetFont);
    }

    /** Defines which font to present as current */
    public void setTargetFont(Font font) {
        // The font goes into both the sample and the chooser. The lists are resynced only while
        // visible, because the componentShown listener added in init resyncs them on the next
        // show.
        samplePanel.setTargetFont(font);
        this.font = font;
        if (isVisible()) {
            updateLists();
        }
        fontChanged = false;
    }

    public Font getTargetFont() {
        return font;
    }

    /** Determines of target font has been changed during use */
    public boolean isTargetFontChanged() {
        return fontChanged;
    }

    /**
     * Copies family, style and size from the sample font into the three lists; a null sample font,
     * as when no target was given, leaves them as they are.
     */
    protected void updateLists() {
        if (samplePanel.getTargetFont() == null) {
            return;
        }
        namesList.updateFromSample();
        stylesList.updateFromSample();
        sizesList.updateFromSample();
    }
	
    /**
     * Builds the parts in dependency order: the sample panel first because every column writes
     * into it, the OK button before the name column because that column enables it, and the size
     * column after maxSize trimming.
     */
    private void init(Font targetFont) {
        setResizable(false);
        samplePanel = new SamplePanel();

        String[] familyNames =
            GraphicsEnvironment
            .getLocalGraphicsEnvironment()
            .getAvailableFontFamilyNames();
        // If the graphics environment reports no families, the Toolkit's font list is used
        // instead.
        if (familyNames.length == 0) {
            familyNames  = Toolkit.getDefaultToolkit().getFontList();
        }
        okButton     = new FButton(COMMON_OK);
        namesList    = new FontNameList(samplePanel, familyNames, okButton);
        stylesList   = new FontStyleList(samplePanel, styles);
		
        // Opt: lets find only sizes of interest.
        String[] sSizes;
        // sizes is ascending, so the loop stops at the first entry over maxSize and i ends as the
        // count kept. For example, maxSize 36 keeps 8 through 36, fourteen entries, and a maxSize
        // below 8 yields an empty list.
        if(maxSize>0){
            int i;
            for(i=0; i < sizes.length; i++){
                if(sizes[i]>maxSize){
                    break;
                }
            }
            sSizes = new String[i];
            for(int k=0; k < i; k++){
                sSizes[k] = String.valueOf(sizes[k]);
            }
        }else{
            sSizes      = new String[sizes.length];
            for (int i  = sizes.length; --i  >= 0;) {
                sSizes[i] = String.valueOf(sizes[i]);
            }
        }
        sizesList    = new FontSizeList(samplePanel, sSizes, maxSize);
        // The action command is the button text, which buttonsListener compares with COMMON_OK.
        okButton.setActionCommand(okButton.getText());
        okButton.addActionListener(buttonsListener);
        setDefaultButton(okButton);
        cancelButton = new FButton(COMMON_CANCEL);
        cancelButton.setActionCommand(cancelButton.getText());
        cancelButton.addActionListener(buttonsListener);
        // uiInit reads stylesList's preferred size, so all columns must exist first; pack follows
        // so the dialog takes the sizes fixed there.
        uiInit();
        pack();
        // Runs after pack; while the dialog is hidden this only sets the sample font, and the
        // listener below fills the lists when it is shown.
        setTargetFont(targetFont);
        addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent evt) {
                    updateLists();
                }
            });
    }
	
    /**
     * Places family, style and size columns left to right, then a button column on the right, with
     * the sample strip along the bottom.
     */
    private void uiInit() {
        FPanel contentPane = new FPanel(new BorderLayout());
        contentPane.setBorder(new EmptyBorder(12, 12, 11, 11));
        setContentPane(contentPane);
		
        FPanel choicesPanel = new FPanel();
        choicesPanel.setLayout(new BoxLayout(choicesPanel, BoxLayout.X_AXIS));
        choicesPanel.add(namesList);
        choicesPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        choicesPanel.add(stylesList);
        choicesPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		
        // Make size list not wider than needed
        Dimension size  = stylesList.getPreferredSize();
        // The size column is pinned to the style column's preferred size as read before the
        // 10-pixel widening below, so it ends up 10 pixels narrower than the style column.
        Dimension sizesListSize = new Dimension(size.width, size.height);
        sizesList.setPreferredSize(sizesListSize);
        sizesList.setMinimumSize(sizesListSize);
        sizesList.setMaximumSize(sizesListSize);
		
        // Make style list not wider than needed
        size.width += 10;
        // Fixing preferred, minimum and maximum to the same size stops BoxLayout from stretching
        // or shrinking the style column.
        stylesList.setPreferredSize(size);
        stylesList.setMinimumSize(size);
        stylesList.setMaximumSize(size);
		
        choicesPanel.add(sizesList);
        choicesPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		
        FPanel     buttonPanel = new FPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        // A top spacer as tall as a column label moves OK down to line up with the text fields
        // rather than the labels.
        buttonPanel.add(Box.createRigidArea(new Dimension(0, sizesList.getLabelHeight())));
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createVerticalGlue());
        choicesPanel.add(buttonPanel);
		
        contentPane.add(choicesPanel, BorderLayout.CENTER);
        contentPane.add(samplePanel, BorderLayout.SOUTH);
    }

    /**
     * Holds the working font that all three columns edit and paints the sample string in it. Each
     * setter derives a new Font from curFont, so a font must be set before any setter runs.
     */
    private static class SamplePanel extends FPanel {
		private static final String sampleString   =
            ResourceUtils.getResourceString("sampleString");		
        private Font curFont;

        public SamplePanel() {
            super(new BorderLayout());
            FPanel samplePaintPanel = new FPanel() {
              public void paintComponent(Graphics g) {
                  super.paintComponent(g);
                  g.setFont(curFont);
                  FontMetrics fm = g.getFontMetrics();
                  // Centres the string horizontally and puts the baseline a third of the ascent
                  // below the middle. For example, width 300, string width 100, height 40 and
                  // ascent 12 give x 100 and y 24.
                  g.drawString(sampleString,
                               (getWidth() - fm.stringWidth(sampleString)) / 2,
                               getHeight() / 2 + (fm.getAscent() / 3));
             }
           };
            FPanel bordered = new FPanel(new BorderLayout());
            bordered.add(samplePaintPanel, BorderLayout.CENTER);
            bordered.setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5),
                                                  UIManager.getBorder("TextField.border")));
            add(new FLabel(ResourceUtils.getResourceString("samplePanelTitle")), BorderLayout.WEST);
            add(bordered, BorderLayout.CENTER);
            // A zero-width strut that gives the panel a preferred height of at least 35 pixels.
            add(Box.createRigidArea(new Dimension(0, 35)), BorderLayout.EAST);
        }

        public void setTargetFont(Font font) {
            curFont = font;
        }

        public Font getTargetFont() {
            return this.curFont;
        }

        /**
         * Maps a typed style name back to its index, ignoring case; returns -1 for no match, which
         * FontStyleList.updateSample treats as leave the style unchanged.
         */
        private int getStyle(String style) {
            if (styles[BOLD].equalsIgnoreCase(style)) {
                return BOLD;
            }
            if (styles[ITALIC].equalsIgnoreCase(style)) {
                return ITALIC;
            }
            if (styles[BOLD_ITALIC].equalsIgnoreCase(style)) {
                return BOLD_ITALIC;
            }
            if (styles[PLAIN].equalsIgnoreCase(style)) {
                return PLAIN;
            }
            return -1;
        }

        /**
         * The float overload of deriveFont keeps family and style and changes only the size.
         */
        public void setSize(int i) {
            curFont = curFont.deriveFont((float)i);
            repaint();
        }
		
		/**
		 * The step added on each setStyle call. Because getSize() returns the rounded integer
		 * size, each nudge is added to that integer rather than to the previous fractional size.
		 */
		float initialFixSize = 1e-6f;
		float fixSize = initialFixSize;
        public void setStyle(int i) {
			// Nudge the size by a tiny, growing amount so each derived font
			// differs from the previous one before the style is applied.
		  curFont = curFont.deriveFont(curFont.getSize() + fixSize);
		  fixSize += initialFixSize;
          // The int overload of deriveFont changes only the style and keeps the nudged size.
          curFont = curFont.deriveFont(i);
          repaint();
        }

        /**
         * Rebuilds the font from the name with the current style and the integer getSize(), which
         * drops any fractional part left by setStyle.
         */
        public void setName(String name) {
            curFont = new Font(name, curFont.getStyle(),curFont.getSize());
            repaint();
        }
    }
	
    /**
     * Base for the three columns, each a label, a text field and a list. Picking a list row copies
     * it into the field, and field edits, routed by each subclass's document into updateImpl,
     * search the list and then push the value into the sample.
     */
    private static abstract class FontList extends FPanel {
        protected FList    list;
        protected SamplePanel sample;
        protected FTextField  field;
        protected FLabel   label;
        protected boolean updateSample = true;
        /**
         * Set false while a list selection writes into the field and true afterwards, so that
         * write does not search the list again. Because it starts false, typed text does no list
         * search until some row has been selected.
         */
        private boolean updateField = false;
        protected DefaultListModel model;

        public FontList(SamplePanel sample, String[] data, String labelText, char mnemonic) {
            setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
            this.sample   = sample;
			
            int         dataLength  = data.length;
            model = new DefaultListModel();
            for (int i      = 0; i < dataLength; i++) {
                model.addElement(data[i]);
            }
            list       = new FList(model);
            // Six rows, which updateImpl also uses as the span to bring into view below a match.
            list.setVisibleRowCount(6);
            field      = new FTextField();
            field.setAlignmentX(Component.LEFT_ALIGNMENT);
			
            list.addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent evt) {
                        String value = (String)list.getSelectedValue();
                        // Blank or cleared selections leave the field alone, so the clearSelection
                        // call in updateImpl does not wipe typed text.
                        if (value != null && value.trim().length() > 0) {
                            updateField = false;
                            // The subclass documents call updateImpl on each insert or remove, so
                            // with updateField false this write only refreshes the sample.
                            field.setText(value);
                            updateField = true;
                        }
                    }
                });
			
            Dimension   rigidArea   = new Dimension(0, 2);
            label      = new FLabel(labelText);
            label.setAlignmentX(Component.LEFT_ALIGNMENT);
            label.setLabelFor(field);
            label.setDisplayedMnemonic(mnemonic);

            add(label);
            add(Box.createRigidArea(rigidArea));
            add(field);
            add(Box.createRigidArea(rigidArea));
            FScrollPane  scrollPane =  new FScrollPane(list);
            scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
            add(scrollPane);
        }

        /** Returns the text currently in the field. */
        protected String getSelectedValue() {
            return field.getText();
        }

        /**
         * Finds the first row that starts with the field text (case-sensitive), selects it only on
         * a case-insensitive exact match, and scrolls it into view; the sample is updated in every
         * case. For example, typing "Ar" scrolls to the first name starting with "Ar" without
         * selecting it. An empty field matches row 0.
         */
        void updateImpl() {
            String value = getSelectedValue();
            boolean sel = false;
            if (updateField == true) {
                for (int i = 0; i < model.getSize(); i++) {
                    String val = (String) model.get(i);
                    if (val.startsWith(value)) {
                        if (val.equalsIgnoreCase(value)) {
                            list.setSelectedIndex(i);
                        }
                        // Scroll so the match and the rows below it are visible.
                        int upIndex = i;
                        // The span runs from the match to six rows further, clamped to the last
                        // row; a match at 20 in a 22-row model gives rows 20 to 21.
                        int downIndex = i + list.getVisibleRowCount();
                        if (downIndex >= model.getSize()) {
                            downIndex = model.getSize() - 1;
                        }
                        if (upIndex == 0) {
                            // force selected to beginning for top
                            // visible element
                            list.ensureIndexIsVisible(0);
                        } else {
                            Rectangle cellBounds =
                                list.getCellBounds(upIndex, downIndex);
                            // getCellBounds can return null, for example for an index range the
                            // list cannot map, so scrolling is skipped then.
                            if (cellBounds != null) {
                                list.scrollRectToVisible(cellBounds);
                            }
                        }
                        sel = true;
                        break;
                    }
                }
                if (sel == false) {
                    // No match: show the top of the list and clear the selection.
                    list.ensureIndexIsVisible(0);
                    list.clearSelection();
                }
            }
            updateSample();
        }

        /** Update the sample with new properties */
        protected abstract void updateSample();

        /** Update list with changes from sample*/
        protected abstract void updateFromSample();

    }

	
    /**
     * Family column; it also enables OK only while the sample font can display the character read
     * from resources as fontsCanDisplyChar.
     */
    private static class FontNameList extends FontList {
        private static final char fontsCanDisplyChar   =
            ResourceUtils.getMnemonicFromResources("fontsCanDisplyChar");
        private JButton       okButton;
		
        public FontNameList(SamplePanel sample, String [] data, JButton okButton) {
            super(sample,
                  data,
                  ResourceUtils.getResourceString("fontNameTitle"),
                  ResourceUtils.getMnemonicFromResources("fontNameMnemonic"));
            // Every insert and remove reruns updateImpl, so the list search and the sample follow
            // each keystroke.
            field.setDocument(new FPlainDocument() {
                    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                        super.insertString(offs, str, a);
                        updateImpl();
                    }
					
                    public void remove(int offs, int len) throws BadLocationException{
                        super.remove(offs,len);
                        updateImpl();
                    }
                });
            this.okButton = okButton;
        }		

        /** Determines whether the text in the field equals one of the
          * listed font names, ignoring letter case. */
        boolean isFont() {
            boolean found = false;
            String value = getSelectedValue();
            // Null or blank text is never a font, so OK cannot accept an empty family field.
            if (value == null || value.trim().length() == 0) {
                return false;
            }
            for(int i=0;i<model.size(); i++){
                String tmpstr = (String) model.elementAt(i);
                if(tmpstr.equalsIgnoreCase(value)){
                    found = true;
                    break;
                }
            }
            return found;
        }

        /**
         * Text that is not a listed name leaves the sample and the OK button as they were; a
         * listed name is applied through setName, which keeps style and size.
         */
        public void updateSample() {
            if(!isFont()){
                return;
            }
            sample.setName(getSelectedValue());
            okButton.setEnabled(sample.getTargetFont().canDisplay(fontsCanDisplyChar));
        }

        public void updateFromSample() {
            Font font = sample.getTargetFont();
            DefaultListModel model = (DefaultListModel) list.getModel();
            // The family is tried first since the list holds family names; the font name is the
            // fallback.
            String valueToSelect = font.getFamily();
            if (!model.contains(valueToSelect)) {
                // Not found, try with font name
                valueToSelect = font.getName();
            }
            updateSample = false;
            list.setSelectedValue(valueToSelect, true);
            updateSample = true;
        }
    }
	
	
    /**
     * Size column whose document only accepts text that keeps the field a non-negative integer,
     * and no larger than maxSize when maxSize is positive.
     */
    private static class FontSizeList extends FontList {
		public FontSizeList(SamplePanel sample, String[] data, final int maxSize) {
            super(sample, data,
                  ResourceUtils.getResourceString("fontSizeTitle"),
                  ResourceUtils.getMnemonicFromResources("fontSizeMnemonic"));
            field.setDocument(new FPlainDocument() {
					public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
						if (str != null) {
							int k = -1;
							try {
								// Parses the current field text followed by the new text. With
								// maxSize 36 and field "3", typing "6" gives 36 and is kept, while
								// "7" gives 37 and is dropped; non-numeric input leaves k at -1
								// and is dropped.
								k = Integer.parseInt(field.getText() + str);
							} catch (NumberFormatException nfEx) {}
							if(k>=0){
                                if(maxSize>0){
                                    if(maxSize>=k){
                                        super.insertString(offs, str, a);
                                        updateImpl();
                                    }
                                }else{
                                    super.insertString(offs, str, a);
                                    updateImpl();
                                }
                            }
						}
					}
                    
                    public void remove(int offs, int len) throws BadLocationException{
						super.remove(offs,len);
                        updateImpl();
					}
                });
        }
		
        /**
         * Runs on each edit, so typing 12 first applies size 1 and then 12; non-numeric text
         * leaves the size unchanged.
         */
        public void updateSample() {
            try {
                sample.setSize(Integer.parseInt(getSelectedValue()));
            } catch (NumberFormatException nfe) {
                // Not a number, lets simply not change size then.
            }
        }

        /**
         * A size not in the list, such as 13, clears the selection and is written into the field
         * as text, where it goes through the document's maxSize check.
         */
        public void updateFromSample() {
            Font font = sample.getTargetFont();
            String value = String.valueOf(font.getSize());
            DefaultListModel model = (DefaultListModel) list.getModel();
            updateSample = false;
            if (!model.contains(value)) {
                list.clearSelection();
                field.setText(value);
            } else {
                list.setSelectedValue(value, true);
            }
            updateSample = true;
        }

        /**
         * Used by uiInit to push the buttons down level with the text fields.
         */
        public int getLabelHeight() {
            return label.getPreferredSize().height;
        }
    }
	
	
    private static class FontStyleList extends FontList {
        public FontStyleList(SamplePanel sample, String[] data) {
            super(sample, data,
                  ResourceUtils.getResourceString("fontStyleTitle"),
                  ResourceUtils.getMnemonicFromResources("fontStyleMnemonic"));
            field.setDocument(new FPlainDocument() {
                    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                        super.insertString(offs, str, a);
                        updateImpl();
                    }
					
                    public void remove(int offs, int len) throws BadLocationException{
                        super.remove(offs,len);
                        updateImpl();
                    }
                });
        }
		
        public void updateSample() {
            String value = getSelectedValue();
            if (value == null || value.trim().length() == 0) {
                return;
            }
            // Unrecognized text, such as a partly typed style name, keeps the current style.
            int result = sample.getStyle(value);
            if (result != -1) {
                sample.setStyle(result);
            }
        }
		
        public void updateFromSample() {
            Font font = sample.getTargetFont();
            String value = null;
            updateSample = false;
            // Font.getStyle yields 0 to 3; any value other than plain, bold or italic maps to the
            // bold-italic name.
            int style = font.getStyle();
            if (style == Font.PLAIN) {
                value = styles[PLAIN];
            } else if (style == Font.BOLD) {
                value = styles[BOLD];
            } else if (style == Font.ITALIC) {
                value = styles[ITALIC];
            } else {
                value = styles[BOLD_ITALIC];
            }
            list.setSelectedValue(value, true);
            updateSample = true;
        }
    }
}
