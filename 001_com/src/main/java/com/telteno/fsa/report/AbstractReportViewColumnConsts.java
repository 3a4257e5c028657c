/*
 * Fixed model indices for the seven report columns, with first, last and count bounds.
 */
package com.telteno.fsa.report;

public interface AbstractReportViewColumnConsts {

    int ACK = 0;
    int SEVR = 1;
    int TIME = 2;
    int DESC = 3;
    int SRC  = 4;
    int PROD = 5;
    int FILE = 6;

    int FIRST_COLUMN = ACK;

    int LAST_COLUMN = FILE;

    int COLUMN_NUMBER = LAST_COLUMN + 1;

}
