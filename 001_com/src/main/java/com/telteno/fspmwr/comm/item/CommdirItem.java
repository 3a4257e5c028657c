package com.telteno.fspmwr.comm.item;

import com.telteno.fspmwr.comm.Commdir;

import java.io.Serializable;

/**
 * Items are Serializable, so the fields of implementing classes must be serializable too.
 */
public interface CommdirItem extends Serializable {

    /**
     * Returns the commdir of the item
     */
    Commdir getCommdir();

    /**
     * Returns the item ID
     */
    long getID();

    /**
     * Returns creation time
     */
    long getCreationTime();
}
