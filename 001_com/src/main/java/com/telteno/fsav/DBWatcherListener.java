/*
 * Callback that DBWatcher invokes after package changes or a finished database update.
 */
package com.telteno.fsav;

import java.util.EventListener;

public interface DBWatcherListener extends EventListener {
     void dbWasUpdated();
}
