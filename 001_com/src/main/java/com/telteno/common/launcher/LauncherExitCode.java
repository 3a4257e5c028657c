/*
 * Pairs each launcher outcome with the integer exit code read through getCodeValue.
 */
package com.telteno.common.launcher;

enum LauncherExitCode
{
    OK (0),
    INTERNAL_ERROR (1),
    CANNOT_START_PROGRAM (6);

    private final int codeValue;

    LauncherExitCode (int codeValue)
    {
        this.codeValue  = codeValue;
    }

    int getCodeValue ()
    {
        return codeValue;
    }
}
