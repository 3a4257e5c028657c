/*
 * Single entry point through which extensions reach the session, message and GUI managers, plus a
 * context that can be read and replaced.
 */
package com.telteno.fsa;

import com.telteno.common.app.Context;
import com.telteno.fsa.message.MessageManager;
import com.telteno.fsa.ui.GUIManager;

/**
 * The FSA managers open to product extensions.
 *
 * @see FsaApiImpl
 */
public interface FsaApi {

    SessionManager getSessionManager();

    MessageManager getMessageManager();

    GUIManager getGUIManager();

    Context getContext();

    void setContext(Context context);
}
