/*
 * Checks the file log kept by Config: each log call appends one line stamped with date and time,
 * and a log grown too large is deleted when the application starts again.
 */
package com.garmedor.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

/** Job 13: the log file. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void logAppendsDatedLinesAndAnOversizedLogIsDroppedAtStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File log = new File(app.getExternalFilesDir(null), "logfile.txt");
        Config.log("tag", "one");
        Config.log("tag", "two");
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d - tag: two"));

        // A restart with a small log leaves the file in place.
        app.onCreate();
        assertTrue(log.exists());
        try (RandomAccessFile big = new RandomAccessFile(log, "rw")) {
            // 7 * 1024 * 1024 = 7,340,032 bytes; padding the same file to that size is enough for
            // the next start to delete it.
            big.setLength(7 * 1024 * 1024);
        }
        app.onCreate();
        assertFalse(log.exists());
    }
}
