/*
 * Hides messages whose age, the current time minus their time in milliseconds, exceeds maxAge;
 * with maxAge 86400000, a two-day-old message is hidden. A time of -1 means unknown and is never
 * hidden.
 */
package com.telteno.fsa.hostmessage;

class LimitedAgeHostMessageLoader extends FilteringHostMessageLoader{
    
    private final long maxAge;
    
    LimitedAgeHostMessageLoader(HostMessageLoader loader, long maxAge) {
        super(loader);
        this.maxAge = maxAge;
    }
    
    protected boolean messageIsFilteredOut(HostMessage message) {
        return isTooOld(message);
    }
    
    private boolean isTooOld(HostMessage message) {
        final long time = message.getTime();
        if (time == -1) {
            return false;
        }
        final long age = System.currentTimeMillis() - time;
        return age > maxAge;
    }
}
