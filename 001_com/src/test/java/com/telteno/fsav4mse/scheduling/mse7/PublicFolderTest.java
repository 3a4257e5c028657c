/*
 * Checks how PublicFolder lists are stored as text: each folder goes on one line as a quoted name
 * and a recursive flag, and the text is parsed back, skipping lines it cannot use.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PublicFolderTest {

    @Test
    void scheduledTaskFoldersAreStoredOneALineAndReadBack() {
        String stored = PublicFolder.serializeFolders(Arrays.asList(
                new PublicFolder("Sales \"2026\"", true), new PublicFolder("Archive", false)));
        // The name is wrapped in quotes without escaping the quotes inside it, the flag is written
        // as 1 or 0, and lines are joined by "\n" with no trailing newline.
        assertEquals("\"Sales \"2026\"\",1\n\"Archive\",0", stored);

        // Inner quotes survive parsing. The line with no quoted name and the line with an empty
        // name are both skipped, which leaves two folders.
        List<PublicFolder> folders = PublicFolder.deserializeFolders(stored + "\nbroken\n\"\",1");
        assertEquals(2, folders.size());
        assertEquals("Sales \"2026\"", folders.get(0).getName());
        assertTrue(folders.get(0).isRecursive());
        assertFalse(folders.get(1).isRecursive());
        // Empty text gives an empty list, not one folder with no name.
        assertTrue(PublicFolder.deserializeFolders("").isEmpty());
    }
}
