/*
 * Reports a PropertyItemParser failure by code: 1 for a missing file, 2 for an unreadable stream,
 * 3 for an internal error. The message comes from the resource whose key is the code's decimal
 * text, with placeholders filled from no parameters, one wrapped object or a given array.
 */
package com.telteno.fspmwr.comm.item.property;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.CommdirItemFormatException;

/**
 * Thrown when parsing of PropertyItem fails.
 */
public class PropertyItemFormatException extends CommdirItemFormatException
{
	public static final int EXCEPTION_TYPE_STREAM_NOT_FOUND = 1;
	public static final int EXCEPTION_TYPE_STREAM_CORRUPTED = 2;
	public static final int EXCEPTION_TYPE_INTERNAL_ERROR = 3;

	public static final String NAME = "PropertyItemFormatException";

	public PropertyItemFormatException(int exitValue)
	{
		super(exitValue, NAME, ResourceUtils.getResourceString(String.valueOf(exitValue)));
	}

	public PropertyItemFormatException(int exitValue, Object message)
	{
		super(exitValue, NAME, ResourceUtils.getResourceString(String.valueOf(exitValue), new Object[]{message}));
	}

	public PropertyItemFormatException(int exitValue, Object[] messageParameters)
	{
		super(exitValue, NAME, ResourceUtils.getResourceString(String.valueOf(exitValue),  messageParameters));
	}
}
