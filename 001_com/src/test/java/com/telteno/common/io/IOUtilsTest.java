/*
 * Checks that deleting a directory tree removes a symbolic link inside it without deleting the
 * folder the link points to.
 */
package com.telteno.common.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IOUtilsTest {

    @Test
    void deleteDirRemovesALinkedFolderOnlyAsTheLink(@TempDir Path temp) throws IOException {
        Path shared = Files.createDirectory(temp.resolve("shared"));
        Path kept = Files.writeString(shared.resolve("kept.txt"), "kept");
        Path tree = Files.createDirectory(temp.resolve("tree"));
        Files.writeString(tree.resolve("own.txt"), "own");
        // The link inside the tree points to a folder outside it, and the file in that folder must
        // survive the delete. Creating symbolic links can require extra privileges on some
        // systems.
        Files.createSymbolicLink(tree.resolve("link"), shared);

        IOUtils.deleteDir(tree.toFile());

        assertFalse(new File(tree.toString()).exists());
        assertTrue(Files.exists(kept));
    }
}
