package com.telteno.fsa.policy;

/**
 * Check result codes: 0 is valid, and any nonzero value is a failure kind.
 */
public interface ValueCheckConsts {
    int VALID_VALUE = 0;                    // Policy data is fully valid.
    int INVALID_VALUE = 1;                  // Policy data is invalid for some other reason.
    int VALUE_REQUIRED_NOT_DEFINED = 2;
    int VALUE_OUT_OF_RESTRICTION = 3;
    int INVALID_RESTRICTION = 4;
}
