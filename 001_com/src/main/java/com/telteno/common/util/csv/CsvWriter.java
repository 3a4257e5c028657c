/*
 * Writes each row as delimiter-separated fields followed by the platform line separator, with
 * every field enclosed in double quotes and inner quotes doubled.
 */
package com.telteno.common.util.csv;

import java.io.IOException;
import java.io.Writer;

public final class CsvWriter implements TableWriter {

    /**
     * Read from the system property, so line endings differ between platforms.
     */
    private static final String NEW_LINE = System.getProperty("line.separator");
    
    private final Writer writer;
    private final char delimiter;

    public CsvWriter(Writer writer, char delimiter) {
        this.writer = writer;
        this.delimiter = delimiter;
    }

    public Writer getWriter() {
        return writer;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public void writeFields(String[] fields) throws IOException {
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                writer.write(delimiter);
            }

            String field = convertField(fields[i]);
            writer.write(field);
        }
        
        writer.write(NEW_LINE);
    }
    
    private String convertField(String field) {
        // Example: a"b is written as "a""b"; a null field throws NullPointerException.
        return '"' + field.replaceAll("\"", "\"\"") + '"';
    }
}
