package com.telteno.fsa.extension;

/**
 * Marker interface for extensions that FSA requires, so they are loaded
 * even when extensions are loaded automatically.
 */
public interface RequiredExtension {
}
