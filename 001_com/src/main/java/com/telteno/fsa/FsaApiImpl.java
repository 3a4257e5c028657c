package com.telteno.fsa;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.fsa.message.MessageManager;
import com.telteno.fsa.ui.GUIManager;

/**
 * Default {@link FsaApi} implementation that lazily looks up the managers
 * from its {@link Context}.
 */
public class FsaApiImpl implements FsaApi {

    /** Well known ID of {@link SessionManager} implementation. */
    private static final ModuleID SESSION_MANAGER_ID = new ClassNameModuleID("com.telteno.fsa.SessionManager");

    /** Well known ID of {@link MessageManager} implementation. */
    private static final ModuleID MESSAGE_MANAGER_ID = new ClassNameModuleID("com.telteno.fsa.message.MessageManager");

    /** Well known ID of {@link GUIManager} implementation. */
    private static final ModuleID GUI_MANAGER_ID = new ClassNameModuleID("com.telteno.fsa.ui.GUIManager");

    //
    // The context instance this API works with
    //
    private volatile Context context;

    //
    // SessionManager
    //
    private SessionManager sessionManager = null;

    //
    // MessageManager
    //
    private MessageManager messageManager = null;

    //
    // GUIManager
    //
    private GUIManager guiManager = null;

    ///////////////////////////////////////////////////////////
    // FsaApi interface
    ///////////////////////////////////////////////////////////

    /**
     * @see FsaApi
     */
    public SessionManager getSessionManager() {
        // Each getter needs the context set first, or the lookup throws NullPointerException. A
        // null result is not cached, so the lookup repeats. The cache fields are neither volatile
        // nor synchronized, so concurrent first calls may each do the lookup. The IDs match by
        // name string, so a renamed interface needs its string updated.
        if (sessionManager == null)
            sessionManager = (SessionManager)context.getModule(SESSION_MANAGER_ID);

        return sessionManager;
    }

    /**
     * @see FsaApi
     */
    public MessageManager getMessageManager() {
        if (messageManager == null)
            messageManager = (MessageManager)context.getModule(MESSAGE_MANAGER_ID);

        return messageManager;
    }

    /**
     * @see FsaApi
     */
    public GUIManager getGUIManager() {
        if (guiManager == null)
            guiManager = (GUIManager)context.getModule(GUI_MANAGER_ID);

        return guiManager;
    }

    /**
     * @see FsaApi
     */
    public Context getContext() {
        return context;
    }

    /**
     * @see FsaApi
     */
    public void setContext(Context context) {
        // Managers already cached from an earlier context are kept after the context is replaced.
        this.context = context;
    }

    public String toString() {
        return getClass().getName()+" [context = "+context+']';
    }
}
