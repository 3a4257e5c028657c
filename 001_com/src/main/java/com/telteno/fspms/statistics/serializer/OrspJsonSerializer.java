/*
 * Writes statistics as pretty-printed UTF-8 JSON, after wrapping them with OrspEnvelope, through
 * one shared stateless instance.
 */
package com.telteno.fspms.statistics.serializer;

import com.telteno.fspms.statistics.Statistics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class OrspJsonSerializer implements Serializer {
    private static final Serializer INSTANCE = new OrspJsonSerializer();

    public static Serializer getInstance() {
        return INSTANCE;
    }

    private OrspJsonSerializer() {
        // private constructor
    }

    @Override
    public void serialize(Statistics statistics, OutputStream outputStream) throws IOException {
        // A new Gson is built on each call, so calls share no formatter state.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Writer writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

        gson.toJson(OrspEnvelope.enclose(statistics), writer);
        // The writer is flushed but not closed, which leaves the caller's stream open; without the
        // flush, text held in the buffer would never reach the stream.
        writer.flush();
    }
}
