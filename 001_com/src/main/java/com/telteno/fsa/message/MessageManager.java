/*
 * Reports messages built from a caption, text, source object and details, optionally with a
 * product name, event and integer flags.
 */
package com.telteno.fsa.message;

public interface MessageManager {

    /**
     * Each severity is a distinct power of two, so each occupies its own bit of flags.
     */
    public static final int Info = 1;
    public static final int Warning = 2;
    public static final int Error = 4;

    public void addMessage(String caption, String message, Object source, String details);
    public void addMessage(String caption, String message, Object source, int flags, String details);
    public void addMessage(String productName, String event, String caption, Object source, int flags, String message, String details);
    public void addMessage(String productName, String event, String caption, Object source, String message, String details);
}
