/*
 * Collects rows in memory as tab-separated fields, each row ending in '\n', and returns them with
 * getResult; fields are not quoted or escaped, and a null field appends "null".
 */
package com.telteno.common.util.csv;

public class TabbedStringTableWriter implements TableWriter {

    private final StringBuilder builder;

    public TabbedStringTableWriter() {
        this(4*1024);
    }

    public TabbedStringTableWriter(int initialCapacity) {
        this.builder = new StringBuilder(initialCapacity);
    }

    public void writeFields(String[] fields) {

        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                builder.append('\t');
            }
            builder.append(fields[i]);
        }
        builder.append('\n');
    }

    public String getResult() {
        return builder.toString();
    }
}
