/*
 * Checks that when a reconnect is refused with LockedException, ServerConnectionWatcher shows a
 * second dialog whose message names the user who holds the lock. Dynamic proxies stand in for the
 * comm, GUI and message managers and for FspmcApi, which routes each getter to its proxy and
 * returns null otherwise. The GUI proxy records the argument array of each showOptionDialog call.
 */
package com.telteno.fspmc;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.fsa.comm.CommManagerPrv;
import com.telteno.fsa.comm.ConnectionState;
import com.telteno.fsa.comm.ConnectionStateEvent;
import com.telteno.fsa.comm.LockedException;
import com.telteno.fsa.message.MessageManagerPrv;
import com.telteno.fsa.ui.GUIManagerPrv;

import java.awt.event.ActionListener;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ServerConnectionWatcherTest {

    @Test
    void aReconnectRefusedByALockNamesTheUserHoldingIt() {
        List<Object[]> dialogs = new ArrayList<Object[]>();
        Object comm = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {CommManagerPrv.class},
                (proxy, method, args) -> {
                    // Every reconnect throws the lock exception, which carries a user and a host;
                    // only the user appears in the expected message.
                    if (method.getName().equals("reconnect")) {
                        throw new LockedException("bob", "WS07");
                    }
                    return null;
                });
        Object gui = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {GUIManagerPrv.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("showOptionDialog")) {
                        dialogs.add(args);
                    }
                    // 0 is returned for int-returning calls, since a proxy cannot return null
                    // where a primitive is expected.
                    return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
                });
        Object messages = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MessageManagerPrv.class},
                (proxy, method, args) -> null);
        FspmcApi fspmc = (FspmcApi) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {FspmcApi.class},
                (proxy, method, args) -> method.getName().equals("getCommManagerPrv") ? comm
                        : method.getName().equals("getGUIManagerPrv") ? gui
                        : method.getName().equals("getMessageManagerPrv") ? messages : null);

        // A change from a stable connection to a broken one opens the first dialog. Its fifth
        // argument is taken as the option array, whose first element is the Reconnect button.
        new ServerConnectionWatcher(fspmc).connectionStateChanged(
                new ConnectionStateEvent(ConnectionState.CONNECTED_STABLE, ConnectionState.BROKEN));
        FButton reconnect = (FButton) ((Object[]) dialogs.get(0)[4])[0];
        for (ActionListener listener : reconnect.getActionListeners()) {
            // Calling every action listener with a null event stands in for a real click and
            // triggers the reconnect that fails.
            listener.actionPerformed(null); // the user clicks Reconnect
        }

        assertEquals(2, dialogs.size());
        assertEquals("The server is locked: bob. Do you want to try again or quit?",
                ((MultiLineLabel) dialogs.get(1)[0]).getText());
    }
}
