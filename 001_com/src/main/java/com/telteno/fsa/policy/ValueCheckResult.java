package com.telteno.fsa.policy;

/** The result of the policy object value check. */
public enum ValueCheckResult {

/** Policy value ok. */
    VALID_VALUE,

/** Check value is invalid (in comparison with the given object). */
    INVALID_VALUE,

/** There is no value but value is required. */
    VALUE_REQUIRED_NOT_DEFINED,

/** Value out of restriction. */
    VALUE_OUT_OF_RESTRICTION,

/** Invalid restriction. */
    INVALID_RESTRICTION
}
