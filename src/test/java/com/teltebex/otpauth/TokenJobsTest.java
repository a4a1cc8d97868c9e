/*
 * Exercises the token list under Robolectric: codes shown and copied, adding an account by hand,
 * refusing bad input, renaming and deleting. mainWith puts tokens straight into storage through
 * PreferenceUtil, then restarts MainActivity so the list reloads. Each check reads both the list
 * rows and the stored tokens. The expected code comes from totp, which uses the same secret bytes
 * that RFC_SECRET encodes, and is compared with what the first row shows.
 */
package com.teltebex.otpauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltebex.otpauth.activity.ChangeAccountActivity;
import com.teltebex.otpauth.activity.InputKeyActivity;
import com.teltebex.otpauth.activity.MainActivity;
import com.teltebex.otpauth.entity.Token;
import com.teltebex.otpauth.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class TokenJobsTest {
    // "12345678901234567890" in Base32: RFC 6238's SHA1 test secret.
    static final String RFC_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    /**
     * This is a second secret unlike RFC_SECRET, so the two never count as the same key.
     */
    static final String OTHER_SECRET = "JBFHX9CSUMMI2IFV";
    private final Host host = new Host();

    /** RFC 6238 TOTP, SHA1, 6 digits, for the 30-second interval that holds the given second. */
    static String totp(long second) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("12345678901234567890".getBytes("US-ASCII"), "HmacSHA1"));
        // The counter is the number of whole 30-second steps, written as 8 big-endian bytes;
        // second 59 gives counter 1, and second 60 gives 2.
        byte[] hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(second / 30).array());
        // The low 4 bits of the last hash byte pick an offset from 0 to 15, so offset + 3 stays
        // inside the 20-byte SHA1 hash.
        int offset = hash[19] & 0xf;
        // Masking the first byte with 0x7f drops the sign bit, which leaves a non-negative 31-bit
        // number.
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        // Keeps the last six decimal digits and pads with zeros, so 1234 becomes "001234".
        return String.format("%06d", binary % 1000000);
    }

    private Activity addByHand(String name, String key) {
        // Fills the form on the screen already on top, which must be InputKeyActivity, and returns
        // what Host gives after the finish click.
        Activity input = host.top();
        ((EditText) input.findViewById(R.id.editName)).setText(name);
        ((EditText) input.findViewById(R.id.editKey)).setText(key);
        return host.click(R.id.finish);
    }

    private View row(Activity main, int position) {
        ListView list = main.findViewById(R.id.listView_list);
        return list.getAdapter().getView(position, null, list);
    }

    private Activity mainWith(String... nameAndSecret) throws Exception {
        // Calls launchAccepted only when nothing is on top yet, so later calls reuse the open
        // screen.
        Activity main = host.top() == null ? host.launchAccepted() : host.top();
        // Arguments come in name, secret pairs and must be even in number. Only the first pair
        // gets the issuer "Issuer"; the rest get an empty one.
        for (int i = 0; i < nameAndSecret.length; i += 2) {
            PreferenceUtil.saveToken(new Token(nameAndSecret[i], nameAndSecret[i + 1], i == 0 ? "Issuer" : ""));
        }
        // Coming back to the main screen reloads the list, as after an add.
        main.startActivity(new android.content.Intent(main, MainActivity.class));
        return host.settle();
    }

    @Test
    public void listShowsCodesAndCopiesThem() throws Exception {
        Activity main = host.launchAccepted();
        assertEquals(View.VISIBLE, main.findViewById(R.id.textNoAccount).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutToken).getVisibility());

        // Seconds are read before and after the row is built, since the code may roll to the next
        // 30-second interval in between.
        long before = System.currentTimeMillis() / 1000;
        main = mainWith("alice", RFC_SECRET, "bob", OTHER_SECRET);
        View first = row(main, 0);
        long after = System.currentTimeMillis() / 1000;
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutToken).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.textNoAccount).getVisibility());
        assertEquals("alice", ((TextView) first.findViewById(R.id.accountName)).getText().toString());
        assertEquals("Issuer", ((TextView) first.findViewById(R.id.issuer)).getText().toString());
        // An empty issuer hides the issuer view on bob's row.
        assertEquals(View.GONE, row(main, 1).findViewById(R.id.issuer).getVisibility());

        TextView code = first.findViewById(R.id.code);
        String shown = code.getText().toString();
        // The code is shown as two groups of three digits split by a space.
        assertTrue(shown.matches("\\d{3} \\d{3}"));
        String expected = totp(before);
        // If the interval changed while the row was built, the code for the later second is the
        // one to match.
        if (!shown.replace(" ", "").equals(expected)) {
            expected = totp(after);
        }
        assertEquals(expected, shown.replace(" ", ""));

        code.performClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clicking the code copies it to the clipboard without the space.
        assertEquals(shown.replace(" ", ""), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void addByHandFromTheAddButton() throws Exception {
        host.launchAccepted();
        host.click(R.id.addAccountBtn);
        Activity input = host.clickInDialog(R.id.linearManual);
        assertEquals(InputKeyActivity.class, input.getClass());
        View finish = input.findViewById(R.id.finish);
        // Finish stays disabled until both name and key hold text.
        assertFalse(finish.isEnabled());
        ((EditText) input.findViewById(R.id.editName)).setText("alice");
        assertFalse(finish.isEnabled());
        ((EditText) input.findViewById(R.id.editKey)).setText(OTHER_SECRET);
        assertTrue(finish.isEnabled());

        Activity main = host.click(R.id.finish);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(1, ((ListView) main.findViewById(R.id.listView_list)).getAdapter().getCount());
        assertEquals("alice", ((TextView) row(main, 0).findViewById(R.id.accountName)).getText().toString());
    }

    @Test
    public void addByHandRefusesBadInput() throws Exception {
        Activity main = mainWith("alice", RFC_SECRET);
        main.findViewById(R.id.btn_scan).performClick();
        assertEquals(InputKeyActivity.class, host.choose(R.id.input).getClass());

        // Each case holds a name, a key and the expected prompt. The cases are a blank name, a
        // 257-character name, a 257-character key, a key outside Base32, and alice's secret again,
        // whose prompt names alice.
        String[][] cases = {
                {"   ", OTHER_SECRET, main.getString(R.string.invalid_account)},
                {new String(new char[257]).replace('\0', 'a'), OTHER_SECRET, main.getString(R.string.invalid_name)},
                {"bob", new String(new char[257]).replace('\0', 'A'), main.getString(R.string.invalid_input_key)},
                {"bob", "not base32!", main.getString(R.string.invalid_key)},
                {"bob", RFC_SECRET, main.getString(R.string.same_key, "alice")},
        };
        for (String[] c : cases) {
            // A refused entry must leave InputKeyActivity on top, and the prompt read by
            // Host.prompt must match the case.
            assertEquals(InputKeyActivity.class, addByHand(c[0], c[1]).getClass());
            assertEquals(c[2], Host.prompt());
        }
        List<Token> stored = new ArrayList<>();
        PreferenceUtil.loadAllToken(stored);
        // Only alice from mainWith is stored, so none of the five cases was saved.
        assertEquals(1, stored.size());
    }

    @Test
    public void renameKeepsTheAccountInPlace() throws Exception {
        Activity main = mainWith("alice", RFC_SECRET, "bob", OTHER_SECRET);
        row(main, 1).findViewById(R.id.menu).performClick();
        Activity change = host.choose(R.id.change);
        assertEquals(ChangeAccountActivity.class, change.getClass());
        EditText name = change.findViewById(R.id.editName);
        assertEquals("bob", name.getText().toString());

        name.setText("  ");
        host.click(R.id.finish);
        assertEquals(change.getString(R.string.invalid_account), Host.prompt());

        name.setText("robert");
        main = host.click(R.id.finish);
        assertEquals(MainActivity.class, main.getClass());
        List<Token> stored = new ArrayList<>();
        PreferenceUtil.loadAllToken(stored);
        assertEquals(2, stored.size());
        // The renamed account keeps index 1 and its secret, so renaming changes it in place rather
        // than adding one.
        assertEquals("robert", stored.get(1).getmUsername());
        assertEquals(OTHER_SECRET, stored.get(1).getmBase64Secret());
        assertEquals("robert", ((TextView) row(main, 1).findViewById(R.id.accountName)).getText().toString());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        Activity main = mainWith("alice", RFC_SECRET, "bob", OTHER_SECRET);
        ListView list = main.findViewById(R.id.listView_list);
        // Both the close icon and cancel must leave the two accounts in place; each round reopens
        // the row menu.
        for (int button : new int[]{R.id.image_close, R.id.btn_cancel}) {
            row(main, 0).findViewById(R.id.menu).performClick();
            host.choose(R.id.delete);
            host.clickInDialog(button);
            assertEquals(2, list.getAdapter().getCount());
        }
        row(main, 0).findViewById(R.id.menu).performClick();
        host.choose(R.id.delete);
        // Only sure deletes. It removes alice, so bob moves up to row 0 and only his secret
        // remains stored.
        host.clickInDialog(R.id.btn_sure);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("bob", ((TextView) row(main, 0).findViewById(R.id.accountName)).getText().toString());
        List<Token> stored = new ArrayList<>();
        PreferenceUtil.loadAllToken(stored);
        assertEquals(1, stored.size());
        assertEquals(OTHER_SECRET, stored.get(0).getmBase64Secret());
    }
}
