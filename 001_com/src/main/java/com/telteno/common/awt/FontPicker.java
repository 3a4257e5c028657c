/*
 * Shows the current font in a bordered label whose text is built from its size and name, beside a
 * button that opens a FontChooser. The chooser is created on first click, owned by the window
 * enclosing the component, and reused afterwards. The picker keeps its own targetFont; when the
 * chooser reports a change, that font becomes the target while the label keeps drawing at
 * constantSize, the size recorded by the last setFont. fontChanged is set by such a change and
 * cleared by setFont.
 */
package com.telteno.common.awt;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;
import com.telteno.common.style.FontSpec;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** Component for picking and presenting fonts */
public final class FontPicker implements Debug {
    static final JTrace         T                   = JTrace.CREATE_TRACE();
	
    private final FPanel            container             = new FPanel(new BorderLayout(8, 0));
    private final FLabel            sampleLabel           = new FLabel();
    private final FButton           changeButton          = new FButton(ResourceUtils.getResourceString("font"),
                                                                              ResourceUtils.getMnemonicFromResources("fontMnemonic"));
	
    private FontChooser         fontChooser           = null;
    /**
     * Passed to the chooser only when it is first created; 36 unless a constructor supplies
     * another value.
     */
    private int                 maxSize               = 36;

    Font targetFont			  = null;
	/**
	 * Size at which the label preview is drawn after chooser changes, taken from the last setFont.
	 */
	float constantSize;
    private boolean fontChanged;

    /** Inits with default font as current */
    public FontPicker() {
        uiInit();
        addListeners();
        setFont(UIManager.getFont("Label.font"));
    }

    /** Handles max size of selectable fonts */
    public FontPicker(int maxSize) {
        this.maxSize   = maxSize;
        uiInit();
        addListeners();
        setFont(UIManager.getFont("Label.font"));
    }

    public FontPicker(Font font, int maxSize) {
        this.maxSize   = maxSize;
        uiInit();
        addListeners();
        setFont(font);
    }
	
    public void setFont(Font font) {
        targetFont = font;
        constantSize = font.getSize();
        sampleLabel.setFont(font);
        setFontNameText(font.getName(), font.getSize());
        fontChanged = false;
    }

    /**
     * Builds a new Font only when name, style or size differs, so an identical call leaves
     * fontChanged and constantSize as they are.
     */
    public void setFont(String name, int style, int size) {
        if(targetFont == null || !targetFont.getName().equals(name) ||
           targetFont.getStyle() != style ||
           targetFont.getSize() != size){
            targetFont = new Font(name, style, size);
            setFont(targetFont);
        }
    }

    public void setFontSpec(FontSpec fontSpec) {
        setFont(fontSpec.getName(), fontSpec.getStyle(), fontSpec.getSize());
    }

    public FontSpec getFontSpec() {
        return new FontSpec(targetFont.getName(), targetFont.getStyle(), targetFont.getSize());
    }

    public Font getTargetFont(){
        return targetFont;
    }

    public String getTargetFontName() {
        return targetFont.getName();
    }

    public int getTargetFontStyle() {
        return targetFont.getStyle();
    }

    public int getTargetFontSize() {
        return targetFont.getSize();
    }

    /** Determines of current font has been changed during use */
    public boolean isTargetFontChanged() {
        return fontChanged;
    }
	
    public JComponent getComponent() {
        return container;
    }

    private void setFontNameText(String name, int size) {
        sampleLabel.setText(" " + ResourceUtils.getResourceString("fontWithSize", String.valueOf(size), name));
    }

    /**
     * The owner is whatever window holds the component at the first click, or a null Frame if
     * there is none; later clicks reuse that chooser.
     */
    private void ensureInitiatedChooser() {
        if (fontChooser == null) {
            Window win = SwingUtilities.getWindowAncestor(container);
            if (win instanceof Frame) {
                fontChooser = new FontChooser((Frame) win, maxSize);
            } else if (win instanceof Dialog) {
                fontChooser = new FontChooser((Dialog) win, maxSize);
            }else{
                fontChooser = new FontChooser((Frame)null, maxSize);
            }
        }	
    }

    private void uiInit() {
        changeButton.setFixedSize(false);
        sampleLabel.setBorder(UIManager.getBorder("TextField.border"));
        sampleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        sampleLabel.setVerticalAlignment(SwingConstants.CENTER);
        container.add(sampleLabel,  BorderLayout.CENTER);
        container.add(changeButton, BorderLayout.EAST);
    }

    private void addListeners() {
        changeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    ensureInitiatedChooser();
                    // Passing the current target each time also clears the chooser's change flag
                    // before it is shown.
                    fontChooser.setTargetFont(targetFont);
                    fontChooser.show();
                    if (fontChooser.isTargetFontChanged()) {
                        Font fnt = fontChooser.getTargetFont();
                        // A 12-point target and a chosen 24-point font give a 12-point label whose
                        // text still reports size 24.
                        Font sample = fnt.deriveFont(constantSize);
                        // the label shows the chosen font at the constant sample size
                        sampleLabel.setFont(sample);
                        setFontNameText(sample.getName(), fnt.getSize());						
                        targetFont = fnt;
                        fontChanged = true;
                    }
                }
            });
    }
}
