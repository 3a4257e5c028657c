/*
 * Prints a banner, then either prints usage text when no argument is given, or stores the first
 * argument as FsavfwMibTest's MIB path and runs its main with no arguments.
 */
package com.telteno.fsavns.rule.editor;

    /**
     * A test app for testing FSAVFW MIB.
     *
     */
final class FsavfwMibTestApp
{
    public static void main(String args[]) {
        
        System.out.println("FSAVFW MIB test app (c) 2003 Example Company.");
        if (args.length < 1) {
            System.out.println("Usage: java -jar fsavfw-mib-test.jar <MIB_file_path>");
        } else {
            FsavfwMibTest.MIB_PATH = args[0];
            
            FsavfwMibTest.main(new String[] {});
        }
    }
}
