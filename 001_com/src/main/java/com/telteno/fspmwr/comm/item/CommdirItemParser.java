/*
 * Turns raw string data of a given content type and timestamp into one item or a list, rejecting
 * bad input with CommdirItemFormatException.
 */
package com.telteno.fspmwr.comm.item;

import com.telteno.fspmwr.comm.Commdir;

import java.util.List;

public interface CommdirItemParser {

    static final int DB_ITEM_MODE = 1;

    List parseItems(Commdir commdir, long contentType, String data, long timestamp) throws CommdirItemFormatException;

    Object parseItem(Commdir commdir, long contentType, String data, long timestamp) throws CommdirItemFormatException;
}
