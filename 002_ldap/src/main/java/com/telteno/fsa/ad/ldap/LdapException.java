/*
 * Directory failure whose constructor treats text starting with "error." as a resource key
 * resolved through ResourceUtils, and any other text as the message itself; a null argument throws
 * NullPointerException.
 */
package com.telteno.fsa.ad.ldap;

import com.telteno.common.lang.FException;
import com.telteno.common.util.ResourceUtils;

public final class LdapException extends FException {

    private static final long serialVersionUID = 1755058611052801000L;

    public LdapException(String idOrMessage) {
        super(
                idOrMessage.startsWith("error.") ?
                        ResourceUtils.getResourceString(idOrMessage) : idOrMessage);
    }
}
