/*
 * Collects 1200 bytes of seed material from mouse movement over the page and moves the wizard on
 * once the buffer is full. The constructor lays out two instruction labels, a progress bar scaled
 * to the buffer length and the wizard icon, then registers a motion listener. That listener sends
 * every moved or dragged position to addRandomPoint, which appends bytes, updates the bar and
 * finally advances the wizard. isNextEnabled reads the same fill counter, so the Next button
 * unlocks at the same moment the page advances itself.
 */
package com.telteno.fsa.setup;

import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.FProgressBar;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.awt.Wizard;
import com.telteno.shaded.common.awt.WizardPage;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * Wizard page that collects a random seed from mouse movement.
 */
final class RandomSeedWizardPage extends WizardPage implements Debug {

    /**
     * Component debugging Trace.
     */
    final static JTrace T = JTrace.CREATE_TRACE();

    private final FProgressBar bar = new FProgressBar();
    /**
     * Filled strictly in order from index 0; next is both the index of the next free slot and the
     * count of bytes gathered, and it never exceeds seed.length.
     */
    final byte [] seed = new byte[1200];
    private int next = 0;
    private JPanel mainPanel;

    private boolean setupWizard;
    private int wizardWidth;
    
    RandomSeedWizardPage(String subtitle, boolean setupWizard, int wizardWidth) {
        super(subtitle);
        this.setupWizard = setupWizard;
        this.wizardWidth = wizardWidth;
        // The bar's maximum equals the byte count, so setValue(next) shows the fill directly
        // without any scaling.
        bar.setMaximum(seed.length);
        
        mainPanel = new FPanel(new FGridBagLayout());

        // Create panel containing the progress bar and its labels.
        FPanel randomPanel = new FPanel(new FGridBagLayout());
        
        // Add label for the collected random data
        randomPanel.add(
        new FLabel(Resources.get("randomDataCollected")),
        FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
                                            1.0, 0.0,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.NONE,
                                            0, 0, 0, 0, 0, 0));
        

        // Left percent label
        randomPanel.add(
        new FLabel(Resources.get("procentLabel_0")),
        FGridBagLayout.getSharedConstraints(0, 1, 1, 1,
                                            0.0, 0.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            5, 0, 0, 5, 0, 0));

        // Progress bar
        randomPanel.add(bar,                                               
                        FGridBagLayout.getSharedConstraints(1, 1, 1, 1,
                                            1.0, 0.0,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL,
                                            5, 0, 0, 0, 0, 0));
        
        // Right percent label
        randomPanel.add(
        new FLabel(Resources.get("procentLabel_100")),
        FGridBagLayout.getSharedConstraints(2, 1, 1, 1,
                                            0.0, 0.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            5, 5, 0, 0, 0, 0));


        MultiLineLabel mul1 = new MultiLineLabel(Resources.get("initializeMouse1"), wizardWidth, 1000);
        MultiLineLabel mul2 = new MultiLineLabel(Resources.get("initializeMouse2"), wizardWidth, 1000);

        FPanel labelPanel = new FPanel(new FGridBagLayout());

        // Add first instruction label
        labelPanel.add(
        mul1,
        FGridBagLayout.getSharedConstraints(0, 0, 3, 1,
                                            1.0, 0.0,
                                            GridBagConstraints.NORTH,
                                            GridBagConstraints.HORIZONTAL,
                                            0, 0, 0, 0, 0, 0));
        
        // Add second instruction label
        labelPanel.add(
        mul2, 
        FGridBagLayout.getSharedConstraints(0, 1, 3, 1,
                                            1.0, 1.0,
                                            GridBagConstraints.NORTH,
                                            GridBagConstraints.HORIZONTAL,
                                            15, 0, 0, 0, 0, 0));

        // Let's set preferred size
        Dimension d = new Dimension(wizardWidth-30,152);
        // Setting preferred, minimum and maximum to the same value pins the instruction area at
        // wizardWidth-30 by 152 pixels, whatever the text length.
        labelPanel.setPreferredSize(d);
        labelPanel.setMinimumSize(d);
        labelPanel.setMaximumSize(d);

        // Add label panel to main panel
        mainPanel.add(
        labelPanel, 
        FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                                            1.0, 0.0,
                                            GridBagConstraints.NORTH,
                                            GridBagConstraints.BOTH,
                                            0, 0, 0, 0, 0, 0));
        // Add random collection panel to main panel
        mainPanel.add(randomPanel,                                               
                      FGridBagLayout.getSharedConstraints(0, 1, 1, 1,
                                            1.0, 1.0,
                                            GridBagConstraints.NORTH,
                                            GridBagConstraints.HORIZONTAL,
                                            0, 0, 0, 0, 0, 0));

        setLayout(new BorderLayout(10, 0));
        add(mainPanel, BorderLayout.CENTER);
        add(new FLabel(SetupWizard.wizardIcon), BorderLayout.WEST);

        // Both plain moves and drags feed the seed, using coordinates relative to this page.
        addMouseMotionListener(new MouseMotionListener() {
            public final void mouseMoved(MouseEvent e) {
                addRandomPoint(e.getX(), e.getY());
            }
            public final void mouseDragged(MouseEvent e) {
                addRandomPoint(e.getX(), e.getY());
            }
        });
    }


    /**
     * Each call stores x, then y, then the low byte of the current time, and each store has its
     * own guard so a call near the end may write only one or two bytes. The byte cast keeps the
     * low 8 bits, for example x=300 gives 44. Since 1200 is a multiple of 3, exactly 400 events
     * fill the buffer. The tooltip uses integer percent: next=600 gives 600*100/1200 = 50%. Once
     * full, the outer guard turns later calls into no-ops, so the wizard advances only once.
     */
    public final void addRandomPoint(int x, int y) {
        if (next < seed.length) {
            seed[next++] = (byte)x;
            if (next < seed.length) {
                seed[next++] = (byte)y;
            }


            if (next < seed.length) {
                seed[next++] = (byte)System.currentTimeMillis();
            }
            
            bar.setValue(next);
            bar.setToolTipText(Integer.toString(next*100 / seed.length) + '%');
            if (next >= seed.length) {
                Wizard wizard = getWizard();
                // After advancing, the page-name links are set so the passphrase page connects to
                // "keys" in setup mode or to "start" otherwise.
                wizard.next();
                if( setupWizard ) {
                    wizard.setNextPageName("keys", "passphrase");
                    wizard.setPrevPageName("passphrase", "keys");    				
                }
                else {
                    wizard.setNextPageName("start", "passphrase");
                    wizard.setPrevPageName("passphrase", "start");                
                }
            }
        }
    }

    public final void show() {
        super.show();
    }

    /**
     * Next stays disabled until every seed byte has been collected.
     */
    public final boolean isNextEnabled() {
        return next >= seed.length;
    }
}
