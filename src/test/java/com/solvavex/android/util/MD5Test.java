/*
 * Checks MD5.checkMD5 against a small temporary file whose known sum starts with a zero. It
 * accepts the sum in either letter case and rejects a changed sum or an absent file. Runs under
 * Robolectric with a JUnit temporary folder that is removed after each test.
 */
package com.solvavex.android.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MD5Test {
    // md5 of "offer 28"; its leading zero must be kept
    private static final String SUM = "07f5921c3ff87938ab2624141a6687aa";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void checkMD5AcceptsOnlyTheFilesSum() throws IOException {
        File file = tmp.newFile("offer.zip");
        Files.write(file.toPath(), "offer 28".getBytes(UTF_8));

        assertTrue(MD5.checkMD5(SUM, file));
        assertTrue(MD5.checkMD5(SUM.toUpperCase(), file));
        // Only the first hex digit differs from the real sum, so a comparison that lost the
        // leading zero could not pass this.
        assertFalse(MD5.checkMD5("17f5921c3ff87938ab2624141a6687aa", file));
        // A file that does not exist must give false rather than throw.
        assertFalse(MD5.checkMD5(SUM, new File(tmp.getRoot(), "missing.zip")));
    }
}
