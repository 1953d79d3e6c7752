/*
 * Checks ZipUtil.decompressNative against zips written on the spot in a temporary folder: one with
 * files and folder entries at several depths, and one whose entry path leads out of the target
 * folder.
 */
package com.solvavex.solitaire.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A zip of the given entries, each a name and its text. */
    private File zip(String... namesAndTexts) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Arguments come in pairs, a name at an even index and its text at the next, so an odd
            // count throws.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(UTF_8));
            }
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), UTF_8);
    }

    @Test
    public void unpacksFilesAndNestedFolders() throws IOException {
        // The folder is not created beforehand, so unpacking has to create it and its parents.
        File dir = new File(tmp.getRoot(), "sales/offer");

        // "img/" ends with a slash, which makes it a folder entry; "img/a/b.txt" has no entry for
        // "img/a" of its own.
        ZipUtil.decompressNative(zip("offer.modal.html", "<p>modal</p>", "img/", "", "img/a/b.txt", "b"), dir);

        assertEquals("<p>modal</p>", read(new File(dir, "offer.modal.html")));
        assertEquals("b", read(new File(dir, "img/a/b.txt")));
    }

    @Test
    public void refusesAnEntryOutsideTheTargetFolder() throws IOException {
        File dir = tmp.newFolder("offer");
        // "offer_x" shares the target's name as a prefix but is a sibling folder
        File zip = zip("../offer_x/evil.html", "x");

        // The path check has to compare whole folder names, because a plain prefix test would
        // accept "offer_x" as inside "offer".
        assertThrows(IOException.class, () -> ZipUtil.decompressNative(zip, dir));
        // Nothing may be written outside the target even though the call fails.
        assertFalse(new File(tmp.getRoot(), "offer_x/evil.html").exists());
    }
}
