/*
 * Drives the log screens and the diagnosis upload through Host. openLog accepts the privacy terms
 * and opens LogActivity from the drawer; send taps Send and then runs the looper until the button
 * is enabled again, since it stays disabled while an upload is running. OtpLogServer, started only
 * by the tests that upload, writes what it receives into the temporary folder, and stopServer
 * shuts it down after each test. A failed upload leaves DIAGNOSIS_FAIL at "1", and the
 * application's onCreate sends the report again.
 */
package com.teltebex.otpauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.teltebex.otpauth.activity.LogActivity;
import com.teltebex.otpauth.activity.LogDetailActivity;
import com.teltebex.otpauth.stub.OtpLogServer;
import com.teltebex.otpauth.util.DeviceUtil;
import com.teltebex.otpauth.util.LogUtil;
import com.teltebex.otpauth.util.PreferenceUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LogTest {
    @Rule
    public TemporaryFolder uploads = new TemporaryFolder();
    private final Host host = new Host();
    /**
     * Null in tests that never start it, which stopServer checks for.
     */
    private OtpLogServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void startServer() throws Exception {
        // Uploads are written under the temporary folder, where the tests then look for
        // android_diagnosis.zip.
        server = new OtpLogServer("1", "2026-12-01", uploads.getRoot());
        server.start();
    }

    private Activity openLog() {
        host.launchAccepted();
        NavigationView nav = host.top().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.system_log, 0);
        return host.settle();
    }

    /** Taps Send and runs the looper until Send is enabled again, for at most 30 s. */
    private void send(Activity log) throws Exception {
        host.click(R.id.send);
        // The button is disabled right after the tap, so the wait below ends only when the upload
        // has finished, whether it worked or failed.
        assertFalse(log.findViewById(R.id.send).isEnabled());
        host.waitUntil(() -> log.findViewById(R.id.send).isEnabled());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void logScreenShowsTheDeviceAndCopiesTheSerial() {
        // The serial field shows ANDROID_ID, so a known value is set before the screen opens.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Activity log = openLog();
        assertEquals(LogActivity.class, log.getClass());
        assertEquals(DeviceUtil.getDeviceName(), text(log, R.id.phoneModelContext));
        assertEquals(DeviceUtil.getReadableVersion(Build.VERSION.SDK_INT), text(log, R.id.versionContext));
        assertEquals("a1b2c3", text(log, R.id.snContext));
        // Tapping the serial copies it to the clipboard and shows a prompt confirming the copy.
        host.click(R.id.snContext);
        ClipboardManager clip = (ClipboardManager) log.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a1b2c3", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(log.getString(R.string.sn_copied), Host.prompt());
    }

    @Test
    public void logDetailGroupsThisRunsLinesByDateAndViewAllReadsTheFile() throws Exception {
        // The first 10 characters of the formatted time are the date part, which the detail list
        // shows as a group header.
        String today = LogUtil.dateFormat.format(new Date()).substring(0, 10);
        String threeDaysAgo = LogUtil.dateFormat.format(new Date(System.currentTimeMillis() - 3 * 86400000L));
        String twentyDaysAgo = LogUtil.dateFormat.format(new Date(System.currentTimeMillis() - 20 * 86400000L));
        // Appends three lines to the log file before the screen opens: one outside the window, one
        // inside it, and one at DEBUG level.
        try (Writer file = new FileWriter(LogUtil.getLogName(), true)) {
            file.write(twentyDaysAgo + " [INFO] too old\n" + threeDaysAgo + " [INFO] kept\n" + threeDaysAgo + " [DEBUG] hidden\n");
        }
        openLog();
        // An empty message leaves a line of fewer than three fields.
        LogUtil.i("");
        LogUtil.w("warn line");
        LogUtil.e("error line");
        LogUtil.n("notice line");
        Activity detail = host.click(R.id.viewDetailLog);
        assertEquals(LogDetailActivity.class, detail.getClass());
        // The detail list starts with today's header and then shows this run's lines, newest
        // first.
        List<String> rows = rows(detail);
        assertEquals(today, rows.get(0));
        assertEquals("notice line", rows.get(1));
        assertEquals("error line", rows.get(2));
        assertEquals("warn line", rows.get(3));
        // The empty message still gives a row, one that ends with its level tag.
        assertTrue(rows.get(4).endsWith("[INFO]"));
        // Lines from the file that this run did not log are left out of the first view.
        assertFalse(rows.contains("kept"));
        ListView list = detail.findViewById(R.id.listView_list);
        // Notice, error and warn rows each get their own text colour.
        assertEquals(0xFF6EBC66, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.log_text)).getCurrentTextColor());
        assertEquals(0xFFFF5555, ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.log_text)).getCurrentTextColor());
        assertEquals(0xFFFFB41F, ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.log_text)).getCurrentTextColor());

        // View all reads the whole file: today's group comes first, the three-days-ago group comes
        // last, the line outside the window and the DEBUG line are skipped, and the button is
        // disabled afterwards.
        host.click(R.id.viewAll);
        rows = rows(detail);
        assertEquals(today, rows.get(0));
        assertTrue(rows.contains(threeDaysAgo.substring(0, 10)));
        assertEquals(rows.get(rows.size() - 2), threeDaysAgo.substring(0, 10));
        assertEquals("kept", rows.get(rows.size() - 1));
        assertFalse(rows.contains("too old") || rows.contains("hidden"));
        assertFalse(detail.findViewById(R.id.viewAll).isEnabled());
    }

    /**
     * Each adapter view is either a date header, which has logDate, or a log line, which has only
     * log_text.
     */
    private static List<String> rows(Activity detail) {
        ListView list = detail.findViewById(R.id.listView_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView header = list.getAdapter().getView(i, null, list).findViewById(R.id.logDate);
            TextView line = list.getAdapter().getView(i, null, list).findViewById(R.id.log_text);
            rows.add(header != null ? header.getText().toString() : line.getText().toString());
        }
        return rows;
    }

    @Test
    public void sendUploadsTheDiagnosisReport() throws Exception {
        // The server must be running before Send, or the upload fails as in the next test.
        startServer();
        Activity log = openLog();
        send(log);
        assertEquals(log.getString(R.string.send_ok), Host.prompt());
        File zip = new File(uploads.getRoot(), "android_diagnosis.zip");
        try (ZipFile stored = new ZipFile(zip)) {
            assertTrue(stored.getEntry("diagnosis/device.log").getSize() > 0);
        }
        // A successful send leaves the failure flag at "0".
        assertEquals("0", PreferenceUtil.getValue("DIAGNOSIS_FAIL", "0"));
    }

    @Test
    public void failedSendIsSentAgainAtTheNextStart() throws Exception {
        // No server is running here, so the upload fails, and the flag is set to "1".
        Activity log = openLog();
        send(log);
        assertEquals(log.getString(R.string.send_failure), Host.prompt());
        assertEquals("1", PreferenceUtil.getValue("DIAGNOSIS_FAIL", "0"));

        startServer();
        // The next start of the app's process.
        RuntimeEnvironment.getApplication().onCreate();
        File zip = new File(uploads.getRoot(), "android_diagnosis.zip");
        // The resend happens in the background, so the test waits for the file to arrive and then
        // checks that the flag was reset.
        host.waitUntil(zip::exists);
        assertEquals("0", PreferenceUtil.getValue("DIAGNOSIS_FAIL", "0"));
    }
}
