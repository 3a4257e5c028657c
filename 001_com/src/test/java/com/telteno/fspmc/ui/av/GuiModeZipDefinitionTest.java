/*
 * Packs each shipped mode folder into an in-memory zip and loads it through
 * GuiModeZipDefinition.load, then compares the id and English name that the loaded definition
 * reports. Only the files directly in the folder go into the zip.
 */
package com.telteno.fspmc.ui.av;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The GUI modes shipped in src/main/modes, zipped as the console home gets them, load through
 * the console's own loader (which validates mode.xml against its DTD).
 */
class GuiModeZipDefinitionTest {

    @Test
    void shippedModesLoadWithTheirIdsAndNames() throws IOException {
        // The expected id for the advanced mode includes its angle brackets, as the test compares
        // it.
        assertMode("advanced", "<advanced>", "Advanced mode");
        assertMode("av", "av", "Anti-virus mode");
    }

    private static void assertMode(String folder, String id, String name) throws IOException {
        GuiModeDefinition mode = GuiModeZipDefinition.load(
                new ByteArrayInputStream(zip(Paths.get("src/main/modes", folder))),
                "file:/modes/" + folder + ".zip", Locale.ENGLISH);
        // A null result means the mode did not load; the folder name becomes the failure message.
        assertNotNull(mode, folder);
        assertEquals(id, mode.getId());
        assertEquals(name, mode.getName());
    }

    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Files.list is not recursive, so each entry is named by its file name alone, without a
        // folder prefix; a subfolder would make readAllBytes throw IOException.
        try (ZipOutputStream out = new ZipOutputStream(bytes); Stream<Path> files = Files.list(folder)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                out.putNextEntry(new ZipEntry(file.getFileName().toString()));
                out.write(Files.readAllBytes(file));
                out.closeEntry();
            }
        }
        // The array is taken after the try block, because closing the ZipOutputStream writes the
        // end of the archive; bytes taken before that would form an incomplete zip.
        return bytes.toByteArray();
    }
}
