/*
 * Checked exception raised when a packet header fails validation.
 */
package com.telteno.fsav;

final class ZipVerificationException extends Exception
{
    ZipVerificationException() { super(); }
    
    ZipVerificationException( String msg ) { super( msg ); }
}
