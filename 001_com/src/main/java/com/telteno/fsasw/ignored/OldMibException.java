package com.telteno.fsasw.ignored;

/**
 * Thrown when an old MIB is detected, telling that the attempt to read the data
 * should be stopped.
 */
final class OldMibException extends Exception {

}
