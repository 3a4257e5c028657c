/*
 * Rules variant of the editor component: it relabels the third button with the "actualRules"
 * resource and attaches a RowHeightResizer, which stays reachable through the listener it
 * registers on the table.
 */
package com.telteno.dfw.rules.editor;

import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.Resources;
import com.telteno.vpn.conn.editor.ConnectionsEditorComponent;

/**
 * Connections editor component for DFW rules.
 */
public final class RulesEditorComponent extends ConnectionsEditorComponent  implements Debug {
    static final JTrace T = JTrace.CREATE_TRACE();

    RulesEditorComponent(boolean readOnly) {
        super(readOnly);
        
        buttonNames[2] = Resources.get("actualRules");

        new RowHeightResizer(table);
    }
}
