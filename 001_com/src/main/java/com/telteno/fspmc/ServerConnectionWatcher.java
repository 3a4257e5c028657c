/*
 * Turns connection-state events from the comm manager into entries in one message group. When the
 * connection breaks, it also shows a prompt to reconnect or quit. No events arrive until
 * startWatching registers the listener. After a failed reconnect, the same label and buttons are
 * relabelled and the dialog is shown again, so the user keeps retrying until reconnect succeeds or
 * quit is chosen.
 */
package com.telteno.fspmc;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.comm.ConnectionState;
import com.telteno.fsa.comm.ConnectionStateEvent;
import com.telteno.fsa.comm.ConnectionStateListener;
import com.telteno.fsa.comm.LockedException;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Watches server connection state and synchronizes GUI accordingly.
 */
final class ServerConnectionWatcher implements ConnectionStateListener {
    /**
     * This group is static, so every watcher instance adds its messages under the same group,
     * built once from the "ConnectTab" resource strings.
     */
    private static final MessageGroup CONNECTION_WATCHER_MESSAGE_GROUP = new MessageGroup(ResourceUtils.getResourceString("ConnectTab"), //NOI18N
            ResourceUtils.getDefaultResourceString("ConnectTab"), "Communication"); //NOI18N

    /** FspmcApi instance */
    private final FspmcApi fspmc;

    /**
     * Creates instance of the watcher with specified {@link FspmcApi}.
     *
     * @param fspmc {@link FspmcApi} instance.
     */
    ServerConnectionWatcher(FspmcApi fspmc) {
        this.fspmc = fspmc;
    }

    /**
     * Must be called for this watcher to receive any state changes; the constructor does not
     * register it.
     */
    void startWatching() {
        fspmc.getCommManagerPrv().addConnectionStateListener(this);
    }

    /**
     * Synchronizes UI elements depending on connection state changes.
     */
    public void connectionStateChanged(ConnectionStateEvent e) {
        // Only BROKEN opens the reconnect dialog; UNSTABLE and STABLE just log. A move into
        // CONNECTED_STABLE is logged only when the old state was CONNECTED_UNSTABLE or BROKEN;
        // from any other old state nothing is added.
        if (e.getNewState() == ConnectionState.BROKEN) {
            addMessage("connectionWasLost", Message.ERROR); //NOI18N
            connectionBroken();
        } else if (e.getNewState() == ConnectionState.CONNECTED_UNSTABLE) {
            addMessage("connectionBecameUnstable", Message.WARNING); //NOI18N
        } else if (e.getNewState() == ConnectionState.CONNECTED_STABLE) {
            if (e.getOldState() == ConnectionState.CONNECTED_UNSTABLE) {
                addMessage("connectionStabilized", Message.INFO); //NOI18N
            } else if (e.getOldState() == ConnectionState.BROKEN) {
                addMessage("connectionWasRestored", Message.INFO); //NOI18N
            }
        }
    }

    /**
     * Adds message to The Message Table
     *
     * @param message message body
     * @param messageSeverity severity of the message
     */
    private void addMessage(String message, Message.Severity messageSeverity) {
        // The same key is resolved twice, once as a localized string and once as the default
        // string, and both texts go into the one Message.
        fspmc.getMessageManagerPrv().addMessage(CONNECTION_WATCHER_MESSAGE_GROUP,
                new Message(
                        messageSeverity,
                        ResourceUtils.getResourceString(message),
                        ResourceUtils.getDefaultResourceString(message)
                ));
    }

    /**
     * Handles case when connection to FSMA Server is broken.
     *
     */
    private void connectionBroken() {
        // The buttons and label are final so the anonymous listeners below can change their text
        // and pass them back to showReconnectDialog after a failure.
        final FButton reconnect = new FButton(ResourceUtils.getResourceString("reconnectButton")); //NOI18N
        reconnect.setMnemonic(ResourceUtils.getMnemonicFromResources("reconnectButton.mnemonic")); //NOI18N
        final FButton quit = new FButton(ResourceUtils.getResourceString("quitButton")); //NOI18N
        quit.setMnemonic(ResourceUtils.getMnemonicFromResources("quitButton.mnemonic")); //NOI18N
        quit.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                        // Quitting saves configuration and exits with SERVER_CONNECTION_LOST as
                        // the code.
                        fspmc.getFspmcApplication().exit(FspmcExitCode.SERVER_CONNECTION_LOST, true);
            }
        });

        final MultiLineLabel label = new MultiLineLabel(ResourceUtils.getResourceString("reconnectOrQuit?"));  //NOI18N
        reconnect.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The returned id ties the later finishProgress and cancelProgress calls to this
                // one progress indicator.
                Object progressID = fspmc.getGUIManagerPrv().startInfiniteProgress(ResourceUtils.getResourceString("restoringConnection"), Integer.MAX_VALUE, 1500);
                try {
                    fspmc.getCommManagerPrv().reconnect();
                    // Reached only when reconnect throws nothing; the finally block still cancels
                    // the same id afterwards.
                    fspmc.getGUIManagerPrv().finishProgress(progressID);
                } catch (IOException ex) {
                    // On an I/O failure the label and button switch to their "again" wording and
                    // the dialog is shown once more from within this handler.
                    addMessage("cannotReconnect", Message.ERROR); //NOI18N
                    label.setText(ResourceUtils.getResourceString("reconnectAgainOrQuit?")); //NOI18N
                    reconnect.setText(ResourceUtils.getResourceString("reconnectAgainButton")); //NOI18N
                    reconnect.setMnemonic(ResourceUtils.getMnemonicFromResources("reconnectAgainButton.mnemonic")); //NOI18N
                    showReconnectDialog(label, reconnect, quit);
                } catch (LockedException ex) {
                    // A locked server gets its own message key and wording, separate from the I/O
                    // failure case.
                    addMessage("cannotReconnect.serverLocked", Message.ERROR); //NOI18N
                    String message;
                    // The lock holder is named only when the exception has user info. The
                    // holder's user name is passed as the format argument.
                    if (ex.hasUserInfo()) {
                        message = ResourceUtils.getResourceString("reconnectAgainOrQuit?.serverLockedBy", new Object[] { ex.getUserName() }); //NOI18N
                    } else {
                        message = ResourceUtils.getResourceString("reconnectAgainOrQuit?.serverLocked"); //NOI18N
                    }
                    label.setText(message);
                    reconnect.setText(ResourceUtils.getResourceString("reconnectAgainButton")); //NOI18N
                    reconnect.setMnemonic(ResourceUtils.getMnemonicFromResources("reconnectAgainButton.mnemonic")); //NOI18N
                    showReconnectDialog(label, reconnect, quit);
                } finally {
                    // Runs on every path out of the try, so the progress is cancelled whether
                    // reconnect succeeded, failed with IOException or failed with LockedException.
                    fspmc.getGUIManagerPrv().cancelProgress( progressID );
                }
            }
        } );

        // The first showing uses the initial "reconnectOrQuit?" text; later showings reuse the
        // relabelled components.
        showReconnectDialog(label, reconnect, quit);

    }

    private void showReconnectDialog(MultiLineLabel label, FButton reconnect, FButton quit) {
        // Both buttons are passed as the options, with reconnect as the initial selection.
        fspmc.getGUIManagerPrv().showOptionDialog(
            label,
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,
            new Object[] { reconnect, quit },
            reconnect,
            true,
            false);
    }

}
