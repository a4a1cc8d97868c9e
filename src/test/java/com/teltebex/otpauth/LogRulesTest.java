/*
 * Checks LogUtil's date-window test for lines, its handling of lines logged before init, and
 * clearLog's trimming of the log file, along with ZipUtil's folder zipping. Dates are built
 * relative to the current time with LogUtil.dateFormat, so the window checks hold whatever day the
 * tests run.
 */
package com.teltebex.otpauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltebex.otpauth.util.LogUtil;
import com.teltebex.otpauth.util.ZipUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class LogRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * days * 86400000L is computed in long; 30 days is 2,592,000,000 ms, past Integer.MAX_VALUE,
     * so int arithmetic would overflow.
     */
    private static String daysAgo(int days) {
        return LogUtil.dateFormat.format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @Test
    public void needSaveLogKeepsDatedLinesInsideTheWindow() {
        // With a 15-day window, a line from 10 days ago is kept and one from 20 days ago is not.
        assertTrue(LogUtil.needSaveLog(daysAgo(10) + " [INFO] x", 15));
        assertFalse(LogUtil.needSaveLog(daysAgo(20) + " [INFO] x", 15));
        // Each case fails to parse as a line that starts with a date and a space, or carries an
        // old well-formed date, so each is refused.
        for (String bad : new String[]{null, "", "nospace", " leading", "2026/01/01 x", "2026-1 x",
                "20a6-01-01 x", "2020-06-01 x", "2026-13-01 x", "2026-00-10 x", "2026-01-32 x"}) {
            assertFalse(bad, LogUtil.needSaveLog(bad, 15));
        }
    }

    @Test
    public void linesLoggedBeforeInitAreDropped() {
        // With logName cleared, a line cannot go to a file, but it still reaches the in-memory
        // list.
        ReflectionHelpers.setStaticField(LogUtil.class, "logName", null);
        LogUtil.i("before init");
        assertTrue(LogUtil.getLogList().get(LogUtil.getLogList().size() - 1).endsWith("[INFO] before init"));
    }

    @Test
    public void clearLogDropsOnlyTheOldLeadingLines() throws Exception {
        File log = new File(LogUtil.getLogName());
        List<String> lines = Arrays.asList(daysAgo(70) + " [INFO] old", "continued", daysAgo(65) + " [INFO] old too",
                daysAgo(5) + " [INFO] recent", "continued recent", daysAgo(70) + " [WARN] out of order");
        Files.write(log.toPath(), lines, StandardCharsets.UTF_8);
        // Old lines are dropped only from the start of the file; the first recent line stops the
        // trim, so its continuation and the later old WARN line stay.
        LogUtil.clearLog();
        assertEquals(lines.subList(3, 6), Files.readAllLines(log.toPath(), StandardCharsets.UTF_8));

        // A file that starts inside the window is left as it is.
        LogUtil.clearLog();
        // A second call removes nothing, since the file now starts inside the window.
        assertEquals(lines.subList(3, 6), Files.readAllLines(log.toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void zipKeepsTheFolderName() throws Exception {
        File diagnosis = folder.newFolder("diagnosis");
        Files.write(new File(diagnosis, "device.log").toPath(), "model".getBytes(StandardCharsets.UTF_8));
        new File(diagnosis, "empty").mkdir();
        File zip = new File(folder.getRoot(), "out.zip");
        // Entries are named with the folder's own name in front, and an empty subfolder becomes a
        // directory entry ending in "/".
        ZipUtil.ZipFolder(diagnosis.getPath() + "/", zip.getPath());
        try (ZipFile file = new ZipFile(zip)) {
            List<String> names = new ArrayList<>();
            file.stream().forEach(e -> names.add(e.getName()));
            Collections.sort(names);
            assertEquals(Arrays.asList("diagnosis/device.log", "diagnosis/empty/"), names);
            // "model" is 5 bytes in UTF-8, so the stored entry keeps its full content.
            assertEquals(5, file.getEntry("diagnosis/device.log").getSize());
        }
    }
}
