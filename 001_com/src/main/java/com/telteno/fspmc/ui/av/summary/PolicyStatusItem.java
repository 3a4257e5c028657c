/*
 * Shows whether the current policy has been saved and distributed, as one status row plus a panel
 * of save and distribute links on the same grid line. Clicking a link asks the GUI manager to save
 * the current policy data or to distribute policies. Outside read-only mode, two policy manager
 * listeners for saved-state and distributed-state changes queue update through updateInEdt, and
 * dispose removes them. In read-only mode the links and row are hidden, no state listeners are
 * registered and update does nothing.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.Link;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.PolicyDataAdapter;
import com.telteno.fsa.policy.PolicyDataEvent;
import com.telteno.fsa.policy.PolicyDataListener;
import com.telteno.fsa.policy.PolicyDistributedStateEvent;
import com.telteno.fsa.policy.PolicyDistributedStateListener;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CustomGuiMode;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.w3c.dom.Element;

final class PolicyStatusItem extends FPanel implements SummaryItem {
    private final FspmcApi fspmc;
    private final AVSummaryRow policyDistributionStatusRow;
    private final Link distributePolicyLink;
    private final Link savePolicyChangesLink;

    /**
     * Both listener fields stay null in read-only mode; dispose removes only those that were set.
     */
    private PolicyDataListener policyDataListener = null;
    private PolicyDistributedStateListener policyDistributionListener = null;

    PolicyStatusItem(FspmcApi fspmc, final CustomGuiMode ui, final Element item) {
        super(new FGridBagLayout());

        setOpaque(false);

        this.fspmc = fspmc;

        this.policyDistributionStatusRow = new AVSummaryRow(ui.getGuiModeDefinition().getResourceString("summary." + item.getAttribute("name-id")));
        this.savePolicyChangesLink = new Link(ResourceUtils.getResourceString("saveChangesLink"));
        this.distributePolicyLink = new Link(ResourceUtils.getResourceString("distributePolicyLink"));

        // Within this panel, the save link sits at grid x 0 and the distribute link at grid x 1.
        add(savePolicyChangesLink, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 10));
        add(distributePolicyLink, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        // Everything is hidden up front, because update returns early in this mode and would never
        // change visibility.
        if (fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            this.distributePolicyLink.setVisible(false);
            this.savePolicyChangesLink.setVisible(false);
            this.policyDistributionStatusRow.setVisible(false);
        }

        createEventBindings();
    }

    /**
     * The link actions are wired in every mode, but the state listeners only outside read-only
     * mode, matching the early return in update.
     */
    private void createEventBindings() {
        savePolicyChangesLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fspmc.getFspmcGUIManager().saveCurrentPolicyData();
            }
        });

        distributePolicyLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fspmc.getGUIManagerPrv().distributePolicies();
            }
        });

        if (!fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            fspmc.getPolicyManagerPrv().addPolicyDataListener(policyDataListener = new PolicyDataAdapter() {
                public void currentPolicyDataSavedStateChanged(PolicyDataEvent event) {
                    updateInEdt();
                }
            });

            fspmc.getPolicyManagerPrv().addPolicyDistributedStateListener(policyDistributionListener = new PolicyDistributedStateListener() {
                public void policyDistributedStateChanged(PolicyDistributedStateEvent event) {
                    updateInEdt();
                }
            });
        }
    }

    /**
     * Listener callbacks route the refresh through EventQueueUtilities.invokeInEdt instead of
     * calling update directly.
     */
    private void updateInEdt() {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                update();
            }
        });
    }

    public void update() {
        if (fspmc.getSessionManagerPrv().isReadOnlyMode()) {
            return;
        }

        boolean policySaved = fspmc.getPolicyManager().isPolicySaved();
        boolean policyDistributed = fspmc.getPolicyManagerPrv().isPolicyDistributed();

        // OK only when both states hold. Otherwise the icon is error and each link is shown only
        // for its missing step; saved but not distributed, for example, shows just the distribute
        // link.
        if (policySaved && policyDistributed) {
            this.policyDistributionStatusRow.setIcon(AVSummaryView.OK_ICON);
            this.distributePolicyLink.setVisible(false);
            this.savePolicyChangesLink.setVisible(false);
        } else {
            this.policyDistributionStatusRow.setIcon(AVSummaryView.ERROR_ICON);
            this.distributePolicyLink.setVisible(!policyDistributed);
            this.savePolicyChangesLink.setVisible(!policySaved);
        }

        // The message takes two arguments: first the saved or unsaved text, then the distributed
        // or undistributed text.
        this.policyDistributionStatusRow.setValueDescription(ResourceUtils.getResourceString("administrationStatusValueLabel",
                new Object[] {policySaved ? ResourceUtils.getResourceString("policyDataSaved") : ResourceUtils.getResourceString("policyDataUnsaved"),
                        policyDistributed ? ResourceUtils.getResourceString("policyDistributed") : ResourceUtils.getResourceString("policyUndistributed")}));
    }

    /**
     * The link panel goes in grid column 3 on the same line as the status row, so the item uses
     * one line and the next free line is yPos + 1.
     */
    public int insertInto(final Container container, int yPos) {
        container.add(this, FGridBagLayout.getSharedConstraints(3, yPos, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 5, 16, 0, 10));
        this.policyDistributionStatusRow.insertInto(container, yPos);
        return yPos + 1;
    }

    /**
     * Unregisters whichever of the two state listeners were added in createEventBindings.
     */
    public void dispose() {
        if (this.policyDataListener != null) {
            fspmc.getPolicyManagerPrv().removePolicyDataListener(this.policyDataListener);
        }
        if (this.policyDistributionListener != null) {
            fspmc.getPolicyManagerPrv().removePolicyDistributedStateListener(this.policyDistributionListener);
        }
    }
}
