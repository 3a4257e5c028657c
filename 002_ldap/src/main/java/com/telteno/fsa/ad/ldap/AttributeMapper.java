/*
 * Maps directory Attributes to a serializable result, listing via getAttributes which attributes
 * searches should return.
 */
package com.telteno.fsa.ad.ldap;

import java.io.Serializable;
import java.util.List;

import javax.naming.directory.Attributes;

public interface AttributeMapper<R extends Serializable> extends SerializableMapper<Attributes, R> {

    @SuppressWarnings("SameReturnValue")
    List<String> getAttributes();
}
