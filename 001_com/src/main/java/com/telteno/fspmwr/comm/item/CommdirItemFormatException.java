/*
 * Format error carrying a numeric type, a name and a message. getLocalizedMessage returns the same
 * message text, and toString formats all three through the resource string keyed "toString".
 */
package com.telteno.fspmwr.comm.item;

import com.telteno.common.util.ResourceUtils;

public class CommdirItemFormatException extends Exception {
    protected int type;
    protected String name;
    protected String message;

    /**
     * Sets the message to an empty string, so getMessage never returns null for exceptions built
     * this way.
     */
    protected CommdirItemFormatException(int type, String name) {
        this.type = type;
        this.name = name;
        message = "";
    }

    public CommdirItemFormatException(int type, String name, String parameter) {
        this.type = type;
        this.name = name;
        message = parameter;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getLocalizedMessage() {
        return getMessage();
    }

    public String toString() {
        return ResourceUtils.getResourceString("toString", new Object[]{name, String.valueOf(type), message});
    }


}
