package com.telteno.common.awt.table.item;

/**
 * A base class for implementations of the <code>Function</code> interface
 * that return numeric results. Sub-classes must override the getValue() method.
 *
 */
public abstract class AbstractNumberFunction extends AbstractFunction {
}
