/*
 * Shows one row with the number of auto-registered hosts. When any hosts are pending, its link is
 * shown and fires the import menu action.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.common.awt.FMenuItem;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.w3c.dom.Element;

final class AutoregInfoItem extends AbstractSummaryItem {
    private final AVSummaryRow autoregRow;

    AutoregInfoItem(final FspmcApi fspmc, CustomGuiMode ui, CustomGuiModeView view, Element item) {
        super(fspmc, ui, view, item);

        // Resolves the menu item from the event's action command and fires it with the item as
        // source, keeping the click's modifiers.
        ActionListener addHostToDomainActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FMenuItem mi = (FMenuItem)fspmc.getGUIManagerPrv().getMenuItem(e.getActionCommand());
                ActionEvent ae = new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, e.getActionCommand(), e.getModifiers());
                mi.fireActionPerformed(ae);
            }
        };

        autoregRow = new AVSummaryRow(ResourceUtils.getResourceString("autoRegHostLabel"), ResourceUtils.getResourceString("addHostTodomainLink"), addHostToDomainActionListener);
        // This command names the menu item that the listener above looks up.
        autoregRow.setActionCommand("Edit.ImportAutoregs");
    }

    /**
     * Takes one row position; starting at yPos 4, it returns 5.
     */
    public int insertInto(Container container, int yPos) {
        autoregRow.insertInto(container, yPos++);
        return yPos;
    }

    public void update() {
        super.update();

        int autoregCount = fspmc.getAutoregManagerPrv().getAutoregCount();
        // A count of zero gives the OK icon and hides the link; any other count gives the warning
        // icon and shows the link.
        if (autoregCount == 0) {
            autoregRow.setIcon(AVSummaryView.OK_ICON);
            autoregRow.setLinkVisible(false);
        } else {
            autoregRow.setIcon(AVSummaryView.WARN_ICON);
            autoregRow.setLinkVisible(true);
        }

        // The count is formatted into the value label, and no separate value text is set.
        autoregRow.setValue((String)null, ResourceUtils.getResourceString("autoRegHostValueLabel", new Object[] { Integer.valueOf(autoregCount) }));
    }
}
