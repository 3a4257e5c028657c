/*
 * Carries a numeric failure code from DomainItemParser and uses the code's decimal text as the
 * resource key for its message, so code 4 reads resource 4 and fills its placeholders from the
 * given parameters. The three constructors differ only in how parameters arrive: none, one object
 * wrapped in an array, or an array passed as is.
 */
package com.telteno.fspmwr.comm.item.domain;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.item.CommdirItemFormatException;

/**
 * Thrown when parsing of DomainItem fails.
 */
public class DomainItemFormatException extends CommdirItemFormatException
{
	public static final int EXCEPTION_TYPE_STREAM_NOT_FOUND = 1;
	public static final int EXCEPTION_TYPE_STREAM_CORRUPTED = 2;
	public static final int EXCEPTION_TYPE_INCORRECT_INDEXES_NULL = 3;
	public static final int EXCEPTION_TYPE_INCORRECT_INDEXES = 4;
	public static final int EXCEPTION_TYPE_INTERNAL_ERROR = 5;

	public static final String NAME = "DomainItemFormatException";

	public DomainItemFormatException(int exitValue)
	{
		super(exitValue, NAME, ResourceUtils.getResourceString(String.valueOf(exitValue)));
	}

	public DomainItemFormatException(int exitValue, Object message)
	{
		super(exitValue, NAME, ResourceUtils.getResourceString(String.valueOf(exitValue), new Object[]{message}));
	}

	public DomainItemFormatException(int exitValue, Object[] messageParameters)
	{
		super(exitValue, NAME, ResourceUtils.getResourceString(String.valueOf(exitValue),  messageParameters));
	}
}
