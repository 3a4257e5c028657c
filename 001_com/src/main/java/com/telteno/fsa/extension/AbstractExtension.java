package com.telteno.fsa.extension;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleAlreadyInitializedException;
import com.telteno.common.app.impl.AbstractModule;
import com.telteno.fsa.FsaApi;
import com.telteno.fsa.FsaApiImpl;
import com.telteno.fsa.SessionManager;
import com.telteno.fsa.message.MessageManager;
import com.telteno.fsa.ui.GUIManager;

/**
 * A convenient abstract implementation of {@link Extension}
 * interface providing some extra useful functionality.
 * @see Extension
 */
public abstract class AbstractExtension
    extends AbstractModule implements Extension {

    /**
     * {@link FsaApi} implementation.
     */
    protected final FsaApi fsa = new FsaApiImpl();

    /**
     * Returns the {@link SessionManager} instance.
     */
    public final SessionManager getSessionManager() {
        // fsa is a FsaApiImpl, so these getters only work after init has passed it the context.
        return fsa.getSessionManager();
    }

    /**
     * Returns the instance of {@link MessageManager MessageManager} interface.
     */
    public final MessageManager getMessageManager() {
        return fsa.getMessageManager();
    }

    /**
     * Returns the instance of {@link GUIManager GUIManager} interface.
     */
    public final GUIManager getGUIManager() {
        return fsa.getGUIManager();
    }

    /**
     * Initiates this {@link AbstractExtension extension} and passes
     * this {@link Extension extension} context to its {@link FsaApi} instance.
     * @see AbstractModule#init(Context)
     */
    public void init(Context context) throws ModuleAlreadyInitializedException {
        // super.init runs first, so a second init throws before it can replace the context in fsa.
        super.init(context);

        fsa.setContext(context);
    }

}
