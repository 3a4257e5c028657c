/*
 * Distinct byte ids 0 to 13 for PolicyFileGeneratorEvent.getId: the first ten name progress
 * stages, the last four kinds of failure.
 */
package com.telteno.fsa.policy;

interface PolicyFileGeneratorEventConsts {
    byte INIT_SIGN_START = 0;
    byte INIT_SIGN_END = 1;
    byte HOSTS_COUNTING = 2;
    byte HOST_COUNTED = 3;
    byte HOSTS_COUNTED = 4;
    byte DISTRIBUTION_STARTING = 5;
    byte DOMAIN_PROCESSING = 6;
    byte DOMAIN_PROCESSED = 7;
    byte DISTRIBUTION_FINISHING = 8;
    byte DISTRIBUTION_COMPLETE = 9;
    byte GENERATION_EXCEPTION = 10;
    byte IO_EXCEPTION = 11;
    byte INTERRUPTED_EXCEPTION = 12;
    byte INTERNAL_ERROR = 13;
}
