/*
 * Gives pages a link per setting and opens that setting's values editor.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.Link;

public interface SettingValuesEditor {
    Link getLinkToEditor(TaskSetting setting);
    void editValues(TaskSetting setting);    
}
