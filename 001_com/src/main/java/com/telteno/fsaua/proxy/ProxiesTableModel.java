/*
 * Table model for the proxy server list whose only change from PolicyTableModel is marking column
 * 2 as the toggle column.
 */
package com.telteno.fsaua.proxy;

import com.telteno.fsa.FsaInternalApi;
import com.telteno.fsa.policy.editors.PolicyTableModel;

final class ProxiesTableModel extends PolicyTableModel {
    private static final int ENABLED_COLUMN_INDEX = 2;

    ProxiesTableModel(FsaInternalApi fsa, PmProxyServersEditor editor) {
        super(fsa, editor);
    }

    @Override protected boolean isToggleColumn(int columnIndex) {
        return columnIndex == ENABLED_COLUMN_INDEX;
    }
}
