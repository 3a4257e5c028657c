/*
 * Sink for table rows; each writeFields call emits one row.
 */
package com.telteno.common.util.csv;

import java.io.IOException;

public interface TableWriter {

    public void writeFields(String[] fields) throws IOException;
}
