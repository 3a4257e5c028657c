/*
 * Base for host policy summary items that show one AVSummaryRow and redraw whenever the status
 * manager reports a batch status change for the OIDs from getOids. The row's label text comes from
 * the item element's name-id attribute and its link from getLink. The listener is registered in
 * the constructor and removed in dispose with the same OID set.
 */
package com.telteno.fspmc.ui.av.summary;

import com.telteno.fsa.status.BatchStatusChangeEvent;
import com.telteno.fsa.status.BatchStatusChangeListener;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.CustomGuiMode;
import com.telteno.fspmc.ui.av.CustomGuiModeView;

import java.awt.Container;
import java.util.Collections;
import java.util.Set;

import org.w3c.dom.Element;

abstract class AbstractHostPolicyStatusItem extends AbstractSummaryItem {

    /**
     * OID watched by default through getOids.
     */
    static final String POLICY_FILE_COUNTER_OID  = "1.3.6.1.4.1.2213.11.2.14.5";

    protected final AVSummaryRow row;

    private final BatchStatusChangeListener batchStatusChangeListener;

    protected AbstractHostPolicyStatusItem(final FspmcApi fspmc, final CustomGuiMode ui, final CustomGuiModeView view,
        final Element item) {

        super(fspmc, ui, view, item);

        row = new AVSummaryRow(getCommonObjectsFactory().getResourceStringByAttr(item, "name-id"), getLink());

        fspmc.getStatusManager().addBatchStatusChangeListener(null, getOids(),
            batchStatusChangeListener = new BatchStatusChangeListener() {

                public void batchStatusChanged(final BatchStatusChangeEvent event) {
                    updateInEdt();
                }
            });
    }

    /**
     * Uses one grid row and returns the next free row index to the caller.
     */
    @Override
    public int insertInto(final Container container, final int yPos) {

        row.insertInto(container, yPos);
        return yPos + 1;
    }

    @Override
    public void update() {

        super.update();
        updateLink();
    }

    @Override
    public void dispose() {

        // Removal uses an equal OID set, so a subclass overriding getOids must return the same set
        // here as it did at construction.
        fspmc.getStatusManager().removeBatchStatusChangeListener(null, getOids(), batchStatusChangeListener);
        super.dispose();
    }

    protected Set<String> getOids() {

        return Collections.singleton(POLICY_FILE_COUNTER_OID);
    }
}
