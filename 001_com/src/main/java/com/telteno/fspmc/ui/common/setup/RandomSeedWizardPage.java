/*
 * Gathers seed bytes from mouse movement over the page, filling a 1200-byte array and showing
 * progress in a bar. A visible glass pane over the content receives every mouse move or drag, and
 * addRandomPoint adds three bytes per event: the low bytes of x, y and the current time in
 * milliseconds. When the array is full the page advances the wizard by itself and sets page names
 * that depend on setupWizard. Next stays disabled until then, and seed is package-private so other
 * classes in this package can read it.
 */
package com.telteno.fspmc.ui.common.setup;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FProgressBar;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.Wizard;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JRootPane;

final class RandomSeedWizardPage extends WizardPage {
    private final FProgressBar bar = new FProgressBar();
    /**
     * At three bytes per event, 1200 bytes take 400 mouse events.
     */
    final byte[] seed = new byte[1200];
    /**
     * Serves as both the write index into seed and the count of bytes collected.
     */
    private int next = 0;
    private final boolean setupWizard;

    RandomSeedWizardPage(String subtitle, boolean setupWizard) {
        super(new BorderLayout(), "randomSeedPage", subtitle);
        this.setupWizard = setupWizard;

        // The bar's maximum equals the seed length, so its value can be the byte count itself.
        bar.setMaximum(seed.length);

        FPanel contentPanel = new FPanel(new FGridBagLayout());
        FPanel randomPanel = new FPanel(new FGridBagLayout());

        FLabel label1 = new FLabel(ResourceUtils.getResourceString("randomDataCollected"));
        FLabel label2 = new FLabel(ResourceUtils.getResourceString("procentLabel_0"));
        FLabel label3 = new FLabel(ResourceUtils.getResourceString("procentLabel_100"));
        randomPanel.add(label1, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        randomPanel.add(label2, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 5, 0, 0, 5));
        randomPanel.add(bar, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 0));
        randomPanel.add(label3, FGridBagLayout.getSharedConstraints(2, 1, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 5, 5, 0, 0));

        HelpText mul1 = new HelpText(ResourceUtils.getResourceString("initializeMouse1"));
        HelpText mul2 = new HelpText(ResourceUtils.getResourceString("initializeMouse2"));

        FPanel labelPanel = new FPanel(new FGridBagLayout());
        labelPanel.add(mul1, FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        labelPanel.add(mul2, FGridBagLayout.getSharedConstraints(0, 1, 3, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 15, 0, 0, 0));

        contentPanel.add(labelPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        contentPanel.add(randomPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

        FPanel mainPanel = new FPanel(new BorderLayout(10, 0));
        mainPanel.add(contentPanel, BorderLayout.CENTER);
        // The content sits inside a JRootPane so that its glass pane can lie on top and receive
        // mouse motion from anywhere over the content.
        JRootPane rootPane = new JRootPane();
        rootPane.setContentPane(mainPanel);
        add(rootPane);            // Adds to the center of this page.

        Component glassPane = rootPane.getGlassPane();
        glassPane.setVisible(true);
        glassPane.addMouseMotionListener(new MouseMotionListener() {
            public void mouseMoved(MouseEvent e) {
                addRandomPoint(e.getX(), e.getY());
            }

            public void mouseDragged(MouseEvent e) {
                addRandomPoint(e.getX(), e.getY());
            }
        });
    }

    /**
     * Adds the mouse position and the current time to the random seed.
     * @param x     Mouse X position
     * @param y     Mouse Y position
     */
    public void addRandomPoint(int x, int y) {
        // The casts keep only the low 8 bits, e.g. x=300 gives 44 (300-256).
        addSeedByte((byte)x);
        addSeedByte((byte)y);
        addSeedByte((byte)System.currentTimeMillis());
    }

    private void addSeedByte(byte seedByte) {
        // Once the array is full, further bytes are dropped, so later mouse events change nothing.
        if (next < seed.length) {
            seed[next++] = seedByte;
            bar.setValue(next);
            // Integer division rounds down: next=600 shows "50%", next=7 shows "0%".
            bar.setToolTipText(Integer.toString(next * 100 / seed.length) + '%');

            // Since next never goes past seed.length, this block runs once, on the byte that fills
            // the array.
            if (next == seed.length) {
                Wizard wizard = getWizard();
                // The wizard moves on before the page names below are set.
                wizard.next();

                if (setupWizard) {
                    wizard.setNextPageName("keys", "passphrase");
                    wizard.setPrevPageName("passphrase", "keys");
                } else {
                    // Outside the setup wizard, null is passed as the page before "passphrase",
                    // and updateState is called so the wizard picks up the change.
                    wizard.setPrevPageName("passphrase", null);
                    wizard.updateState();
                }
            }
        }
    }

    /**
     * Stays false until all 1200 bytes have been collected.
     */
    public boolean isNextEnabled() {
        return next >= seed.length;
    }
}
