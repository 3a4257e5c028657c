/*
 * Reports a policy that could not be parsed.
 */
package com.telteno.fspms.status;

import com.telteno.common.lang.FException;

public class PolicyParserException extends FException {

    /**
     * Each constructor passes its arguments unchanged to the matching FException constructor, with
     * filler, cause and localizedFiller in that order.
     */
    public PolicyParserException() {
        super();
    }

    public PolicyParserException(String filler) {
        super(filler);
    }

    public PolicyParserException(String filler, Throwable cause) {
        super(filler, cause);
    }

    public PolicyParserException(String filler, Throwable cause,
            String localizedFiller) {
        super(filler, cause, localizedFiller);
    }


}
