/*
 * Leaf editor component that places an import button ahead of the inherited buttons and keeps its
 * enabled state in step with them.
 */
package com.telteno.vpn.cert;

import com.telteno.fsa.policy.editors.LeafEditorComponent;
import com.telteno.shaded.common.awt.FButton;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.util.Resources;

import java.awt.Container;

final class CertificateEditorComponent extends LeafEditorComponent
{

    CertificateEditorComponent()
    {
        importButton = new FButton(Resources.get("importButtonLabel"));
    }

    public void init(boolean readOnlyMode)
    {
        super.init(readOnlyMode);
    }

    protected void fillButtonPanel(boolean readOnlyMode)
    {
        // Component 9 is the button panel; if there is none, no buttons are added.
        Container buttonPanel = (Container)getComponentByID(9);
        if(buttonPanel != null)
        {
            // Read-only mode shows only component 2, at grid column 3; otherwise the import button
            // takes column 0 and components 0 and 1 take columns 1 and 2.
            if(!readOnlyMode)
            {
                buttonPanel.add(importButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0D, 0.0D, 10, 0, 5, 10, 5, 0, 0, 0));
                buttonPanel.add(getComponentByID(0), FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0D, 1.0D, 11, 0, 5, 5, 5, 5, 0, 0));
                buttonPanel.add(getComponentByID(1), FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1.0D, 1.0D, 11, 0, 5, 5, 5, 5, 0, 0));
            }
            buttonPanel.add(getComponentByID(2), FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 1.0D, 1.0D, 11, 0, 5, 5, 5, 5, 0, 0));
        }
    }

    public void setAllComponentsEnabled(boolean enabled)
    {
        super.setAllComponentsEnabled(enabled);
        importButton.setEnabled(enabled);
    }

    FButton importButton;
}
