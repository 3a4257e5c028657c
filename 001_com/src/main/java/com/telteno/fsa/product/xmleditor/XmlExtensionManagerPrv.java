/*
 * Private extension manager proxy that routes an extension's help text to the util as custom help
 * for that extension's editor component.
 */
package com.telteno.fsa.product.xmleditor;

import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.extension.Editor;
import com.telteno.fsa.extension.ExtensionManagerPrvProxy;

import java.awt.Component;

/** Private extension manager proxy that shows an extension editor's help text
* as custom help of the editor component.
*
*/
final class XmlExtensionManagerPrv extends ExtensionManagerPrvProxy
{
    static final ModuleID moduleID = new ClassNameModuleID();
    private final FSAUtil util;

    XmlExtensionManagerPrv(FSAUtil util)
    {
        this.util = util;
    }

    public void setHelp(String help)
    {
        // The one-argument form passes true for hidePanel.
        setHelp(help, true);
    }

    public void setHelp(String help, boolean hidePanel)
    {
        // Help is applied only when the module given to setExtension is an Editor; with none set,
        // or a non-editor module, the call does nothing.
        if (extension instanceof Editor)
        {
            Editor e = (Editor) extension;
            Component c = e.getComponent();
            util.setCustomHelp(c, help);
        }
    }

    private Module extension;
    void setExtension(Module extension)
    {
        this.extension = extension;
    }
}
