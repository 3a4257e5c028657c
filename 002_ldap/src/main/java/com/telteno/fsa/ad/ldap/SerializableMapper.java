/*
 * A Function that is also Serializable, with serializable input and output types.
 */
package com.telteno.fsa.ad.ldap;

import java.io.Serializable;
import java.util.function.Function;

public interface SerializableMapper<T extends Serializable, R extends Serializable> extends Function<T, R>, Serializable
{
}
