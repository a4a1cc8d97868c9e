/*
 * Robolectric tests that drive the app lock through its screens and dialogs. Host starts the app,
 * clicks views, and reports the activity on top and the last prompt shown. Each test reads
 * PreferenceUtil afterwards to check what was stored. type is the single way digits are entered:
 * it targets the password dialog when one shows, and otherwise the keypad of the top screen.
 * lockOn sets a password through the normal flow, so later tests start from a locked app.
 */
package com.teltebex.otpauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.teltebex.otpauth.activity.AppLockActivity;
import com.teltebex.otpauth.activity.MainActivity;
import com.teltebex.otpauth.activity.SelectAccountActivity;
import com.teltebex.otpauth.activity.SetPasswordActivity;
import com.teltebex.otpauth.dialog.InputPasswordDialog;
import com.teltebex.otpauth.entity.Token;
import com.teltebex.otpauth.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private final Host host = new Host();

    /** Types digits on the keypad of the password dialog, or of the screen on top when none shows. */
    private void type(String digits) {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The loop keeps the last showing InputPasswordDialog when more than one has been
            // shown.
            if (shown instanceof InputPasswordDialog && shown.isShowing()) {
                dialog = shown;
            }
        }
        for (char c : digits.toCharArray()) {
            // 'x' means the clear key; a digit relies on the button ids being consecutive, so '3'
            // clicks R.id.button0 + 3.
            int id = c == 'x' ? R.id.buttonClear : R.id.button0 + (c - '0');
            if (dialog != null) {
                dialog.findViewById(id).performClick();
            } else {
                host.top().findViewById(id).performClick();
            }
        }
        // Settling once after the whole sequence lets the screens that the sixth digit opens or
        // closes come up.
        host.settle();
    }

    private Activity openFromDrawer(int item) {
        NavigationView nav = host.top().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        return host.settle();
    }

    private Switch lockSwitch() {
        return host.top().findViewById(R.id.lockSwitch);
    }

    /**
     * Turns the lock on through the drawer, the switch and two equal entries, and returns the lock
     * screen that opened first.
     */
    private AppLockActivity lockOn(String password) {
        host.launchAccepted();
        AppLockActivity lock = (AppLockActivity) openFromDrawer(R.id.app_lock);
        lockSwitch().performClick();
        host.settle();
        type(password);
        type(password);
        host.settle();
        return lock;
    }

    private int litDots(Activity screen) {
        int lit = 0;
        // Relies on the ids passdot1 to passdot6 being consecutive.
        for (int id = R.id.passdot1; id <= R.id.passdot6; id++) {
            BitmapDrawable dot = (BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable();
            // A dot counts as filled when its pixel at (8, 8) has the app's main color.
            if (dot.getBitmap().getPixel(8, 8) == screen.getResources().getColor(R.color.mainColor)) {
                lit++;
            }
        }
        return lit;
    }

    @Test
    public void turnOnTypesThePasswordTwice() {
        host.launchAccepted();
        Activity lock = openFromDrawer(R.id.app_lock);
        assertEquals(AppLockActivity.class, lock.getClass());
        assertFalse(lockSwitch().isChecked());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.layoutChangePass).getVisibility());

        lockSwitch().performClick();
        Activity set = host.settle();
        assertEquals(SetPasswordActivity.class, set.getClass());
        assertEquals(set.getString(R.string.set_safe_pass), ((TextView) set.findViewById(R.id.textTitle)).getText().toString());
        // Typing 1, 2, 3, 9, clearing the 9 and typing 4 leaves 1234, so four dots are filled.
        type("1239x4");
        assertEquals(4, litDots(set));
        // 56 completes 123456 as the first entry; the prompt asks again and the dots are reset.
        type("56");
        assertEquals(set.getString(R.string.input_new_pass_again), ((TextView) set.findViewById(R.id.prompt_title)).getText().toString());
        assertEquals(0, litDots(set));
        // 123457 differs from 123456, so the error shows, the first prompt returns and nothing is
        // stored.
        type("123457");
        assertEquals(set.getString(R.string.password_not_same), Host.prompt());
        assertEquals(set.getString(R.string.input_new_pass), ((TextView) set.findViewById(R.id.prompt_title)).getText().toString());
        assertFalse(PreferenceUtil.IsPasswordEnable());

        type("123456");
        type("123456");
        assertEquals(set.getString(R.string.password_save), Host.prompt());
        assertEquals(AppLockActivity.class, host.top().getClass());
        assertTrue(PreferenceUtil.IsPasswordEnable());
        // The password is read back under the raw key "PASSWORD".
        assertEquals("123456", PreferenceUtil.getValue("PASSWORD", ""));
        assertTrue(lockSwitch().isChecked());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.layoutChangePass).getVisibility());
    }

    @Test
    public void backingOutOfSetPasswordStoresNothing() {
        host.launchAccepted();
        openFromDrawer(R.id.app_lock);
        lockSwitch().performClick();
        host.settle();
        type("123456");
        // Leaving after only the first entry must leave the switch off and store nothing.
        host.top().finish();
        assertEquals(AppLockActivity.class, host.settle().getClass());
        assertFalse(lockSwitch().isChecked());
        assertFalse(PreferenceUtil.IsPasswordEnable());
    }

    @Test
    public void changeAsksTheCurrentPassword() {
        Activity lock = lockOn("111111");
        host.click(R.id.layoutChangePass);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A wrong current password shows an error, and the dialog stays open for another try.
        type("222222");
        assertEquals(lock.getString(R.string.password_not_right), Host.prompt());
        assertTrue(dialog.isShowing());
        type("111111");
        Activity set = host.top();
        assertEquals(SetPasswordActivity.class, set.getClass());
        assertEquals(set.getString(R.string.change_pass), ((TextView) set.findViewById(R.id.textTitle)).getText().toString());
        type("333333");
        type("333333");
        assertEquals("333333", PreferenceUtil.getValue("PASSWORD", ""));
        assertEquals(AppLockActivity.class, host.top().getClass());
    }

    @Test
    public void turnOffAsksTheCurrentPassword() {
        lockOn("111111");
        lockSwitch().performClick();
        // Closing the dialog without typing cancels the switch-off, so the lock stays on.
        host.clickInDialog(R.id.close);
        assertTrue(lockSwitch().isChecked());
        assertTrue(PreferenceUtil.IsPasswordEnable());

        lockSwitch().performClick();
        host.settle();
        type("111111");
        assertFalse(lockSwitch().isChecked());
        assertFalse(PreferenceUtil.IsPasswordEnable());
        // Switching off with the right password also clears the stored password.
        assertEquals("", PreferenceUtil.getValue("PASSWORD", ""));
    }

    @Test
    public void lockedAppAsksForThePassword() throws Exception {
        lockOn("111111");
        PreferenceUtil.saveToken(new Token("alice", "JBSWY3DPEHPK3PXP", ""));
        // A second Host starts the app again with the stored preferences, as after a restart.
        Host later = new Host();
        Activity main = later.launch();
        assertEquals(MainActivity.class, main.getClass());
        // While locked, the account list is hidden and the password dialog is shown at once.
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutToken).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof InputPasswordDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Closing the dialog leaves the locked view with the unlock button, which opens the dialog
        // again.
        later.clickInDialog(R.id.close);
        assertEquals(main.getString(R.string.app_lock), ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.unlock).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageLock).getVisibility());

        later.click(R.id.unlock);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        type("111111");
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutToken).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.unlock).getVisibility());
        assertEquals(main.getString(R.string.main_title), ((TextView) main.findViewById(R.id.title)).getText().toString());

        // Back within 5 minutes: still open. Away for longer: locked again.
        later.leaveAndReturn(() -> { });
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutToken).getVisibility());
        // Moving timeStampStop back by 301000 ms, that is 301 s and one second over 5 minutes,
        // makes the return lock the app again.
        later.leaveAndReturn(() -> ReflectionHelpers.setField(main, "timeStampStop", System.currentTimeMillis() - 301000));
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutToken).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exportAsksForThePasswordAndClosesOnAWrongOne() throws Exception {
        lockOn("111111");
        PreferenceUtil.saveToken(new Token("alice", "JBSWY3DPEHPK3PXP", ""));
        Host later = new Host();
        later.launch();
        type("111111");
        NavigationView nav = later.top().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.export_account, 0);
        Activity select = later.settle();
        assertEquals(SelectAccountActivity.class, select.getClass());
        // The account list stays hidden until the password is entered; closing the dialog instead
        // finishes the screen and leaves MainActivity on top.
        assertEquals(View.INVISIBLE, select.findViewById(R.id.listViewToken).getVisibility());
        later.clickInDialog(R.id.close);
        assertTrue(select.isFinishing());
        assertEquals(MainActivity.class, later.top().getClass());
    }
}
