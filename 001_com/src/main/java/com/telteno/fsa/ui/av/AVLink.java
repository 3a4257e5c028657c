package com.telteno.fsa.ui.av;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.shaded.common.awt.Link;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A general hyperlink used by {@link AVView}s.
 */
abstract class AVLink extends Link implements ActionListener {
    /**
     * Package-visible so subclasses can reach the application API from their action handlers.
     */
    final FsaPrivateApi fsa;

    /**
     * Creates a new link with specified name and tooltip.
     *
     * @param fsa {@link FsaPrivateApi}
     * @param name the link name.
     * @param tooltip the tooltip.
     */
    AVLink(FsaPrivateApi fsa, String name, String tooltip) {
        super(name);
        setToolTipText(tooltip);
        this.fsa = fsa;
        // The link listens to itself, so a subclass only has to implement actionPerformed to react
        // to activation.
        addActionListener(this);
    }

    /**
     * Handles the link activation.
     * @param event the event.
    */
    public abstract void actionPerformed(ActionEvent event);

    /**
     * Updates the link. Override if necessary.
     */
    void update() {}

    /**
     * Disposes the link. Override if necessary.
     */
    void dispose() {}
}
