/*
 * Base type for one file-system step that FileExecuter runs and may repeat on IOException.
 */
package com.telteno.fsa.comm.file;

import java.io.IOException;

abstract class FileAction
{
	abstract void perform() throws IOException;
}
