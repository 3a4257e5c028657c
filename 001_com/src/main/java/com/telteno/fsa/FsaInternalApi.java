/*
 * Declares accessors for the FSA managers through their internal interfaces, together with a
 * getter and setter for the Context they belong to.
 */
package com.telteno.fsa;

import com.telteno.common.app.Context;
import com.telteno.fsa.comm.CommManager;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.extension.ExtensionManager;
import com.telteno.fsa.message.MessageManagerInt;
import com.telteno.fsa.mib.MIBManager;
import com.telteno.fsa.policy.PolicyManager;
import com.telteno.fsa.status.StatusManager;
import com.telteno.fsa.ui.GUIManagerInt;

/**
 * FSA internal methods that should not be accessed normally.
 *
  */
public interface FsaInternalApi
{
    /**
     * The objects returned depend on the context in use. With FsaFactory defaults, the IDs
     * declared on FsaInternalApiImpl map to the same implementation classes as the private ones.
     */
    SessionManagerInt getSessionManager();
    MessageManagerInt getMessageManager();

    /**
     * With FsaFactory defaults this is NullGUIManager unless customImpls overrides GUI_MANAGER_ID.
     */
    GUIManagerInt getGUIManager();

    CommManager getCommManager();
    DomainManager getDomainManager();
    MIBManager getMIBManager();
    PolicyManager getPolicyManager();
    StatusManager getStatusManager();
    ExtensionManager getExtensionManager();

    public Context getContext();

    /**
     * Replaces the context that the manager accessors draw on.
     */
    public void setContext(Context resolver);
}
