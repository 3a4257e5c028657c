/*
 * An FIOException that passes an English and a localized message to its superclass. The
 * no-argument form looks up both messages under the resource key InvalidDataFormat.
 */
package com.telteno.fsa.comm;

import com.telteno.common.io.FIOException;
import com.telteno.common.util.ResourceUtils;

public final class InvalidDataFormat extends FIOException {

    /**
     * Create exception with default message and localized message
     */
    public InvalidDataFormat() {
        // Both texts come from the same key: one from the default resources, the other from the
        // current locale's resources.
        super(ResourceUtils.getDefaultResourceString("InvalidDataFormat"),
                ResourceUtils.getResourceString("InvalidDataFormat"));
    }

    /**
     * Create with localized message and English message
     *
     * @param s       "English" message
     * @param loc_msg "Localized" message
     */
    public InvalidDataFormat(String s, String loc_msg) {
        super(s, loc_msg);
    }

    /**
     * Create derived exception with localized message and English message
     *
     * @param s       "English" message
     * @param t       source exception
     * @param loc_msg "Localized" message
     */
    public InvalidDataFormat(String s, Throwable t, String loc_msg) {
        super(s, t, loc_msg);
    }
}
