package com.telteno.shaded.common.util.csv;

import java.io.IOException;
import java.io.Writer;

/**
 * This class implements writing into CSV file.
 * 
 */
public final class CsvWriter {
    /**
     * This is the platform line separator; CsvParser reads \n, \r or \r\n through readLine.
     */
    private static final String NEW_LINE = System.getProperty("line.separator");

    private final Writer writer;
    private final char delimiter;

    /**
     * Creates an instance of CsvWriter for specified writer and delimiter.
     * @param writer {@link Writer} writer to be used.
     * @param delimiter the character to be used as delimiter.
     */
    public CsvWriter(Writer writer, char delimiter) {
        this.writer = writer;
        this.delimiter = delimiter;
    }

    /**
     * Writes the fields as the next record.
     * @param fields textual value to be written as the next record.
     * @throws IOException if an I/O error occurs.
     */
    public void writeFields(String[] fields) throws IOException {
        // An empty array writes just a line break, which CsvParser reads back as zero fields.
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                writer.write(delimiter);
            }
            String field = convertField(fields[i]);
            writer.write(field);
        }
        writer.write(NEW_LINE);
    }

    /**
     * Converts specified field.
     * i.e., returns <code>"aaa""aa"</code> for <code>aaa"aa</code> field value.
     * @param field textual value.
     * @return converted field, e.g., <code>"aaa""aa"</code> for <code>aaa"aa</code> field value.
     */
    private String convertField(String field) {
        // Every field is quoted, so delimiters and line breaks survive a round trip through
        // CsvParser. A null field throws NullPointerException.
        return '\"' + field.replaceAll("\"", "\"\"") + '\"';
    }
}
