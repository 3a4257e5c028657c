package com.telteno.common.app;

/**
 * Identifies a {@link Module} within a {@link Context}. Implementations are used as map keys, so
 * they must implement <code>equals</code> and <code>hashCode</code>.
 *
 * @see Context#getModule(ModuleID)
 */
public interface ModuleID {
}
