/*
 * Notification object sent to DbUpdateListener callbacks; it carries only its source.
 */
package com.telteno.fsa.comm.service.dbupdate;

import java.util.EventObject;

public final class DbUpdateEvent extends EventObject {

    DbUpdateEvent(final Object source) {
        super(source);
    }

}
