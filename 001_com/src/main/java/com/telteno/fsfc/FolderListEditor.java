/*
 * Folder-list leaf editor that reuses one FolderListValueEditor for its value and uses a
 * ValueRestrictionEditor, editable outside read-only mode, for restrictions; before writing to the
 * policy it checks the value editor's current value.
 */
package com.telteno.fsfc;

import NortaZo.TelteNo.policy.editors.ValueEditor;
import NortaZo.TelteNo.policy.impl.SnmpVar;

import com.telteno.fsa.policy.editors.LeafEditor;
import com.telteno.policy.editors.restrictions.RestrictionEditor;
import com.telteno.policy.editors.restrictions.ValueRestrictionEditor;

public class FolderListEditor
        extends LeafEditor
{
    private FolderListValueEditor flve = new FolderListValueEditor(this);

    protected final ValueEditor createValueEditor() {
        return flve;
    }

    protected final RestrictionEditor createRestrictionEditor() {
        return new ValueRestrictionEditor(getGUIManager().getMainFrame(),
                                          1,
                                          !getSessionManager().isReadOnlyMode(),
                                          getGUIManager().getMessageBoxTitle() );
    }

    public final void stop() {
        // Ends any edit in progress in the value editor before the base class stops.
        flve.stopEditing(true);
        super.stop();
    }

    protected void setValueToPolicy(SnmpVar newValue) {
        SnmpVar checkedValue = flve.getValue();
        if (checkedValue.isValid()) {
            super.setValueToPolicy(newValue);
        } else {
            // An invalid edit is still written, rebuilt from the new value's parts with a final
            // false flag; a null new value gives null parts.
            SnmpVar value = SnmpVar.createSnmpVar(mibLeaf,
                  newValue != null ? newValue.getValue() : null,
                  newValue != null ? newValue.getPolicyRestriction() : null,
                  newValue != null ? newValue.toString() : null, false);
            super.setValueToPolicy(value);
        }
    }
}
