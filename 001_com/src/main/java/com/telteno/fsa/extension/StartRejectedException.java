/*
 * Checked exception type that adds no fields, constructors or methods.
 */
package com.telteno.fsa.extension;

public final class StartRejectedException extends Exception {
}
