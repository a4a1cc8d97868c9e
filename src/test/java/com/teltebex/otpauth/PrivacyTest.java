/*
 * Drives the consent flow under Robolectric through Host. A first launch shows PrivacyActivity,
 * and accepting stores consent and opens MainActivity. Refusing either closes the dialog or ends
 * the process. The text links and the about screen open the agreement and policy pages. Tests
 * about the policy version start OtpLogServer through serverAnswers, and stopServer shuts it after
 * each test. A new Host inside a test stands for a later start and sees what the earlier one
 * stored in preferences such as PRIVACY_VER.
 */
package com.teltebex.otpauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.teltebex.otpauth.activity.AboutUsActivity;
import com.teltebex.otpauth.activity.MainActivity;
import com.teltebex.otpauth.activity.PrivacyActivity;
import com.teltebex.otpauth.activity.PrivacyDetailActivity;
import com.teltebex.otpauth.dialog.RefusePrivacyDialog;
import com.teltebex.otpauth.stub.OtpLogServer;
import com.teltebex.otpauth.util.LogUtil;
import com.teltebex.otpauth.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PrivacyTest {
    private final Host host = new Host();
    private OtpLogServer server;

    @After
    public void stopServer() {
        // The server is null when the test never called serverAnswers. Stopping it frees port 443
        // so the next test's server can bind that port again.
        if (server != null) {
            server.stop();
        }
    }

    private void serverAnswers(String version, String date) throws Exception {
        // The server answers every version request with the given version and date, and uploaded
        // files go to the target folder.
        server = new OtpLogServer(version, date, new File("target"));
        server.start();
    }

    private Activity clickLink(Activity privacy, int index) {
        TextView text = privacy.findViewById(R.id.textContent);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Exactly two links are expected: the user agreement at index 0 and the privacy policy at
        // index 1.
        assertEquals(2, links.length);
        links[index].onClick(text);
        return host.settle();
    }

    private void assertDetail(Activity detail, String page, int title) {
        assertEquals(PrivacyDetailActivity.class, detail.getClass());
        assertEquals(detail.getString(title), ((AppCompatActivity) detail).getSupportActionBar().getTitle().toString());
        WebView web = detail.findViewById(R.id.webCtl);
        // The expected URL is the asset page named by page, so "policy" must load policy.html from
        // the app's assets.
        assertEquals("file:///android_asset/" + page + ".html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void firstRunConsentOpensMainAndLaterStartsGoStraightThere() {
        Activity privacy = host.launch();
        assertEquals(PrivacyActivity.class, privacy.getClass());
        // The update date stays hidden on a first run; it shows only when a newer version brings
        // the screen back.
        assertEquals(View.GONE, privacy.findViewById(R.id.updateDate).getVisibility());
        Activity main = host.click(R.id.buttonAccept);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(privacy.isFinishing());
        // Accepting stores "newest" as the version, and the last test shows a later server answer
        // replacing it.
        assertEquals("1", PreferenceUtil.getValue("ACCEPTPOLICY", "0"));
        assertFalse(PreferenceUtil.IsFirstRunning());
        assertEquals("newest", PreferenceUtil.getValue("PRIVACY_VER", ""));

        // A second Host must find the stored consent and open MainActivity directly.
        assertEquals(MainActivity.class, new Host().launch().getClass());
    }

    @Test
    public void linksOpenAgreementAndPolicy() {
        Activity privacy = host.launch();
        String text = ((TextView) privacy.findViewById(R.id.textContent)).getText().toString();
        assertFalse(text.contains("nbsp") || text.contains("sbsp"));
        Spanned spanned = (Spanned) ((TextView) privacy.findViewById(R.id.textContent)).getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Each span's start and end cut its link words out of the plain text.
        assertEquals("User Agreement", text.substring(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])));
        assertEquals("Privacy Policy", text.substring(spanned.getSpanStart(links[1]), spanned.getSpanEnd(links[1])));

        assertDetail(clickLink(privacy, 0), "agreement", R.string.user_agreement);
        // Finishing the detail page brings the privacy screen back, so the second link can be
        // clicked.
        host.top().finish();
        assertDetail(clickLink(host.settle(), 1), "policy", R.string.privacy_private);
    }

    @Test
    public void refuseClosesOrEndsTheProcess() {
        host.launch();
        host.click(R.id.buttonRefuse);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RefusePrivacyDialog);
        // The close icon only dismisses the dialog and leaves PrivacyActivity on top.
        assertEquals(PrivacyActivity.class, host.clickInDialog(R.id.image_close).getClass());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        host.click(R.id.buttonRefuse);
        // checkPermission is left empty so every other check passes, including the reset to null
        // below. checkExit turns System.exit into an exception that carries the exit status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            host.clickInDialog(R.id.btn_sure);
            fail("the process did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void aboutShowsVersionAndLinks() {
        Activity main = host.launchAccepted();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Runs the about_us menu item's action directly, without opening the drawer.
        nav.getMenu().performIdentifierAction(R.id.about_us, 0);
        Activity about = host.settle();
        assertEquals(AboutUsActivity.class, about.getClass());
        // The version name is expected to be 1.0, shown after the version label and a space.
        assertEquals(about.getString(R.string.version) + " 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals(about.getString(R.string.company), ((TextView) about.findViewById(R.id.company)).getText().toString());
        assertDetail(host.click(R.id.linearLayoutAgreement), "agreement", R.string.user_agreement);
        host.top().finish();
        host.settle();
        assertDetail(host.click(R.id.linearLayoutPrivacy), "policy", R.string.privacy_private);
    }

    @Test
    public void newerPolicyVersionBringsPrivacyBack() throws Exception {
        host.launchAccepted();
        // A stored version older than the server's "2" must make the check find that the policy
        // changed.
        PreferenceUtil.setValue("PRIVACY_VER", "1");
        serverAnswers("2", "2026-12-01");
        Host later = new Host();
        later.launch();
        // The privacy screen comes only after the server answers, so the test waits for it instead
        // of reading top at once.
        later.waitUntil(() -> later.top().getClass() == PrivacyActivity.class);
        Activity privacy = later.top();
        // The main screen started first, at index 0, must be finishing once the privacy screen
        // replaces it.
        assertTrue(later.activities().get(0).isFinishing());
        assertEquals("2026-12-01", ((TextView) privacy.findViewById(R.id.updateDate)).getText().toString());
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.updateDate).getVisibility());
        later.click(R.id.buttonAccept);
        // Accepting stores the server's version.
        assertEquals("2", PreferenceUtil.getValue("PRIVACY_VER", ""));
        assertEquals(MainActivity.class, later.top().getClass());
    }

    @Test
    public void sameVersionOrServerDownChangesNothingAndNewestTakesTheServers() throws Exception {
        host.launchAccepted();
        // Server down: the failure is logged, the consent stays as it was.
        host.waitUntil(() -> LogUtil.getLogList().toString().contains("Get privacy version"));
        assertEquals("newest", PreferenceUtil.getValue("PRIVACY_VER", ""));

        serverAnswers("3", "2026-12-02");
        new Host().launch();
        // The new start must replace the stored "newest" with the server's "3", and the test waits
        // until it has.
        host.waitUntil(() -> "3".equals(PreferenceUtil.getValue("PRIVACY_VER", "")));

        Host same = new Host();
        same.launch();
        // showPrivacy would wait 2 s before it starts the privacy screen.
        Thread.sleep(3000);
        // The stored and server versions are now both "3", so after the wait the main screen must
        // still be on top and not finishing.
        assertEquals(MainActivity.class, same.settle().getClass());
        assertFalse(same.top().isFinishing());
    }
}
