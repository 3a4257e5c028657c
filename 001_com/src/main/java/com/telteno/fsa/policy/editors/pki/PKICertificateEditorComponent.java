/*
 * Leaf editor component that adds an import button to the inherited button panel. fillButtonPanel
 * places the import button and components 0 and 1 only when not read-only, and component 2 in
 * either mode. setAllComponentsEnabled keeps the import button's enabled state in step with the
 * rest.
 */
package com.telteno.fsa.policy.editors.pki;

import com.telteno.fsa.policy.editors.LeafEditorComponent;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.util.Resources;

import java.awt.Container;
import java.awt.GridBagConstraints;

final class PKICertificateEditorComponent
    extends LeafEditorComponent
{
    FButton importButton = new FButton(Resources.get("importButtonLabel"));

    public void init(boolean readOnlyMode) {
        super.init(readOnlyMode);
    }

    protected void fillButtonPanel(boolean readOnlyMode) {
        Container buttonPanel =
            (Container) getComponentByID(9);
        // If the panel component is absent, nothing is added, not even the import button.
        if (buttonPanel != null) {
            if (!readOnlyMode) {
                // import button
                buttonPanel.add(importButton, FGridBagLayout.getSharedConstraints(
                    0, 0, 1, 1,
                    1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    5, 10, 5, 0,
                    0, 0));

                buttonPanel.add(getComponentByID(0),
                    FGridBagLayout.getSharedConstraints(
                        1, 0, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.NORTH, GridBagConstraints.NONE,
                        5, 5, 5, 5,
                        0, 0));

                buttonPanel.add(getComponentByID(1),
                    FGridBagLayout.getSharedConstraints(
                        2, 0, 1, 1,
                        1.0, 1.0,
                        GridBagConstraints.NORTH, GridBagConstraints.NONE,
                        5, 5, 5, 5,
                        0, 0));
            }

            // Added in both modes; in read-only mode it is the only component placed in the panel.
            buttonPanel.add(getComponentByID(2),
                FGridBagLayout.getSharedConstraints(
                    3, 0, 1, 1,
                    1.0, 1.0,
                    GridBagConstraints.NORTH, GridBagConstraints.NONE,
                    5, 5, 5, 5,
                    0, 0));
        }
    }

    public void setAllComponentsEnabled(boolean enabled) {
        super.setAllComponentsEnabled(enabled);
        // The import button is a field of this class, so it is switched here alongside whatever
        // the superclass enables.
        importButton.setEnabled(enabled);
    }
}
