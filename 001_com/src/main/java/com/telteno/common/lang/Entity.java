/*
 * Lets objects of any kind expose an identifier of type T.
 */
package com.telteno.common.lang;

/**
 * An object known by an identifier.
 */
public interface Entity<T> {

    T getId();
}
