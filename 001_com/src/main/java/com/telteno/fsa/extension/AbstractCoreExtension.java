/*
 * Joins the core module base with the Extension interface, adding no members of its own.
 */
package com.telteno.fsa.extension;

import com.telteno.fsa.AbstractCoreModule;

public abstract class AbstractCoreExtension extends AbstractCoreModule implements Extension {
}
