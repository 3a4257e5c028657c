package com.telteno.fsa.reporting;

 /**
 * Raised to abort the generation of a report once it has been stopped.
 */

final class ReportGenerationStoppedException extends Exception
{
}
