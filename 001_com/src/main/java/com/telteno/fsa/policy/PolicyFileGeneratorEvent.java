/*
 * Event object passed to PolicyFileGeneratorListener, carrying a byte id from
 * PolicyFileGeneratorEventConsts, an arbitrary value and a host number, all set only in its
 * constructors.
 */
package com.telteno.fsa.policy;

import java.util.EventObject;

final class PolicyFileGeneratorEvent
    extends EventObject
    implements PolicyFileGeneratorEventConsts
{
    private int hostNumber = 0;
    final private byte id;
    final private Object value;

    PolicyFileGeneratorEvent(Object source, byte id, Object value) {
        // The short form delegates with host number 0.
        this(source,id,value,0);
    }

    PolicyFileGeneratorEvent(Object source, byte id, Object value, int hostNumber) {
        super(source);
        this.id = id;
        this.value = value;
        this.hostNumber = hostNumber;
    }
    public final byte getId() {return id;}
    public final int getHostNumber() {return hostNumber;}
    public final Object getValue() { return value; }

    @Override
    public String toString() {
        // Only source and id appear here; value and host number are left out.
        return getClass().getName() + "[source=" + source + ", id=" + id + "]";
    }
}
